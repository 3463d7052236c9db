/*
 * Collects errors and warnings into three parallel arrays (the notification, its source text and
 * its file name) that share one length and one index, `currentNotification`, and counts warnings
 * and non-warnings as they arrive. `outputError` prints every stored entry with a one-based index
 * and then empties the list, but the two counters keep their totals. Each printed entry ends with
 * an excerpt of the line that holds the error's start position, underlined with carets.
 * Line-terminator positions are computed once per source array and cached in `sourceLines`, keyed
 * by that array.
 */
package ist.generic.error;

import com.fenreren.tools.error.FileLocationInfos;
import com.sollalix.tools.ObjectToObjectTable;
import com.sollalix.tools.Search;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Errors utility methods.
 */
public class SollalixErrorHandler { 
    /**
     * Index `i` of this array pairs with `sources[i]` and `filenames[i]`; only slots 0 through
     * `currentNotification` are in use.
     */
    public SollalixError[] allKindOfNotifications;
    public char[][] sources;
    public String[] filenames;
    public int currentNotification;
    public int errorCounter;
    public int warningCounter;
    private char[] errorSource;
    private String errorSourceFilename;
    
    /**
     * Keyed by the source array itself, so a different array holding the same text is scanned
     * again.
     */
    private ObjectToObjectTable sourceLines; // cache of already computed line terminators
        
    public SollalixErrorHandler() {
        int Size = 10;
        allKindOfNotifications = new SollalixError[Size];
        sources = new char[Size][];
        filenames = new String[Size];
        currentNotification = -1;
        sourceLines = new ObjectToObjectTable();
        warningCounter = 0;
        errorCounter = 0;	
    }
    
    /**
     * Notify the error handler that an error occured
     * @param filename can be null if no file can be associated to the error.
     */
    public void addErrorOnFile(String filename, SollalixError ex) { addErrorOnSource(null, filename, ex); }
    public void addErrorOn(FileLocationInfos theLocation, SollalixError ex) {
        addErrorOnSource(theLocation.text, theLocation.filename, ex);
    }
    public void addErrorOnSource(char[] source, String filename, SollalixError ex) {
	try {
            // The index is incremented before the store, so when the array is full
            // `currentNotification` already names the new slot; the catch copies the
            // `currentNotification` older entries into arrays 100 slots longer.
            allKindOfNotifications[++currentNotification] = ex;
	} catch (ArrayIndexOutOfBoundsException outEx) {
                System.arraycopy(allKindOfNotifications, 0, allKindOfNotifications = new SollalixError[currentNotification + 100], 0, currentNotification);
                System.arraycopy(sources, 0, sources = new char[allKindOfNotifications.length][], 0, currentNotification);
                System.arraycopy(filenames, 0, filenames = new String[allKindOfNotifications.length], 0, currentNotification);
                allKindOfNotifications[currentNotification] = ex;
	}
        sources[currentNotification] = source;
        filenames[currentNotification] = filename;
	if (ex.isWarning()) {
            warningCounter ++;
	} else {
            errorCounter ++;
        }
    }
    
    public void addNoFile(SollalixError ex) { addErrorOnSource(null, null, ex); }
    
    public void add(SollalixError ex) { 
	// Uses the default source and file name set by `errorSource`, which are null until it is
	// called.
	addErrorOnSource(errorSource, errorSourceFilename, ex); 
    }

    public void dump(OutputStream output, SollalixError ex, int errorIndex, char[] source, String filename) {
	dump(new PrintStream(output), ex, errorIndex, source, filename);
    }

    public void dump(PrintStream output, SollalixError ex, int errorIndex, char[] source, String filename) {
	output.println(errorIndex + " : " + ex.outputName() + " :");
	output.println(ex.getErrorMessage());
	output.println(faultyPieceOfCode(ex.startPosition(), ex.stopPosition(), source, filename));
    }
    
    public String faultyPieceOfCode(int startPosition, int stopPosition, char[] source, String filename) {
	// Clamping stop to start ensures at least one caret is drawn.
	if (stopPosition < startPosition) stopPosition = startPosition;
	// Without source text only the file name can be shown, or nothing at all.
	if (source == null) return filename == null ? "" : ("(in " + filename + ")"); 
	if (startPosition < 0) return "";
	int line = 0;
	try {
            int[] lines = lineTerminators(source);
            int nbLines = lines.length;
            // `line` becomes the index of the terminator just before the position, or -1 for the
            // first line, so the line number printed is `line + 2`.
            line = searchLines(startPosition, lines) - 1;
            char theLine[]; 
            int relativeStartPosition;
            int relativeStopPosition;
            if (line == -1) {
		relativeStartPosition = startPosition;
		if (nbLines == 0) {
                    theLine = source;
                    relativeStopPosition = stopPosition;
		} else {
                    int positionEndOfLine = lines[0];
                    System.arraycopy(source, 0, theLine = new char[positionEndOfLine], 0, positionEndOfLine);
                    // The stop is cut back to the end of the line, so a span crossing lines is
                    // underlined only on its first line.
                    relativeStopPosition = stopPosition >= positionEndOfLine ? (positionEndOfLine - 1) : stopPosition;
		}
            } else {
                // Example: for source "ab\ncd", `lines` is [2]; if `line` is 0 and start is 4, the
                // line starts at 3, the relative start is 1, and the last-line branch copies 5 - 2
                // - 1 = 2 chars, "cd".
                int positionStartLine = lines[line] + 1;
		relativeStartPosition = startPosition - positionStartLine;
		if (line == nbLines-1) {
                    relativeStopPosition = stopPosition - positionStartLine;
                    int nbchars = source.length - lines[nbLines - 1] - 1;
                    System.arraycopy(source, lines[nbLines-1]+1, theLine = new char[nbchars], 0, nbchars);
		} else {
                    int positionEndOfLine = lines[line + 1];
                    relativeStopPosition = (stopPosition >= positionEndOfLine ? (positionEndOfLine - 1)
                                            : stopPosition)
                        - positionStartLine;
                    int nbchars = positionEndOfLine - positionStartLine;
                    System.arraycopy(source, positionStartLine, theLine = new char[nbchars], 0, nbchars);
		}
            }
            // For a "\r\n" ending the recorded terminator is the '\n', so the copied line still
            // ends in '\r'; that char is dropped, and a stop pointing at it moves back one.
            if ((theLine.length > 0) && (theLine[theLine.length - 1] == '\r')) {
		int length = theLine.length;
		// The new array is assigned before the last argument is read, so `theLine.length` here is
		// already the shorter length.
		System.arraycopy(theLine, 0, theLine = new char[theLine.length - 1], 0, theLine.length);
		if (relativeStopPosition == (length - 1)) relativeStopPosition--;
            }
            char[] underLine = new char[relativeStopPosition + 1];
            // Tabs are copied into the underline instead of '^' or ' ' so that it stays aligned
            // with the printed line.
            for (int c = relativeStopPosition + 1; --c >= relativeStartPosition;)
		if (theLine[c] == '\t') underLine[c] = '\t'; else underLine[c] = '^';
            for (int c = relativeStartPosition; --c >= 0;)
		if (theLine[c] == '\t') underLine[c] = '\t'; else underLine[c] = ' ';
            return ("(line " + (line + 2) + " of " + filename + ")\n") + 
                new String(theLine) + "\n" + new String(underLine);
	} catch (ArrayIndexOutOfBoundsException ex) {
            // Reached when a position lies beyond the source or the line, so only the line number
            // is shown.
            return "(line " + (line+2) + " of " + filename + ")\n..........";
	}
    }

    public int[] lineTerminators(char[] source) {
        Object result;
        if ((result = sourceLines.at(source)) != null)
            return (int[])(int[])result;
        int length = source.length;
        // The capacity guess is length / 10, which is 0 for sources under 10 chars; the first
        // terminator then goes through the grow path.
        int[] lines = new int[length / 10];
        int linesPtr = -1;
        int i = -1, previousCR = -2;
        char c;
        while (++i < length) {
            if ((c = source[i]) == '\n') {
                // A '\n' right after a '\r' replaces that '\r' entry, so "\r\n" counts as one line
                // break recorded at the '\n'.
                if (previousCR == i - 1) // \r\n
                    lines[linesPtr] = i; // replace \r by \n
                else
                    try {
                        lines[++linesPtr] = i;
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        System.arraycopy(lines, 0, lines = new int[linesPtr + 500], 0, linesPtr);
                        lines[linesPtr] = i;
                    }
            } else if (c == '\r') {
                previousCR = i;
                try {
                    lines[++linesPtr] = i; // overwritten if directly followed by \n
                } catch (ArrayIndexOutOfBoundsException ex) {
                    System.arraycopy(lines, 0, lines = new int[linesPtr + 500], 0, linesPtr);
                    lines[linesPtr] = i;
                }
            }   
        }
        // Trims the array to the terminators actually found before caching it.
        System.arraycopy(lines, 0, lines = new int[linesPtr + 1], 0, linesPtr + 1);
        sourceLines.atPut(source, lines);
        return lines;
    }

    
    public boolean outputError() {
	return outputError(System.out);
    }
    
    public boolean outputError(PrintStream out) {
	if (currentNotification == -1) return false;
	int dumpIndex = 0;
	boolean fatal = false;
	for (int i = 0; i <= currentNotification; i++) {
            SollalixError error = allKindOfNotifications[i];
            // Numbering starts at 1 and follows insertion order.
            dump(out, error, ++dumpIndex, sources[i], filenames[i]);
            fatal |= allKindOfNotifications[i].isFatal();
	}
	// Clears the list, so the next call returns false unless new errors are added; `errorCounter`
	// and `warningCounter` are not reset.
	currentNotification = -1;
	return fatal;
    }
    
    public boolean hasError() {
	int i = currentNotification + 1;
	while (--i >= 0) if (allKindOfNotifications[i].isFatal()) return true;
	return false;
    }	
    
    
    public static int searchLines(int position, int[] lineTerminators) {
	int length = lineTerminators.length;
	// Source without any terminator is all on the first line.
	if (length == 0) return 0;
	// The return codes -2 and -1 from the search are mapped to 0 and to `length`; any other index
	// i becomes i + 1.
	int line = Search.orderedIntArrayLessThanEqual(lineTerminators, 0, length - 1, position);
	if (line == -2) return 0; 
	else if (line == -1) return length;
	else return line + 1;
    }

    public void errorSource(String filename) { errorSource(null, filename); }
    /**
     * Sets the defaults that `add` attaches to each error until this is called again.
     */
    public void errorSource(char[] s, String fil) {
        errorSource = s;
        errorSourceFilename = fil;
    }
    public String errorSourceFilename() { return errorSourceFilename; }
    public char[] errorSource() { return errorSource; }

    public int oneBasedLine(char[] source, int position) {
        int[] lines = lineTerminators(source);
        // `searchLines` is zero-based, so this adds one.
        return searchLines(position, lines) + 1;
    }

}
