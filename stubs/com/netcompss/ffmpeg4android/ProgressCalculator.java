/*
 * Stand-in for the ffmpeg4android library, which no registry serves: reads the progress of a run
 * from the log that LoadJNI writes.
 */
package com.netcompss.ffmpeg4android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {
	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
	private final String logPath;
	private double durationSeconds;

	public ProgressCalculator(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * The percent done, from the log's Duration and its last time= (ffmpeg parts those updates with
	 * \r); 100 once the run has ended, 0 before the log says anything.
	 */
	public int calcProgress() {
		String log;
		try {
			log = new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return 0;
		}
		if (log.contains("Transcoding Status:")) {
			return 100;
		}
		if (durationSeconds == 0) {
			Matcher duration = DURATION.matcher(log);
			if (!duration.find()) {
				return 0;
			}
			durationSeconds = seconds(duration);
		}
		Matcher time = TIME.matcher(log);
		double done = 0;
		while (time.find()) {
			done = seconds(time);
		}
		return durationSeconds == 0 ? 0 : (int) Math.min(99, done * 100 / durationSeconds);
	}

	public void initCalcParamsForNextInter() {
		durationSeconds = 0;
	}

	private static double seconds(Matcher matcher) {
		return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
				+ Double.parseDouble(matcher.group(3));
	}
}
