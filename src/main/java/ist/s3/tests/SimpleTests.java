/*
 * Runs self-checks of the S3 IPv4 and address-and-port parsers and then TestProperties.test, and
 * prints PASSED or FAILED from the shared CheckHelper.ok flag, which run resets first. The address
 * checks pass an anonymous listener that copies the parsed address and port into the static fields
 * addr and port, and the caller reads them back after parsing. Because those fields are shared
 * static state, one check must finish before the next starts.
 */
package ist.s3.tests;

import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.tool.ParseAddressListener;

public class SimpleTests extends solriTro.lang.Object {
	/**
	 * Last port delivered to the parse listener; it is read only after a successful parse.
	 */
	private static int port;

	private static int addr;
	
	/**
	 * Parses length characters of str starting at index start, frees the converted byte buffer,
	 * and returns the parser's result unchanged.
	 */
	private static long testParseIPv4(solriTro.lang.String str, int start, int length) {
		int strBytes = str.toByteArray();
		long result = S3.parseIPv4(strBytes, start, length);
		SolritroRuntimeSupport.free(strBytes);
		return result;
	}


	public static void testParseIPv4() {
		// The value the parser returns for rejected input, as every failing case expects.
		final long Error = -1;
		// Fail on empty string
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-1"),
				testParseIPv4(SolritroStringSupport.internString(""), 0, 0), -1L);
		// Fail on string "."
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-2"),
				testParseIPv4(SolritroStringSupport.internString("."), 0, 1), Error);
		// Fail on string "1.0.0.0" when only its first char is parsed
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-3"),
				testParseIPv4(SolritroStringSupport.internString("1.0.0.0"), 0, 1), Error);
		// Fail on string "1.", note that start == length
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-4"),
				testParseIPv4(SolritroStringSupport.internString("1."), 1, 1), Error);
		// Fail on ipv4 with only 3 numbers (1.1.1)
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-5"),
				testParseIPv4(SolritroStringSupport.internString("1.1.1"), 0, 5), Error);
		// Accept "1.1.1.1", start == 0
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-6"),
				testParseIPv4(SolritroStringSupport.internString("1.1.1.1"), 0, 7), 16843009L);
		// Accept "100.99.98.97", start == 0
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-7"),
				testParseIPv4(SolritroStringSupport.internString("100.99.98.97"), 0, 12), 1684234849L);
		// Fail to "100.99.98.97", short length
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-8"),
				testParseIPv4(SolritroStringSupport.internString("100.99.98.97"), 0, 10), Error);
		// Accept 00.0.0.0= 0, start == 0
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-9"),
				testParseIPv4(SolritroStringSupport.internString("00.0.0.0"), 0, 8), 0L);
		// Fail on ".1.1.1.1", start == 0, because of '.' at beginning
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-10"),
				testParseIPv4(SolritroStringSupport.internString(".1.1.1.1"), 0, 8), Error);
		// Accept in ".1.1.1.1", excluding first char
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-11"),
				testParseIPv4(SolritroStringSupport.internString(".1.1.1.1"), 1, 7), 16843009L);
		// Fail in "1.1.1.1.1"
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-12"),
				testParseIPv4(SolritroStringSupport.internString("1.1.1.1.1"), 0, 9), Error);
		// Fail in "1.1.1.1" because first number >255 (1000.1.1.1)
		CheckHelper.check(SolritroStringSupport.internString("testParseIPv4-13"),
				testParseIPv4(SolritroStringSupport.internString("1000.1.1.1"), 0, 10), Error);
	}

	public static void testParseAddressAndPort() {
		solriTro.lang.String prefix = SolritroStringSupport.internString("testParseAddressAndPort");
		// The input has only a port, so the expected address equals the default 0x7F000001 passed
		// in.
		SimpleTests.checkParseAddressAndPort(new solriTro.lang.StringBuilder().append(prefix)
				.append(SolritroStringSupport.internString("-1")).toStringAndFree(), 
				SolritroStringSupport.internString("8000"), 0x7F000001, true,
				0x7F000001, 8000);
		SimpleTests.checkParseAddressAndPort(new solriTro.lang.StringBuilder().append(prefix)
				.append(SolritroStringSupport.internString("-2")).toStringAndFree(), 
				SolritroStringSupport.internString("192.168.1.1:9000"), 0x0, true,
				0xC0A80101, 9000);
	}

	private static void checkParseAddressAndPort(solriTro.lang.String name, solriTro.lang.String addr,
			int defaultAddress, boolean expectedOK, int expectedAddr,
			int expectedPort) {
		boolean ok;
		// The listener stores addr and port in the static fields, which are compared below.
		ok = S3.parseAddressAndPort((solriTro.lang.Object) null, addr, defaultAddress,
				new ParseAddressListener() {
					public void call(solriTro.lang.Object o, int addr, int port) {
						SimpleTests.testParseAddressAndPortHelper(o, addr, port);
					}
				});
		CheckHelper.check(new solriTro.lang.StringBuilder().append(name)
				.append(SolritroStringSupport.internString("-parseError")).toStringAndFree(), ok, expectedOK);
		// When parsing fails, the fields may still hold an earlier check's values, so they are not
		// compared.
		if (!ok) {
			return;
		}
		CheckHelper.check(new solriTro.lang.StringBuilder().append(name)
				.append(SolritroStringSupport.internString("-addr")).toStringAndFree(), SimpleTests.addr, expectedAddr);
		CheckHelper.check(new solriTro.lang.StringBuilder().append(name)
				.append(SolritroStringSupport.internString("-port")).toStringAndFree(), SimpleTests.port, expectedPort);
	}

	static void testParseAddressAndPortHelper(solriTro.lang.Object o, int addr, int port) {
		SimpleTests.addr = addr;
		SimpleTests.port = port;
	}

	public static void run() {
		// The flag is cleared to true before any check runs, so the verdict covers only this run.
		CheckHelper.ok = true;
		testParseIPv4();
		testParseAddressAndPort();
		TestProperties.test();
		if (CheckHelper.ok) {
			SystemOut.println(SolritroStringSupport.internString("PASSED"));
		} else {
			SystemOut.println(SolritroStringSupport.internString("FAILED"));
		}
	}
}
