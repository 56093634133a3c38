/*
 * Lists converted audio files and lets the user play, rename, delete or share each one, with a
 * prefix filter over file names. Rows read from filteredList, which starts as a copy of the given
 * items and is replaced by the filter, while originalList keeps the full set the filter searches.
 * Each name is resolved to a path under the VideoToMp3 folder on external storage before it is
 * used. Rename and reload are handed to the hosting AudioList, so the context must be that
 * activity.
 */
package video.to.mp3.converter.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.som.videotomp3converter.util.MusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends ArrayAdapter<MusicItem> {
	private static final String LOG_TAG = "ExampleApp";
	ArrayList<MusicItem> originalList;
	ArrayList<MusicItem> filteredList;
	int layoutResourceId;
	Context ctx;
	private Filter filter;

	/**
	 * The superclass gets no items here; getCount and getItem are overridden to read filteredList,
	 * so the base list only fills when publishResults adds to it.
	 */
	public AudioAdapter(Context context, int resourceId, List<MusicItem> objects) {
		super(context, resourceId);
		layoutResourceId = resourceId;
		ctx = context;
		originalList = new ArrayList<MusicItem>(objects);
		this.filteredList = new ArrayList<MusicItem>(objects);
	}

	public int getCount() {
		return filteredList.size();
	}

	public MusicItem getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so the click listeners can look up the row's item when clicked; a
		// recycled view gets fresh listeners on every bind, replacing those of its previous row.
		final int p = position;		
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			convertView = inflater.inflate(R.layout.audiorow, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.textView1);
			holder.playButton = (ImageButton) convertView.findViewById(R.id.imageButton2);
			holder.optionsButton = (ImageButton) convertView.findViewById(R.id.imageButton1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MusicItem musicItem = filteredList.get(position);
		if (musicItem != null) {
			holder.text.setText(musicItem.file);
			
			holder.optionsButton.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MusicItem item = filteredList.get(p);
					// Options act on the full path, so a row named song.mp3 becomes the external
					// storage folder plus /VideoToMp3/song.mp3.
					showFileOptions(getFile(item.file));
					
				}
				
			});
			
			// The play button and the text both launch the same ACTION_VIEW intent with an audio
			// type, letting the system choose a player.
			holder.playButton.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MusicItem item = filteredList.get(p);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(getFile(item.file));
					intent.setDataAndType(Uri.fromFile(file), "audio/*");
					ctx.startActivity(intent);
					
				}
				
			});
			
			
			holder.text.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MusicItem item = filteredList.get(p);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(getFile(item.file));
					intent.setDataAndType(Uri.fromFile(file), "audio/*");
					ctx.startActivity(intent);
					
				}
				
			});

		}

		return convertView;
	}
	
	public class ViewHolder {
		public TextView text;
		public ImageButton optionsButton,playButton;
		public RelativeLayout rl;
	}
	public String getFile(String fileURI)
	{
		// Builds the path by plain concatenation, so fileURI is expected to be a bare name without
		// a leading slash.
		return Environment.getExternalStorageDirectory()+"/VideoToMp3/"+fileURI;
	} 
	public void showFileOptions(final String path) {

		// The dialog reports the index of the chosen entry, so the switch cases must follow this
		// array order: 0 rename, 1 delete, 2 share.
		final CharSequence[] items = {"Rename","Delete", "Share"};
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					((AudioList) ctx).showRenameDialog(path);
					break;
				case 1:
					File f = new File(path);
				    boolean deleted = f.delete();
				    // After a delete the whole list is reloaded from disk through the activity
				    // instead of removing the row from this adapter.
				    Toast.makeText(ctx, deleted ? "File deleted" : "File not deleted", Toast.LENGTH_LONG).show();
		              ((AudioList) ctx).loadlist();
					break;
				case 2:
					File f1 = new File(path);
				    Intent i = new Intent(Intent.ACTION_SEND);
					       i.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
			                    i.setType("audio/*");
			                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f1));
			                    try {
			                        // Any exception from starting the chooser is printed and the
			                        // dialog closes with no further action.
			                        ctx.startActivity(Intent.createChooser(i, "Share " + f1.getName()));
			                    } catch (Exception ex) {
			                        ex.printStackTrace();
			                    }
					break;
			     
				}
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	@Override
	public Filter getFilter() {
		// Created on first use and then reused, so repeated calls share one filter.
		if (filter == null) {
			filter = new FileNameFilter();
		}
		return filter;
	}

	private class FileNameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Matching is a case-insensitive prefix test on the name: typing "so" keeps "Song.mp3"
			// but not "My song.mp3". An empty constraint restores a copy of the full list.
			String prefix = constraint.toString().toLowerCase();
			if (prefix.equals("") || prefix.length() == 0) {
				ArrayList<MusicItem> list = new ArrayList<MusicItem>(
						originalList);
				results.values = list;
				results.count = list.size();
			} else {
				// Works on a copy of originalList, since performFiltering runs off the main
				// thread.
				ArrayList<MusicItem> list = new ArrayList<MusicItem>(
						originalList);
				ArrayList<MusicItem> newList = new ArrayList<MusicItem>();

				int count = list.size();
				for (int i = 0; i < count; i++) {
					MusicItem musicItem = list.get(i);
					String value = musicItem.file.toLowerCase();
					if (value.startsWith(prefix)) {
						newList.add(musicItem);
					}
				}
				results.values = newList;
				results.count = newList.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces filteredList and refills the base adapter with the same items; add notifies
			// the list view of each change by default.
			filteredList = (ArrayList<MusicItem>) results.values;
			clear();
			int count = filteredList.size();
			for (int i = 0; i < count; i++) {
				MusicItem musicItem = filteredList.get(i);
				add(musicItem);
			}
		}
	}

}
