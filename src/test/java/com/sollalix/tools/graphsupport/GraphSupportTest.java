/*
 * Runs the TestTransitiveClosure and TestDisjointSet demo programs with System.out captured, and
 * checks the lines they print.
 */
package com.sollalix.tools.graphsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GraphSupportTest {

    /**
     * System.out is swapped for a buffer while main runs and is restored in the finally block even
     * if main throws; carriage returns are removed so that Windows line endings compare the same.
     */
    private static String run(final Runnable main) {
        final PrintStream saved = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(saved);
        }
        return out.toString().replace("\r", "");
    }

    @Test
    public void transitiveClosureSplitsTheLinkedGroups() {
        final String text = run(() -> TestTransitiveClosure.main(new String[0]));
        final String[] lines = text.split("\n");
        // Each line lists the members of one linked group, each followed by a comma, in the order
        // the closure prints them.
        assertEquals("e,b,", lines[0]);
        assertEquals("d,c,a,", lines[1]);
    }

    @Test
    public void disjointSetJoinsTheWholeCycle() {
        final String text = run(() -> TestDisjointSet.main(new String[0]));
        // trim removes the trailing line break, so the check is on the last set printed.
        assertTrue(text, text.trim().endsWith("[543210]"));
    }
}
