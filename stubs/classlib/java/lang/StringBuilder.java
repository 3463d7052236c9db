// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

/**
 * Has only length, charAt, append and toString, unlike the JDK class, which also has insert,
 * delete, reverse and setLength and implements CharSequence, Appendable and Serializable.
 */
public final class StringBuilder {
	private char[] value;
	private int count;

	public StringBuilder() {
		this(16);
	}

	public StringBuilder(int capacity) {
		value = new char[capacity];
	}

	public StringBuilder(String str) {
		this(str.length() + 16);
		append(str);
	}

	public int length() {
		return count;
	}

	public char charAt(int index) {
		if (index < 0 || index >= count) {
			throw new StringIndexOutOfBoundsException(index);
		}
		return value[index];
	}

	private void ensureCapacity(int minimum) {
		if (minimum > value.length) {
			int size = value.length * 2 + 2;
			char[] c = new char[size < minimum ? minimum : size];
			System.arraycopy(value, 0, c, 0, count);
			value = c;
		}
	}

	public StringBuilder append(String str) {
		if (str == null) {
			str = "null";
		}
		int len = str.length();
		ensureCapacity(count + len);
		str.getChars(0, len, value, count);
		count += len;
		return this;
	}

	public StringBuilder append(char c) {
		ensureCapacity(count + 1);
		value[count++] = c;
		return this;
	}

	public StringBuilder append(char[] str) {
		return append(new String(str));
	}

	public StringBuilder append(Object obj) {
		return append(String.valueOf(obj));
	}

	public StringBuilder append(boolean b) {
		return append(String.valueOf(b));
	}

	public StringBuilder append(int i) {
		return append(Integer.toString(i));
	}

	public StringBuilder append(long l) {
		return append(Long.toString(l));
	}

	public StringBuilder append(float f) {
		return append(String.valueOf(f));
	}

	public StringBuilder append(double d) {
		return append(String.valueOf(d));
	}

	public String toString() {
		return new String(value, 0, count);
	}
}
