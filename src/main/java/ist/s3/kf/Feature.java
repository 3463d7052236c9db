package ist.s3.kf;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.FatalError;
import ist.s3.S3Messages;
import ist.s3.allocator.Allocator;
import ist.s3.immutables.ImmutableLoadingException;
import ist.s3.immutables.ImmutablesManager;
import ist.s3.load.Loader;
import ist.s3.load.ParsedImmutableListFileListener;
import ist.s3.load.PropertiesResourcesListener;

/**
 * Content of a .kf file (feature properties file)
 */
public class Feature extends Module  {
	/*
	 * Java side object of the feature
	 */
	private int javaFeature;
	
	/*
	 * Is this feature dynamic ?
	 */
	public final boolean isDynamic;

	/**
	 * The intended range is MIN_CRITICALITY..MAX_CRITICALITY (0..10). A new feature starts at
	 * NORM_CRITICALITY (5).
	 */
	private int criticality;

	private int state;
	/*
	 * Shared interfaces table of this feature
	 */
	public SharedInterfaces sharedInterfaces;
	
	/*
	 * Loader of this feature
	 */
	public final FeatureLoader loader;
	/*
	 * Name of the entry point of this feature
	 */
	public int entryPointName;

	/**
	 * Criticality levels of a feature.
	 */
	public static final int MAX_CRITICALITY = 10;
	public static final int NORM_CRITICALITY = 5;
	public static final int MIN_CRITICALITY = 0;
	
	/*
	 * Native states of a feature
	 */	
	public static final int NATIVE_STATE_UNINSTALLED = 4;
	public static final int NATIVE_STATE_STOPPED = 3;
	public static final int NATIVE_STATE_STARTED = 2;	
	public static final int NATIVE_STATE_INSTALLED = 1;	
	
	/**
	 * i2j_clinitCall must have run before this constructor, because it reads KF_FILE_EXTENSION,
	 * which is 0 until then.
	 */
	public Feature(Kernel immutables, int rootDirectoryPath, byte rootDirectoryPathChar[], int fsid, boolean isDynamic) {
		super(fsid);
		// The loader must exist before loadConfiguration, since the resource listener reaches the
		// feature's loader.
		this.loader = new FeatureLoader(immutables, this);
		this.loader.setClasspath(immutables.loader.vm.symbols.getByteArrayIndex___3B(rootDirectoryPath));
		state = NATIVE_STATE_INSTALLED;
		
		criticality = NORM_CRITICALITY;
		this.isDynamic = isDynamic;
		loadConfiguration(KF_FILE_EXTENSION, new FeatureResourceListener(this));
		// Validity is checked only when a .kf file was found. Otherwise the constructor finishes
		// after printing a message, and entryPointName stays unchecked.
		if (isKfFileFound) {
			checkValidity();
		}
		else {
			S3Messages.printlnFree(SolritroStringSupport.internString("No .kf file found for this feature classpath"));			
		}
	}
	
	public void setState(int newState) {
		this.state = newState;
	}
	/**
	 * Native state getter
	 * 
	 * @return The current native state of this feature.
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * Method providing the criticality of this feature
	 * 
	 * @return The criticality level of this feature.
	 */
	public int getCriticality() {
		return criticality;
	}

	public void setCriticality(int criticality) {
		this.criticality = criticality;
	}
	
	/**
	 * @return The loader that is used by all classes of this feature
	 */
	public Loader getLoader() {
		return loader;
	}
	
	//Also loads the .immutables.list files of this feature
	public void loadImmutables() {
		// The manager is fetched or created for this loader before super.loadImmutables and before
		// the .immutables.list files are read.
		ImmutablesManager immutablesManager = ImmutablesManager.getOrCreate(loader);
		super.loadImmutables();
		loadConfiguration(IMMUTABLES_FILE_EXTENSION, new PropertiesResourcesListener(loader,new ParsedImmutableListFileListener()));
		// An ImmutableLoadingException is caught and dropped, so the caller sees no failure.
		try {
			immutablesManager.initializeImmutablesTable();
		}
		catch (ImmutableLoadingException e) {
		}
	}

	protected void checkValidity() {
		super.checkValidity();
		// A zero entryPointName means the .kf file gave no entry point. This is fatal.
		if (entryPointName == 0) {
			S3Messages.printlnFree(SolritroStringSupport.internString("Cannot load properties from .kf file"));
			throw FatalError.FatalError;
		}
	}

	public void load()  {

	  	// Compute the classpath
	  	// ---------------------
	  	if (!isDynamic)
	    	loader.computeAPIClasspath();
	
	    // sharedInterfaces is only set here, so load must run before checkSharedinterfaces.
	    sharedInterfaces = new SharedInterfaces(loader);
		loadConfiguration(SI_FILE_EXTENSION, new SharedInterfaceResourceListener(sharedInterfaces));

		loader.loadExplicitFilesAndOptions();
	}
	
	/**
	 * Method to check the validity of the used shared interfaces.
	 */
	public void checkSharedinterfaces()  {
    sharedInterfaces.check();
	}
	
	@Override
	public int getJavaModule() {
		return javaFeature;
	}
	
	public void setJavaFeature(int javaFeatureVec) {
		javaFeature = javaFeatureVec;
	}

  public void gcScan(Allocator allocator) {
  	super.gcScan(allocator);
  	// copy returns the new address, which is stored back so the field stays valid after the
  	// collection.
  	javaFeature = allocator.copy(javaFeature);
  }
  public void resetStatics() {
  	resetStaticLocalStorage();
	  loader.resetClassInitialization();
	}
	static public void i2j_clinitCall() {
		KF_FILE_EXTENSION = SolritroRuntimeSupport.allocateArray(new byte[] {46, 107, 102});
		SI_FILE_EXTENSION = SolritroRuntimeSupport.allocateArray(new byte[] {46, 115, 105});
		 IMMUTABLES_FILE_EXTENSION = SolritroRuntimeSupport.allocateArray(new byte[] {46, 105, 109, 109, 117, 116, 97, 98, 108, 101, 115, 46, 108, 105, 115, 116});	
	}
	static private int IMMUTABLES_FILE_EXTENSION;
	static private int SI_FILE_EXTENSION;
	static private int KF_FILE_EXTENSION;
}
