package ist.s3.kf;

import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3OptionsManager;
import ist.s3.load.FoundResourceListener;
import ist.s3.load.Loader;
import ist.s3.load.Type;

/**
 * The kernel: the application started by S3. It runs in KF mode when a kernel.kf file is found in
 * its classpath.
 */
public class Kernel extends Module implements FoundResourceListener {

	/*
	 * Loader of the kernel (the application loader)
	 */
	public Loader loader;

	/*
	 * Name suffix of the kernel .kf file
	 */
	private static int KERNEL_KF_FILE;

	public Kernel() {
		super(KERNEL_INDEX);
	}

	public static Kernel getInstance() {
		return S3.INSTANCE.kernel;
	}

	/**
	 * Reads the kernel.kf file of the classpath of the given loader, if any.
	 */
	public void initialize(Loader loader) {
		this.loader = loader;
		S3OptionsManager options = S3ApplicationMode.optionsManager;
		if (options.isKernelUidEnabled()) {
			setUid(options.getKernelUid());
		}
		loadConfiguration(KERNEL_KF_FILE, this);
		if (isKfFileFound) {
			checkValidity();
			// Every type of the kernel API extends it
			loader.langObjectClass().flagAsKernelApi();
		}
	}

	public void resourceFound(int entryName, int content) {
		isKfFileFound = true;
		new ParsedModuleFileListener(this).parseProperties(loader, content);
	}

	public boolean isKernel() {
		return true;
	}

	public Loader getLoader() {
		return loader;
	}

	/**
	 * The kernel has no Java module object.
	 */
	public int getJavaModule() {
		return 0;
	}

	/**
	 * The kernel API holds the required types of the kernel (requiredTypes of kernel.kf, *.types.list,
	 * -requiredTypes), their superclasses and interfaces, and the arrays of the kernel.
	 */
	public boolean isAPIType(Type type) {
		if (!type.isExposedByKernelApi && type.owner == this && loader.isRequiredType(type)) {
			type.flagAsKernelApi();
		}
		return type.isExposedByKernelApi;
	}

	public static void i2j_clinitCall() {
		KERNEL_KF_FILE = SolritroRuntimeSupport.allocateArray(new byte[] {'k', 'e', 'r', 'n', 'e', 'l', '.', 'k', 'f'});
	}
}
