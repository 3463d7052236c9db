package ist.s3.hil;

import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * A native could not be run by a HIL client. javaExceptionMessage is the byte
 * array of the message (owned), 0 for the singletons.
 */
public class InvokeRemoteMethodException extends solriTro.lang.RuntimeException {

	public static InvokeRemoteMethodException MaxFrameSizeReached;

	public static InvokeRemoteMethodException ReferenceTypesNotSupported;

	/** No client implemented the method within the HIL timeout. */
	public static InvokeRemoteMethodException MethodLinkageTimeout;

	/** A client knows the class but not the method. */
	public static InvokeRemoteMethodException NoSuchMethod;

	public int javaExceptionMessage;

	public InvokeRemoteMethodException(int message, Object message_) {
		this.javaExceptionMessage = message;
	}

	public void dispose() {
		SolritroRuntimeSupport.free(javaExceptionMessage);
		javaExceptionMessage = 0;
	}

	public static void i2j_clinitCall() {
		MaxFrameSizeReached = new InvokeRemoteMethodException(0, null);
		ReferenceTypesNotSupported = new InvokeRemoteMethodException(0, null);
		MethodLinkageTimeout = new InvokeRemoteMethodException(0, null);
		NoSuchMethod = new InvokeRemoteMethodException(0, null);
	}
}
