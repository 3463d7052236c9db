package ist.generic;

import java.io.PrintStream;

/**
 * Base class for command line options parsing.
 */
abstract public class Options {

    /** The verbosity level, from 0 to 9. */
    public int verbose;

    /**
     * Sets the options from the given command line. Options that are not recognized are passed to
     * {@link #unknownOption(String)}.
     * 
     * @param theCommandLine the command line arguments.
     * @return false if a help option was found, true otherwise.
     */
    public boolean setOptionsFrom(String[] theCommandLine) {
        int initialLength = theCommandLine.length;
        int i = 0;
        while (i < initialLength) {
            String current = theCommandLine[i++];

            // A help option ends parsing at once, and the remaining arguments are never applied.
            if (isHelpOption(current)) return false;
            // try to parse a no argument option
            if (setNoArgumentOption(current)) continue;
            // This is tried only when another element follows. On success that element is consumed
            // as the value, so a trailing option that needs a value falls through to
            // unknownOption.
            if ((i < initialLength) && setOneArgumentOption(current, theCommandLine[i])) {
                i++;
                continue;
            }
            unknownOption(current);
        }
        return true;
    }

    /**
     * Options match exactly, and the number of e letters sets the level: "-verbose" gives 1 and
     * "-verboseee" gives 3. Returns true when the option was consumed.
     */
    public boolean setNoArgumentOption(String current) {
        // defaults for -verbose option
        if (current.equals("-verbose")) {
            verbose = 1;
            return true;
        } else if (current.equals("-verbosee")) {
            verbose = 2;
            return true;
        } else if (current.equals("-verboseee")) {
            verbose = 3;
            return true;
        } else if (current.equals("-verboseeee")) {
            verbose = 4;
            return true;
        } else if (current.equals("-verboseeeee")) {
            verbose = 5;
            return true;
        } else if (current.equals("-verboseeeeee")) {
            verbose = 6;
            return true;
        } else if (current.equals("-verboseeeeeee")) {
            verbose = 7;
            return true;
        } else if (current.equals("-verboseeeeeeee")) {
            verbose = 8;
            return true;
        } else if (current.equals("-verboseeeeeeeee")) {
            verbose = 9;
            return true;
        } else if (current.equals("-help")) {
            printUsage(System.out);
            return true;
        }
        return false;
    }

    /**
     * Returns false by default. A subclass that accepts the option returns true so the caller
     * skips its argument.
     */
    public boolean setOneArgumentOption(String current, String arg) {
        return false;
    }

    public void unknownOption(String current) {
    }

    public void printUsage(PrintStream printStream) {
        printStream.print("-verbose[e....e]\n" + "\textra messages are printed out to the console (add extra e to get more messages)\n");
    }

    private boolean isHelpOption(String current) {
        return (current.equals("-h") || current.equals("-help"));
    }

    /**
     * The separator is a regular expression, as for String.split. Empty pieces are dropped, so
     * ",a,,b" split on "," gives {"a", "b"}.
     */
    public static String[] splitElements(String optionString, String separator) {
        return removeEmptyElement(optionString.split(separator));
    }

    private static String[] removeEmptyElement(String[] elts) {
        int nb = 0;
        for (int i = 0; i < elts.length; i++)
            if (elts[i].length() != 0) nb++;
        // Nothing to remove, so the input array itself is returned.
        if (nb == elts.length) return elts;
        String[] result = new String[nb];
        int ptr = -1;
        for (int i = 0; i < elts.length; i++)
            if (elts[i].length() != 0) result[++ptr] = elts[i];
        return result;
    }

    /**
     * Returns the value of the internal option, or null.
     * 
     * @param s a string representing the name of the internal option
     * @return the value of the option as a string, or null
     */
    protected String getInternalOption(String s) {
        return System.getProperty(s);
    }

    /**
     * Returns the value of the internal integer option, or defaultSymboltableNbentries if it is
     * not set or not a number. Values starting with 0x are read as hexadecimal.
     * @see #getInternalOption(String)
     */
    protected int getInternalOptionAsInt(String s, int defaultSymboltableNbentries) {
        s = getInternalOption(s);
        if (s == null) return defaultSymboltableNbentries;
        // Lower-casing lets "0X1F" parse as hexadecimal 31. A bare "0x" or a signed hex value
        // fails to parse and yields the default.
        s = s.toLowerCase().trim();
        try {
            if (s.startsWith("0x")) return Integer.parseInt(s.substring(2), 16);
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return defaultSymboltableNbentries;
        }
    }

}
