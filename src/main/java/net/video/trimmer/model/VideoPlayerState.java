/*
 * Derives the trim's length and validity from start and stop, which are both zero until set, so an
 * untouched state has duration 0 and reads as invalid.
 */
package net.video.trimmer.model;

/**
 * The video being trimmed and the range chosen on it, in milliseconds.
 */
public class VideoPlayerState {
	private String filename;
	private int start;
	private int stop;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public int getDuration() {
		return stop - start;
	}

	public boolean isValid() {
		return start < stop;
	}

	/**
	 * Integer division drops the fraction, so start 1500 and stop 3999 read as 1 s to 3 s.
	 */
	public String getMessageText() {
		return "Trimming " + filename + " from " + start / 1000 + " s to " + stop / 1000 + " s";
	}
}
