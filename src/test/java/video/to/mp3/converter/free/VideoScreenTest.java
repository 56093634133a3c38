/*
 * Checks the video screen as reached through the launcher. It covers the picker request, the
 * extras passed on, playback of the chosen file and the range bar spanning the whole clip. It also
 * covers refusal of a non-video, the order in which the format, quality and convert buttons
 * appear, and how a moved end thumb drives the player.
 */
package video.to.mp3.converter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launcherPicksAVideoAndTheScreenPlaysIt() throws Exception {
		Intent picker = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get())
				.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());

		File video = Host.makeVideo(folder.newFile("clip.mp4"), 2);
		SelectedMedia screen = Host.open(video);
		assertEquals(video.getPath(), screen.getIntent().getStringExtra("selectedFile"));
		assertEquals("clip.mp4", screen.getIntent().getStringExtra("FILE_NAME"));
		VideoView player = screen.findViewById(R.id.videoView11);
		assertEquals(video.getPath(), shadowOf(player).getVideoPath());
		assertTrue(player.isPlaying());
		RangeSeekBar<?> bar = screen.findViewById(R.id.rs1);
		// The bar's maximum is the clip length in milliseconds, as set when the player is
		// prepared.
		assertEquals(Host.lengthOf(video), bar.getAbsoluteMaxValue());
	}

	@Test
	public void aFileThatIsNoVideoIsRefused() throws Exception {
		// A text file fails the screen's check, so it shows a toast and leaves the player stopped.
		SelectedMedia screen = Host.open(folder.newFile("notes.txt"));
		assertEquals("Invalid video file", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.<VideoView>findViewById(R.id.videoView11).isPlaying());
	}

	@Test
	public void formatShowsQualityAndQualityShowsConvert() throws Exception {
		SelectedMedia screen = Host.open(Host.makeVideo(folder.newFile("clip.mp4"), 1));
		// Convert needs both choices: quality appears only after a format, and convert only after
		// a quality.
		assertFalse(Host.shown(screen, R.id.button3));
		assertFalse(Host.shown(screen, R.id.button2));
		Host.choose(screen, R.id.button1, 1);
		assertTrue(Host.shown(screen, R.id.button3));
		assertFalse(Host.shown(screen, R.id.button2));
		Host.choose(screen, R.id.button3, 2);
		assertTrue(Host.shown(screen, R.id.button2));
	}

	@Test
	public void movingTheEndThumbSeeksAndPlaybackStaysInTheRange() throws Exception {
		SelectedMedia screen = Host.open(Host.makeVideo(folder.newFile("clip.mp4"), 4));
		RangeSeekBar<?> bar = screen.findViewById(R.id.rs1);
		VideoView player = screen.findViewById(R.id.videoView11);
		// The drag starts 24 px in from the right edge, on the end thumb, and stops at the middle.
		// On a 4 s clip that puts the end between 1 and 3 s.
		float y = bar.getHeight() / 2f;
		drag(bar, bar.getWidth() - 24, bar.getWidth() / 2, y);
		int end = (Integer) bar.getSelectedMaxValue();
		assertTrue(end > 1000 && end < 3000);
		// Moving the end thumb seeks the player to the new end.
		assertEquals(end, player.getCurrentPosition());

		player.start();
		// Seeking 100 ms past the end must make the screen stop playback and return to 0, where
		// the untouched start thumb sits.
		player.seekTo(end + 100);
		// Gives work off the main thread time to notice the overrun before the main thread is
		// idled.
		Thread.sleep(100);
		Host.waitFor(() -> !player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
	}

	/**
	 * Sends a down, a move and an up at the same height 10 ms apart, as a finger drag would.
	 */
	private static void drag(RangeSeekBar<?> bar, float fromX, float toX, float y) {
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
