/*
 * Formats and prints the simulator's console messages: the usage text, the version banner,
 * bootstrap and execution timing, end-of-run statistics, and error or warning lines for loading,
 * linking, XML parsing and option checking. Callers either pass an integer code to printS3Message,
 * which picks the message, or call one of the static helpers directly. Text comes from interned
 * literals, from StringBuilder results handed to the *Free printers, or from raw char or byte
 * arrays in simulated memory addressed by int pointers. Temporary arrays from allocateArray are
 * freed after printing. All output goes through SystemOut. The only instance state is the two
 * names and the two start times captured by the constructor.
 */
package ist.s3;

import static solriTro.lang.support.SolritroRuntimeSupport.allocateArray;
import static solriTro.lang.support.SolritroRuntimeSupport.free;
import static solriTro.lang.support.SolritroStringSupport.internString;

import solriTro.lang.Memories;
import solriTro.lang.Object;
import solriTro.lang.String;
import solriTro.lang.StringBuilder;
import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.OSSupport;
import solritro.os.Thread;

import ist.s3.allocator.Allocator;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

public class S3Messages extends Object {
	public String shortS3Name;
	public String S3Name;

	/**
	 * Captured once in the constructor; bootstrapMessageEnd reports the time elapsed since this
	 * value.
	 */
	public long bootstrapTime;

	/**
	 * Starts equal to bootstrapTime and is not reassigned in this class, so executionInfoMessage
	 * measures from construction.
	 */
	public long executionTime;

	public static final int INT_ERR_FULL_MONITORS_TABLE = 1;
	
	/**
	 * Message codes accepted by printS3Message. Only codes 10 to 13 append the caller's
	 * specificMessage; all other codes ignore it.
	 */
	public static final int tooManyClasses = 13;
	public static final int invalidLogDirectory = 12;
	public static final int invalidLogPeriod = 11;
	public static final int invalidLogLevel = 10;
	public static final int notEnoughPlaceInMethodArea = 9;
	public static final int notEnoughPlaceInInternStringArea = 8;
	public static final int invalidStack = 7;
	public static final int errorInStoreStateFor = 6;
	public static final int error_missingMainClass = 5;
	public static final int versionCopyright = 4;
	public static final int exitMessage = 3;
	public static final int executionInfoMessage = 2;
	public static final int bootstrapMessageEnd = 1;
	public static final int printUsage = 0;

	/**
	 * Reads the clock once and copies the value into both fields, so bootstrap and execution
	 * timings share the same origin.
	 */
	public S3Messages() {
		bootstrapTime = OSSupport.currentTime();
		executionTime = bootstrapTime;
		S3Name = internString("Smart Software Simulator");
		shortS3Name = internString("S3");
	}

	/**
	 * Print a S3 message specified by the argument. Either the message does not
	 * need additional information and thus we will print it directly, or we
	 * will append the data before printing it.
	 * 
	 * @param num
	 *            Designate the message to print
	 */
	public void printS3Message(int num) {
		printS3Message(num, null);
	}

	/**
	 * Print a S3 message specified by the argument, providing the additional
	 * information provided. The message is either printed directly or we append
	 * to it its corresponding data.
	 * 
	 * @param num
	 *            Designate the message to print
	 * @param specificMessage
	 *            The additional information we need to output with the message
	 */
	public void printS3Message(int num, String specificMessage) {

		// A code with no matching case prints nothing.
		switch (num) {
		case printUsage:
			printUsage();
			break;
		case executionInfoMessage:
			// Elapsed time is passed as the difference between now and executionTime;
			// displayExecutionInfo splits it into seconds and a remainder.
			displayExecutionInfo(S3.INSTANCE, OSSupport.currentTime() - executionTime);
			break;
		case bootstrapMessageEnd:
			bootstrapMessagesEnd(OSSupport.currentTime() - bootstrapTime);
			break;
		case exitMessage:
			exit();
			break;
		case versionCopyright:
			printVersionCopyrights();
			break;
		case error_missingMainClass:
			println(internString("Unspecified main class name."));
			break;
		case errorInStoreStateFor:
			errln(internString("S3 Error in storeStateFor."));
			break;
		case invalidStack:
			println(internString("S3 Warning : working stacks bigger than 32..."));
			break;
		case notEnoughPlaceInInternStringArea:
			println(internString("Failed to allocate internString. Try to increase S3.JavaMemory.ApplicationCharsSize or S3.JavaMemory.SystemCharsSize."));
			break;
		case notEnoughPlaceInMethodArea:
			println(internString("Failed to allocate method's code. Try to increase S3.JavaMemory.MethodsSize."));
			break;
		case invalidLogLevel:
			// The builder's result is handed to printlnFree, so no separate dispose of the built
			// string is needed here.
			printlnFree(new StringBuilder().append(internString("S3 Error: Invalid Logs level options  ")).append(specificMessage).toStringAndFree());
			break;
		case invalidLogPeriod:
			printlnFree(new StringBuilder().append(internString("S3 Error: Invalid logs period option  ")).append(specificMessage).toStringAndFree());
			break;
		case invalidLogDirectory:
			printlnFree(new StringBuilder().append(internString("S3 Error: Invalid logs directory: ")).append(specificMessage).toStringAndFree());
			break;
		case tooManyClasses:
			printlnFree(new StringBuilder().append(internString(" Failed to load class: Too many classes in  ")).append(specificMessage).toStringAndFree());
		}

	}

	/**
	 * Prints a string object located at the given address, followed by a newline. Its chars may be
	 * stored in a loader-specific format, so they are first decoded into a temporary
	 * 2-byte-per-char array, which is freed afterwards. An empty string returns early and prints
	 * no newline.
	 */
	public static void printlnStringSP(int string) {
		int stringSP = string;
		// chars, offset and length fields of the string object
		int chars = Memories.intMemory[stringSP + 72 >> 2];
		int offset = Memories.intMemory[stringSP + 76 >> 2];
		int length = Memories.intMemory[stringSP + 80 >> 2];
		if (length == 0) return;
		// The word at offset 4 of the string object is an id that picks the loader whose
		// underlyingStringFormat controls how the chars are read.
		Loader loader = NativeInterface.getLoaderFromId(Memories.intMemory[stringSP + 4 >> 2]);
		// The element size of 2 matches the c_chars + j*2 addressing used by setChar below.
		int c_chars = allocateArray(length, 2);
		int underlyingStringFormat = loader.underlyingStringFormat;
		int i =offset;
		int j=0;
		int stop = offset+length;
		// i walks the source from offset to offset+length while j fills the destination from 0.
		// For example, offset 3 and length 2 copy source indices 3 and 4 into destination slots 0
		// and 1.
		while(i < stop) {
			// The value is read according to underlyingStringFormat and then narrowed to a char.
			char c = (char) (int) NativeInterface.getIntValueFromArrayAtIndex(chars,i,underlyingStringFormat);
			Memories.setChar(c_chars+j*2, c);
			i++;
			j++;
		}
		println___3CII(c_chars,0, length);
		free(c_chars);
	}

	/**
	 * Prints a symbol-table name without a newline. A non-positive length falls back to " unknown
	 * [id]"; otherwise the chars are copied into a temporary array sized to that length, printed,
	 * and freed.
	 */
	public static void printInternName(int name) {
		SymbolsTable symbols = S3.INSTANCE.symbols;
		int length = symbols.charsLength(name);
		if (length <= 0) {
			printFree(new StringBuilder().append(internString(" unknown [")).append(name).append(internString("]")).toStringAndFree());
		} else {
			int bytes = allocateArray(length, 2);
			symbols.chars__I_3C(name, bytes);
			print___3C(bytes);
			free(bytes);
		}
	}

	public static void printlnInternName(int name) {
		printInternName(name);
		println();
	}

	/**
	 * Writes "Linking", then the type's name, and ends with an empty println to finish the line.
	 */
	public static void linking(Type type) {
		print(internString("Linking "));
		printInternName(type.name());
		println(internString(""));
	}

	public static void errorLinking(Type type) {
		print(internString("Linking "));
		printInternName(type.name());
		println(internString(""));
	}

	/**
	 * expectedConstructorDescriptor is a char array pointer, not a symbol id, so it goes to
	 * print___3C, which takes its length from the array header.
	 */
	public static void aopInitExpected(Type type, int expectedConstructorDescriptor) {
		print(internString("[AOP] The type "));
		printInternName(type.name());
		print(internString(" does not implement default constructor: expected <init>"));
		print___3C(expectedConstructorDescriptor);
		println();
	}

	public static void aopSubList(Type type, MethodInfo[] aopStubsConstructors) {
		print(internString("[AOP] List of stubs to instanciate for "));
		printInternName(type.name());
		println(internString(" (in order):"));
		int size = aopStubsConstructors.length;
		// Starting at -1 and pre-incrementing visits indices 0 to size-1. Null entries are
		// skipped, so fewer lines than the array length may be printed.
		for (int i = -1; ++i < size;) {
			MethodInfo m = aopStubsConstructors[i];
			if (m == null) {
				continue;
			}
			print(internString("\t-> "));
			printMethod(m);
			println();
		}
	}

	/**
	 * Converts the symbol id to a temporary byte array, prints it, and then frees that array.
	 */
	public static void errWrongType(int name) {
		int bytes = getInternalName(name);
		errWrongType___3B(bytes);
		free(bytes);
	}

	public static void unknownMethod(MethodInfo m) {
		printMethod(m);
		println(internString(" is an unknown native from this jvm"));
	}
	
	/**
	 * Writes type name, '.', method name and descriptor back to back, with no separator before the
	 * descriptor and no newline; callers add the newline.
	 */
	public static void printMethod(MethodInfo m) {
		printInternName(m.type.name());
		print('.');
		printInternName(m.name);
		printInternName(m.descriptor);
	}
	
	public static void invalidType(Type type) {
		print(internString("Invalid "));
		printInternName(type.name());
		println(internString(" class."));
	}

	/**
	 * Takes a byte array pointer rather than a symbol id; errCannotLocate performs the conversion.
	 */
	public static void cannotLocate(int typeName) {
		print(internString("Cannot locate "));
		print___3B(typeName);
		println();
	}

	/**
	 * Expects a byte array pointer such as the one getInternalName returns.
	 */
	public static void errWrongType___3B(int typeName) {
		err(internString("Wrong "));
		err___3B(typeName);
		err(internString(" (check classpath entries)"));
		errln();
	}

	/**
	 * Prints the required size next to the current size on one line, then adds a hint on a second
	 * line.
	 */
	public static void errorBufferToSmall(int delta, int actualSize) {
		print(internString("Internal Limit : utf8 buffer size too small : "));
		print(delta);
		print(internString(" is needed instead of ")); //$NON-NLS-1$
		print(actualSize);
		println(internString("\nTake a virtual machine with a bigger utf8 buffer")); //$NON-NLS-1$
	}

	public static void errCannotLocate(int internTypeName) {
		int bytes = getInternalName(internTypeName);
		cannotLocate(bytes);
		free(bytes);
	}

	/**
	 * The value is printed as an integer, preceded by an extra space after the colon.
	 */
	public static void invalidMethod(int name) {
		print(internString("Unsupported byte in method : ")); //$NON-NLS-1$
		print(' ');
		print(name);
		println();
	}

	public static void couldNotLoad(String filename) {
		printlnFree(new StringBuilder().append(internString("ERROR: The file ")).append(filename).append(internString(" could not be loaded.")).toStringAndFree());
	}

	public static void couldNotWrite(String filename) {
		printlnFree(new StringBuilder().append(internString("ERROR: ")).append(filename).append(internString(" could not be written.")).toStringAndFree());
	}

	public static void unknownReadCommand(int id) {
		print(internString("[JTWP] Unknown command read (id:"));
		print(id);
		println(internString(")."));
	}

	/**
	 * The byte array is freed only after the whole message, including the trailing empty errln,
	 * has been written.
	 */
	public static void badLibrary(int name) {
		int bytes = getInternalName(name);
		err(internString("Bad library. Cannot find "));
		err___3B(bytes);
		errln(internString(""));
		free(bytes);
	}

	/**
	 * Returns a freshly allocated 1-byte-per-element array holding the symbol's bytes, sized to
	 * charsLength. The caller owns it and must free it, as errWrongType, errCannotLocate and
	 * badLibrary do.
	 */
	private static int getInternalName(int name) {
		SymbolsTable symbols = S3.INSTANCE.symbols;
		int length = symbols.charsLength(name);
		int bytes = allocateArray(length, 1);
		symbols.bytes__I_3B(name, bytes);
		return bytes;
	}

	/**
	 * Prints only when S3OptionsManager.verbose(1) is true. A bundle value of 0 omits the loader
	 * part of the message.
	 */
	public void warnTypeClinit(int typeName, int bundle) {
		if (S3OptionsManager.verbose(1)) {
			print(internString("WARNING: Type "));
			printInternName(typeName);
			if (bundle != 0) {
				print(internString(" in loader "));
				printInternName(bundle);
			}
			println(internString(" has not been initialized as specified in the SOAR file."));
		}
	}

	/**
	 * The stack size is shown as ThreadStackSize / 1024 using integer division; for example, 65536
	 * prints as 64.
	 */
	public static void stackOverflowError(MethodInfo method) {
		err(internString("The simulator has encountered a stack overflow error while analyzing method "));
		err(method.toStringMinimal());
		err(internString(". Please increase the the stack size property (current "));
		err(internString("ThreadStackSize"));
		err('=');
		err(S3Memories.ThreadStackSize / 1024);
		errln(internString(")."));
	}

	/**
	 * Print the usage of S3 to stdout This message is displayed if one make
	 * misuse of java
	 */
	private void printUsage() {
		printlnFree(new StringBuilder().append(internString("Usage : ")).append(shortS3Name).append(internString(" [option] [classname]")).toStringAndFree());
		println();
		println(internString("where option may be one of : -help                            This message will be printed."));
		println();
		println(internString(" -classpath <path>                List of directories (.jar and .zip allowed) separated with the platform path separator, used to lookup application binaries.")); //$NON-NLS-1$
		println(internString(" -bootclasspath <classpath>       Classpath used to lookup S3 specific packages.")); //$NON-NLS-1$
		println(internString(" -verbose <param>                 <param> is a ',' separated list of the following items : info, load, link, thread, bp, call, alloc, total.")); //$NON-NLS-1$
		println(internString("                                  Depending on <param> some information about execution will be output.")); //$NON-NLS-1$
		println();
		println(internString(" -inspectHeap  XX                 After each Garbage Collection, the VM prints a graph of allocated objects. XX represents the depth of the graph.")); //$NON-NLS-1$
		println();
		println(internString(" -codeCover outputDir             Start code coverage analysis and output results in the directory")); //$NON-NLS-1$
		println(internString(" -codeCoverThread period          When the code coverage is started, at each period (in seconds) a report is created. If the previous option is not specified this option has no effect.")); //$NON-NLS-1$
		println();
		println(internString(" -immutables <files>              Load immutable objects from a list of files specified in <files>. <files> represents relative resources path separated with the platform path separator, moreover files are found in the bootclasspath. The file separator is '/'.")); //$NON-NLS-1$
		println();
		println(internString(" -immutableFilenames <files>      Load immutable objects from a list of files specified in <files>. <files> represents absolute resources path separated with the platform path separator. The file separator is '/'.")); //$NON-NLS-1$
		println();
		println(internString(" -immutableBlocksRoot <files>      Root for persistence file of immutables")); //$NON-NLS-1$
		println();
		println(internString(" -Xdebug <[addr:]port>\t\t\t\tActivate JDWP debug. addr is optional (by default 127.0.0.1)"));
		println();
		println(internString(" -applicationLocalhost addr\t\t\t\tRedirect application localhost to the given endpoint ip address. By default, application localhost is not redirected (machine localhost)."));
		println();
		
		
		println(internString(" -hilConnection <[addr:]port>               Set HIL TCP/IP endpoint connection. addr is optional (by default 127.0.0.1). By default, HIL connection is initialized with 127.0.0.1:8001"));
		println();
		println(internString(" -hilTimeout <delay>              Timeout (in s) for native method connection before it is considered to be unknown. By default, HIL timeout is 10s"));
		println();
		println(internString(" -hilMaxFrameSize <size>              Maximum size (in bytes) for a HIL frame. By default, 262144 bytes"));
		println();
		println(internString(" -enableJTWP              Enable JTWP server. Disabled by default."));
		println();
		println(internString(" -endianness <endianness>            Set endianness, either 'big' or 'little'. Set to 'little' by default."));
		println();
		println(internString(" -slow <slowingFactor>            Slow down the S3 depending on the slowingFactor."));
		println();
		println(internString(" -boardCompliance           Enable board compliance mode, which makes additional checks and activates board simulation options.")); //$NON-NLS-1$
		println();
		println(internString(" -embedAllTypeNames           Embed all type names, not only for required types."));
		println();
		println(internString(" -is13Compliance           Enable compliance with bytecode compiled from Java source level 1.3"));
		println();
		println(internString(" -resources           Explicit list of all resources that can be accessible to the application, separated by platform path separator."));
		println();
		println(internString(" -requiredTypes           Explicit list of all types that can be accessible using [Class.forName()] to the application, separated by platform path separator."));
		println();
		println(internString(" -soar                            Use the .xml file generated by the SOAR to compute clinits order and stack consumption for an application. Only activated when -boardCompliance is set.")); //$NON-NLS-1$
		println(internString(" -soarCLDC                        Same option as -soar except this file is for the CLDC only.")); //$NON-NLS-1$
		println(internString("                                  These two options should always be used together. Only activated when -boardCompliance is set.")); //$NON-NLS-1$
		println();
		println(internString(" -microjvmInfo                    Set the simulated MicroJvm JVM descriptor file. Only activated when -boardCompliance is set.")); //$NON-NLS-1$
		println();
		println(internString(" -schedPolicy                     Specifying the policy of the thread scheduling. (0 for default scheduling policy, 1 for a priority preemptive round robin). Only activated when -boardCompliance is set.")); //$NON-NLS-1$
		println(internString(" -log <outputDir:logMask:period>  Activate application execution log according to logMask, which is a 6-bit integer and at the rate specified by the given period as an integer in milliseconds (minimum is 1000). Log files are output in outputDir. Only activated when -boardCompliance is set.")); //$NON-NLS-1$
		println(internString(" -Dname=value                     Sets a property (see reference manual for system properties).")); //$NON-NLS-1$
		println();
		println(internString("Some system properties :")); //$NON-NLS-1$
		println(internString(" -Djava.outputstream=java.io.FileDescriptor   is the default value for this property / specify the factory of the standard output stream")); //$NON-NLS-1$
		println(internString(" -Djava.class.path=<classpath>                this is same as -classpath")); //$NON-NLS-1$
		println(internString(" -Dpath.separator=:                           to specify the pathseparator char")); //$NON-NLS-1$
		println(internString(" -Dfile.separator=/                           to specify the fileseparator char")); //$NON-NLS-1$
		println(internString(" -Dsun.boot.class.path=<classpath>            this is the same as -bootclasspath <classpath>")); //$NON-NLS-1$
		printlnFree(new StringBuilder().append(internString("\n")).append(shortS3Name).append(internString(" is dedicated to Validation and Debug Usage.")).toStringAndFree());
	}

	/**
	 * The product line printed here is shortS3Name.
	 */
	private void printVersionCopyrights() {
		println(internString("Copyright Sample Vendor 2004-2019"));
		print(internString("Product line = "));
		println(shortS3Name);
	}

	/**
	 * Prints seconds, then the millisecond remainder zero-padded to three digits. For example,
	 * 2045 gives "done(2s045ms)": 2045/1000 = 2, the remainder 45 is below 100 so one "0" is
	 * added, and it is not below 10. For 1007, two zeros are added, giving "1s007ms".
	 */
	private static void bootstrapMessagesEnd(long time) {
		print(internString("done("));
		print(time / 1000);
		print(internString("s"));
		long s = time % 1000;
		if (s < 100) {
			print(internString("0"));
		}
		if (s < 10) {
			print(internString("0"));
		}
		print(s);
		println(internString("ms)"));
	}

	/**
	 * Unlike bootstrapMessagesEnd, the millisecond remainder is not padded here, so 2045 prints as
	 * "2s 45ms".
	 */
	private void displayExecutionInfo(S3 vm, long time) {
		print(internString("\n-------------------------------------------------------------------------\nExecution time = "));
		print(time / 1000);
		print(internString("s "));
		print(time % 1000);
		println(internString("ms"));

		Allocator allocator = vm.allocator;
		print(internString("Total number of allocated objects = "));
		print(allocator.nbObjects);
		print(internString("\nTotal of allocated memory = "));
		// The total adds the application heap, each loader's allocated() and the statics, all
		// counted in words.
		int sum = allocator.allocated; // application's heap
		Loader[] loaders = vm.allLoaders;
		// The loaders are walked from last to first; order does not matter for a sum.
		int i = loaders.length;
		while (--i >= 0) {
			sum += loaders[i].allocated();
		}
		sum += vm.allocatedStatics();
		// words to bytes
		print(sum << 2);
		// Shifting left by 2 multiplies by 4; for example, 250 words prints as 1000 bytes.
		print(internString(" bytes\n"));
		print(internString("\nTotal number of classes/interfaces for application = "));
		print(vm.kernelLoader.classesPtr);
		int nbstreams = vm.fileSystem().aliveStreams();
		// Only streams beyond the first three are reported; for example, 5 alive streams prints "2
		// streams remain open."
		if (nbstreams > 3) {
			printlnFree(new StringBuilder().append(nbstreams - 3).append(internString(" streams remain open.")).toStringAndFree());
		}
		println(internString("\n-------------------------------------------------------------------------"));
	}

	private void exit() {
		printlnFree(new StringBuilder().append(internString("The ")).append(S3Name).append(internString(" is exiting....done.")).toStringAndFree());
	}

	public void soarFileParseFailed() {
		println(internString("ERROR when analyzing EmbJPF characteristics"));
	}

	public static void persistentStorageAnalyzeFailed(String filename) {
		printlnFree(new StringBuilder().append(internString("ERROR when analyzing persistent storage immutables (")).append(filename).append(internString(")")).toStringAndFree());
	}

	public static void persistentStorageParseFailed(String filename) {
		printlnFree(new StringBuilder().append(internString("ERROR when parsing persistent storage immutables (")).append(filename).append(internString(")")).toStringAndFree());
	}

	public void xmlParseError(String pathname, int lineNumber) {
		printlnFree(new StringBuilder().append(internString("XML PARSING ERROR at line ")).append(lineNumber).append(internString(" of ")).append(pathname).append(internString(".")).toStringAndFree());
	}

	/**
	 * The location line is always printed. The message and trace lines are added only when those
	 * arguments are non-null.
	 */
	public void xmlParseError(String pathname, int lineNumber, String errorMessage, String trace) {
		printlnFree(new StringBuilder().append(internString("XML PARSING ERROR at line ")).append(lineNumber).append(internString(" of ")).append(pathname).toStringAndFree());
		if (errorMessage != null) {
			printlnFree(new StringBuilder().append(internString("error: ")).append(errorMessage).toStringAndFree());
		}
		if (trace != null) {
			println(trace);
		}
	}
	
	/**
	 * errorMessage is a char array pointer. It is converted to a byte array, wrapped in a String
	 * for the four-argument overload, and afterwards the String is disposed before the byte array
	 * it was built from is freed.
	 */
	public void xmlParseError__LiceTea_lang_String_2I_3CLiceTea_lang_String_2(String pathname, int lineNumber, int errorMessage, String trace) {
		int msg = S3.fromCharArrayToByteArray(errorMessage);
		String s = new String(msg, null);
		xmlParseError(pathname,lineNumber, s, trace);
		s.dispose();
		free(msg);
	}

	public void invalidOptionValue(String option) {
		printlnFree(new StringBuilder().append(internString("ERROR: Invalid option value : ")).append(option).toStringAndFree());
	}

	public void invalidOptionValue(String option, String value) {
		printlnFree(new StringBuilder().append(internString("ERROR: ")).append(value).append(internString(" is invalid for ")).append(option).append(internString(" option")).toStringAndFree());
	}

	/**
	 * Reports an internal error code and then raises a RuntimeException in the interpreted thread.
	 * The alloca pointer is recorded first so that freeAllocaObjects can release everything
	 * allocated after it, including the message char array.
	 */
	public void internalError(int num, Interpretor thread) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		printlnFree(new StringBuilder().append(internString("S3 Internal Error (")).append(num).append(internString(") - Please contact your vendor.")).toStringAndFree());
		Loader loader = thread.getLoader();
		// The size of 15 matches the fifteen setChar calls below. ptr is pre-incremented from -1,
		// so it writes indices 0 to 14 at 2 bytes each.
		int chars = Thread.currentThread().allocateArrayNoInit(15, 2);
		int ptr = -1;
		Memories.setChar(chars + (++ptr*2),'I');
		Memories.setChar(chars + (++ptr*2),'n');
		Memories.setChar(chars + (++ptr*2),'t');
		Memories.setChar(chars + (++ptr*2),'e');
		Memories.setChar(chars + (++ptr*2),'r');
		Memories.setChar(chars + (++ptr*2),'n');
		Memories.setChar(chars + (++ptr*2),'a');
		Memories.setChar(chars + (++ptr*2),'l');
		Memories.setChar(chars + (++ptr*2),' ');
		Memories.setChar(chars + (++ptr*2),'e');
		Memories.setChar(chars + (++ptr*2),'r');
		Memories.setChar(chars + (++ptr*2),'r');
		Memories.setChar(chars + (++ptr*2),'o');
		Memories.setChar(chars + (++ptr*2),'r');
		Memories.setChar(chars + (++ptr*2),' ');
		// The Java-side message string is created from the char array in this loader and thrown
		// through the interpreted thread.
		thread.throwNewAndThrow(loader, internString("java/lang/RuntimeException"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, chars));
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	public static void print(String msg) {
		SystemOut.print(msg);
	}

	public static void println(String msg) {
		SystemOut.println(msg);
	}

	/**
	 * Callers pass strings produced by StringBuilder.toStringAndFree here, not interned literals.
	 */
	public static void printlnFree(String msg) {
		SystemOut.printlnFree(msg);
	}

	public static void printFree(String msg) {
		SystemOut.printFree(msg);
	}
	/**
	 * Prints a slice of a char array and then ends the line.
	 */
	public static void println___3CII(int chars, int index, int length) {
		print___3CII(chars, index, length);
		println();
	}
	public static void print___3B(int b) {
		SystemOut.print___3B(b);
	}
	public static void print___3C(int chars) {
		// The element count is read from the word just before the array data (chars - 4), so the
		// whole array is printed.
		print___3CII(chars, 0, Memories.intMemory[chars - 4 >> 2]);
	}

	public static void print___3CII(int chars, int index, int length) {
		// Prints length chars one at a time from index onward. A length of zero or less prints
		// nothing.
		while (--length >= 0) {
			SystemOut.print(Memories.getChar(chars + (index++*2)));
		}
	}

	public static void print(long v) {
		SystemOut.print(v);
	}

	public static void print(int v) {
		SystemOut.print(v);
	}

	public static void println() {
		SystemOut.println();
	}

	public static void print(char v) {
		SystemOut.print(v);
	}

	/**
	 * The err family writes through the same SystemOut calls as the print family.
	 */
	public static void err(String msg) {
		SystemOut.print(msg);
	}

	public static void errln(String msg) {
		SystemOut.println(msg);
	}
	
	public static void errFree(String msg) {
		SystemOut.printFree(msg);
	}

	public static void errlnFree(String msg) {
		SystemOut.printlnFree(msg);
	}

	public static void err___3B(int msg) {
		SystemOut.print___3B(msg);
	}

	public static void errln() {
		SystemOut.println();
	}

	/**
	 * Uses the same loop as print___3CII: length chars starting at index.
	 */
	public static void err___3CII(int chars, int index, int length) {
		while (--length >= 0) {
			SystemOut.print(Memories.getChar(chars + (index++*2)));
		}
	}

	public static void err(long v) {
		SystemOut.print(v);
	}

	public static void err(int v) {
		SystemOut.print(v);
	}

	public static void err(char v) {
		SystemOut.print(v);
	}

	/**
	 * methodIndex is the address of a method record. The word at offset 20 both selects the loader
	 * and is passed to methodInfoWithIp. The words at offsets 40 and 44, together with the type
	 * name, produce a byte-array descriptor, which is freed only after the message has been
	 * printed and disposed.
	 */
	public static void printS3AutoStop(int methodIndex) {
		int method = methodIndex;
		MethodInfo methodInfo = NativeInterface.getLoaderFromId(Memories.intMemory[method + 20 >> 2]).methodInfoWithIp(Memories.intMemory[method + 20 >> 2], methodIndex);
		StringBuilder sb = new StringBuilder();
		sb.append(internString("No current running client implements "));
		  int desc = S3.getMethodDescriptorIdAsByte(methodInfo.type.name,Memories.intMemory[method + 40 >> 2],Memories.intMemory[method + 44 >> 2]);
		sb.append___3B(desc);
		  sb.append(internString("\nA Mock may have been closed... S3 auto-stop"));
		  String msg = sb.toStringAndFree();
		println(msg);
		msg.dispose();
		free(desc);
	}

	/**
	 * The minimal string is appended to the builder first and disposed only after printlnFree has
	 * consumed the built message.
	 */
	public static void tryToLinkNoSelectedMethod(MethodInfo method) {
		String str = method.toStringMinimal();
		printlnFree(new StringBuilder().append(internString("Impossible to link unknown method (not selected by soar): ")).append(str).toStringAndFree());
		str.dispose();
	}
	
	/**
	 * Appends str to a name selected by ptr: 0 selects shortS3Name and 1 selects S3Name. The
	 * updated field is returned, and any other value returns null and changes nothing.
	 */
	public String i2j_setStringHelper(int ptr, String str) {
		switch(ptr) {
		case 0:
			shortS3Name = shortS3Name.concat(str);
			return shortS3Name;
		case 1:
			S3Name = S3Name.concat(str);
			return S3Name;
		}
		return null;
	}
}
