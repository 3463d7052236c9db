// Stands in for the translator's support runtime (solriTro.lang.support.UnrecoverableErrorHandler),
// which is not available.
package solriTro.lang.support;

/**
 * Handles the errors that end a thread or the run. getHandler() gives an instance of the class
 * named by the system property solritro.runtime.java.errorhandler, else of this class.
 */
public class UnrecoverableErrorHandler {

    private static final java.lang.String PROPERTY = "solritro.runtime.java.errorhandler";

    public UnrecoverableErrorHandler() {
    }

    public static UnrecoverableErrorHandler getHandler() {
        java.lang.String name = java.lang.System.getProperty(PROPERTY);
        if (name != null) {
            try {
                return (UnrecoverableErrorHandler) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }
        return new UnrecoverableErrorHandler();
    }

    public void handleError(Throwable error) {
        if (error != null) {
            error.printStackTrace();
        }
    }
}
