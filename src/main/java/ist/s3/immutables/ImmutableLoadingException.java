package ist.s3.immutables;

/**
 * Stops the loading of the immutables once an error has been printed.
 */
public class ImmutableLoadingException extends solriTro.lang.RuntimeException {

	public static ImmutableLoadingException LoadingAbort;

	public static void i2j_clinitCall() {
		LoadingAbort = new ImmutableLoadingException();
	}
}
