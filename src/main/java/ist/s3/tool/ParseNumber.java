/*
 * Turns text held in runtime-managed arrays, addressed by plain int pointers, into long, int,
 * char, boolean, double and float values. Each array's element count sits in the int just before
 * its first element, read as Memories.intMemory[data - 4 >> 2], and char elements are two bytes
 * apart, so element i of a char array lives at data + i * 2. The parse methods trim whitespace and
 * split a leading minus sign off into a scratch array. They pass the digits to intValue or
 * longValue, which choose decimal, hexadecimal or octal from the leading characters. The intern
 * methods wrap these parsers: a ParserException becomes a java/lang/IllegalArgumentException
 * raised on the current S3 thread, with a message built by the error methods.
 */
package ist.s3.tool;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.load.Loader;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;
import ist.tools.ArrayOfChars;

public class ParseNumber extends solriTro.lang.Object {

	/**
	 * Parses through parseLong. On failure it builds a "long expected [...]" message over the
	 * original untrimmed range and hands it to throwNewAndThrow as the text of a new
	 * IllegalArgumentException named through the kernel loader, then frees the message array.
	 */
	public static long internParseLong(final int _str, final int offset, final int count) {
		try {
			return parseLong(_str, offset, count);
		} catch (ParserException e) {
			Loader kernelLoader = S3.INSTANCE.kernelLoader;
			int error = errorLongExpected(_str, offset, count);
			S3Scheduler.currentThread().throwNewAndThrow(kernelLoader, SolritroStringSupport.internString("java/lang/IllegalArgumentException"), 
					NativeInterface.newString__List_s3_load_Loader_2_3C(kernelLoader, error));
			// The Java string is made from error while the call's arguments are evaluated, so the
			// char array is no longer needed here.
			SolritroRuntimeSupport.free(error);
			// 0 only completes the method's return type after the exception has been raised.
			return 0; 
		}
	}
	
	/**
	 * Same pattern as internParseLong for a char range parsed as int; the message built on failure
	 * is the "long expected [...]" one.
	 */
	public static int internParseInt___3CII(final int _str, final int offset, final int count){
		try {
			return parseInt___3CII(_str, offset, count);
		} catch (ParserException e) {
			Loader kernelLoader = S3.INSTANCE.kernelLoader;
			int error = errorLongExpected(_str, offset, count);
			S3Scheduler.currentThread().throwNewAndThrow(kernelLoader, SolritroStringSupport.internString("java/lang/IllegalArgumentException"), 
					NativeInterface.newString__List_s3_load_Loader_2_3C(kernelLoader, error));
			SolritroRuntimeSupport.free(error);
			return 0;
		}
	}
	
	/**
	 * Byte-range variant. The bytes are first turned into a new char array because the message
	 * builders copy 16-bit elements, and both that copy and the message are freed afterwards.
	 */
	public static int internParseInt___3BII(final int _str, final int offset, final int count){
		try {
			return parseInt___3BII(_str, offset, count);
		} catch (ParserException e) {
			Loader kernelLoader = S3.INSTANCE.kernelLoader;
			int chars = S3.fromByteArrayToCharArray(_str);
			int error = errorLongExpected(chars, offset, count);
			S3Scheduler.currentThread().throwNewAndThrow(kernelLoader, SolritroStringSupport.internString("java/lang/IllegalArgumentException"), 
					NativeInterface.newString__List_s3_load_Loader_2_3C(kernelLoader, error));
			SolritroRuntimeSupport.free(chars);
			SolritroRuntimeSupport.free(error);
			return 0;
		}
	}

	/**
	 * Parses through parseChar; on failure the message reads "int expected [...]".
	 */
	public static char internParseChar(final int _str, final int offset, final int count) {
		try {
			return parseChar(_str, offset, count);
		} catch (ParserException e) {
			Loader kernelLoader = S3.INSTANCE.kernelLoader;
			int error = errorIntExpected(_str, offset, count);
			S3Scheduler.currentThread().throwNewAndThrow(kernelLoader, SolritroStringSupport.internString("java/lang/IllegalArgumentException"), 
					NativeInterface.newString__List_s3_load_Loader_2_3C(kernelLoader, error));
			SolritroRuntimeSupport.free(error);
			return 0; 
		}
	}

	/**
	 * Parses through parseBoolean; on failure the message reads "boolean expected [...]".
	 */
	public static boolean internParseBoolean(final int _str, final int offset, final int count) {
		try {
			return parseBoolean(_str, offset, count);
		} catch (ParserException e) {
			Loader kernelLoader = S3.INSTANCE.kernelLoader;
			int error = errorBooleanExpected(_str, offset, count);
			S3Scheduler.currentThread().throwNewAndThrow(kernelLoader, SolritroStringSupport.internString("java/lang/IllegalArgumentException"), 
					NativeInterface.newString__List_s3_load_Loader_2_3C(kernelLoader, error));
			SolritroRuntimeSupport.free(error);
			return false; 
		}
	}
	
	/**
	 * The alloca mark is taken before the scratch digit array is allocated and is handed back with
	 * the result through i2j_return.
	 */
	public static long parseLong(final int _str, final int _offset, final int _count) throws ParserException {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int 		offset = _offset,
					count = _count;
		int endIndex = offset + count - 1;
		// The left loop may pass every char, which leaves count at zero. For "  " at offset 0 with
		// count 2, endIndex is 1, offset ends at 2 and count becomes 1 - 2 + 1 = 0. The right loop
		// stops at offset, so it never crosses the left edge.
		while (offset <= endIndex && isWhitespace(Memories.getChar(_str + offset * 2)))
			offset++;
		while (endIndex > offset && isWhitespace(Memories.getChar(_str + endIndex * 2))) endIndex--;
		count = endIndex - offset + 1;
		// Empty or all-whitespace input is rejected before any char is read as a sign.
		if (count == 0) throw ParserException.ParserNumberException;
		boolean negative = false;
		int data;
		// A leading '-' is left out of the scratch copy, so longValue only sees the magnitude: "
		// -42 " becomes the two chars "42", giving 42 and then -42.
		if (Memories.getChar(_str + offset * 2) == '-') {
			negative = true;
			data = solritro.os.Thread.currentThread().allocateArray(count - 1, 2);
			Array.copy16Bits(_str, offset + 1, data, 0, count - 1);
		} else {
			data = solritro.os.Thread.currentThread().allocateArray(count, 2);
			Array.copy16Bits(_str, offset, data, 0, count);
		}
		long value = longValue(data);
		return SolritroRuntimeSupport.i2j_return(negative? -value : value, allocaPtr);
	}

	/**
	 * Exactly three chars in quotes return the middle one, so "'x'" gives x. Anything else,
	 * including a quoted char with spaces around it, goes through parseInt___3CII and is narrowed
	 * to char, so "65" yields (char) 65.
	 */
	public static char parseChar(final int _str, final int _offset, final int _count) throws ParserException {
		if (_count == 3 && Memories.getChar(_str + _offset * 2) == '\'' && Memories.getChar(_str + (_offset + 2) * 2) == '\'')
			return Memories.getChar(_str + (_offset + 1) * 2);
		return (char) parseInt___3CII(_str, _offset, _count);
	}

	/**
	 * Trims whitespace like parseLong and then matches only the exact lowercase words true and
	 * false. "True", "yes" and empty input all throw ParserException.ParserNumberException.
	 */
	public static boolean parseBoolean(final int _str, final int _offset, final int _count) throws ParserException {
		int 		offset = _offset,
					count = _count;
		int endIndex = offset + count - 1;
		while (offset <= endIndex && isWhitespace(Memories.getChar(_str + offset * 2)))
			offset++;
		while (endIndex > offset && isWhitespace(Memories.getChar(_str + endIndex * 2))) endIndex--;
		count = endIndex - offset + 1;
		if (count == 0) throw ParserException.ParserNumberException;
		else if (isTrue(_str, offset, count))
			return true;
		else if (isFalse(_str, offset, count))
			return false;
		else
			throw ParserException.ParserNumberException;
	}

	/**
	 * Int counterpart of parseLong with the same trimming and sign handling. The scratch array is
	 * allocated without initialisation because the copy below writes every one of its elements,
	 * and the digits go to intValue.
	 */
	public static int parseInt___3CII(final int _str, final int _offset, final int _count) throws ParserException {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int 		offset = _offset,
					count = _count;
		int endIndex = offset + count - 1;
		while (offset <= endIndex && isWhitespace(Memories.getChar(_str + offset * 2)))
			offset++;
		while (endIndex > offset && isWhitespace(Memories.getChar(_str + endIndex * 2))) endIndex--;
		count = endIndex - offset + 1;
		if (count == 0) throw ParserException.ParserNumberException;
		boolean negative = false;
		int data;
		if (Memories.getChar(_str + offset * 2) == '-') {
			negative = true;
			data = solritro.os.Thread.currentThread().allocateArrayNoInit(count - 1, 2);
			Array.copy16Bits(_str, offset + 1, data, 0, count - 1);
		} else {
			data = solritro.os.Thread.currentThread().allocateArrayNoInit(count, 2);
			Array.copy16Bits(_str, offset, data, 0, count);
		}
		int value = intValue(data);
		return SolritroRuntimeSupport.i2j_return(negative? -value : value, allocaPtr);
	}

	/**
	 * Byte-array variant that does no whitespace trimming; a leading '-' byte at offset makes the
	 * scratch char array one shorter than count.
	 */
	public static int parseInt___3BII(final int _str, final int _offset, final int _count) throws ParserException {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int offset = _offset, endIndex = offset + _count, count = _count;
		// Only an empty range is rejected here; whitespace reaches intValue and fails there as a
		// non-digit.
		if (count == 0) throw ParserException.ParserNumberException;
		boolean negative = false;
		final int data;
		if (Memories.byteMemory[_str + offset] == '-') {
			negative = true;
			data = solritro.os.Thread.currentThread().allocateArrayNoInit(count - 1, 2);
		} else data = solritro.os.Thread.currentThread().allocateArrayNoInit(count, 2);
		// widen the bytes to chars, copying from the end
		int i = Memories.intMemory[data - 4 >> 2];
		while (i > 0)
			Memories.setChar(data + --i * 2, (char) Memories.byteMemory[_str + --endIndex]);
		int value = intValue(data);
		return SolritroRuntimeSupport.i2j_return(negative? -value : value, allocaPtr);
	}

	/**
	 * Picks the radix from the digits. A single char must be a decimal digit, a leading nonzero
	 * means decimal, "0x" or "0X" means hexadecimal and any other leading 0 means octal, so "010"
	 * is 8 and "0x1A" is 26.
	 */
	private static int intValue(final int data) throws ParserException {
		final int length = Memories.intMemory[data - 4 >> 2];
		if (length == 1) {
			switch (Memories.getChar(data)) {
			case '0':
				return 0;
			case '1':
				return 1;
			case '2':
				return 2;
			case '3':
				return 3;
			case '4':
				return 4;
			case '5':
				return 5;
			case '6':
				return 6;
			case '7':
				return 7;
			case '8':
				return 8;
			case '9':
				return 9;
			default:
				throw ParserException.parseNumberError();
			}
		}
		// An empty array, as parseInt___3CII makes for the input "-", is rejected here.
		if (length == 0)
			throw ParserException.parseNumberError();
		else if (Memories.getChar(data) != '0')
			return intValue10(data);
		else if (Memories.getChar(data + 2) == 'x' || Memories.getChar(data + 2) == 'X')
			return intValue16(data);
		else
			return intValue8(data);
	}

	/**
	 * Accumulates num = num * 10 + digit from left to right, so "123" gives 1, then 12, then 123.
	 */
	private static int intValue10(final int _data) throws ParserException {
		final int data = _data;
		final int length = Memories.intMemory[data - 4 >> 2];
		int base = 10;
		int num = 0;
		int i = 0;
		int digit;
		boolean error = false;
		while (i < length) {
			num *= base;
			switch (Memories.getChar(data + i++ * 2)) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			case '8':
				digit = 8;
				break;
			case '9':
				digit = 9;
				break;
			default:
				// A non-digit marks the error but lets the loop run on; the exception is only
				// thrown after the loop ends.
				error = true;
				digit = 0;
			}
			num += digit;
			// A sign flip detects int overflow: "2147483648" reaches 2147483640 + 8, which wraps
			// negative and stops the loop.
			if (num < 0) {
				error = true;
				break;
			}
		}
		if (error)
			throw ParserException.parseNumberError();
		return num;
	}

	/**
	 * Skips the prefix and leading zeros, then reads at most eight significant hex digits in
	 * either case. "0x00FF" gives 255, and "0xFFFFFFFF" wraps to -1 in int arithmetic.
	 */
	public static int intValue16(final int _data) throws ParserException { // format: [0][x|X]<hexa>
		final int data = _data;
		final int length = Memories.intMemory[data - 4 >> 2];
		int nbBits = 0;
		int base = 16;
		int num = 0;
		int i = 1;
		// i starts at 1 so the pre-increment makes index 2, just after the x, the first char
		// checked.
		while (++i < length && Memories.getChar(data + i * 2) == '0')
			;
		int digit;
		boolean error = false;
		while (i < length) {
			nbBits += 4;
			// Each digit costs four bits, so a ninth significant digit pushes nbBits to 36 and
			// fails. Leading zeros skipped above cost nothing.
			if (nbBits > 32) {
				error = true;
				break;
			}
			num *= base;
			switch (Memories.getChar(data + i++ * 2)) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			case '8':
				digit = 8;
				break;
			case '9':
				digit = 9;
				break;
			case 'A': 
				digit = 10;
				break;
			case 'B': 
				digit = 11;
				break;
			case 'C': 
				digit = 12;
				break;
			case 'D': 
				digit = 13;
				break;
			case 'E': 
				digit = 14;
				break;
			case 'F': 
				digit = 15;
				break;
			case 'a': 
				digit = 10;
				break;
			case 'b': 
				digit = 11;
				break;
			case 'c': 
				digit = 12;
				break;
			case 'd': 
				digit = 13;
				break;
			case 'e': 
				digit = 14;
				break;
			case 'f': 
				digit = 15;
				break;
			default:
				error = true;
				digit = 0;
			}
			num += digit;
		}
		if (error) {
			throw ParserException.parseNumberError();
		}
		return num;
	}

	/**
	 * Lenient twin of intValue16 that never throws. Any char that is not a hex digit makes it
	 * return 0, so "0xG1" gives 0, and "0x123456789" stops after eight digits with 0x12345678.
	 */
	public static int intValue16NoError(final int _data) { // format: [0][x|X]<hexa>
		final int data = _data;
		final int length = Memories.intMemory[data - 4 >> 2];
		int nbBits = 0;
		int base = 16;
		int num = 0;
		int i = 1;
		while (++i < length && Memories.getChar(data + i * 2) == '0')
			;
		int digit;
		boolean error = false;
		while (i < length) {
			nbBits += 4;
			// too many digits: keep the value read so far
			if (nbBits > 32) {
				error = true;
				break;
			}
			num *= base;
			char c = Memories.getChar(data + i++ * 2);
			switch (c) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			case '8':
				digit = 8;
				break;
			case '9':
				digit = 9;
				break;
			case 'A': 
				digit = 10;
				break;
			case 'B': 
				digit = 11;
				break;
			case 'C': 
				digit = 12;
				break;
			case 'D': 
				digit = 13;
				break;
			case 'E': 
				digit = 14;
				break;
			case 'F': 
				digit = 15;
				break;
			case 'a': 
				digit = 10;
				break;
			case 'b': 
				digit = 11;
				break;
			case 'c': 
				digit = 12;
				break;
			case 'd': 
				digit = 13;
				break;
			case 'e': 
				digit = 14;
				break;
			case 'f': 
				digit = 15;
				break;
			default:
				return 0;
			}
			num += digit;
		}
		return num;
	}

	/**
	 * Reads octal after skipping leading zeros; the first significant digit decides how many
	 * digits fit in 32 bits.
	 */
	private static int intValue8(final int _data) throws ParserException { // format: [0]<digit8>
		final int data = _data;
		final int length = Memories.intMemory[data - 4 >> 2];
		int nbBits = 0;
		int base = 8;
		int num = 0;
		int i = 0, digit;
		// The scan starts at index 1, the char after the leading 0 that made intValue choose
		// octal, and stops at the first char that is not '0'.
		while (++i >= 0)
			if (Memories.getChar(data + i * 2) != '0')
				break;
		// A first digit of 0 to 3 carries only two bits, so nbBits starts at -1 and eleven digits
		// total -1 + 33 = 32. "037777777777" is accepted and wraps to -1, while "040000000000"
		// reaches 33 and fails.
		switch (Memories.getChar(data + i * 2)) {
		case '0':
		case '1':
		case '2':
		case '3':
			nbBits = -1;
		}
		boolean error = false;
		while (i < length) {
			nbBits += 3;
			if (nbBits > 32) {
				error = true;
				break;
			}
			num *= base;
			switch (Memories.getChar(data + i++ * 2)) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			default:
				error = true;
				digit = 0;
			}
			num += digit;
		}
		if (error)
			throw ParserException.parseNumberError();
		return num;
	}

	/**
	 * Long version of intValue. A single decimal digit returns at once, and a single non-digit
	 * falls through to longValue10. A leading 0 followed by more chars picks hexadecimal after
	 * "0x" or "0X", octal otherwise.
	 */
	public static long longValue(final int _data) throws ParserException {
		final int data = _data;
		final int length = Memories.intMemory[data - 4 >> 2];
		if (length == 1) {
			switch (Memories.getChar(data)) {
			case '0':
				return 0;
			case '1':
				return 1;
			case '2':
				return 2;
			case '3':
				return 3;
			case '4':
				return 4;
			case '5':
				return 5;
			case '6':
				return 6;
			case '7':
				return 7;
			case '8':
				return 8;
			case '9':
				return 9;
			}
		}
		if (length > 1 && Memories.getChar(data) == '0') {
			switch (Memories.getChar(data + 2)) {
			case 'x':
			case 'X':
				return longValue16(_data);
			}
			return longValue8(_data);
		}
		return longValue10(_data);
	}

	/**
	 * Drops one trailing l or L before reading decimal digits, so "123L" parses as 123. It throws
	 * on the first non-digit or as soon as the running value turns negative, as at
	 * "9223372036854775808".
	 */
	private static long longValue10(final int _data) throws ParserException {
		final int data = _data;
		int length = Memories.intMemory[data - 4 >> 2];
		final char c;
		if ((c = Memories.getChar(data + (length - 1) * 2)) == 'l' || c == 'L')
			--length;
		int base = 10;
		long num = 0;
		int i = 0, digit;
		while (i < length) {
			num *= base;
			switch (Memories.getChar(data + i++ * 2)) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			case '8':
				digit = 8;
				break;
			case '9':
				digit = 9;
				break;
			default:
				throw ParserException.parseNumberError();
			}
			num += digit;
			if (num < 0)
				throw ParserException.parseNumberError();
		}
		return num;
	}

	/**
	 * Reads hex after the prefix, skipping leading zeros, with at most sixteen significant digits.
	 */
	private static long longValue16(final int _data) throws ParserException { // format:
																					// [0]
																					// [x
																					// |
																					// X]
																					// <hexa>
		final int data = _data;
		// The loop stops before the last char, so that char is never parsed: "0x1FL" reads '1' and
		// 'F' and returns 31.
		final int maxIndex = Memories.intMemory[data - 4 >> 2] - 1;
		int nbBits = 0;
		int base = 16;
		long num = 0;
		int i = 1, digit;
		// Same zero scan as intValue8 but starting at index 2, after the x.
		while (++i >= 0)
			if (Memories.getChar(data + i * 2) != '0')
				break;
		while (i < maxIndex) {
			nbBits += 4;
			// Sixteen digits reach exactly 64 bits, so "0xFFFFFFFFFFFFFFFFL" yields -1, while a
			// seventeenth significant digit throws.
			if (nbBits > 64)
				throw ParserException.parseNumberError();
			else
				num *= base;
			char c;
			switch (c = Memories.getChar(data + i++ * 2)) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			case '8':
				digit = 8;
				break;
			case '9':
				digit = 9;
				break;
			case 'A': 
				digit = 10;
				break;
			case 'B': 
				digit = 11;
				break;
			case 'C': 
				digit = 12;
				break;
			case 'D': 
				digit = 13;
				break;
			case 'E': 
				digit = 14;
				break;
			case 'F': 
				digit = 15;
				break;
			case 'a': 
				digit = 10;
				break;
			case 'b': 
				digit = 11;
				break;
			case 'c': 
				digit = 12;
				break;
			case 'd': 
				digit = 13;
				break;
			case 'e': 
				digit = 14;
				break;
			case 'f': 
				digit = 15;
				break;
			default:
				throw ParserException.parseNumberError();
			}
			num += digit;
		}
		return num;
	}

	/**
	 * Octal counterpart of longValue16 that also leaves the last char unread, so "017L" reads 1
	 * and 7 and returns 15.
	 */
	private static long longValue8(final int _data) throws ParserException { // format:
																					// [0]
																					// <digit8>
		final int data = _data;
		final int maxIndex = Memories.intMemory[data - 4 >> 2] - 1;
		int nbBits = 0;
		int base = 8;
		long num = 0;
		int i = 0, digit;
		while (++i >= 0)
			if (Memories.getChar(data + i * 2) != '0')
				break;
		// 64 bits hold 21 full octal digits plus one more bit. A leading '1' starts nbBits at -2,
		// so a 22-digit run still totals -2 + 66 = 64; any other leading digit allows 21 digits,
		// which is 63 bits.
		nbBits = Memories.getChar(data + i * 2) == '1' ? -2 : 0;
		while (i < maxIndex) {
			nbBits += 3;
			if (nbBits > 64)
				throw ParserException.parseNumberError();
			else
				num *= base;
			switch (Memories.getChar(data + i++ * 2)) {
			case '0':
				digit = 0;
				break;
			case '1':
				digit = 1;
				break;
			case '2':
				digit = 2;
				break;
			case '3':
				digit = 3;
				break;
			case '4':
				digit = 4;
				break;
			case '5':
				digit = 5;
				break;
			case '6':
				digit = 6;
				break;
			case '7':
				digit = 7;
				break;
			default:
				throw ParserException.parseNumberError();
			}
			num += digit;
		}
		return num;
	}

	/**
	 * Converts the whole char array to a byte array, parses the requested range of that copy with
	 * the runtime's Double parser, and frees the copy. offset and count pass through unchanged.
	 */
	public static double parseDouble(final int array, int offset, final int count) {
		int _array = ArrayOfChars.fromCharsToBytes___3C(array);
		double val = solriTro.lang.Double.parseDouble___3BII(_array, offset, count);
		SolritroRuntimeSupport.free(_array);
		return val;
	}

	/**
	 * Float counterpart of parseDouble with the same conversion and free.
	 */
	public static float parseFloat(final int array, int offset, final int count) {
		int _array = ArrayOfChars.fromCharsToBytes___3C(array);
		float val = solriTro.lang.Float.parseFloat___3BII(_array, offset, count);
		SolritroRuntimeSupport.free(_array);
		return val;
	}

	/**
	 * Case-sensitive match of exactly four chars. The && chain stops at the first mismatch, so
	 * offset only advances past chars that matched.
	 */
	public static boolean isTrue(final int _str, final int _offset, final int _count) {
		int offset = _offset;
		return _count == 4 && Memories.getChar(_str + offset++ * 2) == 't' && Memories.getChar(_str + offset++ * 2) == 'r'
				&& Memories.getChar(_str + offset++ * 2) == 'u' && Memories.getChar(_str + offset++ * 2) == 'e';
	}

	/**
	 * Same as isTrue for the five chars of false.
	 */
	public static boolean isFalse(final int _str, final int _offset, final int _count) {
		int offset = _offset;
		return _count == 5 && Memories.getChar(_str + offset++ * 2) == 'f' && Memories.getChar(_str + offset++ * 2) == 'a'
				&& Memories.getChar(_str + offset++ * 2) == 'l' && Memories.getChar(_str + offset++ * 2) == 's'
				&& Memories.getChar(_str + offset++ * 2) == 'e';
	}

	/**
	 * Unlike isTrue, this looks at a whole array, checking that its stored length is 4 and its
	 * chars spell null.
	 */
	public static boolean isNull(final int str) {
		return Memories.intMemory[str - 4 >> 2] == 4 && Memories.getChar(str) == 'n' && Memories.getChar(str + 2) == 'u'
				&& Memories.getChar(str + 4) == 'l' && Memories.getChar(str + 6) == 'l';
	}

	/**
	 * Builds "int expected [" plus the chars from _offset for _count, plus "]", in a new char
	 * array of _count + 14 + 1 elements. A three-char input gives 18 elements, with ']' at index
	 * 17.
	 */
	public static int errorIntExpected(final int _str, final int _offset, final int _count) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int error = solritro.os.Thread.currentThread().allocateArray(_count + "int expected [".length() + 1, 2);
		// ptr0 starts at -1 because every write pre-increments it, so the prefix fills indices 0
		// to 13 and the copy starts at 14.
		int ptr0 = -1;
		Memories.setChar(error + ++ptr0 * 2, 'i');
		Memories.setChar(error + ++ptr0 * 2, 'n');
		Memories.setChar(error + ++ptr0 * 2, 't');
		Memories.setChar(error + ++ptr0 * 2, ' ');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'x');
		Memories.setChar(error + ++ptr0 * 2, 'p');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'c');
		Memories.setChar(error + ++ptr0 * 2, 't');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'd');
		Memories.setChar(error + ++ptr0 * 2, ' ');
		Memories.setChar(error + ++ptr0 * 2, '[');
		Array.copy16Bits(_str, _offset, error, ++ptr0, _count);
		ptr0 += _count;
		Memories.setChar(error + ptr0 * 2, ']');
		// The intern callers free this array with SolritroRuntimeSupport.free once the string is
		// made.
		return SolritroRuntimeSupport.i2j_return(error, allocaPtr);
	}

	/**
	 * Same layout as errorIntExpected with the fifteen-char prefix "long expected [", so _count +
	 * 16 elements.
	 */
	public static int errorLongExpected(final int _str, final int _offset, final int _count) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int error = solritro.os.Thread.currentThread().allocateArray(_count + "long expected [".length() + 1, 2);
		int ptr0 = -1;
		Memories.setChar(error + ++ptr0 * 2, 'l');
		Memories.setChar(error + ++ptr0 * 2, 'o');
		Memories.setChar(error + ++ptr0 * 2, 'n');
		Memories.setChar(error + ++ptr0 * 2, 'g');
		Memories.setChar(error + ++ptr0 * 2, ' ');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'x');
		Memories.setChar(error + ++ptr0 * 2, 'p');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'c');
		Memories.setChar(error + ++ptr0 * 2, 't');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'd');
		Memories.setChar(error + ++ptr0 * 2, ' ');
		Memories.setChar(error + ++ptr0 * 2, '[');
		Array.copy16Bits(_str, _offset, error, ++ptr0, _count);
		ptr0 += _count;
		Memories.setChar(error + ptr0 * 2, ']');
		return SolritroRuntimeSupport.i2j_return(error, allocaPtr);
	}

	/**
	 * Same layout with the eighteen-char prefix "boolean expected [", so _count + 19 elements.
	 */
	public static int errorBooleanExpected(final int _str, final int _offset, final int _count) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int error = solritro.os.Thread.currentThread().allocateArray(_count + "boolean expected [".length() + 1, 2);
		int ptr0 = -1;
		Memories.setChar(error + ++ptr0 * 2, 'b');
		Memories.setChar(error + ++ptr0 * 2, 'o');
		Memories.setChar(error + ++ptr0 * 2, 'o');
		Memories.setChar(error + ++ptr0 * 2, 'l');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'a');
		Memories.setChar(error + ++ptr0 * 2, 'n');
		Memories.setChar(error + ++ptr0 * 2, ' ');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'x');
		Memories.setChar(error + ++ptr0 * 2, 'p');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'c');
		Memories.setChar(error + ++ptr0 * 2, 't');
		Memories.setChar(error + ++ptr0 * 2, 'e');
		Memories.setChar(error + ++ptr0 * 2, 'd');
		Memories.setChar(error + ++ptr0 * 2, ' ');
		Memories.setChar(error + ++ptr0 * 2, '[');
		Array.copy16Bits(_str, _offset, error, ++ptr0, _count);
		ptr0 += _count;
		Memories.setChar(error + ptr0 * 2, ']');
		return SolritroRuntimeSupport.i2j_return(error, allocaPtr);
	}

	/**
	 * Both overloads accept the same five chars: space, newline, tab, carriage return and form
	 * feed. Other Unicode spaces are not whitespace here.
	 */
	public static boolean isWhitespace(byte c) {
		return c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == '\f';
	}

	public static boolean isWhitespace(char c) {
		return c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == '\f';
	}
	
	/**
	 * Decodes through decodeLong___3C, then narrows. A value that changes when cast is still
	 * accepted if the text is a short hex literal: if "0xFF" decodes to 255, the cast gives -1 and
	 * isHexa(s, 1) lets -1 through, whereas "255" throws.
	 */
	public static byte decodeByte(int s) throws ParserException {
		long longResult = decodeLong___3C(s);
		byte result = (byte)longResult;
		if (result != longResult && !isHexa(s, 1))
			throw new ParserException();
		else
			return result;
	}

	/**
	 * Short version allowing up to four hex digits, so "0xFFFF" passes as -1 when it decodes to
	 * 65535.
	 */
	public static short decodeShort(int s) throws ParserException {
		long longResult = decodeLong___3C(s);
		short result = (short)longResult;
		if (result != longResult && !isHexa(s, 2))
			throw new ParserException();
		else
			return result;
	}

	/**
	 * Int version allowing up to eight hex digits after the prefix.
	 */
	public static int decodeInt(int s) throws ParserException {
		long longResult = decodeLong___3C(s);
		int result = (int)longResult;
		if (result != longResult && !isHexa(s, 4))
			throw new ParserException();
		else
			return result;
	}

	/**
	 * Converts the whole char array to bytes for decodeLong___3B and frees the byte copy before
	 * returning.
	 */
	public static long decodeLong___3C(int s) throws ParserException {
		int bytes = ArrayOfChars.fromCharsToBytes___3C(s);
		long result = decodeLong___3B(bytes);
		SolritroRuntimeSupport.free(bytes);
		return result;
	}
	
	/**
	 * The length test counts the prefix, so with bytePartCount 2 it allows 3 to 6 chars: "0x"
	 * alone is refused and "0x1FFFF" is too long. Only the prefix chars are checked, not the
	 * digits after it.
	 */
	private static boolean isHexa(int s, int bytePartCount) {
		int len = Memories.intMemory[s - 4 >> 2];
		// "0x" or "0X" followed by at most two digits per byte
		return len > 2 && len <= 2 + bytePartCount * 2
				&& Memories.getChar(s) == '0'
				&& (Memories.getChar(s + 2) == 'x' || Memories.getChar(s + 2) == 'X');
	}

	/**
	 * Delegates the byte-array decode to ParseNumberI2jNatives.
	 */
	public static long decodeLong___3B(final int _array) {
		return ParseNumberI2jNatives.decodeLong___3B(_array);
	}
}
