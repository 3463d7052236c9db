package solritro.os;

/**
 * Platform services of the OS.
 */
public class OSSupport {

    /**
     * @return the current time in milliseconds
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
