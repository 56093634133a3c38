package com.som.videotomp3converter.util;

/**
 * A row of the audio list: file is the name shown and filtered on, path the file's full path.
 */
public class MusicItem {
	public String file;
	public String path;

	public MusicItem(String file, String path) {
		this.file = file;
		this.path = path;
	}
}
