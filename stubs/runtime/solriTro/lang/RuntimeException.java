// Stands in for the translator's support runtime (solriTro.lang.RuntimeException), which is not available.
package solriTro.lang;

public class RuntimeException extends java.lang.RuntimeException {

    public RuntimeException() {
    }

    public RuntimeException(java.lang.String message) {
        super(message);
    }
}
