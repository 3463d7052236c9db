package ist.s3.hil;

import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * A static native served by a HIL client: its names (byte arrays, owned), the
 * size of its arguments on the stack and, once linked, its client and the uid
 * of the method on that client.
 */
public class RemoteMethodInfos extends solriTro.lang.Object {

	public int className;
	public int methodName;
	public int descriptor;
	/** The size in bytes taken by the arguments on the stack. */
	public int totalArgsSize;
	public int nbArguments;
	public int methodUID;
	/** The client that implements the method, null until linked. */
	public HILConnection connection;

	@Override
	public void dispose() {
		SolritroRuntimeSupport.free(className);
		SolritroRuntimeSupport.free(methodName);
		SolritroRuntimeSupport.free(descriptor);
	}
}
