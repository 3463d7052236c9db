package ist.s3.load;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.kf.KfNativesPool;
import ist.s3.lang.java.JavaNativesPool;

/**
 * The loader of the application (kernel): its strings live in the application areas.
 */
public class AppLoader extends Loader {

	/** The natives of the application: Java, then Kernel &amp; Features. */
	private static NativesPool[] NativesPools;

	public AppLoader(S3 s3, boolean isMainLoader) {
		super(s3, isMainLoader);
	}

	public int charsOfAllStringsAddress() {
		return S3Memories.AppCharsOfAllStrings;
	}

	public int internedStringsAddress() {
		return S3Memories.AppInternedStrings;
	}

	protected int getMaxCharSize() {
		return S3Memories.AppCharsOfAllStringsSize;
	}

	protected int getMaxStringSize() {
		return S3Memories.AppInternedStringsSize;
	}

	public NativesPool getNativesPool(int index) {
		return NativesPools[index];
	}

	public int getNativesPoolLength() {
		return NativesPools.length;
	}

	public static void i2j_clinitCall() {
		NativesPools = new NativesPool[] { new JavaNativesPool(), new KfNativesPool() };
	}
}
