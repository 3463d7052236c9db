package ist.s3.kf;

import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.load.Class;
import ist.s3.load.Loader;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;

/**
 * The loader of a feature. It is not bootstrapped: the feature sees the types of the kernel API
 * through it, and shares the root types and the interned strings of the kernel.
 */
public class FeatureLoader extends Loader {

	private final Kernel kernel;

	private final Feature feature;

	/*
	 * The natives of a feature: Java, then Kernel & Features
	 */
	private final NativesPool[] nativesPools;

	public FeatureLoader(Kernel kernel, Feature feature) {
		super(kernel.loader.vm, false);
		this.kernel = kernel;
		this.feature = feature;
		nativesPools = new NativesPool[] { new JavaNativesPool(), new KfNativesPool() };
		Loader kernelLoader = kernel.loader;
		rootClassId = kernelLoader.getRootClassId();
		setLangThrowableId(kernelLoader.getLangThrowableId());
		setLangThreadId(kernelLoader.getLangThreadId());
		langOutOfMemoryErrorClass = kernelLoader.langOutOfMemoryErrorClass;
		setDeadObjectClazz(kernelLoader.getDeadObjectClazz());
		setDeadObjectInit(kernelLoader.getDeadObjectInit());
	}

	/**
	 * Exposes the kernel API among the types the kernel has already loaded.
	 */
	public void computeAPIClasspath() {
		Loader kernelLoader = kernel.loader;
		for (int i = 0; i <= kernelLoader.classesPtr; i++) {
			kernel.isAPIType(kernelLoader.classes[i]);
		}
	}

	/**
	 * Lets the classes of the feature be initialized again.
	 */
	public void resetClassInitialization() {
		for (int i = 0; i <= classesPtr; i++) {
			Type type = classes[i];
			if (type.initializationState > Type.Linked) {
				type.initializationState = Type.Linked;
			}
		}
	}

	/**
	 * A type of the kernel API comes from the kernel; any other type from the classpath of the feature.
	 */
	public Type loadType(int internalJavaName, int subclasses, boolean preparation) {
		Type kernelType = kernel.loader.lookForTypeNamed(internalJavaName, 0, preparation);
		if (kernelType != null && kernel.isAPIType(kernelType)) {
			return kernelType;
		}
		Type type = super.loadType(internalJavaName, subclasses, preparation);
		if (type == null && kernelType != null) {
			S3Messages.errFree(SolritroStringSupport.internString("Type "));
			S3Messages.errFree(symbols.toString(internalJavaName));
			S3Messages.errFree(SolritroStringSupport.internString(" is not exposed by the kernel API to the feature "));
			S3Messages.errlnFree(feature.getPrintableName());
		}
		return type;
	}

	public void addType(Type type) {
		super.addType(type);
		type.owner = feature;
	}

	public Type getTypeFromId(int id) {
		if (getLoaderIdFrom(id) != loaderId) {
			return NativeInterface.getTypeFromId(id);
		}
		return super.getTypeFromId(id);
	}

	public Loader getRootLoader() {
		return kernel.loader;
	}

	public Class langObjectClass() {
		return kernel.loader.langObjectClass();
	}

	public int getOutOfMemoryError() {
		return kernel.loader.getOutOfMemoryError();
	}

	public Class s3StackFrameClass() {
		return kernel.loader.s3StackFrameClass();
	}

	/**
	 * The strings of the feature are interned by the kernel.
	 */
	public int internedString___3CII(int s, int start, int length) {
		return kernel.loader.internedString___3CII(s, start, length);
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
		return nativesPools[index];
	}

	public int getNativesPoolLength() {
		return nativesPools.length;
	}
}
