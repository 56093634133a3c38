package net.video.trimmer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.netcompss.loader.LoadJNI;

import java.io.File;

/**
 * Cuts the range given in whole seconds (extras start and duration) of inputFileName into
 * outputFileName, then tells the messenger. Stopped before the cut ends, it ends the cut and
 * sends nothing.
 */
public class VideoTrimmingService extends IntentService {
	private final LoadJNI vk = new LoadJNI();
	private volatile boolean stopped;

	public VideoTrimmingService() {
		super("VideoTrimmingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String output = extras.getString("outputFileName");
		new File(output).getParentFile().mkdirs();
		String[] command = { "ffmpeg", "-y", "-ss", "" + extras.getInt("start"), "-i",
				extras.getString("inputFileName"), "-t", "" + extras.getInt("duration"), output };
		try {
			vk.run(command, getFilesDir() + "/", getApplicationContext());
			if (!stopped) {
				((Messenger) extras.getParcelable("messenger")).send(Message.obtain());
			}
		} catch (Exception e) {
			Log.e("VideoTrimmingService", "trim failed", e);
		}
	}

	@Override
	public void onDestroy() {
		stopped = true;
		vk.fExit(getApplicationContext());
		super.onDestroy();
	}
}
