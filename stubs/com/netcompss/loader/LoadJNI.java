/*
 * Stand-in for the ffmpeg4android library, which no registry serves: runs an ffmpeg command
 * through the ffmpeg binary of the served JAVE package, writes ffmpeg's output to
 * workFolder + "vk.log" as it goes and ends that log with the run's status line.
 */
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class LoadJNI {
	private Process process;
	private boolean exited;

	public void run(String[] command, String workFolder, Context context)
			throws CommandValidationException {
		if (command.length < 2 || !command[0].equals("ffmpeg")) {
			throw new CommandValidationException("Not an ffmpeg command: " + String.join(" ", command));
		}
		String[] args = command.clone();
		args[0] = new DefaultFFMPEGLocator().getExecutablePath();
		File log = new File(workFolder, "vk.log");
		String status;
		try {
			Process started = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(log).start();
			synchronized (this) {
				process = started;
				if (exited) {
					process.destroyForcibly();
				}
			}
			int exitCode = started.waitFor();
			synchronized (this) {
				status = exited ? GeneralUtils.STATUS_STOPPED
						: exitCode == 0 ? GeneralUtils.STATUS_OK : GeneralUtils.STATUS_FAILED;
			}
		} catch (IOException | InterruptedException e) {
			status = GeneralUtils.STATUS_FAILED;
		}
		try (Writer writer = new FileWriter(log, true)) {
			writer.write("\n" + status + "\n");
		} catch (IOException e) {
			// The status then reads as failed.
		}
	}

	/**
	 * Stops the run in progress.
	 */
	public synchronized void fExit(Context context) {
		exited = true;
		if (process != null) {
			process.destroyForcibly();
		}
	}
}
