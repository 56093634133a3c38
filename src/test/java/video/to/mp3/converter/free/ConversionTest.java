/*
 * Runs whole conversions end to end under Robolectric with a real ffmpeg. Each test makes a short
 * video, opens it through the launcher, picks format index 2 (.Ogg) and quality index 1, and
 * presses convert. The audio lands in the external VideoToMp3 folder. ffmpeg's output goes to
 * vk.log in the app's files folder, which the tests poll to know that a run has started or ended.
 * A chosen range goes first through VideoTrimmingService, which the tests start by hand from the
 * intent the screen sent.
 */
package video.to.mp3.converter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.TimerTask;

import net.video.trimmer.service.VideoTrimmingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.info.MultimediaInfo;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final File audioFolder = new File(Environment.getExternalStorageDirectory(), "VideoToMp3");
	/**
	 * Written during each run and ended with a Transcoding Status line once ffmpeg exits, however
	 * it exits.
	 */
	private final File log = new File(app.getFilesDir(), "vk.log");

	@Test
	public void theWholeClipBecomesAudioUnderTheChosenExtension() throws Exception {
		SelectedMedia screen = ready(Host.makeVideo(folder.newFile("clip.mp4"), 2));
		screen.findViewById(R.id.button2).performClick();
		// The progress dialog must be up right after the click, before the run ends.
		assertTrue(screen.progressBar.isShowing());
		Host.waitFor(screen::isFinishing);

		File audio = onlyAudio();
		assertTrue(audio.getName().endsWith(".Ogg"));
		// Lengths are read back through ffmpeg and allowed 200 ms either way.
		assertEquals(2000, Host.lengthOf(audio), 200);
		MultimediaInfo info = new MultimediaObject(audio).getInfo();
		assertEquals("ogg", info.getFormat());
		assertEquals(128000, info.getAudio().getBitRate());
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("Extraction Complete", shadowOf(done).getContentText());
		// The sound Uri ends in a resource id, which must name a raw resource.
		int sound = Integer.parseInt(done.sound.getLastPathSegment());
		assertEquals("raw", app.getResources().getResourceTypeName(sound));
		assertEquals(AudioList.class.getName(),
				shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aFailedRunAsksToTryAgain() throws Exception {
		File video = Host.makeVideo(folder.newFile("clip.mp4"), 1);
		SelectedMedia screen = ready(video);
		// Deleting the video after the screen has accepted it makes ffmpeg fail on its input.
		video.delete();
		screen.findViewById(R.id.button2).performClick();
		Host.waitFor(screen::isFinishing);
		assertEquals("Error occured during conversion.Try Again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelStopsTheConversion() throws Exception {
		File video = Host.makeVideo(folder.newFile("clip.mp4"), 1);
		SelectedMedia screen = ready(video);
		neverEnding(video);
		screen.findViewById(R.id.button2).performClick();
		// The log appears once ffmpeg has started, so the cancel hits a running process.
		Host.waitFor(log::exists);
		screen.progressBar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The status line shows that the killed process has been waited for and the run has
		// returned.
		Host.waitFor(() -> read(log).contains("Transcoding Status"));
		assertEquals("User Cancelled the Conversion.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// Destroying the screen must unregister its progressupdate receiver and cancel its timer.
		// A cancelled Timer throws IllegalStateException on schedule, which is how the test sees
		// that.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("progressupdate")).isEmpty());
		TimerTask check = new TimerTask() {
			public void run() {
			}
		};
		assertThrows(IllegalStateException.class, () -> screen.timer.schedule(check, 0));
	}

	@Test
	public void aRangeIsCutThenConverted() throws Exception {
		SelectedMedia screen = ready(Host.makeVideo(folder.newFile("clip.mp4"), 4));
		// 1000 to 3000 ms reaches the service as whole seconds: start 1, and duration 3000 - 1000
		// = 2000 ms, so 2.
		select(screen, 1000, 3000);
		screen.findViewById(R.id.button2).performClick();
		Intent trim = shadowOf(app).getNextStartedService();
		assertEquals(1, trim.getIntExtra("start", -1));
		assertEquals(2, trim.getIntExtra("duration", -1));
		// Started services are not run automatically here, so the test runs the trim itself. The
		// service's messenger reply is what lets the screen go on to convert the cut.
		Robolectric.buildService(VideoTrimmingService.class, trim).create().startCommand(0, 1);
		Host.waitFor(screen::isFinishing);

		File cut = new File(trim.getStringExtra("outputFileName"));
		assertEquals(2000, Host.lengthOf(cut), 200);
		assertEquals(2000, Host.lengthOf(onlyAudio()), 200);
	}

	@Test
	public void aRangeUnderASecondIsRefused() throws Exception {
		SelectedMedia screen = ready(Host.makeVideo(folder.newFile("clip.mp4"), 2));
		// 800 ms is under a second, so the screen shows a toast and starts no service.
		select(screen, 1000, 1800);
		screen.findViewById(R.id.button2).performClick();
		assertEquals("Cannot trim this video with this range.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cancelWhileTrimmingLeadsToNoConversion() throws Exception {
		File video = Host.makeVideo(folder.newFile("clip.mp4"), 2);
		SelectedMedia screen = ready(video);
		// 0 to 1500 ms passes the range check, so a trim is started.
		select(screen, 0, 1500);
		neverEnding(video);
		screen.findViewById(R.id.button2).performClick();
		ProgressDialog trimming = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent trim = shadowOf(app).getNextStartedService();
		ServiceController<VideoTrimmingService> service =
				Robolectric.buildService(VideoTrimmingService.class, trim).create().startCommand(0, 1);
		Host.waitFor(log::exists);
		trimming.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the cancel's main-thread work, which must stop the trim service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(trim.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
		// Destroying the service marks it stopped and kills its ffmpeg, so it sends no reply.
		service.destroy();
		Host.waitFor(() -> read(log).contains("Transcoding Status"));
		// The sleep and the extra idle give a stray reply time to arrive. With none, no conversion
		// dialog exists and the screen stays open.
		Thread.sleep(200);
		Host.waitFor(() -> true);
		assertNull(screen.progressBar);
		assertFalse(screen.isFinishing());
	}

	/** Opens the video and chooses the .Ogg format and a quality, which shows the convert button. */
	private static SelectedMedia ready(File video) throws Exception {
		SelectedMedia screen = Host.open(video);
		Host.choose(screen, R.id.button1, 2);
		Host.choose(screen, R.id.button3, 1);
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static void select(SelectedMedia screen, int start, int end) {
		RangeSeekBar<Integer> bar = screen.findViewById(R.id.rs1);
		bar.setSelectedMinValue(start);
		bar.setSelectedMaxValue(end);
	}

	/** Puts a pipe that nobody writes to in place of the video, so that ffmpeg waits on it. */
	private static void neverEnding(File video) throws Exception {
		// mkfifo must exit with 0, so these tests need a system that provides it.
		video.delete();
		assertEquals(0, new ProcessBuilder("mkfifo", video.getPath()).start().waitFor());
	}

	private File onlyAudio() {
		// Any vk.log here is not output, so it is left out before requiring exactly one made file.
		File[] made = audioFolder.listFiles((dir, name) -> !name.equals("vk.log"));
		assertEquals(1, made.length);
		return made[0];
	}

	/**
	 * Returns empty while the log does not exist yet, so polls on it keep waiting.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return "";
		}
	}
}
