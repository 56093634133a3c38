/*
 * Shows the files in the VideoToMp3 folder on external storage, newest first, in a list driven by
 * AudioAdapter. On creation it empties the VideoToMp4 folder, adds a banner ad, then loads the
 * list with LoadAudio, which reads the folder off the main thread behind a blocking progress
 * dialog and builds a fresh adapter when done. loadlist is also called by the adapter after a
 * delete and by the rename dialog, so every change rebuilds the list from disk. Renaming uses one
 * shared dialog and the fileToRename field, which is set just before the dialog is shown.
 */
package video.to.mp3.converter.free;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.som.videotomp3converter.util.MusicItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AudioList extends Activity {
	ActionBar action;
	ListView lv;
	List<MusicItem> mItems;
	ImageButton ibback;
	AudioAdapter adap;
	MusicItem[] fileList;
	private File path = new File(Environment.getExternalStorageDirectory()
			+ "/VideoToMp3/");
	private File pathVideo = new File(Environment.getExternalStorageDirectory()
			+ "/VideoToMp4/");
	File fileToRename = null;
	ProgressDialog Dialog;
	CustomeDialog dialog;

	/**
	 * The ad unit ID.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Deletes each entry of the VideoToMp4 folder at every launch; File.delete does not remove
		// a directory that still holds files.
		if (pathVideo.isDirectory()) {
			String[] children = pathVideo.list();
			for (int i = 0; i < children.length; i++) {
				new File(pathVideo, children[i]).delete();
			}
		}
		setContentView(R.layout.audiolist);
		final String sharedAdUnitId = getString(R.string.myads);
		if (!AD_UNIT_ID.contains("00/0000")) {
			finish();
		}
		if (!sharedAdUnitId.contains("00000/00000")) {
			finish();
		}
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.admob);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.loadAd(new AdRequest.Builder().build());
		adContainer.addView(adView);
		action = getActionBar();
		action.hide();
		// One dialog instance is created here and reused for every rename.
		dialog = new CustomeDialog(AudioList.this, R.style.CustomAlertDialog);
		init();
		loadlist();
	}

	public void loadlist() {
		new LoadAudio().execute();
	}

	private void init() {
		lv = (ListView) findViewById(R.id.listView1);
		lv.setDivider(null);
		ibback = (ImageButton) findViewById(R.id.imageButton1);
		ibback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private List<MusicItem> loadFileList() {
		// Make sure the path directory exists.
		try {
			// mkdirs returns false without error when the folder already exists, so it is safe to
			// run on every load.
			path.mkdirs();
		} catch (SecurityException e) {
			// Failed to make directory
		}
		if (path.exists()) {
			try {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						File sel = new File(dir, filename);
						boolean ret = sel.isFile() || sel.isDirectory();
						if (ret) {
							// Filters based on whether the file is hidden or
							// not
							ret &= !sel.isHidden();
						}
						return ret;
					}
				};
				// Lists every entry, hidden or not, and sorts by last-modified time, descending: a
				// file modified later comes before one modified earlier, and files with equal
				// times keep their listed order because the object sort is stable.
				File[] fileArray = path.listFiles();
				// Newest files first
				Arrays.sort(fileArray, new Comparator<File>() {
					public int compare(File o1, File o2) {
						if (o1.lastModified() > o2.lastModified()) {
							return -1;
						} else if (o1.lastModified() < o2.lastModified()) {
							return +1;
						} else {
							return 0;
						}
					}

				});
				// Two passes: the first counts entries whose name does not contain vk.log so the
				// array can be sized exactly, and the second fills it in the same sorted order.
				int listed = 0;
				for (int i = 0; i < fileArray.length; i++) {
					if (!fileArray[i].getName().contains("vk.log")) {
						listed++;
					}
				}
				fileList = new MusicItem[listed];
				int j = 0;
				for (int i = 0; i < fileArray.length; i++) {
					if (!fileArray[i].getName().contains("vk.log")) {
						fileList[j] = new MusicItem(fileArray[i].getName(),
								fileArray[i].getAbsolutePath());
						j++;
					}
				}
			} catch (Exception e) {

			}
		}
		return Arrays.asList(fileList);
	}

	public class LoadAudio extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by back or by a touch, so the list cannot be used
			// until onPostExecute dismisses it.
			Dialog = new ProgressDialog(AudioList.this);
			Dialog.setMessage("Please Wait...");
			Dialog.setCancelable(false);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				Dialog.dismiss();
				// A new adapter is built on each load, so it starts unfiltered even if filter text
				// was entered before.
				adap = new AudioAdapter(AudioList.this, 1, mItems);
				lv.setAdapter(adap);
			} catch (Exception t) {
				t.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on a background thread; mItems is read only after it finishes, in
				// onPostExecute on the main thread.
				mItems = loadFileList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * fileToRename holds the file being renamed, and the OK handler reads it when clicked. The typed
	 * name is used as is under VideoToMp3, so the user must keep the extension.
	 */
	public void showRenameDialog(String path) {

		String filename = "";
		try {
			fileToRename = new File(path);
			filename = fileToRename.getName();
		} catch (Exception t) {
			t.printStackTrace();
		}
		dialog.setContentView(R.layout.rename);
		final EditText txtmsg = (EditText) dialog
				.findViewById(R.id.editText1);
		final Button btnok = (Button) dialog.findViewById(R.id.button1);
		txtmsg.setText(filename);
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// Builds the target from the text box under VideoToMp3 and reloads the list
					// after the attempt, so a rename that fails shows the old name again.
					File filepath = new File(Environment
							.getExternalStorageDirectory()
							+ "/VideoToMp3/"
							+ txtmsg.getText().toString());
					fileToRename.renameTo(filepath);
					 loadlist();
				} catch (Exception t) {
					t.printStackTrace();
				}
				dialog.dismiss();

			}
		});

		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
	}

}
