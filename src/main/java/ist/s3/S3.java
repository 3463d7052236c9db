package ist.s3;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.OSSupport;
import solritro.os.ThreadRunMethod;

import ist.s3.allocator.Allocator;
import ist.s3.codeCover.Trace;
import ist.s3.debug.DebugInterface;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.debug.breakpoint.BreakpointSteps;
import ist.s3.hil.HILManager;
import ist.s3.immutables.ImmutableLoadingException;
import ist.s3.immutables.ImmutablesManager;
import ist.s3.io.fs.FileSystem;
import ist.s3.kf.Feature;
import ist.s3.kf.Fs3Manager;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.AppLoader;
import ist.s3.load.DebugLoader;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.ParsedConstantListener;
import ist.s3.load.ParsedImmutableListFileListener;
import ist.s3.load.ParsedSystemPropertyListener;
import ist.s3.load.Type;
import ist.s3.microjvm.MicroJvm;
import ist.s3.microjvm.info.MicroJvmInfoFile;
import ist.s3.microjvm.info.MicroJvmInfoParser;
import ist.s3.monitoring.jtwp.JTWPManager;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.monitoring.logs.LoggerThread;
import ist.s3.natives.NativeResourceManager;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.proc.Processor;
import ist.s3.soar.InvalidSoarInfoFileException;
import ist.s3.soar.SoarFileInfo;
import ist.s3.soar.SoarFileParser;
import ist.s3.soar.parser.XmlTag;
import ist.s3.support.ExtractedContentListener;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ParseAddressListener;
import ist.tools.ArrayOfBytes;

/**
 * S3 class is the entry point of S3VM.
 * It performs constant initialization and boot time invokation and
 * can also be in charge of executing user application main method.
 */
public class S3 extends solriTro.lang.Object {

  /**
   * bundle to init array
   */
  static int bundleToInit;

  /**
   * array of types with static initialisation to invoke
   */
  static int typesNameToInit;

  /**
   * Asynchronous stop thread
   */
  solritro.os.Thread asynchronousStopThread;

  /**
   * Defines if S3 is Stopping
   */
  public boolean isStopping = false;

  /**
   * Intialisation state of Virtual Machine
   */
  public static int InitializationState;

  /**
   * Initialisation has failed
   */
  public static final int InitFailed = 4;

  /**
   * Initialisation is done
   */
  public static final int InitDone = 3;

  /**
   * Debug initialisation is done
   */
  public static final int InitDebugDone = 2;

  /**
   * Initialisation is pending
   */
  public static final int InitPending = 1;

  /**
   * Initialisation is at not done
   */
  public static final int InitNotDone = 0;

  /**
   * Initialisation mutex
   */
  public static S3Monitor InitializationMonitor;

  /**
   * Native resources manager
   */
  public final NativeResourceManager nativeResourceManager;

  /**
   * Hil manager
   */
  public HILManager hilManager;

  /**
   * Breakpoint available lst
   */
  private Breakpoint[] breakpoints;

  /**
   * Manual initialization of class for S3
   */
  public static Type ClassInitializedManually;

  /**
   * S3 Debug interface
   */
  public static DebugInterface debugIface;

  /**
   * Is manual class initialization is expected
   */
  public static boolean ManualClassInitialization;

  /**
   * System loader initialized
   */
  public static boolean isSystemLoaderInitialized;

  /**
   * Bottom pointer for statics
   */
  public int staticsBottomPtr;

  /**
   * Top pointer for statics
   */
  public int staticsTopPtr;

  /**
   * The array of loaders.
   */
  public Loader[] allLoaders = new Loader[0];

  /**
   * S3 Jtwp manager
   */
  public JTWPManager jtwpManager;

  /**
   * Amount static features
   */
  private int staticFeaturesCount = 0;

  /**
   * The kernel features and loader of S3VM
   */
  public final Kernel kernel = new Kernel();

  /**
   * KF is enabled
   */
  public boolean isKfEnabled;

  /**
   * The features manager
   */
  public Fs3Manager fs3Manager;

  /**
   * The features feature table
   */
  public Feature[] features = new Feature[0];

  /**
   * features Monitor
   */
  public Monitor featuresMonitor = new Monitor();

  /**
   * Loader for the application
   */
  public AppLoader kernelLoader;

  /**
   * Loader for debugger
   */
  public DebugLoader debuggerLoader;

  /**
   * Exit code of process
   */
  public int exitCode = 0;

  /**
   * The VM symbols table.
   */
  public SymbolsTable symbols;

  /**
   * Target specific functions
   */
  public MicroJvm microJvm;

  /**
   * The scheduler of the VM.
   */
  public S3Scheduler scheduler;

  /**
   * The VM heap allocator.
   */
  public Allocator allocator;

  /**
   * The VM File System.
   */
  private FileSystem fileSystem;

  /**
   * The Jav processor.
   */
  public Processor processor;

  /**
   * The VM factory.
   */
  public static S3Factory factory;

  /**
   * Singleton of S3's instance
   */
  public static S3 INSTANCE;

  /**
   * Character that separate two classpath of feature
   */
  private static final byte FEATURE_PATH_SEPARATOR = ',';

  /**
   * Message to indicate that S3 is an evaluation version.
   */
  public static final solriTro.lang.String EvalMessage = SolritroStringSupport
      .internString("S3 limits. Evaluation version.");

  /**
   * Viewer time out
   */
  public static long ViewerTimeout;

  /**
   * Evaluation time out
   */
  public static long EvalTimeout;

  /**
   * The total number of instruction that can be run in the eval version.
   */
  public static long EvalNbInkove;

  /**
   * The total number of GC that can be run in the eval version.
   */
  public static int EvalNbGC;

  /**
   * The natives instance
   */
  public Object i2j_nativesInstance;

  /**
   * VM constructor.
   */
  private S3() {
    // The VM breakpoint table has a fixed size of 50 entries.
    breakpoints = new Breakpoint[50];
    nativeResourceManager = new NativeResourceManager();
    setFileSystem(new FileSystem());
    setProcessor(new Processor());
    microJvm = new MicroJvm();
  }

  /**
   * Iniitialise the VM:
   * <ul>
   * <li>Create the heap allocator,
   * <li>Create the symbols table,
   * <li>Create the debug loader,
   * <li>Initialize the statics bounds and the symbols.
   * </ul>
   */
  public void initialize() {
    allocator = new Allocator(this);
    // The symbol table capacity comes from the S3.SymbolTable.MaxNbStates property, defaulting to
    // 500000. symbolsTableLimitsReached quotes the same name and default.
    symbols = new SymbolsTable(this, S3Memories.getPropertyInt(
        SolritroStringSupport.internString("S3."), SolritroStringSupport
            .internString("SymbolTable.MaxNbStates"), 500000));
    debuggerLoader = new DebugLoader(this);
    // Statics bounds are set before the internal and Java symbols are initialized.
    setStatics();
    InternalSymbols.initializeSymbols();
    JavaSymbols.initializeSymbols();
  }

  /**
   * Dispose the VM.
   */
  @Override
  public void dispose() {
    // Loaders are disposed from last added to first.
    int i = allLoaders.length;
    while (--i >= 0) {
      allLoaders[i].dispose();
    }
    SolritroRuntimeSupport.free(allLoaders);
    if (allocator != null)
      allocator.dispose();
    if (symbols != null)
      symbols.dispose();
    if (jtwpManager != null)
      jtwpManager.dispose();
    // microJvm is always created by the constructor, so it is disposed without a null check.
    microJvm.dispose();
    if (debugIface != null)
      debugIface.dispose();
    SolritroRuntimeSupport.free(breakpoints);
  }

  /**
   * Add a loader to the array of loaders.
   */
  public void addLoader(Loader loader) {
    int l1 = allLoaders.length;
    Loader[] res = new Loader[l1 + 1];
    System.arraycopy(allLoaders, 0, res, 0, l1);
    res[l1] = loader;
    // The array grows by one on every call and the old array is freed. Local copies of allLoaders
    // taken before the call must not be used afterwards.
    SolritroRuntimeSupport.free(allLoaders);
    allLoaders = res;
  }

  /**
   * Add a feature in the features array 
   * @param feature the feature to add
   * @return the index of the new added Feature
   */
  private int addFeature(Feature feature) {
    int length = features.length;
    Feature[] res = new Feature[length + 1];
    System.arraycopy(features, 0, res, 0, length);
    res[length] = feature;
    SolritroRuntimeSupport.free(features);
    features = res;
    if (!feature.isDynamic)
      staticFeaturesCount++;
    // The new feature's index is the previous length. loadFeatures and loadDynamicFeature pass
    // that same value to the Feature constructor just before adding it.
    return length;
  }

  /**
   * Remove a dynamic feature from the features array 
   * @param index the index of the feature to remove
   * @return true if the deletion was successful
   */
  private boolean removeFeature(int index) {
    int length = features.length;
    // Only dynamic features can be removed. Static ones occupy indexes below staticFeaturesCount
    // because initKf loads all static features before any dynamic one.
    if (index >= staticFeaturesCount && index < length) {
      Feature[] res = new Feature[length - 1];
      // Entries after index move down one place, so every later feature ends up at a position one
      // lower than before.
      System.arraycopy(features, 0, res, 0, index);
      for (int i = index + 1; i < length; i++) {
        res[i - 1] = features[i];
      }

      SolritroRuntimeSupport.free(features);
      features = res;
      return true;
    }
    return false;
  }

  /**
   * Return the module with the specified Loader
   * @param loader the loader
   * @return the module with the specified Loader
   */
  public Module getFeatureByLoader(Loader loader) {
    Feature[] local = features;
    int l = local.length;
    for (int i = 0; i < l; i++) {
      Feature override = local[i];
      if (loader == override.loader) {
        return override;
      }
    }
    // A loader that no feature owns resolves to the kernel.
    return Kernel.getInstance();
  }

  /**
   * Returns the feature whose index is stored in the specified Java feature object
   * @param javaFeature the address of the Java feature object
   * @return the matching feature, or null if none
   */
  public Feature getFeatureFromJavaFeature(int javaFeature) {
    if (javaFeature == 0)
      return null;
    // The feature index is read as a long at byte offset 80 of the Java object and truncated to
    // int. -1 or any value past the table gives null.
    int mIndex = (int) Memories.getLong(javaFeature + 80);
    if ((mIndex == -1)
        || (mIndex >= features.length))
      return null;
    return features[mIndex];
  }

  /**
   * Return the Module with the specified module index
   * @param moduleIndex the module index, -1 for the kernel
   * @return the module with the specified index
   */
  public Module getModuleByIndex(int moduleIndex) {
    if (moduleIndex == -1) {
      return Kernel.getInstance();
    }
    // Any index other than -1 is used directly, so the caller must pass a valid feature index.
    return features[moduleIndex];
  }

  /**
   * Starts the HILManager
   */
  public void initializeHILManager(S3OptionsManager optionsManager) {
    // The timeout option is multiplied by 1000 before being passed on, so 5 becomes 5000.
    hilManager = new HILManager(this, optionsManager.hilIPAddress,
        optionsManager.hilPort, optionsManager.hilTimeout * 1000);
  }

  /**
   * Starts the FS3Manager
   */
  public void initializeFs3Manager(S3OptionsManager optionsManager) {
    fs3Manager = new Fs3Manager(optionsManager.dynamicFeaturesDir);
  }

  /**
   * Starts the JTWPManager
   */
  public void initializeJTWPManager(S3OptionsManager optionsManager) {
    // The manager is created even when JTWP is disabled; only start depends on the option.
    jtwpManager = new JTWPManager(optionsManager.jtwpIPAddress,
        optionsManager.jtwpPort);
    if (optionsManager.jtwpEnabled)
      jtwpManager.start();
    else if (S3OptionsManager.verbose(1))
      S3Messages.println(SolritroStringSupport
          .internString("[JTWP] Server not enabled."));
  }

  /**
   * Return the number of bytes allocated in the statics area.
   * @return the number of bytes allocated.
   */
  public int allocatedStatics() {
    // Each end has advanced independently, so the bytes in use are the sum of what the bottom and
    // top pointers have consumed.
    return staticsBottomPtr - S3Memories.Statics
        + (S3Memories.Statics + S3Memories.StaticsSize - 1 - staticsTopPtr);
  }

  /**
   * Random for Id generation, derived from the current time
   * @param id
   */
  public static int random(int id) {
    // The time is truncated to int, and the multiplication may wrap. The remainder keeps the sign,
    // so results lie in -32840..32840. For example, time 100000 with id 1 gives 200000 % 32841 =
    // 2954.
    int random = (int) OSSupport.currentTime();
    random *= (id + 1);
    return (random % 32841);
  }

  /**
   * Bootstrap loader
   */
  public void bootstrap() {
    // The debugger loader is bootstrapped first and marked as the system loader. Only then are the
    // other loaders bootstrapped, and the debugger loader is skipped among them.
    debuggerLoader.bootstrap();
    isSystemLoaderInitialized = true;
    Trace.startTraceWriterThread();
    Loader[] loaders = allLoaders;
    for (int i = 0; i < loaders.length; i++) {
      Loader loader = loaders[i];
      if (loader != debuggerLoader)
        loader.bootstrap();
    }
    // The kernel is initialized after the loaders because initKf then reads its isKfFileFound
    // flag.
    this.kernel.initialize(kernelLoader);
    initKf();
    if (S3OptionsManager.verbose(1))
      S3ApplicationMode.messages
          .printS3Message(1);
  }

  /**
   * Intialize kf module
   */
  public void initKf() {
    if (!this.kernel.isKfFileFound)
      return;
    // set com.fenreren.kf.s3.mode to TRUE
    this.kernelLoader.addProperty(this.symbols.getStringIndex(SolritroStringSupport
        .internString("com.fenreren.kf.s3.mode")), symbols
        .getStringIndex(SolritroStringSupport.internString("true")), false);
    this.isKfEnabled = true;
    solriTro.lang.String allStaticFeatures = S3ApplicationMode.optionsManager.featureClassPath;
    solriTro.lang.String allDynamicFeatures = this.fs3Manager.getDynamicFeaturesClassPath();
    // Static features must be loaded before dynamic ones, or removeFeature could delete a static
    // entry.
    loadFeatures(allStaticFeatures, false);
    loadFeatures(allDynamicFeatures, true);
    if (allStaticFeatures != null)
      allStaticFeatures.dispose();
    // Only the static class path is null-checked. The dynamic class path is disposed
    // unconditionally.
    allDynamicFeatures.dispose();
  }

  /**
   * Load Feature
   * @param featuresClassPath
   * @param isDynamic 
   */
  private void loadFeatures(solriTro.lang.String featuresClassPath, boolean isDynamic) {
    if (featuresClassPath == null || featuresClassPath.length == 0) {
      return;
    }
    final int allStaticFeaturesChar = featuresClassPath.toByteArray();
    final int slices = ArrayOfBytes.slices(allStaticFeaturesChar,
        FEATURE_PATH_SEPARATOR);
    // The slice count is the array length word stored just before the array address. Each slot
    // holds the address of one path between separators.
    for (int i = 0; i < Memories.intMemory[slices - 4 >> 2]; i++) {
      Feature feature = new Feature(this.kernel,
          Memories.intMemory[slices + i * 4 >> 2], null, this.features.length, isDynamic);
      // A feature without a kf file is never added, so the next one is built with the same index
      // value.
      if (feature.isKfFileFound) {
        addFeature(feature);
        feature.load();
      }
    }
    SolritroRuntimeSupport.free(allStaticFeaturesChar);
    SolritroRuntimeSupport.free(slices);
  }

  /**
   * Load a dynamic features
   * @param classpath
   * @return the index of the loaded feature, or -1 if it could not be loaded
   */
  public int loadDynamicFeature(int classpath) {
    try {
      // The index given to the constructor is the table length, which is also the index addFeature
      // returns.
      Feature newFeature = new Feature(this.kernel, classpath, null,
          this.features.length, true);
      if (newFeature.isKfFileFound) {
        int mid = this.addFeature(newFeature);
        newFeature.load();
        newFeature.checkSharedinterfaces();
        newFeature.loadImmutables();
        return mid;
      } else {
        return -1;
      }
    } catch (FatalError e) {
      return -1;
    }
  }

  /**
   * Unload dynamic feature
   * @param feature 
   */
  public boolean unloadDynamicFeature(Feature feature) {
    // The search starts at staticFeaturesCount, so a static feature is never unloaded here.
    for (int i = this.staticFeaturesCount; i < this.features.length; i++) {
      if (feature.getIndex() == this.features[i].getIndex()) {
        boolean removeFeature = this.removeFeature(i);
        // Because of the short-circuit, fs3Manager.unload runs only when the feature was actually
        // removed from the table.
        return removeFeature && this.fs3Manager.unload(feature);
      }
    }
    return false;
  }

  /**
   * Return the VM file system.
   */
  public FileSystem fileSystem() {
    return fileSystem;
  }

  /**
   * Return a new static address upto which enough bytes have been reserved for 
   * storing a value of the specified type in the statics area. Exits the VM if
   * not enough free space.
   */
  public int getNewStaticAddress(int nbSlots, boolean isReference,
      int valueLow, int valueHigh) {
    // Statics are filled from both ends. References grow upward from staticsBottomPtr and
    // primitives grow downward from staticsTopPtr. Running out is reported when the top, after
    // reserving nbSlots words, would reach the bottom.
    long top = S3Memories.securePtr(staticsTopPtr);
    long bottom = S3Memories.securePtr(staticsBottomPtr);
    if ((top - nbSlots * 4) <= bottom) {
      S3Messages.errln(SolritroStringSupport.internString("VM limit : no more room for statics"));
      solriTro.lang.System.exit((byte) -1);
    }
    int result;
    if (isReference) {
      // The bottom pointer is pre-incremented because setStatics starts it one word below the
      // area. The first reference therefore lands exactly at S3Memories.Statics.
      result = staticsBottomPtr += 4;
      Memories.intMemory[result >> 2] = valueLow;
    } else {
      if (nbSlots == 1) {
        result = staticsTopPtr -= 4;
        Memories.intMemory[result >> 2] = valueLow;
      } else {
        result = staticsTopPtr -= 8;
        // The low word is masked to 32 bits before the OR so that its sign does not fill the high
        // half. For example, valueHigh 1 and valueLow -1 store 0x1FFFFFFFF.
        Memories.setLong(result,
            ((long) valueHigh << 32) | valueLow
                & 0xffffffffL);
      }
    }
    return result;
  }

  /**
   * Parse the properties :
   * <ul>
   * <li>sun.boot.classpath,
   * <li>java.class.path,
   * <li>file.separator,
   * <li>path.separator.
   * Inject those values into loaders
   * </ul>
   * These values could be in the system properties blocks and are finally
   * expected in the System properties;
   */
  public void getAndSetClasspathAndSeparators() {
    int addraca = SolritroRuntimeSupport.currentAllocaPtr();
    SymbolsTable symbols = this.symbols;
    S3OptionsManager properties = S3ApplicationMode.optionsManager;
    int buffer = solritro.os.Thread.currentThread().allocateArray(1, 2);
    int indexS = properties.getProperty(InternalSymbols.pathSeparator);
    if (indexS != -1) {
      int length = symbols.charsLength(indexS);
      // A separator property is used only when it is exactly one char long. Otherwise the current
      // separator stays.
      if (length == 1) {
        symbols.chars__I_3C(indexS, buffer);
        Loader.PathSeparator = Memories.getChar(buffer + 0 * 2);
      }
    }
    indexS = properties.getProperty(InternalSymbols.fileSeparator);
    if (indexS != -1) {
      int length = symbols.charsLength(indexS);
      if (length == 1) {
        symbols.chars__I_3C(indexS, buffer);
        Loader.FileSeparator = Memories.getChar(buffer + 0 * 2);
      }
    }
    int istBootCp;
    istBootCp = properties.getProperty(InternalSymbols.sunBootClassPath);
    // The default boot class path uses Loader.FileSeparator, so the separator properties must be
    // applied first. The computed value is stored back as a property.
    if (istBootCp == -1) {
      // defaults to <java home>/lib/rt.jar
      int jhome = InternalSymbols.realJavaHome;
      // Eleven extra chars hold the separator plus "lib", another separator, then "rt.jar". For a
      // java home of 6 chars, nbC is 17 and the suffix starts at char 6.
      int nbC = symbols.charsLength(jhome) + 11;
      int chars = symbols.getBuffer();
      symbols.chars__I_3CI(jhome, chars, nbC - 11);
      Memories.setChar(chars + (nbC - 11) * 2, Loader.FileSeparator);
      Memories.setChar(chars + (nbC - 11 + 1) * 2, (char) 'l');
      Memories.setChar(chars + (nbC - 11 + 2) * 2, (char) 'i');
      Memories.setChar(chars + (nbC - 11 + 3) * 2, (char) 'b');
      Memories.setChar(chars + (nbC - 11 + 4) * 2, Loader.FileSeparator);
      Memories.setChar(chars + (nbC - 11 + 5) * 2, (char) 'r');
      Memories.setChar(chars + (nbC - 11 + 6) * 2, (char) 't');
      Memories.setChar(chars + (nbC - 11 + 7) * 2, (char) '.');
      Memories.setChar(chars + (nbC - 11 + 8) * 2, (char) 'j');
      Memories.setChar(chars + (nbC - 11 + 9) * 2, (char) 'a');
      Memories.setChar(chars + (nbC - 11 + 10) * 2, (char) 'r');
      istBootCp = symbols.getCharArrayIndex___3CII(chars, 0, nbC);
      properties.addProperty(InternalSymbols.sunBootClassPath, istBootCp);
      symbols.releaseBuffer(chars);
    }
    debuggerLoader.setClasspath(istBootCp);
    kernelLoader.setClasspathFromProperty(InternalSymbols.javaClassPath);
    // This releases the one-char buffer allocated from the alloca area, by returning to the
    // pointer saved on entry.
    solritro.os.Thread.currentThread().freeAllocaObjects(addraca);
  }

  /**
   * Load the immutables data file given by a slice of the content
   * @param content
   * @param offset
   * @param count 
   * @param loader 
   */
  public static boolean loadImmutable(int content, int offset, int count, Loader loader) {
    // Each slice becomes a temporary string that is disposed once loaded. loadImmutableFilename
    // differs only by passing true to loadDataFile.
    solriTro.lang.String sliced = new solriTro.lang.String(content, null, offset, count);
    boolean result = ImmutablesManager.getOrCreate(loader).loadDataFile(sliced, false, loader);
    sliced.dispose();
    return result;
  }
  
  public static boolean loadImmutableFilename(int content, int offset, int count, Loader loader) {
    solriTro.lang.String sliced = new solriTro.lang.String(content, null, offset, count);
    boolean result = ImmutablesManager.getOrCreate(loader).loadDataFile(sliced, true, loader);
    sliced.dispose();
    return result;
  }

  /**
   * Load Immutables files
   * Priority for S3 VM options, then .immutables.list
   */
  public boolean loadImmutables() {
    int content = S3ApplicationMode.optionsManager.immutablesFiles;
    int contentFileNames = S3ApplicationMode.optionsManager.immutablesFileNames;
    // Content is used only when its address is non-zero and its length word is positive.
    boolean immutablesFiles = content != 0
        && Memories.intMemory[content - 4 >> 2] > 0;
    boolean immutablesFilesNames = contentFileNames != 0
        && Memories.intMemory[contentFileNames - 4 >> 2] > 0;
    S3 vm = S3.INSTANCE;
    Loader appLoader = vm.kernelLoader;
    ImmutablesManager manager = ImmutablesManager.getOrCreate(appLoader);

    boolean result;
    // Sources are processed in this order: immutables data from the options, then file names from
    // the options, then .immutables.list files, then kf kernel and features. A listener returning
    // false aborts before the table is built.
    if (immutablesFiles) {
      result = separatedContentParser(content, 0, Memories.intMemory[content - 4 >> 2],
          (byte) Loader.PathSeparator, new ExtractedContentListener() {
            @Override
            public boolean call(int content, int offset, int count, Loader loader) {
              return S3.loadImmutable(content, offset, count, loader);
            }
          });
      if (!result) {
        return false;
      }
    }
    if (immutablesFilesNames) {
      result = separatedContentParser(contentFileNames, 0,
          Memories.intMemory[contentFileNames - 4 >> 2], (byte) Loader.PathSeparator, new ExtractedContentListener() {
            @Override
            public boolean call(int content, int offset, int count, Loader loader) {
              return S3.loadImmutableFilename(content, offset, count, loader);
            }
          });
      if (!result) {
        return false;
      }
    }
    
    ParsedImmutableListFileListener listener = new ParsedImmutableListFileListener();
    appLoader.parsePropertiesFiles(SolritroStringSupport
        .internString(".immutables.list"), listener);
    if (this.isKfEnabled) {
      this.kernel.loadImmutables();
      for (int i = 0; i < this.features.length; i++) {
        Feature feature = this.features[i];
        feature.loadImmutables();
      }
    }
    try {
      // The immutables table is built only after every source above has been loaded.
      return manager.initializeImmutablesTable();
    } catch (ImmutableLoadingException e) {
      return false;
    }
  }

  public void checkSharedInterfaces() {
    for (int i = 0; i < this.features.length; i++) {
      Feature feature = this.features[i];
      feature.checkSharedinterfaces();
    }
  }

  /**
   * Splits the given byte content on the separator and passes each non-empty
   * item to the listener. Stops and returns false as soon as the listener fails.
   */
  public static boolean separatedContentParser(int content, int offset, int count,
      byte separator, ExtractedContentListener listener) {
    // Every item is reported with the kernel loader, whatever content is parsed.
    Loader loader = S3.INSTANCE.kernelLoader;
    int oldParsed = offset;
    int maxCount = offset + count;
    int i;
    boolean accepted;
    
    for (i = oldParsed; i < maxCount; i++) {
      // Empty items are skipped, including leading, doubled and trailing separators. For "a;;b;"
      // with ';', the listener gets only (0,1) and (3,1).
      if (Memories.byteMemory[content + i * 1] == separator) {
        if (i != oldParsed) {
          accepted = listener.call(content, oldParsed, i - oldParsed, loader);
          if (!accepted)
            return false;
        }
        oldParsed = i + 1;
      }
    }
    // This handles the last item when the content does not end with a separator.
    if (oldParsed != maxCount) {
      accepted = listener.call(content, oldParsed, maxCount - oldParsed, loader);
      if (!accepted)
        return false;
    }
    return true;
  }

  /**
   * Initialize all java names into the application loader.
   */
  public void initializeJavaWorld() {
    Loader loader = kernelLoader;
    Type[] classes = loader.classes;
    // classesPtr is the index of the last class, so statics are initialized from that index down
    // to 0.
    int i = loader.classesPtr + 1;
    while (--i >= 0) {
      Type cl = classes[i];
      cl.initializeStatics();
    }
    // The allocator is flipped only after every class has its statics.
    allocator.flip();
  }

  /**
   * Initializes the thread running the application entry method.
   * Let scheduler start all threads.
   */
  public void runJavaApplication() {
    //default at startup
    InitializationMonitor = S3Scheduler.getS3MonitorFromApplicationMonitor(0);
    Interpretor bootstrapInterpretor = S3Scheduler.createS3ThreadFromApplicationThread(0);
    bootstrapInterpretor.ptr = 255;
    int state = bootstrapInterpretor.start();
    solritro.os.Thread pollEndThread = new solritro.os.Thread(new ThreadRunMethod() {
      @Override
      public void call() {        
        S3ApplicationMode.pollEndWrapper();
      }
    }, false, solritro.os.Thread.currentThread().getPriority(), S3Memories.MinimalStackSize);
    state = pollEndThread.start();
  }

  /**
   * Load all System properties discovered in files with '.properties.list' and '.system.properties' extension.
   */
  public void loadSystemPropertiesFiles() {
    loadPropertiesFiles(SolritroStringSupport
        .internString(".properties.list"), false);
    loadPropertiesFiles(SolritroStringSupport
        .internString(".system.properties"), false);
  }

  /**
   * Load all override properties discovered in files with '.override.properties' extension.
   */
  public void loadOverridePropertiesFiles() {
    loadPropertiesFiles(SolritroStringSupport
        .internString(".override.properties"), true);
  }

  /**
   * Loads in memory the properties contained in all files of all loaders
   * having the specified extension.
   * @param propertiesPostFix the extension of the files
   * @param isOverride true if the properties override existing ones
   */
  private void loadPropertiesFiles(solriTro.lang.String propertiesPostFix, boolean isOverride) {
    final Loader[] loaders = allLoaders;
    final int loadersLength = loaders.length;
    ParsedSystemPropertyListener propertyListener = new ParsedSystemPropertyListener(
        isOverride);
    for (int i = 0; i < loadersLength; i++) {
      Loader loader = loaders[i];
      loader.parsePropertiesFiles(propertiesPostFix, propertyListener);
    }
  }

  /**
   * Loads in memory the properties contained in all files
   * - .constants.list: containing the list of constants properties files
   */
  public void loadConstantsFiles() {
    final Loader[] loaders = allLoaders;
    final int loadersLength = loaders.length;
    ParsedConstantListener propertyListener = new ParsedConstantListener();
    for (int i = 0; i < loadersLength; i++) {
      Loader loader = loaders[i];
      loader.parsePropertiesFiles(SolritroStringSupport
          .internString(".constants.list"), propertyListener);
    }
  }

  /**
   * Add a type to be initilized it will be initialized during boot
   * @param typeName
   * @param rankOfInit
   * @param bundle
   */
  public static void addTypeToInit(int typeName, int rankOfInit, int bundle) {
    // Ranks can be registered out of order. When a rank is past the current length, both arrays
    // are regrown to rank+1 and the old contents are copied over. For example, length 10 and rank
    // 15 give arrays of 16.
    if (rankOfInit >= Memories.intMemory[typesNameToInit - 4 >> 2]) {
      // arrays are full, grow them
      int oldTypesToInit = typesNameToInit;
      int oldBundleToInit = bundleToInit;
      // Only the type array's length is read, so both arrays must always be kept the same size.
      int typesToInitLength = Memories.intMemory[oldTypesToInit - 4 >> 2];
      typesNameToInit = SolritroRuntimeSupport.allocateArray(rankOfInit + 1, 4);
      Array.copy32Bits(oldTypesToInit, 0, typesNameToInit, 0, typesToInitLength);
      bundleToInit = SolritroRuntimeSupport.allocateArray(rankOfInit + 1, 4);
      Array.copy32Bits(oldBundleToInit, 0, bundleToInit, 0, typesToInitLength);
      SolritroRuntimeSupport.free(oldTypesToInit);
      SolritroRuntimeSupport.free(oldBundleToInit);
    }
    Memories.intMemory[typesNameToInit + rankOfInit * 4 >> 2] = typeName;
    Memories.intMemory[bundleToInit + rankOfInit * 4 >> 2] = bundle;
  }

  /**
   * Runs the static initializers of the registered types, in rank order.
   * Stops at the first pending exception.
   * @param currentInterpretor
   */
  public void initializeClinits(Interpretor currentInterpretor) {
    int typesName = typesNameToInit;
    int bundlesName = bundleToInit;
    MicroJvm microJvm = this.microJvm;
    boolean microJvmInitialized = MicroJvmInfoFile.MicroJvmInfoLoaded;
    Loader kernelLoader = this.kernelLoader;
    // With MicroJvm info loaded, classes are initialized manually except during a clinit that
    // microJvm reports as a specific method. The flag is switched off for that single call and
    // then restored.
    if (microJvmInitialized) {
      S3.ManualClassInitialization = true;
    }
    int i;
    // Entries whose type name is 0 are skipped. This covers ranks that were never registered.
    for (i = -1; ++i < Memories.intMemory[typesName - 4 >> 2];) {
      int bundleS = Memories.intMemory[bundlesName + i * 4 >> 2];
      int typeName = Memories.intMemory[typesName + i * 4 >> 2];
      if (typeName != 0) {
        Type type = kernelLoader.lookForAnyTypeNamed(typeName, true);
        if (type != null && type.needsInitialization()) {
          int clinitDesc = getMethodDescriptorId(type.name,
              InternalSymbols.clinit, InternalSymbols._V);
          boolean automaticInitialization = microJvmInitialized
              && microJvm.isSpecificMethod(clinitDesc);
          if (automaticInitialization) {
            S3.ManualClassInitialization = false;
          }
          S3.ClassInitializedManually = type;
          currentInterpretor.classInitialize(type);
          if (automaticInitialization) {
            S3.ManualClassInitialization = true;
          }
        } else {
          S3ApplicationMode.messages.warnTypeClinit(typeName,
              bundleS);

        }
        // The first pending exception stops all remaining initializations.
        if (currentInterpretor.exceptionCheck()) {
          return;
        }
      }
    }
    // This leaves manual class initialization off once every registered type has been handled.
    if (MicroJvmInfoFile.MicroJvmInfoLoaded) {
      S3.ManualClassInitialization = false;
    }
  }

  /**
   * Load the SOAR files (main and CLDC) when board compliance is enabled
   */
  public static void loadSoarFiles() {
    // SOAR files are read only when board compliance is enabled.
    if (!S3ApplicationMode.optionsManager.boardCompliance)
      return;
    S3.loadSoarFile();
    S3.loadCLDCSoarFile();
    return;
  }

  public static void loadSoarFile() {
    SoarFileParser parser = new SoarFileParser();
    solriTro.lang.String filename;
    try {
      filename = S3ApplicationMode.optionsManager.soarFilename;
      // A null or empty main SOAR file name skips loading. The CLDC variant has no such check.
      if (filename == null || filename.length() == 0)
        return;
      if (!parser.loadFile(filename))
        return;
      if (!parser.parse()) {
        solriTro.lang.String trace = parser.currentLineInError();
        solriTro.lang.String message = parser.getErrorDescription();

        S3ApplicationMode.messages.xmlParseError(filename, parser.currentLineNumber(),
            message, trace);
        return;
      }
      SoarFileInfo info = factory.newSoarFileInfo(false, parser);
      try {
        info.startAnalysis(parser.currentXmlTag);
        // The loaded flag is set only when analysis succeeds. The info object is disposed either
        // way.
        SoarFileInfo.SoarFileLoaded = true;
      } catch (InvalidSoarInfoFileException e) {
        S3ApplicationMode.messages.soarFileParseFailed();
      } finally {
        info.dispose();
      }
    } finally {
      // The XML tree and the parser are disposed on every path, including the early returns above.
      XmlTag tag = parser.currentXmlTag;
      if (tag != null)
        tag.disposeSubTree();
      parser.dispose();
    }
  }

  public static void loadCLDCSoarFile() {
    SoarFileParser parser = new SoarFileParser();
    solriTro.lang.String filename;
    try {
      filename = S3ApplicationMode.optionsManager.soarFilenameCLDC;
      if (!parser.loadFile(filename))
        return;
      if (!parser.parse()) {
        solriTro.lang.String trace = parser.currentLineInError();
        solriTro.lang.String message = parser.getErrorDescription();

        S3ApplicationMode.messages.xmlParseError(filename, parser.currentLineNumber(),
            message, trace);
        return;
      }
      SoarFileInfo info = factory.newSoarFileInfo(true, parser);
      try {
        info.startAnalysis(parser.currentXmlTag);
        SoarFileInfo.SoarFileCLDCLoaded = true;
      } catch (InvalidSoarInfoFileException e) {
        S3ApplicationMode.messages.soarFileParseFailed();
      } finally {
        info.dispose();
      }
    } finally {
      XmlTag tag = parser.currentXmlTag;
      if (tag != null)
        tag.disposeSubTree();
      parser.dispose();
    }
  }

  /**
   * Loads & creates the MicroJvm informations
   */
  public static void loadMicroJvmFiles(S3 vm) {
    MicroJvmInfoParser infoParser = new MicroJvmInfoParser();
    solriTro.lang.String filename = S3ApplicationMode.optionsManager.microJvmInfoFilename;
    if (filename == null)
      return;
    if (!infoParser.loadFile(filename)) {
      infoParser.dispose();
      return;
    }
    if (!infoParser.parse()) {
      solriTro.lang.String trace = infoParser.currentLineInError();
      solriTro.lang.String message = infoParser.getErrorDescription();
      S3ApplicationMode.messages.xmlParseError(filename, infoParser.currentLineNumber(),
          message, trace);
      infoParser.dispose();
      return;
    }
    MicroJvmInfoFile fileInfo = new MicroJvmInfoFile(vm.microJvm);
    fileInfo.startAnalysis(infoParser.currentXmlTag);
    // initializeClinits reads this flag to decide whether manual class initialization is used.
    MicroJvmInfoFile.MicroJvmInfoLoaded = true;
    infoParser.dispose();
    fileInfo.dispose();
    return;
  }

  public void setFileSystem(FileSystem fs) {
    fileSystem = fs;
  }

  public void setProcessor(Processor jp) {
    processor = jp;
  }

  public void setScheduler(S3Scheduler scheduler) {
    this.scheduler = scheduler;
  }

  /**
   * Initializes the statics bounds of the VM. The bounds defines an area inside
   * the job heap (see <cd>S3Memories.Statics,  S3Memories.StaticsSize</cd>
   * that can be used by the allocator to store statics, only.
   */
  private void setStatics() {
    // The bounds include the first value of the area (the bottom value)
    // and the first value after the area (the top value);
    // so the bottom value has to be moved down of one item (a slot or
    // a word)
    staticsBottomPtr = S3Memories.Statics - 4;
    // The top pointer starts one past the area and is pre-decremented. With Statics 1000 and
    // StaticsSize 100, the first one-slot primitive goes to 1096 and a following two-slot value
    // goes to 1088.
    staticsTopPtr = S3Memories.Statics + S3Memories.StaticsSize;
  }

  /**
   * Do not handle the case of multiple breakpoints at the same origin
   * address.
   */
  public Breakpoint breakpointAt(long ip) {
    return breakpointAt(ip, null);
  }

  /**
   * This searches for a single step breakpoint for the thread
   * on the ip, before searching for a normal breakpoint
   */
  public Breakpoint breakpointStepsOrNormalAt(long ip, Interpretor gt) {
    Breakpoint breakpoint = gt.breakpointStepsAt(ip);
    if (breakpoint == null) {
      breakpoint = breakpointAt(ip, gt);
    }
    return breakpoint;
  }

  /**
   * Return the breakpoint set at the given origin address.
   */
  public Breakpoint breakpointAt(long ip, Interpretor excludedThread) {
    Breakpoint[] breakpoints = this.breakpoints;
    Breakpoint bpi;
    int i;

    for (i = breakpoints.length; --i >= 0;) {
      bpi = breakpoints[i];
      if (bpi != null) {
        if (bpi.isSetOnIp(ip))
          return bpi;
      }
    }

    // Thread step breakpoints are read under the scheduler monitor so allThreads and allThreadsPtr
    // stay consistent during the scan. allThreadsPtr is the index of the last thread.
    Monitor m = S3Scheduler.monitorScheduler;
    m.enter();
    try {
      final Interpretor[] ts = S3Scheduler.allThreads;
      Breakpoint r = null;
      Interpretor gt;

      for (i = S3Scheduler.allThreadsPtr + 1; --i >= 0;) {
        gt = ts[i];
        // The excluded thread is skipped here because breakpointStepsOrNormalAt has already
        // checked its own steps.
        if (gt == excludedThread)
          continue;
        bpi = gt.breakpointStepsAt(ip);
        if (bpi != null) {
          r = bpi;
          break;
        }
      }
      return r;
    } finally {
      m.exit();
    }
  }

  /**
   * Remove the breakpoint when origin of code is a breakpoint.
   * Return false if no breakpoint was at the specified address
   */
  public boolean breakpointRemoveAt(long ip) {
    // 202 is the word breakpointSetAt writes at a breakpoint address. Any other value means
    // nothing is installed there.
    if (Memories.intMemory[(int) ip >> 2] != 202)
      return false;
    Breakpoint bpi = breakpointAt(ip);
    if (bpi == null)
      return false;
    // This puts back the operand the breakpoint saved when it was installed. Only then is the
    // breakpoint recycled.
    Memories.intMemory[(int) ip >> 2] = bpi.operandAtIp(ip);
    bpi.recycle();
    return true;
  }

  public void breakpointSetAt(long ip, Interpretor gt) {
    MethodInfo m = null;

    if (gt != null) {
      // The thread's own loader is asked first. All loaders are searched only when it has no
      // method at ip.
      m = gt.getLoader().methodInfoWithIp(ip);
    }
    if (m == null) {
      // old fashioned way of getting MethodInfo from the loaders
      m = getMethodInfoWithIp(ip);
    }
    if (m == null) {
      return;
    }
    // A breakpoint is only placed on an operand position belonging to the method found.
    if (m.indexOfOperandAtIp(ip) < 0) {
      return;
    }
    Breakpoint[] breakpoints = this.breakpoints;
    Breakpoint bp;
    int i;
    int place = -1;

    // The table has a fixed 50 entries and is scanned from the end for an empty or reusable slot.
    // When none is found, no breakpoint is set and nothing is reported.
    for (i = breakpoints.length; --i >= 0;) {
      if (breakpoints[i] == null) {
        place = i;
        break;
      }
      if (breakpoints[i].isReusable()) {
        place = i;
        break;
      }
    }
    if (place == -1)
      return;
    bp = breakpointAt(ip);
    // In case a step breakpoint is already set at ip, we got to memorize the
    // operand set on the ip breakpoint before installing a new
    // breakpoint at ip
    int operand = Memories.intMemory[(int) ip >> 2];
    if ((bp != null) && (bp.isStep()))
      operand = bp.operandAtIp(ip);

    // An existing normal breakpoint only gets its thread updated
    if ((bp != null) && !bp.isStep()) {
      bp.thread = gt;
    } else if (breakpoints[place] == null) {
      bp = new Breakpoint(ip, operand, gt);
      breakpoints[place] = bp;
    } else {
      bp = breakpoints[place];
      bp.initialize(ip, operand, gt);
    }
    // This write must come after the operand has been saved above, since it overwrites the
    // original instruction word.
    Memories.intMemory[(int) ip >> 2] = 202;
    // The class is not yet initialized, so the breakpoint stays pending. setAllStartupBreakpoint
    // clears it once the class is initialized.
    if (m.type.needsInitialization()) {
      bp.setPendingOnAtIp(m.type, ip);
    }
  }

  /**
   * Initializes the debug thread class of the debug loader
   * @return true if the debug is initialized
   */
  public boolean initializeDebug() {
    Interpretor currentThread = S3Scheduler.currentThread();
    Type clazzTemp = debuggerLoader
        .lookForAnyTypeNamed(JavaSymbols.ComIstDebugDebugThread, true);
    if (clazzTemp == null) {
      S3Messages.errCannotLocate(JavaSymbols.ComIstDebugDebugThread);
      return false;
    }
    // Now we can do all the needed clinit
    currentThread.classInitialize(clazzTemp);
    // An exception thrown by the debug thread class initializer is described and reported as
    // failure.
    if (currentThread.exceptionCheck()) {
      currentThread.exceptionDescribe();
      return false;
    }
    return true;
  }

  /**
   * Clears the pending state of all breakpoints waiting for the specified class
   * @param clazz the class that has been initialized
   */
  public void setAllStartupBreakpoint(Type clazz) {
    //VM breakpoint
    Breakpoint[] breakpoints = this.breakpoints;
    Breakpoint bp;
    long pendingIp;
    int i;
    for (i = breakpoints.length; --i >= 0;) {
      bp = breakpoints[i];
      if ((bp != null) && ((pendingIp = bp.isPendingOn(clazz)) != -1)) {
        bp.unsetPendingAtIp(pendingIp);
        if (S3OptionsManager.verbose(6)) {
          MethodInfo m = clazz.loader.methodInfoWithIp(clazz.id, pendingIp);
          S3Messages.print(SolritroStringSupport
              .internString("Breakpoint is not pending anymore for "));
          S3Messages.printMethod(m);
          S3Messages.print(SolritroStringSupport.internString("["));
          S3Messages.print(pendingIp);
          S3Messages.println(SolritroStringSupport.internString("]"));
        }
      }
    }

    Monitor m = S3Scheduler.monitorScheduler;
    m.enter();
    try {
      final Interpretor[] ts = S3Scheduler.allThreads;
      Interpretor gt;
      BreakpointSteps bps;
      for (i = S3Scheduler.allThreadsPtr + 1; --i >= 0;) {
        gt = ts[i];
        bps = gt.steps;
        // Step breakpoints of threads that are no longer alive are left untouched.
        if (gt.isAlive() && bps != null) {
          // A thread's step set can hold several pending addresses for the same class, so this
          // loop runs until none is left.
          do {
            pendingIp = bps.isPendingOn(clazz);
            if (pendingIp == -1)
              break;
            bps.unsetPendingAtIp(pendingIp);
            if (S3OptionsManager.verbose(6)) {
              MethodInfo ma = clazz.loader.methodInfoWithIp(clazz.id, pendingIp);
              S3Messages.print(SolritroStringSupport
                  .internString("Breakpoint is not pending anymore for "));
              S3Messages.printMethod(ma);
              S3Messages.print(SolritroStringSupport.internString("["));
              S3Messages.print(pendingIp);
              S3Messages.print(SolritroStringSupport.internString("]\n"));
            }
          } while (true);
        }
      }
    } finally {
      m.exit();
    }
  }

  /**
   * Create a byte[] array from the specified char[] array.
   * The returned byte array is dynamically allocated and
   * should be free by the caller.
   * @param caddr the address of a char[] instance;
   * @return the address of a created byte[] instance (that should be free when 
   * it is not more needed) or 0 if <code>caddr</code> is 0
   */
  public static int fromCharArrayToByteArray(int caddr) {
    if (caddr == 0) {
      return 0;
    }
    int length = Memories.intMemory[caddr - 4 >> 2];
    int daddr = SolritroRuntimeSupport.allocateArray(length, 1);
    int i = length;
    while (--i >= 0) {
      // Each char is narrowed to its low 8 bits. For example, 0x00E9 becomes the byte 0xE9 and
      // 0x20AC becomes 0xAC.
      Memories.byteMemory[daddr + i * 1] =
          (byte) Memories.getChar(caddr + i * 2);
    }
    return daddr;
  }

  /**
   * Create a char[] array from the specified byte[] array.
   * The returned char[] array is dynamically allocated and
   * should be free by the caller.
   * @param caddr the address of a byte[] array
   * @return the address of a created char[] array (that should be free when 
   * it is not more needed) or 0 if <code>caddr</code> is 0
   */
  public static int fromByteArrayToCharArray(int caddr) {
    if (caddr == 0) {
      return 0;
    }
    int length = Memories.intMemory[caddr - 4 >> 2];
    int daddr = SolritroRuntimeSupport.allocateArray(length, 2);
    int i = length;
    while (--i >= 0) {
      // Bytes are sign-extended when widened to char. For example, the byte 0xE9 becomes the char
      // 0xFFE9, not 0x00E9.
      Memories.setChar(daddr + i * 2,
          (char) Memories.byteMemory[caddr + i * 1]);
    }
    return daddr;
  }

  /**
   * Create a string from the specified char[] array.
   */
  public static solriTro.lang.String fromCharArrayToString(int chars) {
    int bytes = fromCharArrayToByteArray(chars);
    // The temporary byte array is freed as soon as the string has been constructed.
    solriTro.lang.String s = new solriTro.lang.String(bytes, null);
    SolritroRuntimeSupport.free(bytes);
    return s;
  }

  /**
   * Create a char[] from the specified string.
   * The returned array is dynamically allocated and should
   * be free by the caller.
   *
   * @param s the string to convert.
   * @return the address of a char[] instance or 0 if <code>s</code> is null
   */
  public static int fromStringToCharArray(solriTro.lang.String s) {
    if (s == null) {
      return 0;
    }
    int length = s.length();
    int daddr = SolritroRuntimeSupport.allocateArray(length, 2);
    int i = length;
    while (--i >= 0) {
      Memories.setChar(daddr + i * 2, (char) s.charAt(i));
    }
    return daddr;
  }

  /**
   * Create an IPv4 from the specified byte array.
   * @param chars the byte array containing the IP
   * @param from starting point in the specified <code>chars</code>
   * @param len the substring length to considere
   * @return the IPv4 address, or -1 if invalid argument
   */
  public static long parseIPv4(int chars, int from, int len) {
    //Check for LocalHost (any case)
    byte c;
    // The name is matched case-insensitively and maps to 127.0.0.1.
    if (len == 9
        && ((c = Memories.byteMemory[chars + 0 * 1]) == (byte) 'l' || c == (byte) 'L')
        && ((c = Memories.byteMemory[chars + 1 * 1]) == (byte) 'o' || c == (byte) 'O')
        && ((c = Memories.byteMemory[chars + 2 * 1]) == (byte) 'c' || c == (byte) 'C')
        && ((c = Memories.byteMemory[chars + 3 * 1]) == (byte) 'a' || c == (byte) 'A')
        && ((c = Memories.byteMemory[chars + 4 * 1]) == (byte) 'l' || c == (byte) 'L')
        && ((c = Memories.byteMemory[chars + 5 * 1]) == (byte) 'h' || c == (byte) 'H')
        && ((c = Memories.byteMemory[chars + 6 * 1]) == (byte) 'o' || c == (byte) 'O')
        && ((c = Memories.byteMemory[chars + 7 * 1]) == (byte) 's' || c == (byte) 'S')
        && ((c = Memories.byteMemory[chars + 8 * 1]) == (byte) 't' || c == (byte) 'T')) {
      return 0x7F000001L;
    }
    int result = 0;
    int stop = from + len;
    int nbChar = 0;
    int startIndex = from;
    int i;

    for (i = from; i < stop; i++) {
      if (Memories.byteMemory[chars + i * 1] == (byte) '.') {
        // An empty octet, such as from a leading dot or two dots in a row, is rejected.
        if ((i - startIndex) <= 0) {
          return -1;
        }
        int val = solriTro.lang.Integer.parseInt___3BII(chars, startIndex, i - startIndex);
        // Each octet must fit in 0..255.
        if (val != (val & 0xff)) {
          return -1;
        }
        result <<= 8;
        result |= val;
        startIndex = i + 1;
        nbChar++;
      }
    }
    i = stop;
    if ((i - startIndex) > 0) {
      int val = solriTro.lang.Integer.parseInt___3BII(chars, startIndex, i - startIndex);
      if (val != (val & 0xff)) {
        return -1;
      }
      result <<= 8;
      result |= val;
      nbChar++;
      if (nbChar != 4)
        return -1;
      // The int result is widened to long, so an address whose first octet is 128 or more is
      // returned as a negative value.
      return result;
    }
    return -1;
  }

  /**
   * Return the method descriptor name as a byte array.
   * This array is dynamically allocated and should be free by the caller.
   * @param nameClass the class name (ex: Ljava/lang/Math;)
   * @param name the method name (ex: sqrt)
   * @param descriptor the method descriptor (ex: (D)D)
   * @return the method descriptor name (ex: "Ljava/lang/Math;.sqrt(D)D")
   */
  public static int getMethodDescriptorIdAsByte(int nameClass, int name,
      int descriptor) {
    SymbolsTable s = S3.INSTANCE.symbols;
    int ln = s.charsLength(nameClass);
    int lm = s.charsLength(name);
    int ld = s.charsLength(descriptor);
    // The layout is class name, '.', method name, then descriptor. For Ljava/lang/Math; + sqrt +
    // (D)D the length is 16+4+4+1 = 25.
    int len = ln + lm + ld + 1;
    int buffer = SolritroRuntimeSupport.allocateArrayNoInit(len, 1);
    // The third argument is the end offset of the copy in the buffer. Every byte is written, so
    // the uninitialized allocation is fully filled.
    s.bytes__I_3BI(nameClass, buffer, ln);
    Memories.byteMemory[buffer + ln * 1] = (byte) '.';
    s.bytes__I_3BI(name, buffer, ln + 1 + lm);
    s.bytes__I_3BI(descriptor, buffer, len);
    return buffer;
  }

  /**
   * Return the method descriptor id (as a java symbol id).
   * @param nameClass the class name (ex: Ljava/lang/Math;)
   * @param name the method name (ex: sqrt)
   * @param descriptor the method descriptor (ex: (D)D)
   * @return the method descriptor name index
   */
  public static int getMethodDescriptorId(int nameClass, int name,
      int descriptor) {
    int bytes = getMethodDescriptorIdAsByte(nameClass, name, descriptor);
    // The temporary byte buffer is freed once its symbol index has been obtained.
    int res = S3.INSTANCE.symbols.getByteArrayIndex___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
    SolritroRuntimeSupport.free(bytes);
    return res;
  }

  /**
   * Stop the VM. This does the following:
   * <ul>
   * <li>stop the threads the interpretors depend on (HIL, JTWP, logs, trace)
   * <li>interrupt all the non terminated threads
   * <li>execute the stop hooks.
   * </ul>
   * Caution ... this method could be run from
   * a non VM thread.
   * @param message message printed when <cd>evalLimit</cd> is true.
   */
  public void stop(boolean evalLimit, Interpretor thread, solriTro.lang.String message) {
    // Only the first call does anything. Later calls, including the one made by asynchronousStop,
    // return at once.
    if(isStopping) return;
    isStopping = true;
    if (evalLimit)
      S3Messages.println(message);
    //kill all the threads
    INSTANCE.stopInterpretorsDependingThreads(evalLimit, thread);
    Monitor m = S3Scheduler.monitorScheduler;
    m.enter();
    try {
      final Interpretor[] interpretors = S3Scheduler.allThreads;
      Interpretor interpretor;
      int i;
      for (i = S3Scheduler.allThreadsPtr + 1; --i >= 0;) {
        interpretor = interpretors[i];
        // don't interrupt already terminated threads
        if(interpretor.currentState != 6)
          interpretor.interrupt();
      }
    } finally {
      m.exit();
    }  
    // Stop hooks run last, after every live interpretor has been interrupted.
    executeStopHooks();
  }
  
  public void executeStopHooks(){
    ((S3I2jNatives)this.i2j_nativesInstance()).executeStopHooks();
  }
  
  public static void stopvoid(){
    INSTANCE.stop(false, null, null);
  }
  
  public void asynchronousStop(){
    // Only the first call creates the stop thread. freeS3 disposes it and clears the field.
    if(this.asynchronousStopThread == null){
      solritro.os.Thread stopThread = this.asynchronousStopThread = new solritro.os.Thread(new ThreadRunMethod() {
        @Override
        public void call() {
          S3.stopvoid();
        }
      }, false, 5, 1000);
      stopThread.start();
    }
  }

  
  
  public static void stopOnEvalLimit(Interpretor thread){
    INSTANCE.stop(true,thread,SolritroStringSupport.internString("S3 limits. Evaluation version."));
  }

  /**
   * Stops the threads which can lead to inteprettor thread stuck if not stopped
   * @param evalLimit
   * @param thread
   */
  public void stopInterpretorsDependingThreads(boolean evalLimit, Interpretor thread) {
    if (this.hilManager != null) {
      hilManager.stopAllConnections(evalLimit, thread);
      // Each manager is set to null after disposal, so a later call skips it.
      this.hilManager.dispose();
      this.hilManager = null;
    }
    if (EventLogger.LoggerThread != null){
      LoggerThread.isRunning = false;
      EventLogger.LoggerThread.interrupt();
    }
    if (EventLogger.LogsManager != null)
      EventLogger.vmEnds();
    if (this.jtwpManager != null) {
      this.jtwpManager.dispose();
      this.jtwpManager = null;
    }
    Trace.stop();
  }

  /**
   * Instantiate a new interpretor, which schedule execution of the applicationThread<br>
   * It does not create applicationThread, and does not start the instantiated thread
   * @param applicationThread the behaviour of thread to run
   * @return the newly created interpretor
   */
  public Interpretor newInterpretor(int applicationThread) {
    return new Interpretor(this, applicationThread);
  }

  /**
   * @return true if the initialization is over, whether it succeeded or failed
   */
  public static boolean isInMission() {
    // Failed initialization also counts as in mission. Only state 3 or 4 returns true.
    return InitializationState == InitDone
        || InitializationState == InitFailed;
  }

  public static boolean isInInitializationPhase() {
    // States 0, 1 and 2 count as the initialization phase.
    return InitializationState < InitDone;
  }

  public static boolean parseAddressAndPort(solriTro.lang.Object receiver,
      solriTro.lang.String addressAndPort, int defaultAddress, ParseAddressListener listener) {
    int value = addressAndPort.toByteArray();
    int destIpPort, destIp, indexSplit;
    if ((indexSplit = addressAndPort.indexOf((byte) ':')) != -1) {
      // we've got address:port in the string
      long result = S3.parseIPv4(value, 0, indexSplit);
      if (result == -1) {
        SolritroRuntimeSupport.free(value);
        return false;
      }
      destIp = (int) result;
      int portStart = indexSplit + 1;
      int portLength = Memories.intMemory[value - 4 >> 2] - portStart;
      // prevent empty string parsing (NumberFormatException)
      if (portLength == 0) {
        SolritroRuntimeSupport.free(value);
        return false;
      }
      destIpPort = solriTro.lang.Integer.parseInt___3BII(value, portStart, portLength);
    } else {
      // we've got only a port, use the default address
      destIp = defaultAddress;
      destIpPort = solriTro.lang.Integer.parseInt___3BII(value, 0, Memories.intMemory[value - 4 >> 2]);
    }
    // The byte copy is freed on every path. The listener is called only after both parts have been
    // parsed.
    SolritroRuntimeSupport.free(value);
    listener.call(receiver, destIp, destIpPort);
    return true;
  }

  /**
   * Free S3 Ressources
   */
  public static void freeS3() {
    if (typesNameToInit != 0) {
      SolritroRuntimeSupport.free(typesNameToInit);
      typesNameToInit = 0;
    }

    if (bundleToInit != 0) {
      SolritroRuntimeSupport.free(bundleToInit);
      bundleToInit = 0;
    }
    
    if (INSTANCE.asynchronousStopThread != null) {
      INSTANCE.asynchronousStopThread.dispose();
      INSTANCE.asynchronousStopThread = null;
    }
  }
  
  public boolean isSystemLoader(Loader loader) {
    return loader == debuggerLoader;
  }
  
  public static boolean codeCoverageEnabled() {
    // This stays false until bootstrap has set isSystemLoaderInitialized, even if the option is
    // on.
    return S3ApplicationMode.optionsManager.codeCover
        && S3.isSystemLoaderInitialized;
  }
  
  public MethodInfo getMethodInfoWithIp(long ip) {
    if (ip == -2004L)
      return null;
    // Loaders are searched from last added to first, and the first match wins.
    final Loader[] loaderCache = allLoaders;
    int i = loaderCache.length;
    while (--i >= 0) {
      MethodInfo m = loaderCache[i].methodInfoWithIp(ip);
      if (m != null)
        return m;
    }
    return null;
  }
  
  public static void symbolsTableLimitsReached() { 
    NativeInterface.internalLimitsReached(SolritroStringSupport
        .internString("Symbols table area is full. Try to increase S3.SymbolTable.MaxNbStates (default is 500000)"));
  }
  
  public boolean is13Compliance() {
    return S3ApplicationMode.optionsManager.is13Compliance;
  }

  /**
   * @return if all classnames should be embed into bytecodes
   */
  public boolean embedAllClassnames() {
    return S3ApplicationMode.optionsManager.embedAllTypeNames;
  }
  
  public Feature getNextStoppedFeatureToUpdate(){
    Feature[] local = this.features;
    if (local != null) {
      int i = local.length;
      while (--i >= 0) {
        Feature feature = local[i];
        int javaFeature = feature.getJavaModule();
        // A stop step is read as an int at byte offset 92 of the Java module. The highest-indexed
        // feature matching both conditions is returned.
        int stopStep = Memories.intMemory[javaFeature + 92 >> 2];
        if (feature.getState() == 3
            && (stopStep == 1 || stopStep == 2)) {
          return feature;
        }
      }
    }
    return null;
  }
  public static void i2j_clinitCall(){
    EvalTimeout = OSSupport.currentTime() + 0L;
    ViewerTimeout = OSSupport.currentTime() + 3600000L;
    INSTANCE = new S3();
    ManualClassInitialization = false;
    InitializationState = InitNotDone;
    // Both arrays start with room for 10 ranks and grow in addTypeToInit.
    typesNameToInit = SolritroRuntimeSupport.allocateArray(10, 4);
    bundleToInit = SolritroRuntimeSupport.allocateArray(10, 4);
  }

  public Object i2j_nativesInstance() {
    // The natives instance is created on first use and then reused.
    if (this.i2j_nativesInstance == null)
      this.i2j_nativesInstance = new S3I2jNatives(this);
    return this.i2j_nativesInstance;
  }
}
