/*
 * Runs the S3 launcher on the application Main with a low heap limit and the stdout error handler
 * chosen through system properties. System.out is captured so the test can check the report: its
 * first line names the full heap, the property to raise and that property's current value, and a
 * later line gives the AllocationOutOfMemory error.
 */
package com.fenreren.s3.error.handler;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import ist.s3.S3Launcher;

/** The unrecoverable-error report: the handler named by solritro.runtime.java.errorhandler, when S3's heap is full. */
public class UnrecoverableErrorHandlerStdOutTest {

    @Test
    public void reportsTheFullInternalHeap() {
        System.setProperty("solritro.runtime.java.errorhandler", UnrecoverableErrorHandlerStdOut.class.getName());
        // The value 200000 appears again in the expected first line of the report, so the two must
        // change together.
        System.setProperty("SolritroRuntimeSupport.S3.HeapEnd", "200000");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The auto-flushing stream sends every write to the buffer straight away, and the finally
        // block restores the real stdout even if launch throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            S3Launcher.launch(new String[] { "Main" });
        } finally {
            System.setOut(out);
        }
        String report = bytes.toString();
        assertTrue(report, report.startsWith("S3 internal heap is full. Try to increase property "
                + "SolritroRuntimeSupport.S3.HeapEnd (current value is 200000 bytes)\n"));
        assertTrue(report, report.contains("\nsolriTro.lang.support.AllocationOutOfMemory: heap full: "));
    }
}
