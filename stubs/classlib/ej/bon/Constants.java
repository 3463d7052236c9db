// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.bon;

// the constants of the *.constants.list files; a name must be a string literal. An undefined
// or malformed constant throws com.is2t.bon.InvalidConstantError.
public final class Constants {
	private Constants() {
	}

	public static native boolean getBoolean(String name);

	public static native byte getByte(String name);

	public static native char getChar(String name);

	public static native short getShort(String name);

	public static native int getInt(String name);

	public static native long getLong(String name);

	public static native float getFloat(String name);

	public static native double getDouble(String name);

	public static native String getString(String name);

	public static native Class<?> getClass(String name);
}
