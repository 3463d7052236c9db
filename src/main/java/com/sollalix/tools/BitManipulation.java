package com.sollalix.tools;

/** Useful bit manipulation functions
 **/
public final class BitManipulation
{
  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private BitManipulation()
  {
  }
  /** Convert the endian format of a long.
   **/
  public static long convertEndian (long i)
  {
    // Moves each byte to its mirrored position, e.g. 0x0102030405060708L becomes
    // 0x0807060504030201L. The last term needs no mask because >>> fills with zeros.
    return (((i << 56) & 0xff00000000000000L) | ((i << 40) & 0x00ff000000000000L) |
            ((i << 24) & 0x0000ff0000000000L) | ((i << 8) & 0x000000ff00000000L) |
            ((i >>> 8) & 0x00000000ff000000L) | ((i >>> 24) & 0x0000000000ff0000L) |
            ((i >>> 40) & 0x000000000000ff00L) | (i >>> 56));
  }
  /** Convert the endian format of an int.
   **/
  public static int convertEndian(int i)
  {
    // Same mirror on 4 bytes, e.g. 0x11223344 becomes 0x44332211. The unmasked >>> 24 term can
    // only hold the former top byte.
    return (((i << 24) & 0xff000000) | ((i << 8) & 0x00ff0000) | ((i >>> 8) & 0x0000ff00) | (i >>> 24));
  }
  /** Convert the endian format of a short.
   **/
  public static short convertEndian(short i)
  {
    // i is sign-extended to int, so the & 0xff drops sign bits pulled down by >>> 8, and the cast
    // drops bits above 16. For example (short)0x8001 becomes 0x0180.
    return (short)(((i >>> 8) & 0xff) | (i << 8));
  }
  /** Convert the endian format of a char.
   **/
  public static char convertEndian(char i)
  {
    // A char widens without sign extension, so no mask is needed. For example 0x1234 becomes
    // 0x3412.
    return (char)((i >>> 8) | (i << 8));
  }
  /** Convert the endian format of a double.
   **/
  public static double convertEndian (double d)
  {
    // doubleToLongBits maps every NaN to one canonical bit pattern, so a NaN's payload is not
    // carried into the swapped value.
    long l = Double.doubleToLongBits(d);
    // Same byte mirror as the long version.
    l = (((l << 56) & 0xff00000000000000L) | ((l << 40) & 0x00ff000000000000L) |
         ((l << 24) & 0x0000ff0000000000L) | ((l << 8) & 0x000000ff00000000L) |
         ((l >>> 8) & 0x00000000ff000000L) | ((l >>> 24) & 0x0000000000ff0000L) |
         ((l >>> 40) & 0x000000000000ff00L) | (l >>> 56));
    return Double.longBitsToDouble(l);
  }
  /** Convert the endian format of a float.
   **/
  public static float convertEndian(float d)
  {
    // floatToIntBits also maps every NaN to one canonical pattern before the swap.
    int l = Float.floatToIntBits(d);
    l = (((l << 24) & 0xff000000) | ((l << 8) & 0x00ff0000) | ((l >>> 8) & 0x0000ff00) | (l >>> 24));
    return Float.intBitsToFloat(l);
  }
  /** Extract an 32 bits integer from a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which the integer is.
   **/
  public static final int getInt (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    // Reads the four bytes off to off+3, and the array must hold them. The values are
    // sign-extended, which is harmless only for the byte that lands in the top position, because
    // its extra bits are shifted out.
    int b3 = bytes[off++];
    int b2 = bytes[off++];
    int b1 = bytes[off++];
    int b0 = bytes[off];

    // For the bytes {0x12, 0x34, 0x56, 0x78}, big-endian gives 0x12345678 and little-endian gives
    // 0x78563412.
    return (isBigEndianAndNotLittleEndian ? (b3 << 24) | ((b2 & 255) << 16) | ((b1 & 255) << 8) | (b0 & 255) : (b0 << 24) | ((b1 & 255) << 16) | ((b2 & 255) << 8) | (b3 & 255));
  }
  /** Extract an 16 bits integer from a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which the integer is.
   **/
  public static short getShort (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    // Reads the two bytes off and off+1.
    int b1 = bytes[off++];
    int b0 = bytes[off];

    // b0 << 8 is left unmasked because the short cast removes its sign bits. For {0x01, 0x02},
    // big-endian gives 0x0102 and little-endian gives 0x0201.
    return (isBigEndianAndNotLittleEndian ? (short)(((b1 & 255) << 8) | (b0 & 255)) : (short)((b0 << 8) | (b1 & 255)));
  }
  /** Extract an 16 bits character from a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which the character is.
   **/
  public static char getChar(byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    // The cast keeps the same 16 bits, so a negative short becomes a char at or above 0x8000.
    return (char)getShort(bytes, off, isBigEndianAndNotLittleEndian);
  }
  /** Extract an 64 bits integer from a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which the integer is.
   **/
  public static final long getLong(byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    // Both halves are read with the same byte order. In little-endian data the second half (the
    // higher addresses) is the high word. The 0xffffffff masks stop the low word's sign extension
    // from overwriting the high word.
    int i1 = getInt(bytes, off, isBigEndianAndNotLittleEndian);
    off += 4;
    int i0 = getInt(bytes, off, isBigEndianAndNotLittleEndian);
    long l;
    if (isBigEndianAndNotLittleEndian)
      l = (((((long)i1) & 0x0ffffffffl) << 32) | (((long)i0) & 0x0ffffffffl));
    else
      l = (((((long)i0) & 0x0ffffffffl) << 32) | (((long)i1) & 0x0ffffffffl));
    return l;
  }
  /** Extract an 32 bits float from a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which the float is.
   **/
  public static final float getFloat(byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    return Float.intBitsToFloat(getInt(bytes, off, isBigEndianAndNotLittleEndian));
  }
  /** Extract an 64 bits double from a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which the double is.
   **/
  public static final double getDouble(byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    // Assembled exactly as in getLong, then reinterpreted as IEEE 754 bits.
    int i1 = getInt(bytes, off, isBigEndianAndNotLittleEndian);
    off += 4;
    int i0 = getInt(bytes, off, isBigEndianAndNotLittleEndian);
    long l;
    if (isBigEndianAndNotLittleEndian)
      l = (((((long)i1) & 0x0ffffffffl) << 32) | (((long)i0) & 0x0ffffffffl));
    else
      l = (((((long)i0) & 0x0ffffffffl) << 32) | (((long)i1) & 0x0ffffffffl));

    return Double.longBitsToDouble(l);
  }
  /** Encode a 16 bits short into a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param s The short to encode.
   **/
  public static final void putShort (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, short s)
  {
    // s is sign-extended here, but only the low 16 bits are written, so the sign has no effect.
    int i = (int)s;
    int k0 = i & 255;
    int k1 = (i >>> 8) & 255;

    if (isBigEndianAndNotLittleEndian)
    {
      bytes[off++] = (byte)k1;
      bytes[off] = (byte)k0;
    }
    else
    {
      bytes[off++] = (byte)k0;
      bytes[off] = (byte)k1;
    }
  }
  /** Encode a 16 bits character into a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param c The character to encode.
   **/
  public static void putChar (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, char c)
  {
    putShort(bytes, off, isBigEndianAndNotLittleEndian, (short)c);
  }
  /** Encode an 32 bits integer into a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param i The integer to encode.
   **/
  public static final void putInt (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, int i)
  {
    // Writes the bytes off to off+3 and returns nothing, so the caller must advance off by 4.
    int k0 = i & 255;
    int k1 = (i >>> 8) & 255;
    int k2 = (i >>> 16) & 255;
    int k3 = (i >>> 24) & 255;

    if (isBigEndianAndNotLittleEndian)
    {
      bytes[off++] = (byte)k3;
      bytes[off++] = (byte)k2;
      bytes[off++] = (byte)k1;
      bytes[off] = (byte)k0;
    }
    else
    {
      bytes[off++] = (byte)k0;
      bytes[off++] = (byte)k1;
      bytes[off++] = (byte)k2;
      bytes[off] = (byte)k3;
    }
  }
  /** Encode an 64 bits long into a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param l The long to encode.
   **/
  public static final void putLong (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, long l)
  {
    // l0 is the high word and l1 the low. Big-endian writes the high word first and little-endian
    // the low word first, which together mirror all 8 bytes.
    int l0 = (int)(l >>> 32);
    int l1 = (int)(l);

    putInt(bytes, off, isBigEndianAndNotLittleEndian, (isBigEndianAndNotLittleEndian ? l0 : l1));
    off += 4;
    putInt(bytes, off, isBigEndianAndNotLittleEndian, (isBigEndianAndNotLittleEndian ? l1 : l0));
  }
  /** Encode an 32 bits float into a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param f The float to encode.
   **/
  public static void putFloat (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, float f)
  {
    // Any NaN is written as the canonical NaN pattern.
    putInt(bytes, off, isBigEndianAndNotLittleEndian, Float.floatToIntBits(f));
  }
  /** Encode an 64 bits double into a byte stream.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param d The double to encode.
   **/
  public static void putDouble (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, double d)
  {
    // Any NaN is written as the canonical NaN pattern.
    putLong(bytes, off, isBigEndianAndNotLittleEndian, Double.doubleToLongBits(d));
  }
  /** Return an unsigned 8 bit integer extracted from a byte array.
   **/
  public static int u1(byte[] bytes, int ptr)
  {
    // The mask gives 0..255, e.g. (byte)0xF0 reads as 240.
    return bytes[ptr] & 0xFF;
  }
  /** Writes an 8 bit integer into the given byte array.
   * @return the written value as a signed byte.
   **/
  public static int writeU1(byte[] bytes, int ptr, int value)
  {
    // Only the low 8 bits are stored. The return value is that byte sign-extended, so writing 200
    // returns -56.
    return bytes[ptr] = (byte)value;
  }
  /** Return an unsigned 16 bit integer extracted from a byte array.
   * @param lsbAndNotMsb If <code>true</code> the least significant byte comes first, otherwise the most significant one does.
   **/
  public static int u2(byte[] bytes, int ptr, boolean lsbAndNotMsb)
  {
    // Java evaluates operands left to right, so each ptr++ picks the bytes in address order. The
    // result is always 0..65535.
    return lsbAndNotMsb ?
                   (bytes[ptr++] & 0xFF) |
                   ((bytes[ptr++] & 0xFF) << 8) :
                   ((bytes[ptr++] & 0xFF) << 8) |
                   (bytes[ptr++] & 0xFF);
  }
  /** Writes an unsigned 16 bit integer into the given byte array.
   **/
  public static void writeU2(byte[] bytes, int ptr, boolean lsbAndNotMsb, int u2)
  {
    // Bits of u2 above 16 are ignored.
    if (lsbAndNotMsb)
    {
      bytes[ptr++] = (byte)u2;
      bytes[ptr] = (byte)(u2 >>> 8);
    }
    else
    {
      bytes[ptr++] = (byte)(u2 >>> 8);
      bytes[ptr] = (byte)u2;
    }
  }
  /** Return an unsigned 32 bit integer extracted from a byte array.
   **/
  public static int u4(byte[] bytes, int ptr, boolean lsbAndNotMsb)
  {
    // The result is an int, so values of 2^31 or more come back negative. u32 widens them.
    return lsbAndNotMsb ?
                   (bytes[ptr++] & 0xFF) |
                   ((bytes[ptr++] & 0xFF) << 8) |
                   ((bytes[ptr++] & 0xFF) << 16) |
                   ((bytes[ptr] & 0xFF) << 24) :
                   ((bytes[ptr++] & 0xFF) << 24) |
                   ((bytes[ptr++] & 0xFF) << 16) |
                   ((bytes[ptr++] & 0xFF) << 8) |
                   (bytes[ptr] & 0xFF);
  }
  /** Writes an unsigned 32 bit integer into the given byte array.
   **/
  public static void writeU4(byte[] bytes, int ptr, boolean lsbAndNotMsb, int u4)
  {
    // Byte order matches u4, so a value written here reads back unchanged through u4 with the same
    // flag.
    if (lsbAndNotMsb)
    {
      bytes[ptr++] = (byte)u4;
      bytes[ptr++] = (byte)(u4 >>> 8);
      bytes[ptr++] = (byte)(u4 >>> 16);
      bytes[ptr] = (byte)(u4 >>> 24);
    }
    else
    {
      bytes[ptr++] = (byte)(u4 >>> 24);
      bytes[ptr++] = (byte)(u4 >>> 16);
      bytes[ptr++] = (byte)(u4 >>> 8);
      bytes[ptr] = (byte)u4;
    }
  }
  /** Return an unsigned 64 bit integer extracted from a byte array.
   **/
  public static long u8(byte[] bytes, int ptr, boolean lsbAndNotMsb)
  {
    // Each byte is cast to long before shifting. An int shift of 32 or more would use its count
    // modulo 32. A set top bit makes the result negative.
    return lsbAndNotMsb ?
                   ((long)(bytes[ptr++] & 0xFF)) |
                   ((long)(bytes[ptr++] & 0xFF) << 8) |
                   ((long)(bytes[ptr++] & 0xFF) << 16) |
                   ((long)(bytes[ptr++] & 0xFF) << 24) |
                   ((long)(bytes[ptr++] & 0xFF) << 32) |
                   ((long)(bytes[ptr++] & 0xFF) << 40) |
                   ((long)(bytes[ptr++] & 0xFF) << 48) |
                   ((long)(bytes[ptr] & 0xFF) << 56) :
                   ((long)(bytes[ptr++] & 0xFF) << 56) |
                   ((long)(bytes[ptr++] & 0xFF) << 48) |
                   ((long)(bytes[ptr++] & 0xFF) << 40) |
                   ((long)(bytes[ptr++] & 0xFF) << 32) |
                   ((long)(bytes[ptr++] & 0xFF) << 24) |
                   ((long)(bytes[ptr++] & 0xFF) << 16) |
                   ((long)(bytes[ptr++] & 0xFF) << 8) |
                   (long)(bytes[ptr] & 0xFF);
  }
  /** Return an unsigned <code>size</code>-byte integer extracted from a byte array.
   * Note that of the returned integer only the <code>size</code> lower-significant bytes contain non-zero values.
   **/
  public static long uN(byte[] bytes, int ptr, int size, boolean lsbAndNotMsb)
  {
    // Meaningful only for size 0..8. Java takes long shift counts modulo 64, so further bytes
    // would be ORed over lower ones. Size 0 returns 0.
    long value = 0;
    
    if (lsbAndNotMsb)
    {
      // k starts at -1 so the first byte gets shift 0. For {0x01, 0x02, 0x03} with size 3, this
      // gives 0x030201; the msb branch gives 0x010203.
      int k = -1;
      while (++k < size)
        value |= ((long)(bytes[ptr++] & 0xff) << (k * 8));
    }
    else
    {
      // Counting down makes the first byte read take the highest shift, (size-1)*8.
      int k = size;
      while (--k >= 0)
        value |= ((long)(bytes[ptr++] & 0xff) << (k * 8));
    }

    return value;
  }
  /** Writes an unsigned N-byte integer into the given byte array.
   **/
  public static void writeUN(byte[] bytes, int ptr, boolean lsbAndNotMsb, long uN, int size)
  {
    // Bytes of uN beyond size are dropped, and size 0 writes nothing.
    if (lsbAndNotMsb)
    {
      int k = -1;
      while (++k < size)
        bytes[ptr++] = (byte)(uN >>> (k * 8));
    }
    else
    {
      int k = size;
      while (--k >= 0)
        bytes[ptr++] = (byte)(uN >>> (k * 8));
    }
  }
  /** Convert an unsigned 32 bits integer stored in a signed integer to a proper <code>long</code>.
   * This is achieved by taking, from the <code>long</code> value of of the signed integer, the lsb 32 bits.
   **/
  public static long u32(int i)
  {
    // For example, -1 becomes 4294967295.
    return ((long)i) & 0x0ffffffffl;
  }
  /** Encode an array of 16 bits characters into a byte stream.
   * The characters are stored as 16 bit integers, preceded by their count as a 32 bit integer.
   * @param bytes The byte stream.
   * @param off The offset at which to insert.
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are writen from the most significant side. If <code>false</code> then they are writen from the least significant side.
   * @param chars The characters to encode.
   * @return the new <code>off</code> coordinate after insertion.
   **/
  public static final int putChars (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian, char[] chars)
  {
    // Needs 4 + 2*length bytes from off, and an empty array writes only the count. For 3 chars at
    // off 10 the result is 20.
    int length = chars.length;
    putInt(bytes, off, isBigEndianAndNotLittleEndian, length);
    off += 4;
    for (int i = 0; i < length; i++)
    {
      putChar(bytes, off, isBigEndianAndNotLittleEndian, chars[i]);
      off += 2;
    }

    return off;
  }
  /** Extract an array of 16 bits characters from a byte stream.
   * The chars are assumed to be stored as 16 bit integers, preceded by their count as a 32 bit integer.
   * @param bytes The byte stream.
   * @param off The offset at which the characters start..
   * @param isBigEndianAndNotLittleEndian If <code>true</code> then the bytes are read from the most significant side. If <code>false</code> then they are read from the least significant side.
   * @return the array of characters.
   **/
  public static final char[] getChars (byte[] bytes, int off, boolean isBigEndianAndNotLittleEndian)
  {
    // The count comes from the data. A negative count throws NegativeArraySizeException, and one
    // past the buffer's end fails with ArrayIndexOutOfBoundsException while reading.
    int length = getInt(bytes, off, isBigEndianAndNotLittleEndian);
    off += 4;
    char[] chars = new char[length];
    for (int i = 0; i < length; i++)
    {
      chars[i] = getChar(bytes, off, isBigEndianAndNotLittleEndian);
      off += 2;
    }

    return chars;
  }
  /** Return an unsigned 24 bit integer extracted from a byte array.
   **/
  public static int u3(byte[] bytes, int ptr, boolean lsbAndNotMsb)
  {
    // The top byte is shifted only to bit 16, so the result is always 0..16777215 and never
    // negative.
    return lsbAndNotMsb ?
                   (bytes[ptr++] & 0x0000FF) |
                   ((bytes[ptr++] & 0x0000FF) << 8) |
                   ((bytes[ptr++] & 0x0000FF) << 16) :
                   ((bytes[ptr++] & 0x0000FF) << 16) |
                   ((bytes[ptr++] & 0x0000FF) << 8) |
                   (bytes[ptr] & 0x0000FF);
  }
  /** Writes an unsigned 24 bit integer into the given byte array.
   **/
  public static void writeU3(byte[] bytes, int ptr, boolean lsbAndNotMsb, int u3)
  {
    // Bits of u3 above 24 are dropped.
    if (lsbAndNotMsb)
    {
      bytes[ptr++] = (byte)u3;
      bytes[ptr++] = (byte)(u3 >>> 8);
      bytes[ptr] = (byte)(u3 >>> 16);
    }
    else
    {
      bytes[ptr++] = (byte)(u3 >>> 16);
      bytes[ptr++] = (byte)(u3 >>> 8);
      bytes[ptr] = (byte)u3;
    }
  }
}
