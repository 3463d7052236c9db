package ist.s3.natives;

import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * The names of a native method (byte arrays, owned) and the size of its arguments on the stack.
 */
public class NativeMethodInfo extends solriTro.lang.Object {

	public int className;

	public int methodName;

	public int methodDescriptor;

	/** The number of arguments. */
	public int nbArguments;

	/** The size in bytes taken by the arguments on the stack. */
	public int totalArgsSize;

	public NativeMethodInfo(int className, Object className_, int methodName, Object methodName_,
			int methodDescriptor, Object methodDescriptor_, int totalArgsSize, int nbArguments) {
		this.className = className;
		this.methodName = methodName;
		this.methodDescriptor = methodDescriptor;
		this.totalArgsSize = totalArgsSize;
		this.nbArguments = nbArguments;
	}

	@Override
	public void dispose() {
		SolritroRuntimeSupport.free(className);
		SolritroRuntimeSupport.free(methodName);
		SolritroRuntimeSupport.free(methodDescriptor);
	}
}
