/*
 * Sends the unrecoverable-error report to a new file instead of standard output. Each call builds
 * a name from s3_, the current time in milliseconds and .log under tmpdir/microej/s3, then creates
 * the file. If the file can't be created or opened, the report goes to an in-memory stream and is
 * discarded.
 */
package com.fenreren.s3.error.handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

public class UnrecoverableErrorHandlerLogFile extends UnrecoverableErrorHandlerStdOut {

	public static final String LOG_FILE_EXTENSION = ".log";
	public static final String LOG_FILE_PREFIX = "s3_";
	public static final String TMP_DIR_NAME = System.getProperty("java.io.tmpdir");
	public static final String MICROEJ_DIR_NAME = "microej";
	public static final String S3_DIR_NAME = "s3";

	@Override
	protected PrintStream getPrintStream() {
		final String logFilename = LOG_FILE_PREFIX + System.currentTimeMillis() + LOG_FILE_EXTENSION;
		final File microEJDir = new File(TMP_DIR_NAME, MICROEJ_DIR_NAME);
		final File s3Dir = new File(microEJDir, S3_DIR_NAME);
		final File logFile = new File(s3Dir, logFilename);
		logFile.delete();
		try {
			s3Dir.mkdirs();
			logFile.createNewFile();
		} catch (IOException ioe) {
			// Do nothing. A missing file is reported by the next instruction.
		}
		// The IOException above is swallowed, so whether the file exists decides where the report
		// goes.
		if (!logFile.exists()) {
			System.out.println("Warning: can't log error into "+logFile.getAbsolutePath());
			return this.newNullPrintStream();
		} else {
			try {
				System.out.println("See error log file: "+logFile.getAbsolutePath());
				return new PrintStream(logFile);
			} catch (FileNotFoundException fnfe) {
				return this.newNullPrintStream();
			}
		}
	}
	
	/**
	 * Output written here stays in memory and is never read.
	 */
	private PrintStream newNullPrintStream () {
		return new PrintStream(new ByteArrayOutputStream());
	}

}
