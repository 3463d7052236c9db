// Stands in for the translator's support runtime (solriTro.lang.System), which is not available.
package solriTro.lang;

public final class System {

    private System() {
    }

    public static void exit(int status) {
        java.lang.System.exit(status);
    }
}
