/*
 * Binds no native: addr gives -1 for every method through unknown, and any invokeNative call
 * throws a java/lang/UnsatisfiedLinkError in the interpretor.
 */
package ist.s3.lang.java;

import solriTro.lang.support.SolritroStringSupport;

import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.proc.Interpretor;

/**
 * Natives pool of the ECOM library: it binds no native.
 */
public class JavaEcomNativesPool extends NativesPool implements JavaNativesPoolConstants {

	@Override
	public int addr(MethodInfo m) {
		return unknown(m);
	}

	@Override
	public void invokeNative(int number, Interpretor interpretor) {
		// The number is not looked at, because any call ends in the same error.
		interpretor.throwNew(interpretor.getLoader(),
				SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
	}

	public static void i2j_clinitCall() {
	}
}
