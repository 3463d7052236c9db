/*
 * Collects the simulator's command-line options and turns them into setting fields, static verbose
 * flags and system properties. setOptionsFromCommandLine sorts each raw argument into a value
 * option, a flag option or the main class, stores the options as S3Option pairs in a growing
 * array, and keeps the remaining arguments as user arguments. fillInOptions then adds default
 * properties and interprets every stored option, using listener callbacks for address options and
 * the shared symbols table for properties. initializeOptionsSecondPass needs fillInOptions to have
 * run, because it unpacks the one-slot arrays that fillInOptions stores and splits them by
 * Loader.PathSeparator. Many int fields hold addresses of runtime-allocated arrays read through
 * Memories.intMemory; dispose releases them and resets each to 0 or null.
 */
package ist.s3;

import static solriTro.lang.support.SolritroRuntimeSupport.allocateArray;
import static solriTro.lang.support.SolritroRuntimeSupport.allocateArrayMultiDim;
import static solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit;
import static solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr;
import static solriTro.lang.support.SolritroRuntimeSupport.free;
import static solriTro.lang.support.SolritroStringSupport.internString;
import static solritro.os.Thread.currentThread;

import solriTro.lang.Array;
import solriTro.lang.Integer;
import solriTro.lang.Memories;
import solriTro.lang.Object;
import solriTro.lang.String;
import solriTro.lang.StringBuilder;
import solriTro.lang.support.SolritroArraySupport;

import ist.s3.codeCover.Trace;
import ist.s3.debug.DebugInterface;
import ist.s3.io.fs.FileSystem;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.Loader;
import ist.s3.support.ExtractedContentListener;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.tool.ParseAddressListener;
import ist.s3.tool.ParseString;
import ist.s3.tool.ParserException;
import ist.tools.ArrayOfBytes;

/**
 * Extends the runtime's Object and overrides its dispose; all option state lives in instance
 * fields except the verbose flags, which are static and so shared by every instance.
 */
public class S3OptionsManager extends Object {
	
	/**
	 * This constant represent an NO size for options
	 */
	public final static int NO_SIZE = 0;
	
	
	
	// ================= OPTIONS DEFAULT VALUES ===================
	
    private static final int DefaultJTWPMaxFrameSize = 256*1024; 
    private static final int DefaultJTWPIPAddress = 0x7F000001;
    /**
     * Default JTWP port, kept until the -jtwpConnection callback overwrites jtwpPort.
     */
    private static final int DefaultJTWPPort = 8002;
	/**
	 * 256*1024 = 262144; kept in hilMaxFrameSize until -hilMaxFrameSize parses an integer over it.
	 */
	public static final int DefaultHILMaxFrameSize = 256*1024;
	/**
	 * Default for hilTimeout until -hilTimeout replaces it.
	 */
	public static final int DefaultHILTimeout = 10;
	/**
	 * Same loopback value as the JTWP default, passed to S3.parseAddressAndPort for
	 * -hilConnection.
	 */
	private static final int DefaultHILIPAddress = 0x7F000001;
	public static final int DefaultHILPort = 8001;
	/**
	 * Default address handed to S3.parseAddressAndPort for -Xdebug; no field of this class stores
	 * it.
	 */
	private static final int DefaultDebugIPAddress = 0x7F000001;
	/**
	 * Initial applicationLocalhost, replaced when -applicationLocalhost parses as an IPv4 address.
	 */
	private static final int DefaultApplicationLocalhost = 0x7F000001;

	
	
	// ================= MANAGED OPTIONS ===================
	
	private static final String OptionMockExcludes = internString("-mockExcludes");

	/**
	 * Flag option; sets enableKernelUid, which isKernelUidEnabled returns.
	 */
	private static final String OPTION_ENABLE_KERNEL_UID = internString("-enableKernelUid");
	public static final String OptionAutoStopWhenHILConnectionBroken = internString("-autoStopIfBrokenConnection");
	public static final String OptionAOPStubs = internString("-aopStubs");
	public static final String OptionStackFrameReification = internString("-stackFrameReification");
	public static final String OptionCheckDeadObjects = internString("-checkDeadObjects");
	public static final String Option13Compliance = internString("-is13Compliance");
	public static final String OptionEmbedAllTypeNames = internString("-embedAllTypeNames");
	public static final String OptionBoardCompliance = internString("-boardCompliance");
	public static final String OptionDebug = internString("-Xdebug");
	public static final String OptionHelp = internString("-help");
	/**
	 * A prefix, not a whole option: isNoArgOption and fillInOptions match it with startsWith, so
	 * -Dname=value arrives as one argument.
	 */
	public static final String OptionProperty = internString("-D");
	public static final String OptionImmortalAfterInit = internString("-immortalAfterInit");
	/**
	 * Takes a hexadecimal value that ParseString.parseHexa turns into kernelUid.
	 */
	private static final String OPTION_KERNEL_UID = internString("-kernelUid");
	public static final String OptionImmutableBlocksNumber = internString("-immutableBlocksNumber");
	public static final String OptionImmutableBlocksSize = internString("-immutableBlocksSize");
	public static final String OptionBoardImmortalsSize = internString("-boardImmortalsSize");
	public static final String OptionBoardHeapSize = internString("-boardHeapSize");
	public static final String OptionLog = internString("-log");
	public static final String OptionMicroJvmInfoFile = internString("-microjvmInfo");
	public static final String OptionSoarFileCLDC = internString("-soarCLDC");
	public static final String OptionSoarFile = internString("-soar");
	public static final String OptionSchedulingPolicy = internString("-schedPolicy");
	public static final String OptionRequiredTypes = internString("-requiredTypes");
	public static final String OptionResources = internString("-resources");
	public static final String OptionJTWPMaxFrameSize = internString("-jtwpMaxFrameSize");
	public static final String OptionJTWPConnection = internString("-jtwpConnection");
	public static final String OptionHILMaxFrameSize = internString("-hilMaxFrameSize");
	public static final String OptionHILTimeout = internString("-hilTimeout");
    public static final String OptionHILConnection = internString("-hilConnection");
	public static final String OptionApplicationLocalhost = internString("-applicationLocalhost");
	public static final String OptionSlow = internString("-slow");
    public static final String OptionEndianness = internString("-endianness");
	public static final String OptionVerbose = internString("-verbose");
	public static final String OptionEnableJTWP = internString("-enableJTWP");
	public static final String OptionInspectHeap = internString("-inspectHeap");
	public static final String OptionImmutableBlocksRoot = internString("-immutableBlocksRoot");
	public static final String OptionImmutableFilenames = internString("-immutableFilenames");
	public static final String OptionImmutables = internString("-immutables");
	public static final String OptionCodeCoverThread = internString("-codeCoverThread");
	public static final String OptionCodeCover = internString("-codeCover");

	public static final String OptionMockClasspath = internString("-mockclasspath");
	private static final String OPTION_DYNAMIC_FEATURES_DIR = internString("-dynamicFeaturesDir");
	public static final String OptionFeatureClassPath = internString("-featureclasspath");
	public static final String OptionBootClasspath = internString("-bootclasspath");
	public static final String OptionCP = internString("-cp");
	public static final String OptionClasspath = internString("-classpath");

	
	/**
	 * Zero means no -kernelUid was given; getKernelUid substitutes an allocation in that case.
	 */
	private int kernelUid = 0;
	private boolean enableKernelUid = false;
	/**
	 * Set from -dynamicFeaturesDir; i2j_setStringHelper code 0 appends to it.
	 */
	public String dynamicFeaturesDir;
	public String featureClassPath;
	/**
	 * Pieces of -mockExcludes split at Loader.PathSeparator; dispose frees the array itself.
	 */
	public String[] mockExcludes;
	public String mockClasspath;
	public boolean autoStopWhenHILConnectionBroken = false;
	/**
	 * Address of an int array whose slots hold addresses of byte arrays, one per comma-separated
	 * -aopStubs piece; 0 until the first piece is added. The slot count sits in the word just
	 * before slot 0.
	 */
	public int aopStubsSuffixes = 0; 
	public boolean stackFrameReification;
	public boolean checkDeadObjects;
	/**
	 * Set from -immutableBlocksNumber, and immutableBlocksSize below from -immutableBlocksSize,
	 * both by Integer.parseInt.
	 */
	public int immutableBlocksNumber;
	public int immutableBlocksSize;
	public int jtwpMaxFrameSize;
    public int jtwpPort;
    public int jtwpIPAddress;
    public boolean jtwpEnabled;
	public int hilMaxFrameSize;
	public int hilTimeout;
	public int hilPort;
	public int hilIPAddress;
	public int applicationLocalhost;
	/**
	 * Both simulated sizes start at NO_SIZE and change only through -boardImmortalsSize and
	 * -boardHeapSize.
	 */
	public int simulatedImmortalsSize;
	public int simulatedHeapSize;
	public String microJvmInfoFilename;
	public String soarFilenameCLDC;
	public String soarFilename;
	/**
	 * Stays NoSpecificSchedulingPolicy unless -schedPolicy is exactly "1".
	 */
	public int schedulingPolicy = NoSpecificSchedulingPolicy;
		public final static int PriorityPreemptiveRoundRobinSchedulingPolicy = 1;
		public final static int NoSpecificSchedulingPolicy = 0;
	public boolean embedAllTypeNames;
	public int requiredTypes;
	public int resources;
	public boolean is13Compliance;
	public boolean boardCompliance;
	/**
	 * Set from the -slow value.
	 */
	public int speedRatio;
	public int deviceName;
	/**
	 * Property table keyed by symbol indices from the symbols table; addProperty and getProperty
	 * in this class delegate to it.
	 */
	public S3Properties	properties = new S3Properties();
	/**
	 * Address of a byte array, 0 when unset; within this class only dispose touches it.
	 */
	public int uniqueJar;
	/**
	 * Index in the argument array of the first user argument, one past the main class name.
	 */
	public int userStartIndex;
	/**
	 * Arguments after the main class name, copied by setUserArgs.
	 */
	public String[] userArgs;
	/**
	 * Address of the main class name or jar as a byte array; 0 means no positional argument has
	 * been seen yet, which setOptionsFromCommandLine tests.
	 */
	public int mainClassname;
	public boolean isBigEndian;
	public String immutableBlocksRoot;
	/**
	 * 0 when unset; dispose passes it to free.
	 */
	public int immutablesFileNames; // byte[] array in bytes
	/**
	 * Address of the -immutables value as a byte array, 0 when unset.
	 */
	public int immutablesFiles;
	public String inspectHeapOutputFile;
	public boolean inspectHeap;
	/**
	 * logPeriod, logMask and logDir are cut out of logParams by initializeOptionsSecondPass.
	 */
	public String logPeriod;
	public String logMask;
	public String logDir;
	/**
	 * Raw -log value, expected as three parts separated by Loader.PathSeparator.
	 */
	public String logParams;
	public String codeCoverDir;
	public boolean codeCover;
	
  
  /**
   * Verbose flags are static: setVerboseOption only ORs into them, so values from several -verbose
   * options add up, and verbose(int) reads them without an instance.
   */
  private static boolean v_alloc;
  private static boolean v_methods;
  private static boolean v_error;
  private static boolean v_bp;
  private static boolean v_threads;
  private static boolean v_link;
  private static boolean v_load;
  private static boolean v_info;
  
  
  /**
   * Index of the last stored option; -1 right after options is created, so optionsPtr + 1 is the
   * count.
   */
  public int optionsPtr;
  /**
   * Growable store filled by addOption; slots past optionsPtr are unused.
   */
  public S3Option options[];

/**
 * Sets only the connection and size defaults; other numeric fields keep Java's zero defaults.
 */
public S3OptionsManager() {
	hilPort = DefaultHILPort;
	hilIPAddress = DefaultHILIPAddress;
	hilTimeout = DefaultHILTimeout;
	hilMaxFrameSize = DefaultHILMaxFrameSize;
	jtwpPort = DefaultJTWPPort;
	jtwpIPAddress = DefaultJTWPIPAddress;
	jtwpMaxFrameSize = DefaultJTWPMaxFrameSize;
	simulatedHeapSize = NO_SIZE;
	simulatedImmortalsSize = NO_SIZE;
	applicationLocalhost = DefaultApplicationLocalhost;
}



/**
 * Releases every runtime allocation the manager holds: strings are disposed, raw addresses are
 * passed to free, and each field is reset to 0 or null so a second call skips it.
 */
@Override
public void dispose() {
	
	if (aopStubsSuffixes != 0) {
		// Subtraction binds tighter than >>, so (addr - 4) >> 2 is the intMemory index of the word
		// before slot 0, which holds the slot count; slot i is at addr + i*4.
		int nbSuffixes = Memories.intMemory[aopStubsSuffixes - 4 >> 2]; 
		for (int i = 0; i < nbSuffixes; i++) {
			if (Memories.intMemory[aopStubsSuffixes + i * 4 >> 2] != 0)
				free(Memories.intMemory[aopStubsSuffixes + i * 4 >> 2]);
		}
		// The slot array is freed after the byte arrays it points to, because the loop reads their
		// addresses from it.
		free(aopStubsSuffixes);
		aopStubsSuffixes = 0;
	}
	
	
	// Each S3Option releases its own data through i2j_free before the array holding them is freed.
	if (options != null) {
		int size = options.length;
		// Walks the full array length rather than stopping at optionsPtr; the null check skips the
		// unused slots.
		for (int i = size;--i >= 0;) {
			if (options[i] != null)				
				options[i].i2j_free();
		}		
		free(options);
		options = null;
	}
	if (logDir != null) {
		logDir.dispose();
		logDir = null;
	}
	if (logMask != null) {
		logMask.dispose();
		logMask = null;
	}
	if (logPeriod != null) {
		logPeriod.dispose();
		logPeriod = null;
	}
	// These int fields hold raw addresses from toByteArray or the allocator, so they go to free
	// rather than dispose.
	if (immutablesFiles != 0) {
		free(immutablesFiles);
		immutablesFiles = 0;
	}
	if (immutablesFileNames != 0) {
		free(immutablesFileNames);
		immutablesFileNames = 0;
	}
	if (mainClassname != 0) {
		free(mainClassname);
		mainClassname = 0;
	}
	// Each user argument string is disposed before the array that holds them is freed.
	if (userArgs != null) {
		for (int i = userArgs.length; --i>= 0;) {
			if (userArgs[i] != null)
				userArgs[i].dispose();
		}
		free(userArgs);
		userArgs = null;
	}
	if (uniqueJar != 0) {
		free(uniqueJar);
		uniqueJar = 0;
	}
	if (properties != null) {
		properties.dispose();
		properties = null;
	}
	if (resources != 0) {
		// After initializeOptionsSecondPass this is the slice array, so each slot is a byte-array
		// address freed one by one.
		for (int i = Memories.intMemory[resources - 4 >> 2]; --i >= 0;) {
				free(Memories.intMemory[resources + i * 4 >> 2]);
		}
		free(resources);
		resources = 0;
	}
	// Same layout and release order as resources.
	if (requiredTypes != 0) {
		for (int i = Memories.intMemory[requiredTypes - 4 >> 2]; --i >= 0;) {
			free(Memories.intMemory[requiredTypes + i * 4 >> 2]);
		}
		free(requiredTypes);
		requiredTypes = 0;
	}
	if (codeCoverDir != null) {
		codeCoverDir.dispose();
		codeCoverDir = null;
	}
	if (mockClasspath != null) {
		mockClasspath.dispose();
		mockClasspath = null;
	}
	if (mockExcludes != null) {
		free(mockExcludes);
		mockExcludes = null;
	}
	if (featureClassPath != null) {
		featureClassPath.dispose();
		featureClassPath = null;
	}

}

	/**
	 * Test if simulated kernel uid is enabled.
	 */
	public boolean isKernelUidEnabled() {
		// Set only by the -enableKernelUid flag in fillInOptions.
		return enableKernelUid;
	}
	  
	/** 
	 * Returns simulated kernel uid. 
	 */
	public int getKernelUid() {
		// When kernelUid is still 0, allocateArray(0, 1) runs on every call, so such calls do not
		// return a cached value.
		return kernelUid == 0 ? allocateArray(0, 1) : kernelUid;
	}

  
  
  /**
   * First pass over the raw arguments: it sorts and stores options without interpreting their
   * values; fillInOptions does the interpretation.
   */
  public void setOptionsFromCommandLine (String[] args) {
	
	  // Null or empty arguments are skipped without error.
	  for (int i = -1; ++i < args.length; ) {
		  String option = args[i];
		  if (option!= null && option.length() != 0) {
			  // A value option always consumes the next argument but is stored only when that
			  // argument is non-null and non-empty. Example: -cp "" Main drops -cp and the empty
			  // string, and Main becomes the main class.
			  if (isOneArgOption(option)) {
				  if (i+1 < args.length && args[i+1] != null && args[i+1].length() > 0)
					  addOption(new S3Option(option, args[i+1]));
				  // Skips past the value; if the option was the last argument this moves i to
				  // args.length and the loop ends.
				  i++;
			  } else if (isNoArgOption(option)) {
				  addOption(new S3Option(option, null));
			  } else if (mainClassname == 0 && option.charAt(0) != '-') {
				  // first arg is classname or Jar file
				  mainClassname = option.toByteArray();
				  // Every argument after the first positional one belongs to the application, even
				  // if it starts with '-'. Example: -verbose load Main -x stores -verbose with
				  // value load, takes Main as the class, and makes -x the only user argument.
				  userStartIndex = i+1;
				  setUserArgs(args,i + 1);
				  break; // the next arguments are the application's
			  } else { // unknown option
				  // An argument starting with '-' that neither option list knows ends the launch
				  // with message 0 and FatalError.
				  S3ApplicationMode.messages.printS3Message(0);
				  throw FatalError.FatalError;
			  }
		  }
	  }
  }
  
/**
 * Options that take their value from the following argument; fillInOptions receives that value as
 * the option's extraInfo. A new value option needs an entry here and a branch in fillInOptions.
 */
public final boolean isOneArgOption(String option) {
	if (option.equals(OptionClasspath)
		|| option.equals(OptionCP)
		|| option.equals(OptionBootClasspath)
		|| option.equals(OptionMockClasspath)
		|| option.equals(OptionFeatureClassPath)
		|| option.equals(OPTION_DYNAMIC_FEATURES_DIR)
		|| option.equals(OptionCodeCover)
		|| option.equals(OptionCodeCoverThread)
		|| option.equals(OptionImmutables)
		|| option.equals(OptionImmutableFilenames)
		|| option.equals(OptionInspectHeap)
		|| option.equals(OptionVerbose)
		|| option.equals(OptionEndianness)
		|| option.equals(OptionSlow)
		|| option.equals(OptionDebug)
		|| option.equals(OptionApplicationLocalhost)
		|| option.equals(OptionHILConnection)
		|| option.equals(OptionHILTimeout)
		|| option.equals(OptionHILMaxFrameSize)
		|| option.equals(OptionJTWPConnection)
		|| option.equals(OptionJTWPMaxFrameSize)
		|| option.equals(OptionResources)
		|| option.equals(OptionRequiredTypes)
		|| option.equals(OptionSchedulingPolicy)
		|| option.equals(OptionSoarFile)
		|| option.equals(OptionSoarFileCLDC)
		|| option.equals(OptionMicroJvmInfoFile)
		|| option.equals(OptionLog)
		|| option.equals(OptionBoardHeapSize)
		|| option.equals(OptionBoardImmortalsSize)
		|| option.equals(OptionImmutableBlocksSize)
		|| option.equals(OptionImmutableBlocksNumber)
		|| option.equals(OptionImmutableBlocksRoot)
		|| option.equals(OPTION_KERNEL_UID)
		|| option.equals(OptionAOPStubs)
		|| option.equals(OptionMockExcludes))
		return true;
	return false;
}

/**
 * Flag options, stored with a null value; -D options also land here because their value is inside
 * the same argument.
 */
public final boolean isNoArgOption(String option) {
	// startsWith, so any argument beginning with -D counts, a bare -D included.
	if (option.startsWith(OptionProperty) 
		|| option.equals(OptionHelp)
		|| option.equals(OptionImmortalAfterInit)
		|| option.equals(OptionBoardCompliance)
		|| option.equals(OptionEmbedAllTypeNames)
		|| option.equals(Option13Compliance)
		|| option.equals(OptionCheckDeadObjects)
		|| option.equals(OptionStackFrameReification)
		|| option.equals(OptionEnableJTWP)
		|| option.equals(OptionAutoStopWhenHILConnectionBroken)
		|| option.equals(OPTION_ENABLE_KERNEL_UID)
		)
		return true;
	return false;
}

/**
 * Appends to options, creating a 15-slot array on first use and doubling the size on overflow.
 */
private void addOption(S3Option option) {
	if (options == null) {
		options = new S3Option[15];
		optionsPtr = -1;
	}
	
	optionsPtr++;
	// Example: the 16th option gives optionsPtr 15 >= 15, so a 30-slot array is made and the first
	// 15 entries are copied over.
	if (optionsPtr >= options.length) {
		S3Option[] oldOptions = options; 
		// The new array is assigned inside the argument list; oldOptions was saved first, so the
		// copy source and the free below still refer to the old array.
		System.arraycopy(oldOptions, 0,	options = new S3Option[optionsPtr*2], 0, optionsPtr);
		free(oldOptions);		
	}
	options[optionsPtr] = option;
}
/**
 * The parameter named options is the argument array, not the options field. Example: 5 arguments
 * with userStartIndex 3 give a 2-element array holding entries 3 and 4; userStartIndex equal to
 * the length gives an empty array.
 */
private void setUserArgs(String options[], int userStartIndex) {
	String[] userArguments = new String[options.length - userStartIndex];
	int userArgsPtr = -1;
	for (int i = userStartIndex-1; ++i < options.length;) 
		userArguments[++userArgsPtr] = options[i];
	this.userStartIndex = userStartIndex;
	this.userArgs = userArguments;
}
/**
 * Unpacks list-valued options that fillInOptions stored raw, so it must run after fillInOptions;
 * it calls S3.INSTANCE.getAndSetClasspathAndSeparators before reading Loader.PathSeparator.
 */
public void initializeOptionsSecondPass() {
	int temp;
	S3.INSTANCE.getAndSetClasspathAndSeparators();

	if (resources != 0) {
		// fillInOptions put the raw byte array in slot 0 of a one-slot int array; the wrapper is
		// freed and replaced by the slice array, then the raw bytes are freed too.
		temp = Memories.intMemory[resources >> 2]; // retrieve the resource classname list
		free(resources);  
		// ArrayOfBytes.slices splits at the path separator; its result is the array dispose later
		// walks slot by slot.
		resources = ArrayOfBytes.slices(temp,(byte)Loader.PathSeparator);
		free(temp);
	}
	if (requiredTypes != 0) {
		// Same unwrap, split and free sequence as for resources.
		temp = Memories.intMemory[requiredTypes >> 2]; // retrieve the required types list
		free(requiredTypes);  
		requiredTypes = ArrayOfBytes.slices(temp,(byte)Loader.PathSeparator);
		free(temp);
	}
	// Example with path separator ':': "logs:ff:10" gives logDir "logs", logMask "ff" and
	// logPeriod "10"; with one separator only logDir is set, and with none nothing is.
	if (logParams != null) {
		String params = logParams;
		int index_0 = params.indexOf((byte)Loader.PathSeparator);
		if (index_0 != -1) {
			logDir = params.substring(0,index_0);
			int index_1 = params.indexOf((byte)Loader.PathSeparator,index_0 + 1);
			// Everything after the second separator, further separators included, goes into
			// logPeriod.
			if (index_1 != -1) {
				logMask = params.substring(index_0 + 1, index_1);      
				logPeriod = params.substring(index_1 + 1,params.length());
		        }
		}
	}
}

/**
 * Reports the bad value for the named option and throws FatalError.
 */
private void invalidOption(String option) {
	S3ApplicationMode.messages.invalidOptionValue(option);
	throw FatalError.FatalError;	  
}

/**
 * Matches substrings, so a value like "load,call" sets v_load and v_methods; no separator is
 * required, and "thread" also matches "threads".
 */
private void setVerboseOption(String params) {
	// "total" sets all eight flags and returns before the individual checks.
	if (params.indexOf(internString("total")) != -1) {
			v_info = v_load = v_link = v_threads = v_bp = v_error = v_methods = v_alloc = true;
		return;
	}
	
	// |= keeps flags already set by an earlier -verbose option.
	v_info |= params.indexOf(internString("info")) != -1;
	v_load |= params.indexOf(internString("load")) != -1;
	v_link |= params.indexOf(internString("link")) != -1;
	v_threads |= params.indexOf(internString("thread")) != -1;
	v_bp |= params.indexOf(internString("bp")) != -1;
	v_methods |= params.indexOf(internString("call")) != -1;
	v_alloc  |= params.indexOf(internString("alloc")) != -1;
	v_error  |= params.indexOf(internString("error")) != -1;
}
/**
 * Second stage of option handling: adds the default system properties, then interprets each stored
 * option by writing fields, properties or shared state. Temporaries taken from the current
 * thread's alloca area are released through the mark taken first.
 */
public void fillInOptions() {

	// Alloca mark; each return path below passes it to freeAllocaObjects.
	int level = currentAllocaPtr();
	SymbolsTable symbols = S3.INSTANCE.symbols;
	// Defaults are added before any -D, classpath or java.home property from the command line.
	setDefaultProperties();

	// Walks the options from last to first. For fields set by plain assignment, the earliest
	// occurrence on the command line is handled last and so wins; -hilTimeout 5 followed later by
	// -hilTimeout 9 leaves hilTimeout at 5.
	for (int i = options == null ? 0 : optionsPtr+1; --i >= 0;) {
		S3Option option = options[i];
		// A null slot within the filled range stops the run with message 0 and FatalError.
		if (option == null) {
			S3ApplicationMode.messages.printS3Message(0);
			throw FatalError.FatalError;
		}
		
		String optionString = option.optionString;
		String params = option.extraInfo;

		// Property option: the name starts after the two-character -D prefix.
		if (optionString.startsWith(OptionProperty)) {
			int value;
			int symbol;
			int savedIndex, len = optionString.length;
			// Example: -Dfoo=bar has '=' at index 5, so the name spans indices 2 to 5 ("foo") and
			// the value runs from index 6 to the end ("bar").
			savedIndex = optionString.indexOf((byte)'=');
			// Without '=', the whole rest is the name, and the value is interned from a
			// one-element char array allocated on the current thread.
			if (savedIndex == -1) {
				symbol = symbols.getStringIndex(optionString,2,len);
				// no value given: intern a one-char array
				int emptyValue = currentThread().allocateArray(1, 2);
				value = symbols.getCharArrayIndex___3CII(emptyValue, 0, 1);
			} 
			else {
				symbol = symbols.getStringIndex(optionString,2,savedIndex);
				value = symbols.getStringIndex(optionString,savedIndex+1, len);
			}
			addProperty(symbol,value);
			continue;
		}
		// Option strings of two characters or fewer match no branch and are ignored.
		if (optionString.length() > 2) {
			
			// -help prints the usage message and ends the run with FatalError.
			if (optionString.equals(OptionHelp)) {
				S3ApplicationMode.messages.printS3Message(0);
				throw FatalError.FatalError;
			}
			if (optionString.equals(OptionVerbose)) {
				setVerboseOption(params);
				continue;
			}
			// Both classpath options are stored as properties, sun.boot.class.path or
			// java.class.path; an empty value stores index 0 instead of an interned string.
			if (optionString.equals(OptionBootClasspath)) {
				int index = 0;
				if (params.length() > 0)
					index = symbols.getStringIndex(params);
				addProperty(InternalSymbols.sunBootClassPath,index);
				continue;
			}
			if (optionString.equals(OptionClasspath) || optionString.equals(OptionCP)) {
				int index = 0;
				if (params.length() > 0)
					index = symbols.getStringIndex(params);
				addProperty(InternalSymbols.javaClassPath,index);
				continue;
			}
			if (optionString.equals(OptionMockClasspath)) {
				mockClasspath = params;
				continue;
			}
			// Splits the value at Loader.PathSeparator into mockExcludes; the first loop counts
			// separators so the array gets count + 1 slots.
			if (optionString.equals(OptionMockExcludes)) {
					int nbElem =1;
					int nbElemInserted = 0;
					int start = 0; 
					int len = params.length();
					int array = params.toByteArray();
					for (int i2 = len; --i2 >= 0;) 
						if (Memories.byteMemory[array + 1*i2] == Loader.PathSeparator)
							nbElem++;
					String[] array_ = new String[nbElem];
					// Cuts a piece at each separator and at the last character. Example with
					// separator ';': "a;bc" gives nbElem 2; at i2 = 1 the piece "a" is cut, at i2
					// = 3 i2 is bumped to 4 so "bc" keeps its last character, and the loop ends.
					for (int i2 = -1; ++i2 < len; ) {
						byte elem = (byte)params.charAt(i2);
						if (elem == Loader.PathSeparator ||  i2 == (len - 1)) {
							if (i2 == (len - 1) && elem != Loader.PathSeparator)
								i2++;
							// Each piece is built over the byte array from toByteArray, with
							// offset start and length i2 - start.
							array_[nbElemInserted++] = new String(array,null,start,i2 - start);
							start = i2+1;
						}
					}
					mockExcludes = array_;
					continue;
				}
			if (optionString.equals(OptionFeatureClassPath)) {
				featureClassPath = params;
				continue;
			}
			if (optionString.equals(OPTION_DYNAMIC_FEATURES_DIR)) {				
				dynamicFeaturesDir = params;
				continue;
			}
			// Only the exact value "big" selects big-endian; anything else leaves isBigEndian
			// false.
			if (optionString.equals(OptionEndianness)) {
				isBigEndian = internString("big").equals(params);
				continue;
			}
			// codeCoverDir ends up ending in Loader.FileSeparator: the separator is appended when
			// the value lacks the suffix, so "out" becomes "out/" when the separator is '/'.
			if (optionString.equals(OptionCodeCover)) {
				codeCover = true;
				String end = new StringBuilder().append(Loader.FileSeparator)
						.append(internString("")).toStringAndFree();
						if (!params.endsWith(end))
							codeCoverDir = new StringBuilder().append(params)
									.append(Loader.FileSeparator).toStringAndFree();
						else
							codeCoverDir = new String(params);
						// The temporary suffix string is disposed once the comparison is done.
						end.dispose();
						continue;
			}
			// The value goes straight to Trace.initTraceWriterThread; nothing is stored here.
			if (optionString.equals(OptionCodeCoverThread)) {
				Trace.initTraceWriterThread(params);
				continue;
			}
			// An empty file name leaves heap inspection off.
			if (optionString.equals(OptionInspectHeap)) {
				if (params.length() != 0) {
					inspectHeap = true;
					inspectHeapOutputFile = params;
				}
				continue;
			}
			// -immutables and -immutableFilenames keep their values as raw byte arrays whose
			// addresses dispose frees.
			if (optionString.equals(OptionImmutables)) {
				immutablesFiles = params.toByteArray();
				continue;
			}
			if (optionString.equals(OptionImmutableFilenames)) {
				immutablesFileNames = params.toByteArray();
				continue;
			}
			if (optionString.equals(OptionImmutableBlocksRoot)) {
				immutableBlocksRoot = params;
				continue;
			}
			// Parsing is delegated to S3.parseAddressAndPort with a default address and this
			// manager as receiver; the listener forwards whatever receiver, address and port it is
			// given to setDebugAddress.
			if (optionString.equals(OptionDebug)) {
				boolean parseOK = S3.parseAddressAndPort(this,params,DefaultDebugIPAddress
						, new ParseAddressListener() {
					public void call(Object receiver, int ipAddress, int port) {
						setDebugAddress(receiver,ipAddress,port);
					}
				});
				
				// A failed parse is reported through invalidOption, which throws FatalError.
				if (!parseOK) {
					invalidOption(OptionDebug);
					currentThread().freeAllocaObjects(level);
					return;
				}
				
				continue;
			}
			// -slow stores its integer value in speedRatio.
			if (optionString.equals(OptionSlow)) {
					speedRatio = (int)Integer.parseInt(params);
					continue;
			}
			if (optionString.equals(OptionHILTimeout)) {
					hilTimeout = (int)Integer.parseInt(params);
					continue;
			}
			if (optionString.equals(OptionHILMaxFrameSize)) {
				hilMaxFrameSize = Integer.parseInt(params);
				continue;
			}
			// Same pattern as -Xdebug, but the listener stores the result in hilIPAddress and
			// hilPort through setHILAddressPort.
			if (optionString.equals(OptionHILConnection)) {
				boolean parseOK = S3.parseAddressAndPort(this, params, DefaultHILIPAddress
						, new ParseAddressListener() {
					public void call(Object receiver,int ipAddress,int port) {
						setHILAddressPort(receiver, ipAddress, port);
					}
				});
					if (!parseOK) {
						invalidOption(OptionHILConnection);
						currentThread().freeAllocaObjects(level);
					return;
				}
				continue;
			}
			// The value is turned into bytes, its length read from the word before the data, and
			// parsed by S3.parseIPv4, whose -1 result marks failure; the temporary bytes are freed
			// before the check.
			if (optionString.equals(OptionApplicationLocalhost)) {
				int ipPar = params.toByteArray();
				int bytes = Memories.intMemory[ipPar - 4 >> 2];
				long ip = S3.parseIPv4(ipPar,0,bytes);
				free(ipPar);
					if (ip == -1) {
						invalidOption(OptionApplicationLocalhost);
						continue;
					}
				// parseIPv4 returns a long so -1 stays distinct from real addresses; the cast
				// keeps the low 32 bits, so an address with the top bit set becomes a negative int
				// with the same bits.
				applicationLocalhost = (int)ip;
				continue;
			}
            // -enableJTWP and the other flag options only set their boolean; their params is null
            // and is not read.
            if (optionString.equals(OptionEnableJTWP)) {
                jtwpEnabled = true;
                continue;
            }
			if (optionString.equals(OptionBoardCompliance)) {
				boardCompliance = true;
				continue;
			}
			if (optionString.equals(OptionEmbedAllTypeNames)) {
				embedAllTypeNames = true;
				continue;
			}
			if (optionString.equals(Option13Compliance)) {
				is13Compliance = true;
				continue;
			}
			// Stores the raw value in slot 0 of a one-slot int array; initializeOptionsSecondPass
			// later splits it into pieces.
			if (optionString.equals(OptionResources)) {
				resources = allocateArrayMultiDim(new int[]{1},1,1,0);
				Memories.intMemory[resources >> 2] = params.toByteArray();
				continue;
			}
			if (optionString.equals(OptionRequiredTypes)) {
				requiredTypes = allocateArrayMultiDim(new int[]{1},1,1,0);
				Memories.intMemory[requiredTypes >> 2] = params.toByteArray();
				continue;
			}
			// Only the exact value "1" changes the policy; other values keep the current one.
			if (optionString.equals(OptionSchedulingPolicy)) {
				if (params.equals(internString("1")))
					schedulingPolicy = S3OptionsManager.PriorityPreemptiveRoundRobinSchedulingPolicy;
				continue;
			}
			// An empty value keeps soarFilename unset; -soarCLDC has no such check.
			if (optionString.equals(OptionSoarFile)) {
				if (params.length() > 0)
					soarFilename = params;
				continue;
			}
			if (optionString.equals(OptionSoarFileCLDC)) {
				soarFilenameCLDC = params;
				continue;
			}
			if (optionString.equals(OptionMicroJvmInfoFile)) {
				if (params.length() > 0)
					microJvmInfoFilename = params;
				continue;
			}
			if (optionString.equals(OptionLog)) {
				logParams = params;
				continue;
			}
			if (optionString.equals(OptionBoardHeapSize)) {
				simulatedHeapSize = (int)Integer.parseInt(params);
				continue;
			}
			if (optionString.equals(OptionBoardImmortalsSize)) {
				simulatedImmortalsSize = Integer.parseInt(params);
				continue;
			}
			// -immortalAfterInit is recorded as a property, not a field;
			// getImmortalAfterInitProperty reads it back.
			if (optionString.equals(OptionImmortalAfterInit)) {
				setImmortalAfterInit();
				continue;
			}
			if (optionString.equals(OptionImmutableBlocksSize)) {
				immutableBlocksSize = (int)Integer.parseInt(params);
				continue;
			}
			if (optionString.equals(OptionImmutableBlocksNumber)) {
				immutableBlocksNumber = (int)Integer.parseInt(params);
				continue;
			}
			if (optionString.equals(OptionCheckDeadObjects)) {
				checkDeadObjects = true;
				continue;
			}
			if (optionString.equals(OptionStackFrameReification)) {
				stackFrameReification = true;
				continue;
			}
			if (OptionAutoStopWhenHILConnectionBroken.equals(optionString)) {  
				autoStopWhenHILConnectionBroken = true;
				continue;
			}
			// Splits the value at commas: S3.separatedContentParser hands each piece to
			// extractAOPStubSuffix, which appends its own copy to aopStubsSuffixes, so the
			// temporary byte array can be freed right after.
			if (optionString.equals(OptionAOPStubs)) {  
				int stubsOption = params.toByteArray();
			
				S3.separatedContentParser(stubsOption, 0, 
						Memories.intMemory[stubsOption - 4 >> 2], 
						(byte) ',', 
						new ExtractedContentListener() {
					
					public boolean call(int source, int extractedContentIndex, int length, Loader loader) {
						return S3OptionsManager.extractAOPStubSuffix(source, extractedContentIndex, length, loader);
					}
					
				});
				free(stubsOption);
				continue;
			}
			if (optionString.equals(OptionJTWPMaxFrameSize)) {
				jtwpMaxFrameSize = Integer.parseInt(params);
                continue;
            }
			// Same pattern as -hilConnection, writing jtwpIPAddress and jtwpPort through
			// setJTWPAddressPort.
			if (optionString.equals(OptionJTWPConnection)) {
				boolean parseOK = S3.parseAddressAndPort(this, params, DefaultJTWPIPAddress
						, new ParseAddressListener() {
					public void call(Object receiver, int ipAddress, int port) {
						setJTWPAddressPort(receiver, ipAddress, port);
					}
				});

	            if (!parseOK) {
	                invalidOption(OptionJTWPConnection);
	                currentThread().freeAllocaObjects(level);
	                return;
	            }
                continue;
            }
            if (OPTION_ENABLE_KERNEL_UID.equals(optionString)) {
                enableKernelUid = true;
                continue;
            }
            // The value is parsed as hexadecimal; a ParserException is reported through
            // invalidOption.
            if (OPTION_KERNEL_UID.equals(optionString)) {
                try {
                    kernelUid = ParseString.parseHexa(params);
                } catch (ParserException e) {
                	invalidOption(OPTION_KERNEL_UID);
              	  currentThread().freeAllocaObjects(level);
                	return;
                }
            }
		}
	}
	
  // Runs after every option, so a java.home given with -D is found by getProperty and kept.
  setJavaHomeProperty();
	// Releases alloca temporaries from this call, such as the char array made for a -D without
	// '='.
	currentThread().freeAllocaObjects(level);
}

/**
 * Static because the listener passes only an Object receiver; casts it back to the manager and
 * stores the parsed HIL endpoint.
 */
static void setHILAddressPort(Object receiver, int ipAddress, int port) {
	S3OptionsManager options = (S3OptionsManager) receiver;
    options.hilIPAddress = ipAddress;
    options.hilPort = port;
}

/**
 * JTWP counterpart of setHILAddressPort.
 */
static void setJTWPAddressPort(Object receiver, int ipAddress, int port) {
    S3OptionsManager options = (S3OptionsManager)receiver;
    options.jtwpIPAddress = ipAddress;
    options.jtwpPort = port;
}

/**
 * Ignores the receiver; creates the shared debug interface, set to suspend at first, and binds it
 * to the parsed address and port.
 */
static void setDebugAddress(Object receiver, int ipAddress, int port) {
	// Acts only while S3.debugIface is null, so later calls are ignored; with options handled last
	// to first, the last -Xdebug on the command line is the one that binds, if no interface
	// existed before.
	if (S3.debugIface == null) {
		S3.debugIface = new DebugInterface();
		S3.debugIface.suspendAtFirst = true;
		S3.debugIface.setBindAddr(ipAddress,port);
	}
}

/**
 * Listener callback for -aopStubs: copies length bytes at extractedContentIndex of source into a
 * new byte array and appends its address to aopStubsSuffixes. Returns true for every piece and
 * does not use loader.
 */
static boolean extractAOPStubSuffix(int source, int extractedContentIndex,
		int length, Loader loader) {
	
	// Reaches the manager through S3ApplicationMode.optionsManager rather than a receiver, so it
	// updates that instance whichever manager started the parse.
	final S3OptionsManager options = S3ApplicationMode.optionsManager;
	final int suffix = allocateArrayNoInit(length, 1);
	Array.copy8Bits(source, extractedContentIndex, suffix, 0, length);
	
	// First piece: a one-slot int array is created to hold it.
	if (options.aopStubsSuffixes == 0) {
		options.aopStubsSuffixes = allocateArrayMultiDim(new int[] { 1 }, 1, 1, 0);
		Memories.intMemory[options.aopStubsSuffixes >> 2] = suffix;
	} else {
		
		// Later pieces: an array one slot longer is made, the old slots copied, the new address
		// put in the last slot and the old array freed. Example: with 2 suffixes, a 3-slot array
		// gets slots 0 and 1 copied and the new one at byte offset 2*4.
		int nbSuffixes = Memories.intMemory[options.aopStubsSuffixes - 4 >> 2];
		int newSuffixes = allocateArrayMultiDim(new int[] { nbSuffixes + 1 }, 1, 1, 0);
		Array.copy32Bits(SolritroArraySupport.getAddress(options.aopStubsSuffixes), 0,
				SolritroArraySupport.getAddress(newSuffixes), 0, nbSuffixes);
		Memories.intMemory[newSuffixes + nbSuffixes * 4 >> 2] = suffix;
		
		free(options.aopStubsSuffixes);
		options.aopStubsSuffixes = newSuffixes;
		
	}
	return true;
}

    /**
     * Widens len bytes into the symbols table's shared char buffer and interns them, returning the
     * symbol index; the buffer is released before returning.
     */
    private int internSymbol(int byteArray,int offset,int len) {
	SymbolsTable symbols = S3.INSTANCE.symbols;
	int buffer = symbols.getBuffer();
	// Each byte is cast directly to char, one char per byte, written at 2-byte steps.
	for (int i = len; --i >= 0;) {
	       Memories.setChar(buffer + i*2, (char)Memories.byteMemory[byteArray + i*1]);
	}
	int index = symbols.getCharArrayIndex___3CII(buffer, offset, len);
	symbols.releaseBuffer(buffer);
	return index;
    }

/**
 * Sets java.home from the file system only when no java.home property exists yet, and records the
 * effective symbol in InternalSymbols.realJavaHome.
 */
private void setJavaHomeProperty() {
	int level = currentAllocaPtr();

	// 256-byte scratch array in the alloca area, freed by freeAllocaObjects at the end;
	// FileSystem.getJavaHome fills it and returns the byte count.
	int array = currentThread().allocateArray(256, 1);
	int len = FileSystem.getJavaHome(array);
	int javaHomeStringIndex = internSymbol(array,0,len);
	// A result of -1 is treated as an absent property by the check below.
	InternalSymbols.realJavaHome = getProperty(InternalSymbols.javaHome); 
	
	if (InternalSymbols.realJavaHome == -1) {
	    InternalSymbols.realJavaHome = javaHomeStringIndex;
	    addProperty(InternalSymbols.javaHome, javaHomeStringIndex);
	}
	currentThread().freeAllocaObjects(level);
}

/**
 * Adds the fixed system properties by spelling each key and value into the symbols table's shared
 * char buffer and interning them. Each block resets i to 0, writes one char per 2-byte slot, and
 * interns the first i chars, so a 3-char value interns chars 0 to 2.
 */
private void setDefaultProperties() {

	SymbolsTable symbols = S3.INSTANCE.symbols;
	// The buffer is borrowed once for every block and released at the end of the method.
	int buffer = symbols.getBuffer();
	int property,value;

	//Set the java.version property to 1.4
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'j');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'n');
		// i equals the number of chars written, so it doubles as the interned length.
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, '1');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, '4');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property, value);
	}

	//Set the java.vm.version property to 1.4
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'j');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'n');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, '1');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, '4');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//Set the java.vm.name
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'j');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'n');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, 'e');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		// java.vm.name takes its value from the message table's S3Name, copied char by char into
		// the buffer.
		String value1 = S3ApplicationMode.messages.S3Name;
		i = value1.length();
	    for (int ind=i;--ind >= 0;)
	    	Memories.setChar(buffer + ind*2, (char)value1.charAt(ind));

		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//Set the java.vendor and java.vendor.url properties
	{
		int i = 0;
		Memories.setChar(buffer + i++*2,'j');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'v');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'v');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'n');
		Memories.setChar(buffer + i++*2,'d');
		Memories.setChar(buffer + i++*2,'o');
		Memories.setChar(buffer + i++*2,'r');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, 'A');
		Memories.setChar(buffer + i++*2, 'c');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, 'e');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);

		i = 0;
		Memories.setChar(buffer + i++*2,'j');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'v');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'v');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'n');
		Memories.setChar(buffer + i++*2,'d');
		Memories.setChar(buffer + i++*2,'o');
		Memories.setChar(buffer + i++*2,'r');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'u');
		Memories.setChar(buffer + i++*2,'r');
		Memories.setChar(buffer + i++*2,'l');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2,'w');
		Memories.setChar(buffer + i++*2,'w');
		Memories.setChar(buffer + i++*2,'w');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'c');
		Memories.setChar(buffer + i++*2,'m');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'x');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'m');
		Memories.setChar(buffer + i++*2,'p');
		Memories.setChar(buffer + i++*2,'l');
		Memories.setChar(buffer + i++*2,'e');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//set java.class.version property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'j');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'c');
		Memories.setChar(buffer + i++*2, 'l');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'n');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, '4');
		Memories.setChar(buffer + i++*2, '5');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, '0');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//set "os.name" property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'n');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, 'e');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2,'L');
		Memories.setChar(buffer + i++*2,'i');
		Memories.setChar(buffer + i++*2,'n');
		Memories.setChar(buffer + i++*2,'u');
		Memories.setChar(buffer + i++*2,'x');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}
	//set "os.arch" property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'c');
		Memories.setChar(buffer + i++*2, 'h');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2,'i');
		Memories.setChar(buffer + i++*2,'3');
		Memories.setChar(buffer + i++*2,'8');
		Memories.setChar(buffer + i++*2,'6');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}


	//"file.separator" property
	{
		int i= 0;
		Memories.setChar(buffer + i++*2, 'f');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'l');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'p');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'r');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		// file.separator and path.separator take whatever separators Loader holds when
		// fillInOptions runs.
		Memories.setChar(buffer + i++*2,Loader.FileSeparator);
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}
	//"path.separator" property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'p');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'h');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'p');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'r');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2,Loader.PathSeparator);
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}
	//"line.separator" property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'l');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'n');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'p');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'r');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		// line.separator is a single newline character.
		Memories.setChar(buffer + i++*2,(char)'\n');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//"user.name" property
	{
		int i=0;
		Memories.setChar(buffer + i++*2,'u');
		Memories.setChar(buffer + i++*2,'s');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'r');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'n');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'m');
		Memories.setChar(buffer + i++*2,'e');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, 'n');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'U');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'n');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, 'e');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);

	}
	//"user.home" property
	{	
		int i =0;
		Memories.setChar(buffer + i++*2, 'u');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'h');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, 'e');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);
		i = 0;
		Memories.setChar(buffer + i++*2, '.');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//"user.dir" property
	{
		int i= 0;
		Memories.setChar(buffer + i++*2, 'u');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'd');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'r');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, '.');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//"user.timezone" property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'u');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'i');
		Memories.setChar(buffer + i++*2, 'm');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'z');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'n');
		Memories.setChar(buffer + i++*2, 'e');
		property  = symbols.getCharArrayIndex___3CII(buffer,0,i);

		i = 0;
		Memories.setChar(buffer + i++*2, 'G');
		Memories.setChar(buffer + i++*2, 'M');
		Memories.setChar(buffer + i++*2, 'T');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//"arch.byteorder" property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'c');
		Memories.setChar(buffer + i++*2, 'h');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'b');
		Memories.setChar(buffer + i++*2, 'y');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'd');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'r');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);
		i = 0;
		Memories.setChar(buffer + i++*2, 'B');
		Memories.setChar(buffer + i++*2, 'E');
		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	//java.outputstream property
	{
		int i = 0;
		Memories.setChar(buffer + i++*2, 'j');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'v');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, '.');
		Memories.setChar(buffer + i++*2, 'o');
		Memories.setChar(buffer + i++*2, 'u');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'p');
		Memories.setChar(buffer + i++*2, 'u');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 's');
		Memories.setChar(buffer + i++*2, 't');
		Memories.setChar(buffer + i++*2, 'r');
		Memories.setChar(buffer + i++*2, 'e');
		Memories.setChar(buffer + i++*2, 'a');
		Memories.setChar(buffer + i++*2, 'm');
		property = symbols.getCharArrayIndex___3CII(buffer,0,i);
		// The java.outputstream key symbol is also stored in InternalSymbols.javaOutputStream.
		InternalSymbols.javaOutputStream = property;

		i = 0;
		Memories.setChar(buffer + i++*2,'c');
		Memories.setChar(buffer + i++*2,'o');
		Memories.setChar(buffer + i++*2,'m');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'i');
		Memories.setChar(buffer + i++*2,'s');
		Memories.setChar(buffer + i++*2,'2');
		Memories.setChar(buffer + i++*2,'t');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'s');
		Memories.setChar(buffer + i++*2,'3');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'i');
		Memories.setChar(buffer + i++*2,'o');
		Memories.setChar(buffer + i++*2,'.');
		Memories.setChar(buffer + i++*2,'D');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'f');
		Memories.setChar(buffer + i++*2,'a');
		Memories.setChar(buffer + i++*2,'u');
		Memories.setChar(buffer + i++*2,'l');
		Memories.setChar(buffer + i++*2,'t');
		Memories.setChar(buffer + i++*2,'S');
		Memories.setChar(buffer + i++*2,'y');
		Memories.setChar(buffer + i++*2,'s');
		Memories.setChar(buffer + i++*2,'t');
		Memories.setChar(buffer + i++*2,'e');
		Memories.setChar(buffer + i++*2,'m');
		Memories.setChar(buffer + i++*2,'O');
		Memories.setChar(buffer + i++*2,'u');
		Memories.setChar(buffer + i++*2,'t');

		value = symbols.getCharArrayIndex___3CII(buffer,0,i);
		addProperty(property,value);
	}

	// Returns the shared buffer borrowed at the start; every intern call above happens before
	// this.
	symbols.releaseBuffer(buffer);
}

/**
 * Maps a verbose category code to its static flag: 1 info, 3 load, 4 link, 5 thread, 6 bp, 7
 * error, 8 call, 9 alloc.
 */
public static boolean verbose(int verboseType) {
	switch (verboseType) {
	 case 1: return v_info;
	 case 3: return v_load;
	 case 4: return v_link;
	 case 5: return v_threads;
	 case 6: return v_bp;
	 case 7: return v_error;
	 case 8: return v_methods;
	 case 9: return v_alloc;
	
	 // Code 2 and any other unlisted code report false.
	 default : return false;
	}
}

public boolean getImmortalAfterInitProperty() {
	final int immortalAfterInit = getProperty(JavaSymbols.ejBonImmortalAfterInit);
	// A value of 0 or below, including -1 for an absent property, means off; otherwise it must be
	// the JavaSymbols.True symbol.
	if (immortalAfterInit <= 0) return false;
	return immortalAfterInit == JavaSymbols.True;
}

public void setImmortalAfterInit() {
	addProperty(JavaSymbols.ejBonImmortalAfterInit,JavaSymbols.True);
}

/**
 * Every property write in this class goes through S3Properties, which decides how a repeated key
 * is handled.
 */
public void addProperty(int property,int value) {
	properties.addProperty(property, value);
}
public int getProperty(int property) {
	return properties.getProperty(property);
}

/**
 * Appends value to one string field chosen by code and returns the new field value: 0
 * dynamicFeaturesDir, 1 featureClassPath, 2 mockClasspath, 3 microJvmInfoFilename, 4
 * soarFilenameCLDC, 5 soarFilename, 6 immutableBlocksRoot, 7 inspectHeapOutputFile, 8 logPeriod, 9
 * logMask, 10 logDir, 11 logParams, 12 codeCoverDir.
 */
public String i2j_setStringHelper(int option, String value) {
	switch(option) {
		// Each case replaces the field with the concatenation, so the field and the returned
		// string are the same object.
		case 0:this.dynamicFeaturesDir = this.dynamicFeaturesDir.concat(value);	return this.dynamicFeaturesDir;
		case 1:this.featureClassPath = this.featureClassPath.concat(value);	return this.featureClassPath;
		case 2:this.mockClasspath = this.mockClasspath.concat(value);		return this.mockClasspath;
		case 3:this.microJvmInfoFilename = this.microJvmInfoFilename.concat(value);return this.microJvmInfoFilename;
		case 4:this.soarFilenameCLDC = this.soarFilenameCLDC.concat(value);	return this.soarFilenameCLDC;
		case 5:this.soarFilename = this.soarFilename.concat(value);		return this.soarFilename;
		case 6:this.immutableBlocksRoot = this.immutableBlocksRoot.concat(value);return this.immutableBlocksRoot;
		case 7:this.inspectHeapOutputFile = this.inspectHeapOutputFile.concat(value);return this.inspectHeapOutputFile;
		case 8:this.logPeriod = this.logPeriod.concat(value);			return this.logPeriod;
		case 9:this.logMask = this.logMask.concat(value);			return this.logMask;
		case 10:this.logDir = this.logDir.concat(value);			return this.logDir;
		case 11:this.logParams = this.logParams.concat(value);			return this.logParams;
		case 12:this.codeCoverDir = this.codeCoverDir.concat(value);		return this.codeCoverDir;
		// Codes outside 0 to 12 change nothing and return null.
		default:return null;
	}
}




}
