package video.to.mp3.converter.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

/**
 * Does the host's part for the tests and the start runner: what the device, its picker and its
 * user would do.
 */
final class Host {

	/** Makes a video of the given length in seconds, with sound, through the ffmpeg that the app uses. */
	static File makeVideo(File file, int seconds) throws Exception {
		String length = "duration=" + seconds;
		Process ffmpeg = new ProcessBuilder(new DefaultFFMPEGLocator().getExecutablePath(), "-y",
				"-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:" + length, "-f", "lavfi", "-i",
				"sine=" + length, "-c:v", "libx264", "-c:a", "aac", file.getPath())
				.redirectErrorStream(true).redirectOutput(new File(file.getPath() + ".log")).start();
		if (ffmpeg.waitFor() != 0) {
			throw new AssertionError("ffmpeg could not make " + file);
		}
		return file;
	}

	static int lengthOf(File media) throws Exception {
		return (int) new MultimediaObject(media).getInfo().getDuration();
	}

	/**
	 * Starts the launcher, answers its picker with the video and starts the screen that it asks
	 * for; a video that plays is prepared as a device would.
	 */
	static SelectedMedia open(File video) throws Exception {
		ShadowActivity launcher = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		Intent picker = launcher.getNextStartedActivityForResult().intent;
		launcher.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		SelectedMedia screen = Robolectric.buildActivity(SelectedMedia.class,
				launcher.getNextStartedActivity()).setup().get();
		ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.videoView11));
		if (player.getOnPreparedListener() != null) {
			player.setDuration(lengthOf(video));
			player.getOnPreparedListener().onPrepared(null);
		}
		return screen;
	}

	/** Clicks the button, then the item of the list that it shows. */
	static void choose(Activity activity, int button, int item) {
		activity.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Runs the main thread's work until done holds, for at most a minute. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
