/*
 * start launches one background thread that runs logcat filtered to this process's pid and appends
 * every line to FILEPATH. stop destroys the logcat process and interrupts the thread. start and
 * stop both lock the instance.
 */
package com.caldadex.soo8.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Copies the app's logcat output into FILEPATH while switched on (the register screen's hidden
 * log switch).
 */
public class RegisterLogcatHelper {

	public static final String FILEPATH = Environment.getExternalStorageDirectory()
			+ "/soo8/registerlog.txt";
	private static RegisterLogcatHelper instance;
	private Thread dumper;
	private Process process;

	public static synchronized RegisterLogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new RegisterLogcatHelper();
		}
		return instance;
	}

	public synchronized void start() {
		// A second start while capture is running does nothing. Once stop has cleared dumper,
		// start launches a fresh thread and process.
		if (dumper != null) {
			return;
		}
		dumper = new Thread() {
			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					new File(FILEPATH).getParentFile().mkdirs();
					// The file is opened in append mode, so every capture since it was first
					// created collects in this one file.
					out = new FileOutputStream(FILEPATH, true);
					process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time",
							"--pid=" + android.os.Process.myPid() });
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							process.getInputStream()));
					String line;
					// readLine blocks, so an interrupt alone does not end the loop. Destroying the
					// process ends its output, and readLine then returns null or throws.
					while (!isInterrupted() && (line = reader.readLine()) != null) {
						out.write((line + "\n").getBytes());
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		dumper.start();
	}

	public synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
		if (dumper != null) {
			dumper.interrupt();
			dumper = null;
		}
	}
}
