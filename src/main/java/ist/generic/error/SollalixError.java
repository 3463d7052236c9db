package ist.generic.error;

/**
 * An error (or a warning) found in a source, between two positions of its text.
 */
public class SollalixError extends Exception {
    protected int startPosition;
    protected int stopPosition;

    public SollalixError(String message, int startPosition, int stopPosition) {
        super(message);
        this.startPosition = startPosition;
        this.stopPosition = stopPosition;
    }

    public boolean isWarning() { return false; }

    public boolean isFatal() { return !isWarning(); }

    public String outputName() { return isWarning() ? "Warning" : "Error"; }

    public String getErrorMessage() { return getMessage(); }

    public int startPosition() { return startPosition; }

    public int stopPosition() { return stopPosition; }
}
