package solritro.os;

/**
 * The application run by the OS.
 *
 * @see solritro.os.OS#start(ApplicationMode)
 */
public interface ApplicationMode {

    /** Called on the idle thread once the OS is started. */
    void initialize();

    /** Called repeatedly on the idle thread while threads are alive. */
    void idleLoop();

    /** Called on the idle thread once no thread is alive any more. */
    void shutdown(int error);
}
