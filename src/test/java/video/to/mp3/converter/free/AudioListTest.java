/*
 * Drives AudioList under Robolectric against real files in the external storage folders. Each test
 * starts from three files in the audio folder and one cut in the video folder, then checks the
 * listing, the row menu, the started intents and the text filter. The list fills in after setup
 * returns, so the tests wait through Host.waitFor for an adapter to be set or replaced instead of
 * reading the list at once.
 */
package video.to.mp3.converter.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioListTest {
	private final File audioFolder = new File(Environment.getExternalStorageDirectory(), "VideoToMp3");
	private final File videoFolder = new File(Environment.getExternalStorageDirectory(), "VideoToMp4");
	private AudioList list;
	private ListView rows;

	@Before
	public void openTheList() throws Exception {
		// Modification times set the row order, so newer.Wav (3000) comes before Older.mp3 (1000).
		// vk.log sits in the same folder but must not be listed, and the mixed-case extensions
		// check that matching ignores case.
		make(audioFolder, "Older.mp3", 1000);
		make(audioFolder, "vk.log", 2000);
		make(audioFolder, "newer.Wav", 3000);
		// A cut left in the video folder, which opening the list is expected to delete.
		make(videoFolder, "cut.mp4", 1000);
		list = Robolectric.buildActivity(AudioList.class).setup().get();
		rows = list.findViewById(R.id.listView1);
		Host.waitFor(() -> rows.getAdapter() != null);
	}

	@Test
	public void listsTheAudioNewestFirstAndEmptiesTheCuts() throws Exception {
		assertArrayEquals(new String[] { "newer.Wav", "Older.mp3" }, names());
		assertEquals(0, videoFolder.list().length);
		list.findViewById(R.id.imageButton1).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void renameRenamesAndReloads() throws Exception {
		// Row 1 is Older.mp3 because rows are newest first, and menu item 0 is rename.
		menu(1, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = rename.findViewById(R.id.editText1);
		assertEquals("Older.mp3", name.getText().toString());
		name.setText("renamed.mp3");
		// A reload shows up as a new adapter object, so the old one is kept for comparison.
		ListAdapter before = rows.getAdapter();
		rename.findViewById(R.id.button1).performClick();
		Host.waitFor(() -> rows.getAdapter() != before);
		assertArrayEquals(new String[] { "newer.Wav", "renamed.mp3" }, names());
	}

	@Test
	public void deleteDeletesAndReloads() throws Exception {
		ListAdapter before = rows.getAdapter();
		// Item 1 of row 0 deletes newer.Wav.
		menu(0, 1);
		assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> rows.getAdapter() != before);
		assertArrayEquals(new String[] { "Older.mp3" }, names());
		assertFalse(new File(audioFolder, "newer.Wav").exists());
	}

	@Test
	public void playAndShareSendTheFile() {
		Uri file = Uri.fromFile(new File(audioFolder, "Older.mp3"));
		// Both the row's name and its play button must start a view intent for the file's Uri with
		// an audio type. The loop takes the two started activities in order.
		row(1).findViewById(R.id.textView1).performClick();
		row(1).findViewById(R.id.imageButton2).performClick();
		for (int i = 0; i < 2; i++) {
			Intent play = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(file, play.getData());
			assertEquals("audio/*", play.getType());
		}
		// Menu item 2 shares, and the started activity is a chooser that wraps the send intent.
		menu(1, 2);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void theFilterKeepsCaseInsensitivePrefixMatches() throws Exception {
		// OLD matches Older.mp3 as a case-insensitive prefix. lder appears inside the name but not
		// at its start, so no row is kept.
		rows.setFilterText("OLD");
		Host.waitFor(() -> rows.getAdapter().getCount() == 1);
		assertArrayEquals(new String[] { "Older.mp3" }, names());
		rows.setFilterText("lder");
		Host.waitFor(() -> rows.getAdapter().getCount() == 0);
		rows.clearTextFilter();
		Host.waitFor(() -> rows.getAdapter().getCount() == 2);
	}

	private static void make(File folder, String name, long modified) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		file.createNewFile();
		file.setLastModified(modified);
	}

	/**
	 * Builds a row view straight from the adapter rather than from the list's children.
	 */
	private View row(int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	/** Opens the row's menu and picks the item. */
	private void menu(int position, int item) {
		row(position).findViewById(R.id.imageButton1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Reads the names the adapter currently holds, after any filter, in display order.
	 */
	private String[] names() {
		ListAdapter adapter = rows.getAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((com.som.videotomp3converter.util.MusicItem) adapter.getItem(i)).file;
		}
		return names;
	}
}
