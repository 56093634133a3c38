/*
 * Prints the visible view tree of the video screen depth first, one indented line per view. Each
 * line gives the view's id name and, depending on its type, its text, its playback state and path,
 * or its selected range. The latest toast follows, if any.
 */
package video.to.mp3.converter.free;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, for the video that -Dvideo names, and prints
 * what the video screen shows: mvn -q test -Dtest=RunApp -Dvideo=/path/to/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		SelectedMedia screen = Host.open(new File(System.getProperty("video")));
		print(screen.findViewById(android.R.id.content), "");
		// A toast is printed only when one was shown, such as for a file that is not a video.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree, so neither it nor its children are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Views without an id print only their class name.
		if (view.getId() != View.NO_ID) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof VideoView) {
			line += (((VideoView) view).isPlaying() ? " playing " : " stopped ")
					+ shadowOf((VideoView) view).getVideoPath();
		} else if (view instanceof RangeSeekBar) {
			RangeSeekBar<?> bar = (RangeSeekBar<?>) view;
			line += " range " + bar.getSelectedMinValue() + " to " + bar.getSelectedMaxValue() + " ms";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of nesting adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
