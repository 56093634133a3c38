/*
 * Lets the user preview a chosen video, pick a time range on a range seek bar, choose an output
 * format and bitrate, and extract the audio into VideoToMp3 on external storage. The convert
 * button either sends the whole file straight to runTranscoding, or first starts
 * VideoTrimmingService to cut the range and waits for its message on completionHander before
 * transcoding the cut file. runTranscoding runs an ffmpeg command through LoadJNI on a worker
 * thread, while a second thread polls a ProgressCalculator over the native log, and handler then
 * closes the progress dialog and updates the notification. The fields path,
 * native_trimmer_outputfile, extension, preset and file_name are filled in by onCreate, the format
 * and quality dialogs and the convert click, and the transcode reads them afterwards. ConvertAsync
 * and TrimmVideo hold a separate trim-and-convert path built on mp4parser and ConverterBackend.
 */
package video.to.mp3.converter.free;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;
import com.som.videotomp3converter.util.GenUtil;
import com.som.videotomp3converter.util.MyMediaController;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.video.trimmer.model.VideoPlayerState;
import net.video.trimmer.service.VideoTrimmingService;

import tmn.videotomp3.ConverterBackend;

/**
 * A single activity instance owns the player, the dialogs, the notification builder and the output
 * paths. Its background threads and tasks read and write these fields directly rather than passing
 * values.
 */
public class SelectedMedia extends Activity {

	ProgressDialog Dialog;
	public String file_name;
	Button btnconvert, btnoutput,btnoutputquality;
	String path;
	Timer timer;
	VideoView videoView;
	MenuItem convert;
	ProgressDialog trimLoader;
	ActionBar action;
	RangeSeekBar rs;
	Handler mHandler = new Handler();
	MyMediaController videoController;
	/**
	 * These are the last known thumb positions in milliseconds. The seek bar listener compares
	 * them with the new values to tell which thumb moved, and onPrepared resets them to 0 and the
	 * full duration.
	 */
	long cur_min = 0, cur_max = 0;
	int id = 1;
	boolean isTrimStopped = false;
	/**
	 * These are whole seconds, cut down by integer division in the convert click. For example, min
	 * 5500 and max 20000 give starttime 5 and durationtime 14.
	 */
	int starttime = 0, durationtime = 0;
	/**
	 * Holds the file name and the trim start and stop in milliseconds that trim() sends to the
	 * service. It is replaced by the retained instance after a configuration change.
	 */
	private VideoPlayerState videoPlayerState = new VideoPlayerState();
	String newGeneratedFile;
	ConvertAsync convertasync;
	ProgressDialog dialog;
	ConverterBackend convertBackend;
	/**
	 * Its Messenger is handed to VideoTrimmingService in trim(), and any message that arrives is
	 * treated as the trim being done. The output then goes to runTranscoding, which reads
	 * native_trimmer_outputfile as set by trim(). If that fails, the user sees a toast and the
	 * service is stopped again.
	 */
	protected Handler completionHander = new Handler() {

		public void handleMessage(Message message) {
			try {
				Log.i("VideoView", "Recieved message");
				trimLoader.dismiss();
				stopService(videoTrimmingServiceIntent());

				runTranscoding();
			} catch (Exception t) {
				t.printStackTrace();
				Toast.makeText(getApplicationContext(), "Try Again",
						Toast.LENGTH_LONG).show();
				try {
					stopService(videoTrimmingServiceIntent());
				} catch (Exception e) {
e.printStackTrace();
				}
			}

		}
	};
	/**
	 * Outputformat sets this to ".Mp3", ".Wav" or ".Ogg". The ffmpeg -f argument lower-cases it
	 * without the dot (".Wav" becomes "wav"), while renameFile appends it unchanged.
	 */
	String extension=".mp3";
	/**
	 * Bitrate in kbit/s, sent to ffmpeg as "-ab" followed by this value and "k", for example 128k.
	 */
	int preset = 64;
	String convertedfilepath = "";
	final int FILE_CHOOSER = 1;
	/**
	 * These are ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	protected final int LOADING_DIALOG = 1, MESSAGE_DIALOG = 2,
			VALIDATION_DIALOG = 3;
	boolean isConverting;
	private StartAppAd startAppAd = new StartAppAd(this);
	private AsyncTask<Void, Void, Void> trimmVideo;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private int totalCount;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectedmedia);

		StartAppSDK.init(SelectedMedia.this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		startAppAd.loadAd();
		startAppAd.showAd();
		// A per-activity launch counter kept in the activity's private preferences. It goes up by
		// one on each creation, and the convert click resets it to 0 when it reads 4.
		prefs = getPreferences(Context.MODE_PRIVATE);
		editor = prefs.edit();
		totalCount = prefs.getInt("counter", 0);
		totalCount++;
		
			editor.putInt("counter", totalCount);
		editor.commit();

		videoView = (VideoView) findViewById(R.id.videoView11);
		action = getActionBar();
		action.hide();
		   mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mBuilder = new NotificationCompat.Builder(this);
		rs = (RangeSeekBar) findViewById(R.id.rs1);
		btnconvert = (Button) findViewById(R.id.button2);
		btnoutput= (Button) findViewById(R.id.button1);
		btnoutputquality= (Button) findViewById(R.id.button3);
	
		// This listens for "progressupdate" broadcasts that carry a float fraction, which is
		// forwarded to ConvertAsync. It is unregistered in onBackPressed and onDestroy.
		registerReceiver(updateUI, new IntentFilter("progressupdate"));
		btnoutputquality.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						presetdialog();
					}
				});
		
		// Values are milliseconds because onPrepared sets the range to 0..duration. Dragging
		// notifies continuously, so the video seeks live under the moving thumb.
		rs.setNotifyWhileDragging(true);
		rs.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar bar,
					Object minValue, Object maxValue) {
				try {
					videoView.pause();
					Log.i("SELECTED MEDIA", "RANGE SEEK BAR++++++" + minValue
							+ "++++max+++" + maxValue);
					// The Integer values are turned into strings and parsed back to long, so they
					// can be compared with the long fields. For example, with cur_min 0 and
					// cur_max 60000, dragging the max thumb to 45000 leaves min at 0, so the video
					// seeks to 45000 and cur_max becomes 45000. If both values changed at once,
					// neither branch runs.
					String vmin = Integer.toString((Integer) minValue);
					String vmax = Integer.toString((Integer) maxValue);

					// min unchanged, so the max thumb moved
					if (cur_min == Long.parseLong(vmin))
					{ videoView.seekTo((Integer) maxValue);
					cur_max = Long.parseLong(vmax);}

					// max unchanged, so the min thumb moved
					else if (cur_max == Long.parseLong(vmax))
					{videoView.seekTo((Integer) minValue);
					cur_min = Long.parseLong(vmin);}
				} catch (Exception t) {
					t.printStackTrace();
				}
			}

		});

	
		btnconvert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the fourth counted launch, the stored counter goes back to 0 and an ad is
				// shown. The in-memory totalCount keeps 4 until the next onCreate reads 0 and
				// makes it 1.
				if(totalCount==4)
				{
					editor.putInt("counter", 0);
				editor.commit();
				startAppAd.showAd();
				  startAppAd.loadAd();
				}
				Log.i("SELECTED MEDIA", "RS SELECTOR+++++"
						+ rs.getSelectedMinValue() + "+++++MAX++++"
						+ rs.getSelectedMaxValue());

				// When the selection covers the whole video (min 0 and max equal to the duration
				// in ms), trimming is skipped and both path fields point at the source, so ffmpeg
				// reads the original file.
				int videoduration = videoView.getDuration(); 
				if (videoduration == (Integer) rs.getSelectedMaxValue()
						&& (Integer) rs.getSelectedMinValue() == 0)
				{trimmedFilePath=path;
				native_trimmer_outputfile = path;
					runTranscoding();
				}
				else {
					
					// Otherwise the selected range in milliseconds is stored for trim(). The
					// service is started only when videoPlayerState reports at least one whole
					// second of duration, and shorter ranges get a toast.
					videoPlayerState.setStart((Integer) rs
							.getSelectedMinValue());
					int stop = (Integer) rs.getSelectedMaxValue();
					videoPlayerState.setStop(stop);

					try {
						
						int start = (Integer) rs.getSelectedMinValue();

						starttime = start / 1000;
						durationtime = (stop - start) / 1000;

						if ((videoPlayerState.getDuration() / 1000) > 0) {
														
							trim();
							
						} else {
							Toast.makeText(getApplicationContext(),
									"Cannot trim this video with this range.",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception t) {
						t.printStackTrace();
					}

				}

			}
		});

		btnoutput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("SELECTED MEDIA", "RS SELECTOR+++++"
						+ rs.getSelectedMinValue() + "+++++MAX++++"
						+ rs.getSelectedMaxValue());
				Outputformat();
			}
		});	
		// The path comes from the launching intent's "selectedFile" extra, and the display name
		// from "FILE_NAME". The video plays only when GenUtil accepts the path as supported.
		path = getIntent().getStringExtra("selectedFile");
		if(path.contains(" "))
		{Log.i("SELECTED MEDIA"," \n\n\nPATH CONTAINS SPACES\n\n\n\n++++++++"+path);}
		Log.i("SELECTED MEDIA", "SELECTED MEDIA PATH+++++" + path);
		file_name = getIntent().getStringExtra("FILE_NAME");
		if (!videoView.isPlaying()) {
			if (GenUtil.isSupportedFIle(path) == true)
			{ 
				startPlayingVideo(path);
			} else {
				Toast.makeText(this, "Invalid video file", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// After a configuration change, the previous instance's state object replaces the fresh
		// one. Otherwise the new state is given the source path.
		Object lastState = getLastNonConfigurationInstance();
		if (lastState != null) {
			videoPlayerState = (VideoPlayerState) lastState;
		} else {
			videoPlayerState.setFilename(path);
		}
		
		// initFfmpeg4android prepares the license and log paths that runTranscoding relies on.
		// chkvideo starts the loop that keeps playback inside the selection.
		try {
			initFfmpeg4android();
			chkvideo();
			} catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * Posted to the UI thread because it touches views. The seek bar range is set only in
	 * onPrepared, once the player knows the duration, so before that the bar's values do not match
	 * this video.
	 */
	private void startPlayingVideo(final String path) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				videoView.setVideoPath(path);
				videoController = new MyMediaController(SelectedMedia.this,
						(FrameLayout) findViewById(R.id.controllerAnchor));
				videoView.setMediaController(videoController);
				FrameLayout controllerAnchor = (FrameLayout) findViewById(R.id.controllerAnchor);
				videoController.setAnchorView(controllerAnchor);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i("SELECTED FILE", "VIDEO DURATION++++++"
								+ videoView.getDuration());
						int duration = videoView.getDuration();
						rs.setRangeValues(0, duration);
						cur_min = 0;
						cur_max = duration;
					}
				});
				videoView.start();
			}
		});
	}

	/**
	 * The ConverterBackend path: the task takes a copy of the preset and reports progress through
	 * updateUI broadcasts.
	 */
	private void startConversion(String input_file_path, int preset) {
		isConverting = true;
		convertasync = new ConvertAsync(input_file_path, preset);
		convertasync.execute();
	}
	/**
	 * Deletes any file already at the target path, so the converter writes a new file instead of
	 * meeting an old one.
	 */
	private void chkfiles(String path )
	{
		File f = new File(path);
		if(f.exists())
		{f.delete();}
		
		
	}
	/**
	 * Maps the chosen row to a bitrate in kbit/s: row 0 gives 64, 1 gives 128, 2 gives 256 and 3
	 * gives 320. Only after a choice does the convert button become visible, so the flow is
	 * format, then quality, then convert.
	 */
	public void presetdialog() {
		  final CharSequence[] items = {"64 Kbit/s", "128 Kbit/s", "256 Kbit/s","320 Kbit/s"};
		  
		  // Creating and Building the Dialog 
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle("Choose Output Quality");
		  builder.setItems(items, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int item) {
		          switch(item)
		          {
		              case 0:
		            	  preset=64;
		                  break;
		             
		              case 1:
		            	  preset=128;
		                  break;
		              case 2:
	            	  preset=256;
	                  break;
		              case 3:
		            	  preset=320;
	                  break;
	              
		              
		          }
		         
		          btnconvert.setVisibility(View.VISIBLE);
		      }
		  });

		  AlertDialog alert = builder.create();
		  alert.show();
		  
		 }
	
	/**
	 * Stores the chosen extension with its leading dot and the case shown in the list. It then
	 * reveals the quality button, which starts the next step.
	 */
	public void Outputformat() {
		final CharSequence[] items = {".Mp3", ".Wav", ".Ogg"};
		
		// Creating and Building the Dialog 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose output quality");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        extension=items[item].toString();
		        btnoutputquality.setVisibility(View.VISIBLE);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
		}

	/**
	 * Reads the "progress" float from the broadcast and passes it to convertasync, which scales it
	 * to a percent. It relies on startConversion having created convertasync.
	 */
	private BroadcastReceiver updateUI = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			float progress = intent.getExtras().getFloat("progress");
			convertasync.publishprogressbar(progress);
			Log.i("updateUI", "++++++++++PROGRESS+++++" + progress);
		}
	};

	/**
	 * Pauses playback and checks the stored start and stop. Invalid timings open VALIDATION_DIALOG
	 * instead of starting the service.
	 */
	private void trim() {
		videoView.pause();
		
		
		if (!videoPlayerState.isValid()) { // time validation check
			showDialog(VALIDATION_DIALOG);
		} else {
			Intent intent = videoTrimmingServiceIntent();
			String inputFileName = videoPlayerState.getFilename();
			intent.putExtra("inputFileName", inputFileName);
		
			// The trim output goes to VideoToMp4 and is named by the current millisecond time
			// followed by the source file name. All spaces are then removed from the whole path:
			// "My Clip.mp4" becomes something like ".../VideoToMp4/<ms>MyClip.mp4". The same
			// string is kept in native_trimmer_outputfile so that ffmpeg later reads the file the
			// service wrote.
			String dest_filepath = Environment.getExternalStorageDirectory()
					+ "/VideoToMp4/";
			File storagePath = new File(dest_filepath);
		
			long timestamp = new Date().getTime();
			String timestampS = "" + timestamp;
			   
			File inputFile =  new File(path);
			 
			
			 File myMovie = new File(storagePath, timestampS+inputFile.getName());
			 native_trimmer_outputfile=myMovie.getAbsolutePath();
			
			native_trimmer_outputfile = native_trimmer_outputfile.replaceAll(" ", "");
			intent.putExtra("outputFileName", native_trimmer_outputfile.replaceAll(" ", ""));
			// Start and duration are sent in whole seconds, so the service cuts on second
			// boundaries even though the bar works in milliseconds.
			intent.putExtra("start", videoPlayerState.getStart() / 1000);
			intent.putExtra("duration", videoPlayerState.getDuration() / 1000);
			Log.i("SELECTED MEDIA", "STARTTIME++++++DURATION TIME+++++"
					+ videoPlayerState.getStart()/1000+"\n"+videoPlayerState.getDuration()/1000+ "+++++VIDEO VIEW POS++0"
					+ videoView.getCurrentPosition());
			intent.putExtra("messenger", new Messenger(completionHander));
			startService(intent);

		
			// The blocking loader and the "Trimming in progress" notification share the
			// notification id with the later extraction steps. Tapping the notification brings
			// this activity back with CLEAR_TOP and SINGLE_TOP.
			showNewLoader();
			try {
				mBuilder.setContentTitle("Video To Audio Converter")
				.setContentText("Trimming in progress")
				.setSmallIcon(R.drawable.ic_stat_untitled_7);
				Intent resultIntent = new Intent(SelectedMedia.this, SelectedMedia.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				@SuppressWarnings("deprecation")
				PendingIntent resultPendingIntent =
				    PendingIntent.getActivity(SelectedMedia.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mNotifyManager.notify(id, mBuilder.build());
			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	}

	private Intent videoTrimmingServiceIntent() {
		return new Intent(SelectedMedia.this, VideoTrimmingService.class);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// The receiver is registered in onCreate and unregistered here and at destroy. A second
			// unregister throws and is caught.
			unregisterReceiver(updateUI);
		} catch (Exception e) {
e.printStackTrace();		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 10 ms polling that chkvideo started.
		if (timer != null)
			timer.cancel();
		try {
			unregisterReceiver(updateUI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These are message codes for handler. Cancel comes from the progress dialog's button, and
	 * finish is sent by the worker after the native run returns.
	 */
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;

	private Handler handler;
	private boolean commandValidationFailedFlag = false;
	
	public ProgressDialog progressBar;
	String workFolder = null;
String native_trimmer_outputfile = "";
LoadJNI vk;
String vkLogPath = null;
/**
 * The handler is created here, when the activity is constructed on the main thread, so its
 * messages run on the main looper. Any message dismisses progressBar and turns the notification
 * into a finished, auto-cancelling "Extraction Complete" entry with a sound, which opens
 * AudioList. A cancel message also stops the native run with fExit, removes the notification and
 * finishes the activity. The dialog button sends that message while the worker thread is still
 * running.
 */
public SelectedMedia() {
	handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			Log.i("ffmpeg4android", "Handler got message");

			if(progressBar != null) {
				progressBar.dismiss();
				
				Intent resultIntent = new Intent(SelectedMedia.this, AudioList.class);
	    		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pending = 
					    PendingIntent.getActivity(SelectedMedia.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
				mBuilder.setContentIntent(pending);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentText("Extraction Complete");
				Uri ringTone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.extraction_complete);
				mBuilder.setSound(ringTone);
				mBuilder.setProgress(0, 0, false);
				
				
				
				mNotifyManager.notify(id, mBuilder.build());
				
				if (msg.what == STOP_TRANSCODING_MSG) {
					Log.i("ffmpeg4android", "Got cancel message, calling fexit");
					vk.fExit(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							"User Cancelled the Conversion.", Toast.LENGTH_LONG)
							.show();
					mNotifyManager.cancel(id);
					finish();
				
				
				}
			}
		}
	};
}

/**
 * workFolder is the app's internal files directory with a trailing slash, and it holds the license
 * and vk.log. The license check's return code is only logged, so a failed check does not stop
 * later transcoding here.
 */
public void initFfmpeg4android() {
	workFolder = getApplicationContext().getFilesDir() + "/";
	Log.i("ffmpeg4android", "workFolder (license and logs location) path: " + workFolder);
	String dest_Videopath=Environment.getExternalStorageDirectory() +"/VideoToMp3/";
	vkLogPath = workFolder + "vk.log";
	Log.i("ffmpeg4android", "vk log (native log) path: " + vkLogPath);
	
	GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
	GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, dest_Videopath);
	int rc = GeneralUtils.isLicenseValid(getApplicationContext(), workFolder);
	
	Log.i("ffmpeg4android", "License check RC: " + rc);
	
	
}

/**
 * Runs on the worker thread from runTranscoding and blocks until the native ffmpeg run ends. The
 * old vk.log is deleted first, so the return code and the progress polling read only this run's
 * output.
 */
private void runTranscodingUsingLoader() {
	Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");
	GeneralUtils.deleteFileUtil(vkLogPath);
	 // A partial wake lock keeps the CPU running during the encode with the screen off. The
	 // finally block releases it on every exit path.
	 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");

     Log.d("ffmpeg4android", "Acquire wake lock");
     wl.acquire();

	// ***** TRANSCODE COMMAND *****
	
	long timestamp = new Date().getTime();
	
// file_name is changed in place, so each call appends another millisecond timestamp to it. This
// keeps output names unique.
file_name=file_name+ timestamp;
	String dest_Videopath=Environment.getExternalStorageDirectory() +"/VideoToMp3/";
	// -y overwrites, -vn drops video, and the audio is written at 44100 Hz, 2 channels and the
	// chosen bitrate with the muxer of the chosen format, under the ".mp3" name that renameFile
	// then gives the chosen extension.
	String[] complexCommand = {"ffmpeg", "-y", "-i", native_trimmer_outputfile, "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", preset + "k", "-f", extension.substring(1).toLowerCase(), dest_Videopath+file_name.replaceAll(" ", "")+".mp3"};
	// opName records the ".mp3" output name so that renameFile can swap in the chosen extension
	// after a successful run.
	opName=dest_Videopath+file_name.replaceAll(" ", "")+".mp3";
	Log.i("PROGRESS BAR EXAMPLE","++++++COMMAND++++"+Arrays.toString(complexCommand));
	vk = new LoadJNI();
	try {
		// After the run, the native log is copied into the output folder next to the audio files.
		vk.run(complexCommand, workFolder, getApplicationContext());
		
		Log.i("ffmpeg4android", "vk.run finished.+++vkLogPath++++"+vkLogPath);
		// copy the native log next to the output files
		
			GeneralUtils.copyFileToFolder(vkLogPath, dest_Videopath);
			
		
	} 
	catch (CommandValidationException e) {
		Log.e("ffmpeg4android", "vk run exeption.", e);
		// A rejected command sets this flag, and the flag decides the status below instead of the
		// log. Any other throwable is only logged, and the status then comes from whatever the log
		// holds.
		commandValidationFailedFlag = true;			

	} 
	catch (Throwable e) {
		Log.e("ffmpeg4android", "vk run exeption.", e);
	}
	finally {
		if (wl.isHeld()) {
			wl.release();
			Log.i("ffmpeg4android", "Wake lock released");
		}
		else {
			Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
		}
	}
	
	
	String status;
	
	if (commandValidationFailedFlag) {
		status = "Command Vaidation Failed";
	}
	else {
		status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
	}
	final String rc = status;
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// The failure string or a rejected command counts as an error; any other status leads
			// to a rename. The screen closes in both cases.
			if (rc.equals("Transcoding Status: Failed") || commandValidationFailedFlag)
			 	Toast.makeText(getApplicationContext(), "Error occured during conversion.Try Again", Toast.LENGTH_LONG).show(); 
			else
			{
				renameFile();
			}
			finish();
		}
	});
}
String opName="";
/**
 * Cuts opName at its last dot and appends extension. For example, ".../VideoToMp3/clip123.mp3"
 * with ".Wav" becomes ".../VideoToMp3/clip123.Wav". For ".mp3" the name stays the same.
 */
public void renameFile()
{
	try
	{
  File oldname= new File(opName);
  String newname=opName.substring(0,opName.lastIndexOf("."));
  Log.i("SELECTED MEDIA","NEW NAME++++++++"+newname+extension);
  File  filepath = new File(newname+extension);
  oldname.renameTo(filepath);
	}
	catch(Exception t)
	{t.printStackTrace();}
   
}
/**
 * Must be called on the UI thread because it builds and shows a ProgressDialog. It is reached from
 * the convert click or from completionHander, and it expects native_trimmer_outputfile to be set
 * already.
 */
public void runTranscoding() {
	try {
		mBuilder.setContentTitle("Extracting Audio")
		.setContentText("Extracting Audio in progress")
		.setSmallIcon(R.drawable.ic_stat_untitled_7);
		Intent resultIntent = new Intent(SelectedMedia.this, SelectedMedia.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		@SuppressWarnings("deprecation")
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(SelectedMedia.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
	
	} catch (Exception t) {
		t.printStackTrace();
	}
	
	// The dialog runs from 0 to 100 without showing numbers and cannot be dismissed by back or
	// touch. Its Cancel button is the only way to stop, through STOP_TRANSCODING_MSG.
	progressBar= new ProgressDialog(this);
	progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressBar.setProgressNumberFormat(null);
	progressBar.setMax(100);
	progressBar.setProgress(0);
	mBuilder.setProgress(100, 0, false);
	mNotifyManager.notify(id, mBuilder.build());
	progressBar.setCancelable(false);
	progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
		}
	});
	
	Drawable customDrawable= getResources().getDrawable(R.drawable.custombar);
	progressBar.setProgressDrawable(customDrawable);
	progressBar.show();
	// Two threads start together. The first runs the transcode, and the second updates the bar and
	// the notification from the log.
	new Thread() {
		public void run() {
			Log.d("ffmpeg4android", "Worker started");

			try {		
				runTranscodingUsingLoader();
				// This is sent only after runTranscodingUsingLoader returns. By then it has
				// already queued finish() on the UI thread, and the handler still replaces the
				// notification with the completion entry.
				handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);

			}
			catch (Exception e) {
				Log.e("threadmessage",e.getMessage());
			}
		}
	}.start();
	
		new Thread() {
			// The calculator is built once for this thread and reads the same vkLogPath that the
			// worker writes.
			ProgressCalculator pc = new ProgressCalculator(vkLogPath);

			public void run() {
		
				Log.d("ffmpeg4android", "Progress update started");
				try {
				int myProgress = 0;

				// Polls every 300 ms. Values of 0 and 100 never update the bar, and the loop ends
				// once the calculator reports 100 or the handler has dismissed the bar, after which
				// it is reset for the next run.
				while (true) {
					sleep(300);
					myProgress = pc.calcProgress();
					if (myProgress != 0 && myProgress < 100) {
						progressBar.setProgress(myProgress);
						
						
						try {
							mBuilder.setProgress(100, myProgress, false);
							mBuilder.setContentText(myProgress+"%");
							mNotifyManager.notify(id, mBuilder.build());
							
						} catch (Exception t) {
						t.printStackTrace();
						}
					}
					else if (myProgress == 100 || !progressBar.isShowing()){
						Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
						pc.initCalcParamsForNextInter();
						break;
					}
			   }
			}
			catch (Exception e) {
				Log.e("threadmessage",e.getMessage());
			}
		}
	}.start();
	
}

	/**
	 * A non-cancelable dialog shown while the service trims. Its Cancel button stops the service,
	 * marks isTrimStopped and removes the notification. On success, completionHander dismisses it
	 * instead.
	 */
	public void showNewLoader() {
		try {
			trimLoader = new ProgressDialog(this);
			trimLoader.setMessage("Trimming in process");
			trimLoader.setCancelable(false);
			trimLoader.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						stopService(videoTrimmingServiceIntent());
						trimLoader.dismiss();
						isTrimStopped = true;
						mNotifyManager.cancel(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			trimLoader.show();
		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * MESSAGE_DIALOG is created once with empty text, so its message is refreshed from
	 * videoPlayerState every time it is shown.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.i("VideoView", "In on prepare dialog");
		switch (id) {
		case MESSAGE_DIALOG:
			((AlertDialog) dialog).setMessage(videoPlayerState.getMessageText());
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Log.i("VideoView", "In on create dialog");
		Dialog dialog = null;
		switch (id) {
		case LOADING_DIALOG:
			dialog = ProgressDialog.show(SelectedMedia.this, "",
					"Trimming...", true, true);
			dialog.setCancelable(false);
			break;
		case MESSAGE_DIALOG:
			dialog = simpleAlertDialog("");
			break;

		case VALIDATION_DIALOG:
			dialog = simpleAlertDialog("Invalid video timings selected for trimming. Please make sure your start time is less than the stop time.");
			break;
		default:
			// do nothing
		}
		return dialog;
	}

	/**
	 * Ok removes the message and loading dialogs, so the next showDialog builds them again instead
	 * of reusing stale instances.
	 */
	private Dialog simpleAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(MESSAGE_DIALOG);
						removeDialog(LOADING_DIALOG);
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	
/**
 * Converts input_file_path to VideoToMp3/<name><ms>.mp3 through ConverterBackend in the
 * background. A progress dialog is fed by publishprogressbar, and the activity then hands over to
 * AudioList.
 */
private class ConvertAsync extends AsyncTask<Void, Integer, Void> {
	String input_file_path;
   
	
	int preset;
	 File directory = new File(
			 Environment.getExternalStorageDirectory(),
		        Environment.DIRECTORY_MUSIC);
	private String dest_filepath;

    public ConvertAsync(String input_file_path, int preset) {
    	
	this.input_file_path = input_file_path;

	this.preset = preset;

	isConverting = true;
    }

    /**
     * Creates the Music directory and VideoToMp3 if they are missing, then cuts file_name at its
     * first dot: "my.clip.mp4" becomes "my". A name with no dot makes substring throw, which is
     * caught, and file_name stays unchanged.
     */
    private void checkFiles() {
	
	if (!directory.exists())
	    directory.mkdir();
	
	     dest_filepath = Environment.getExternalStorageDirectory()
			+ "/VideoToMp3/"; 
	 File chk =new File(dest_filepath);
	 if(!chk.exists())
		 chk.mkdir();
	 try
	 {
		 if((input_file_path != null && file_name!=null) || (input_file_path != "" && file_name!="")){
		
		int input_file_extension_pos = file_name.indexOf(".");

		file_name = file_name.substring(0, input_file_extension_pos)
				;
		 }
	 }
	 catch(Exception e)
	 {e.printStackTrace();}
    }

	/**
	 * Scales the broadcast fraction to a truncated percent, so 0.456 gives 45. publishProgress
	 * hands the value to onProgressUpdate on the UI thread.
	 */
	public void publishprogressbar(float progress) {
		
		int percent = (int) (progress * 100);
		try
		{publishProgress(percent);
		 Log.i("publishprogressbar", "++++++++++publishprogressbar+++++" + percent);}
		catch(Exception t)
		{t.printStackTrace(); 
		}
		
		
	}
    @Override
    protected void onPreExecute() {
	super.onPreExecute();

    dialog = new ProgressDialog(SelectedMedia.this);
    dialog.setMax(100);
    dialog.setProgressNumberFormat(null);
	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	dialog.setCanceledOnTouchOutside(false);
	dialog.setCanceledOnTouchOutside(false);
	Drawable customDrawable = getResources().getDrawable(R.drawable.custombar);
	dialog.setProgressDrawable(customDrawable);
	
	dialog.show();
	
	 
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
	dialog.setProgress(values[0]);
    }

	/**
	 * When the chosen extension does not contain ".mp3", the ".mp3" in convertedfilepath is
	 * replaced with it and the file is renamed. The media scan is then run on newGeneratedFile,
	 * and the activity moves on to AudioList.
	 */
	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		Log.e("progress", "Done !!!");
		Log.i("SELECTED MEDIA","progress Done !!!");
		try
		{if(!extension.contains(".mp3"))
		{File oldfile= new File(convertedfilepath);
		String newpath=convertedfilepath.replace(".mp3", extension);
		File  filepath = new File(newpath);
		oldfile.renameTo(filepath);
		}
		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		       String[] paths = {newGeneratedFile};
				GenUtil.scanMediaLibrary(SelectedMedia.this, paths);
		Toast.makeText(getApplicationContext(), "ewaywa1", Toast.LENGTH_LONG)
				.show();
		Intent i = new Intent(getApplicationContext(),
				AudioList.class);
		startActivity(i);
		finish();

	}

	/**
	 * The timestamp is added to file_name before any path is built, so newGeneratedFile,
	 * convertedfilepath and the converter's target all name the same file. The converter's return
	 * code is only logged.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try
		{checkFiles();
		Log.e("input", "" + input_file_path);
		Log.e("output", "" + dest_filepath);
		Log.e("file", "" + file_name);
		convertBackend = new ConverterBackend(SelectedMedia.this);
		try
		{ long timestamp = new Date().getTime();
		
		file_name=file_name+ timestamp;
		 newGeneratedFile = dest_filepath + file_name + ".mp3";
		 chkfiles(newGeneratedFile);
		}
		catch(Exception t)
		{t.printStackTrace();}
		 convertedfilepath = dest_filepath + file_name + ".mp3";
		int x = convertBackend.convert(input_file_path, dest_filepath
				+ file_name + ".mp3", preset);
		Log.e("progress", "" + x);}
		catch(Exception t)
		{t.printStackTrace();}
		return null;
	}

    }
	/**
	 * Set either to the source path by the full-range convert click or to the mp4parser output by
	 * TrimmVideo.
	 */
	String trimmedFilePath = "";
	/**
	 * Trims mediaPath to [startTime, startTime + length] in seconds with mp4parser, then passes
	 * the result to startConversion. endTime is fixed in the constructor from the caller's start,
	 * so when the start is moved to a sync sample, the end stays where it was.
	 */
	private class TrimmVideo extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;

		private double startTime;
		private int length;
		private double endTime;
		private String mediaPath;

		private TrimmVideo(String mediaPath, double startTime, int length) {
			this.mediaPath = mediaPath;
			this.startTime = startTime;
			this.length = length;
			this.endTime = this.startTime + this.length;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(SelectedMedia.this,
					"Trimming videos", "Trimming..", true);
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				trimVideo();
			} catch (Exception t) {
				t.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			super.onPostExecute(result);
			try {

				// Conversion starts only if trimVideo produced the file at path trimmedFilePath.
				File chk = new File(trimmedFilePath);

				if (chk.exists()) {
					startConversion(trimmedFilePath, preset);
				} else {
					Toast.makeText(getApplicationContext(),
							"Cannot Trim this Video file.", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception t) {
				t.printStackTrace();
			}

		}

		/**
		 * All tracks are taken off the movie and added back as cropped copies. The start is first
		 * moved onto a sync sample, so the cut begins on a frame that can be decoded.
		 */
		private void trimVideo() {

			try {
			
				File file = new File(mediaPath);
				
				
				FileInputStream fis = new FileInputStream(file);
				FileChannel in = fis.getChannel();

				Movie movie = MovieCreator.build(in);
			
				List<Track> tracks = movie.getTracks();
				
				movie.setTracks(new LinkedList<Track>());
				boolean timeCorrected = false;

				// Here we try to find a track that has sync samples. Since we
				// can only start decoding
				// at such a sample we SHOULD make sure that the start of the
				// new fragment is exactly
				// such a frame
				for (Track track : tracks) {
					if (track.getSyncSamples() != null	&& track.getSyncSamples().length > 0 && !timeCorrected) {
						startTime = correctTimeToNextSyncSample(track,startTime);
						timeCorrected = true;
					}
				}
			
				// For each track, the decode times are walked. startSample ends as the last sample
				// at or before startTime, and endSample as the last sample at or before endTime.
				// With timescale 1000, delta 500 (0.5 s per sample), start 1.0 and end 2.0, the
				// start is sample 2 (t=1.0), the end is sample 4 (t=2.0), and sample 5 (t=2.5)
				// stops the scan. The break leaves only the inner loop, and each later entry
				// breaks on its first sample.
				for (Track track : tracks) {
					long currentSample = 0;
					double currentTime = 0;
					long startSample = -1;
					long endSample = -1;

					for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
						TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
						for (int j = 0; j < entry.getCount(); j++) {
							// entry.getDelta() is the amount of time the current sample covers.

							if (currentTime <= startTime) {	
								// current sample is still before the new
								// starttime
								startSample = currentSample;
							} else {
								if (!(currentTime <= endTime)) {
									// current time is larger than end -> done
									break;
								}
								// current sample is after the new start time
								// and still before the new endtime
								endSample = currentSample;
							}
							currentTime += (double) entry.getDelta()/ (double)track.getTrackMetaData().getTimescale();
							currentSample++;
						}
					}
					movie.addTrack(new CroppedTrack(track, startSample,endSample));
				}
				
				IsoFile out = new DefaultMp4Builder().build(movie);
				 
				
				String dest_filepath = Environment.getExternalStorageDirectory()
						+ "/VideoToMp4/";
				 File chk =new File(dest_filepath);
				 if(!chk.exists())
					 chk.mkdir();
				File storagePath = new File(dest_filepath);
				storagePath.mkdirs();
				
				 long timestamp = new Date().getTime();
					String timestampS = "" + timestamp;
				 
				 // The name holds the timestamp, the start in milliseconds formatted by %f (2.0 s
				 // gives "2000.000000") and the length in milliseconds. trimmedFilePath is set
				 // before the write, so onPostExecute's existence check is what tells whether the
				 // write took place.
				 File myMovie = new File(storagePath, String.format("output-%s-%f-%d.mp4", timestampS, startTime*1000, length*1000));
				 trimmedFilePath=myMovie.getAbsolutePath();
				 Log.i("Selected MEDIA", "ICONEVRT TRIM PATH+++"+trimmedFilePath);
					
				FileOutputStream fos = new FileOutputStream(myMovie);
				FileChannel fc = fos.getChannel();
				out.getBox(fc);
				fc.close();
				fos.close();
				fis.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		/**
		 * Maps each sync sample's 1-based number to its decode time, then returns the first of
		 * those times strictly after cutHere. When none is later, it returns the last one. With
		 * sync samples 1, 11 and 21 at 0.5 s per sample, the times are 0, 5.0 and 10.0. A cut at
		 * 4.0 gives 5.0, a cut at 5.0 gives 10.0, and a cut at 12.0 gives 10.0. binarySearch needs
		 * getSyncSamples in ascending order.
		 */
		private double correctTimeToNextSyncSample(Track track,
				double cutHere) {
			double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
			long currentSample = 0;
			double currentTime = 0;
			for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
				TimeToSampleBox.Entry entry = track
						.getDecodingTimeEntries().get(i);
				for (int j = 0; j < entry.getCount(); j++) {
					if (Arrays.binarySearch(track.getSyncSamples(),
							currentSample + 1) >= 0) {
						// samples always start with 1 but we start with zero therefore +1
						timeOfSyncSamples[Arrays.binarySearch(
								track.getSyncSamples(), currentSample + 1)] = currentTime;
					}
					currentTime += (double) entry.getDelta()
							/ (double) track.getTrackMetaData()
									.getTimescale();
					currentSample++;
				}
			}
			for (double timeOfSyncSample : timeOfSyncSamples) {
				if (timeOfSyncSample > cutHere) {
					return timeOfSyncSample;
				}
			}
			return timeOfSyncSamples[timeOfSyncSamples.length - 1];
		}

	}

	

	/**
	 * Every 10 ms a timer thread posts a check to mHandler, so it runs on the UI thread. When
	 * playback reaches the selected max, the check pauses and seeks back to the selected min. For
	 * example, with a range of 5000..20000, a position of 20003 pauses and seeks to 5000.
	 */
	public void chkvideo() {
		try {
			final Runnable mUpdateResults = new Runnable() {

				public void run() {

					if (videoView.isPlaying()
							&& videoView.getCurrentPosition() >= (Integer) rs
									.getSelectedMaxValue()
							) {
						videoView.pause();
						videoView.seekTo((Integer) rs.getSelectedMinValue());

					}
				}
			};
			int delay = 10; // milliseconds

			int period = 10; // milliseconds

			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					mHandler.post(mUpdateResults);
				}

			}, delay, period);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Copies the source file into VideoToMp4 in 1 KB chunks, with spaces and "%20" removed from
	 * the file name. It then points path at the copy. If the source does not exist, nothing
	 * changes.
	 */
	private void copyFile() {

		try {
			File sourceLocation = new File(path);
			File targetLocation = new File(Environment
					.getExternalStorageDirectory()
					+ "/VideoToMp4/"
					+ sourceLocation.getName().replaceAll(" ", "").replaceAll(
							"%20", ""));

			if (sourceLocation.exists()) {

				InputStream in = new FileInputStream(sourceLocation);
				OutputStream out = new FileOutputStream(targetLocation);

				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				Log.v("Selected media", "Copy file successful.");
				path = targetLocation.getAbsolutePath();
				Log.v("Selected media", "Copy file successful.path+++++" + path);
			}

		} catch (Exception e) {
		
			e.printStackTrace();
		}

	}
}
