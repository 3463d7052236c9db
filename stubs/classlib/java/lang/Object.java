// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class Object {
	// S3 checks that Object has exactly this one field, with this value (Loader.bootstrap)
	private static final int IS2T_IMPL_TAG = 16783746;

	public Object() {
	}

	public final native Class<?> getClass();

	public int hashCode() {
		return System.hashCode(this);
	}

	public boolean equals(Object obj) {
		return this == obj;
	}

	protected Object clone() throws CloneNotSupportedException {
		if (!(this instanceof Cloneable)) {
			throw new CloneNotSupportedException();
		}
		return cloneNative();
	}

	private native Object cloneNative();

	public String toString() {
		return getClass().getName() + "@" + Integer.toHexString(hashCode());
	}

	public final native void notify();

	public final native void notifyAll();

	/**
	 * Unlike the JDK, there is no wait(long, int) or finalize().
	 */
	public final void wait() throws InterruptedException {
		waitNative(0);
	}

	public final void wait(long timeout) throws InterruptedException {
		waitNative(timeout);
	}

	private native void waitNative(long timeout) throws InterruptedException;
}
