package ist.s3.load;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.lang.java.JavaNativesPoolDebug;

/**
 * The system loader (bootclasspath) that runs the debugger agent: its strings live in the system areas.
 */
public class DebugLoader extends Loader {

	/** The natives of the system: Java, then the debugger's. */
	private static NativesPool[] NativesPools;

	public DebugLoader(S3 s3) {
		super(s3, false);
	}

	public int charsOfAllStringsAddress() {
		return S3Memories.SystemCharsOfAllStrings;
	}

	public int internedStringsAddress() {
		return S3Memories.SystemInternedStrings;
	}

	protected int getMaxCharSize() {
		return S3Memories.SystemCharsOfAllStringsSize;
	}

	protected int getMaxStringSize() {
		return S3Memories.SystemInternedStringsSize;
	}

	public NativesPool getNativesPool(int index) {
		return NativesPools[index];
	}

	public int getNativesPoolLength() {
		return NativesPools.length;
	}

	public static void i2j_clinitCall() {
		NativesPools = new NativesPool[] { new JavaNativesPool(), new JavaNativesPoolDebug() };
	}
}
