package ist.s3.natives;

import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * A native of a local mock could not be run. javaExceptionMessage is the byte array of the message (owned).
 */
public class NativesResolverException extends solriTro.lang.RuntimeException {

	public static NativesResolverException ReferenceTypesNotSupported;

	public int javaExceptionMessage;

	public NativesResolverException(int message, Object message_) {
		this.javaExceptionMessage = message;
	}

	public void dispose() {
		SolritroRuntimeSupport.free(javaExceptionMessage);
		javaExceptionMessage = 0;
	}

	public static void i2j_clinitCall() {
		ReferenceTypesNotSupported = new NativesResolverException(0, null);
	}
}
