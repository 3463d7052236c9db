package ist.s3.load;

import ist.s3.proc.Interpretor;

/**
 * A set of natives: binds a native method to an id and runs the native of an id.
 */
public abstract class NativesPool extends solriTro.lang.Object {

	/**
	 * @return the (negative) id of the native of the method, -1 if this pool does not implement it.
	 */
	public abstract int addr(MethodInfo m);

	/** Runs the native of the given id on the stack of the interpretor. */
	public abstract void invokeNative(int nativeId, Interpretor interpretor);

	/** @return -1: the method is not a native of this pool. */
	protected int unknown(MethodInfo m) {
		return -1;
	}
}
