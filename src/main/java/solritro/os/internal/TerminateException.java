package solritro.os.internal;

/**
 * Thrown to leave the java thread of a terminated solritro thread.
 *
 * @see solritro.os.internal.InternThread#terminate(solritro.os.Thread)
 */
public class TerminateException extends RuntimeException {

    public TerminateException() {
        super(null, null, false, false);
    }
}
