/*
 * Reports an unrecoverable error. A support message goes to standard error for the first error
 * only. Then, for a non-null error, the handler writes a hint for known causes, the time, the
 * stack trace and each interpreter's state to the stream from getPrintStream, which subclasses can
 * redirect. Any Throwable raised while writing the report is swallowed, and the stream is then
 * closed unless it is System.out.
 */
package com.fenreren.s3.error.handler;

import solriTro.lang.support.AllocationOutOfMemory;
import solriTro.lang.support.UnrecoverableErrorHandler;

import ist.s3.proc.Interpretor;
import ist.s3.threads.S3Scheduler;

import java.io.PrintStream;
import java.util.Date;

public class UnrecoverableErrorHandlerStdOut extends UnrecoverableErrorHandler {

	private static final String INTERNAL_ERROR_MESSAGE ="\"Internal limits reached. Please contact support@vendor.example\"";
	/**
	 * This lock is static, so the count is shared by all handler instances, and it must be
	 * non-null to synchronize on.
	 */
	private static Object ErrorMonitor  = new Object() ; // Must be non null
	private static volatile int ErrorCount = 0 ;

	/**
	 * Prints the internal error message once.
	 */
	private void superHandleError(Throwable error) {
		synchronized (ErrorMonitor) { 
			// The count only changes inside the lock, so only the first caller prints. A null
			// error also counts, because this runs before the null check.
			if (++ErrorCount > 1) {
				// Don't want to display more than 1 internal error
				return ;
			}
			System.err.println(INTERNAL_ERROR_MESSAGE) ;
		}
	}

	@Override
	public void handleError (Throwable error) {
		this.superHandleError(error);
		
		if (error == null) {
			return;
		}

		final PrintStream out = this.getPrintStream();

		// For AllocationOutOfMemory, the heap hint goes to both System.out and the report stream.
		handleWellKnownError(error, out);

		try {
			
			
			
			out.println(new Date(System.currentTimeMillis()));
			printSeparator(out);

			error.printStackTrace(out);
			printSeparator(out);

			Interpretor[] interpretors = S3Scheduler.allThreads;
			// Empty slots are skipped. If an interpreter's dump throws, its separator is also
			// skipped and the loop moves on.
			for (int i = -1, len = interpretors.length; ++i < len;) {
				Interpretor interpretor = interpretors[i];
				if (interpretor == null) {
					continue;
				}
				try {
					out.print("> Interpretor#");
					out.print(interpretor.uuid);
					out.println(" context: ");
					out.println(interpretor.toStringMinimal());	
				} catch (Throwable te) {
					continue;
				}
				printSeparator(out);
			}

		} catch (Throwable e) {
			// Do nothing.
		} finally {

			// This runs even when writing fails, and closeStream leaves System.out open.
			closeStream(out);

		}

	}
	
	protected void printlnBoth (PrintStream log, String msg) {
		System.out.println(msg);
		log.println(msg);
	}
	
	protected void handleWellKnownError (Throwable error, PrintStream log) {
		if (error instanceof AllocationOutOfMemory) {
			this.printlnBoth(log, "S3 internal heap is full. Try to increase property SolritroRuntimeSupport.S3.HeapEnd (current value is "+System.getProperty("SolritroRuntimeSupport.S3.HeapEnd")+" bytes)");
		}
	}
	
	protected PrintStream getPrintStream () {
		return System.out;
	}

	private static void printSeparator(PrintStream out) {
		try {

			out.println("-------------------------------\n");

		} catch (NullPointerException e) {

		}
	}

	private static void closeStream(PrintStream out) {
		try {
			if (out == System.out) {
				// Do not close System.out
				return ;
			}
			out.close();

		} catch (NullPointerException e) {

		}
	}

}
