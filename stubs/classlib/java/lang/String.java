// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

import com.is2t.vm.support.lang.SupportNumber;

public final class String {
	// fields at the offsets S3 uses: chars 72, offset 76, count 80, hash 84 (set by hashCodeNative)
	private final char[] chars;
	private final int offset;
	private final int count;
	private int hash;

	public String() {
		this(new char[0], 0, 0);
	}

	public String(char[] value) {
		this(value, 0, value.length);
	}

	public String(char[] value, int offset, int count) {
		if (offset < 0 || count < 0 || offset > value.length - count) {
			throw new StringIndexOutOfBoundsException();
		}
		char[] c = new char[count];
		System.arraycopy(value, offset, c, 0, count);
		this.chars = c;
		this.offset = 0;
		this.count = count;
	}

	public String(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	/**
	 * Each byte becomes the char of the same value from 0 to 255, as in ISO-8859-1, unlike Java
	 * SE, which decodes with the platform's default charset.
	 */
	public String(byte[] bytes, int offset, int length) {
		char[] c = new char[length];
		for (int i = length; --i >= 0;) {
			c[i] = (char) (bytes[offset + i] & 0xFF);
		}
		this.chars = c;
		this.offset = 0;
		this.count = length;
	}

	// shares the chars
	private String(int offset, int count, char[] chars) {
		this.chars = chars;
		this.offset = offset;
		this.count = count;
	}

	public int length() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public char charAt(int index) {
		if (index < 0 || index >= count) {
			throw new StringIndexOutOfBoundsException(index);
		}
		return chars[offset + index];
	}

	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
		if (srcBegin < 0 || srcBegin > srcEnd || srcEnd > count) {
			throw new StringIndexOutOfBoundsException();
		}
		System.arraycopy(chars, offset + srcBegin, dst, dstBegin, srcEnd - srcBegin);
	}

	public char[] toCharArray() {
		char[] c = new char[count];
		getChars(0, count, c, 0);
		return c;
	}

	/**
	 * Each char keeps only its low byte, unlike Java SE, which encodes with the platform's default
	 * charset.
	 */
	public byte[] getBytes() {
		byte[] b = new byte[count];
		for (int i = count; --i >= 0;) {
			b[i] = (byte) chars[offset + i];
		}
		return b;
	}

	public native boolean equals(Object anObject);

	public int hashCode() {
		int h = hash;
		return h != 0 ? h : hashCodeNative();
	}

	private native int hashCodeNative();

	public int indexOf(int ch) {
		return indexOf(ch, 0);
	}

	public native int indexOf(int ch, int fromIndex);

	public int lastIndexOf(int ch) {
		return lastIndexOf(ch, count - 1);
	}

	public native int lastIndexOf(int ch, int fromIndex);

	public int indexOf(String str) {
		return indexOf(str, 0);
	}

	/**
	 * An empty str with fromIndex past the end gives -1 in this stub, where Java SE returns the
	 * length.
	 */
	public int indexOf(String str, int fromIndex) {
		for (int i = fromIndex < 0 ? 0 : fromIndex; i <= count - str.count; i++) {
			if (startsWith(str, i)) {
				return i;
			}
		}
		return -1;
	}

	public boolean startsWith(String prefix, int toffset) {
		if (toffset < 0 || toffset > count - prefix.count) {
			return false;
		}
		for (int i = prefix.count; --i >= 0;) {
			if (chars[offset + toffset + i] != prefix.chars[prefix.offset + i]) {
				return false;
			}
		}
		return true;
	}

	public boolean startsWith(String prefix) {
		return startsWith(prefix, 0);
	}

	public boolean endsWith(String suffix) {
		return startsWith(suffix, count - suffix.count);
	}

	public String substring(int beginIndex) {
		return substring(beginIndex, count);
	}

	public String substring(int beginIndex, int endIndex) {
		if (beginIndex < 0 || beginIndex > endIndex || endIndex > count) {
			throw new StringIndexOutOfBoundsException();
		}
		return new String(offset + beginIndex, endIndex - beginIndex, chars);
	}

	public String concat(String str) {
		char[] c = new char[count + str.count];
		getChars(0, count, c, 0);
		str.getChars(0, str.count, c, count);
		return new String(0, c.length, c);
	}

	public String toString() {
		return this;
	}

	public String intern() {
		return System.intern(this);
	}

	public static String valueOf(Object obj) {
		return obj == null ? "null" : obj.toString();
	}

	public static String valueOf(char[] data) {
		return new String(data);
	}

	public static String valueOf(boolean b) {
		return b ? "true" : "false";
	}

	public static String valueOf(char c) {
		return new String(0, 1, new char[] { c });
	}

	public static String valueOf(int i) {
		return Integer.toString(i);
	}

	public static String valueOf(long l) {
		return Long.toString(l);
	}

	public static String valueOf(float f) {
		return SupportNumber.toStringFloat(f);
	}

	public static String valueOf(double d) {
		return SupportNumber.toStringDouble(d);
	}
}
