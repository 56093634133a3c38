package com.som.videotomp3converter.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Locale;

public class GenUtil {
	private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".m4v", ".3gp", ".mkv", ".webm", ".ts" };

	/**
	 * Whether the path names a video file that the video screen can play, by its extension.
	 */
	public static boolean isSupportedFIle(String path) {
		String name = path.toLowerCase(Locale.ROOT);
		for (String extension : VIDEO_EXTENSIONS) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has the media library scan the given files, so they show up in other apps.
	 */
	public static void scanMediaLibrary(Context context, String[] paths) {
		MediaScannerConnection.scanFile(context, paths, null, null);
	}
}
