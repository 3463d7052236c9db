// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class Class<T> {
	// at offset 72: the id of the type, set by S3, which creates the Class objects
	private int typeId;

	private Class() {
	}

	public static native Class<?> forName(String className) throws ClassNotFoundException;

	public native T newInstance() throws InstantiationException, IllegalAccessException;

	public native String getName();

	public native Class<? super T> getSuperclass();

	public native boolean isInstance(Object obj);

	public native boolean isAssignableFrom(Class<?> cls);

	public native boolean isInterface();

	public native boolean isArray();

	/**
	 * The name is the path of a resource declared in a *.resources.list file or with -resources;
	 * a leading '/' is ignored. Returns null if the resource is not found or not declared.
	 */
	public InputStream getResourceAsStream(String name) {
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		byte[] data = getResourceData(name.getBytes());
		return data == null ? null : new ByteArrayInputStream(data);
	}

	private native byte[] getResourceData(byte[] name);

	public String toString() {
		return (isInterface() ? "interface " : "class ") + getName();
	}
}
