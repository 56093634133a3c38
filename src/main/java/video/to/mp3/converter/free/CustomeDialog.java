package video.to.mp3.converter.free;

import android.app.Dialog;
import android.content.Context;

/**
 * The rename dialog of the audio list; AudioList sets its layout on each use.
 */
public class CustomeDialog extends Dialog {

	public CustomeDialog(Context context, int theme) {
		super(context, theme);
	}
}
