/*
 * Starts the system picker for any video as soon as it is created. On a successful pick it turns
 * the returned Uri into a file path and passes that path and its file name to SelectedMedia.
 */
package video.to.mp3.converter.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * The launcher: asks the system's picker for a video and opens it on the video screen.
 */
public class MainActivity extends Activity {
	private static final int PICK_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("video/*");
		startActivityForResult(pick, PICK_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null) {
			String path = pathOf(data.getData());
			Intent open = new Intent(this, SelectedMedia.class);
			open.putExtra("selectedFile", path);
			open.putExtra("FILE_NAME", new File(path).getName());
			startActivity(open);
		}
		// Finishing whatever the result means a cancelled pick closes the launcher instead of
		// leaving an empty screen.
		finish();
	}

	private String pathOf(Uri uri) {
		// A file Uri carries its path directly. Any other Uri is resolved through the content
		// resolver's DATA column, from the first row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
