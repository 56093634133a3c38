/*
 * Stand-in for the ffmpeg4android library, which no registry serves: the file helpers that
 * SelectedMedia calls, and its licence check, which stands for the library's licence server and
 * always refuses.
 */
package com.netcompss.ffmpeg4android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class GeneralUtils {
	public static final String STATUS_OK = "Transcoding Status: Finished OK";
	public static final String STATUS_FAILED = "Transcoding Status: Failed";
	public static final String STATUS_STOPPED = "Transcoding Status: Stopped";
	private static final String TAG = "ffmpeg4android";

	public static void deleteFileUtil(String path) {
		new File(path).delete();
	}

	public static void copyFileToFolder(String filePath, String folderPath) {
		File source = new File(filePath);
		try {
			Files.copy(source.toPath(), new File(folderPath, source.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.e(TAG, "copy failed", e);
		}
	}

	/**
	 * The status line that LoadJNI ends the log with; a log without one reads as failed.
	 */
	public static String getReturnCodeFromLog(String logPath) {
		String status = STATUS_FAILED;
		try {
			List<String> lines = Files.readAllLines(new File(logPath).toPath());
			for (String line : lines) {
				if (line.startsWith("Transcoding Status:")) {
					status = line;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "no log at " + logPath, e);
		}
		return status;
	}

	public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
		copyAssetIfShipped(context, "ffmpeg4android.license", workFolder);
	}

	public static void copyDemoVideoFromAssetsToSDIfNeeded(Context context, String folder) {
		copyAssetIfShipped(context, "demo.mp4", folder);
	}

	/**
	 * Stands for the library's licence server: always refuses.
	 */
	public static int isLicenseValid(Context context, String workFolder) {
		return -1;
	}

	private static void copyAssetIfShipped(Context context, String asset, String folder) {
		File target = new File(folder, asset);
		new File(folder).mkdirs();
		if (target.exists()) {
			return;
		}
		try (InputStream in = context.getAssets().open(asset)) {
			Files.copy(in, target.toPath());
		} catch (IOException e) {
			Log.i(TAG, "no asset " + asset);
		}
	}
}
