package ist.s3.load;

import solriTro.io.File;
import solriTro.io.FileInputStream;
import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.S3Properties;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.allocator.StringSP;
import ist.s3.io.fs.FileSystem;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.tools.ArrayOfChars;
import ist.tools.IntToIntTable;

/**
 * This class loads dynamically a type by requesting a classfile, parsing it and allocating objects inside of the Soft_2_Tea memory.
 */
public abstract class Loader extends solriTro.lang.Object
{
	private int s3StackFrameId;

	private int privateNullImmutables;

	private int publicNullImmutables;

	private IntToIntTable privateImmutables;

	private IntToIntTable publicImmutables;

	private final boolean isMainLoader;

	/** The required types for this loader. */
	public S3Properties requiredTypes;

	/**
	 * The resources that can be loaded by this loader.
	 */
	public S3Properties resources;

	/**
	 * The constants of this loader.
	 */
	private S3Properties constants;

	/** Properties looked up before the properties of the options manager. */
	public S3Properties overridenProperties;

	/** Properties looked up after the properties of the options manager. */
	public S3Properties defaultProperties;

	private Class langStringType;

	private MethodInfo deadObjectInit;

	private Class deadObjectClazz;

	public boolean system;

	/**
	 * The list of all interned strings for this loader.
	 */
	private IntToIntTable internedStrings;

	/**
	 * Position of the site where the next String will be allocated.
	 */
	public int allStringsPtr;

	/** The capacity of the Chars of all Strings */
	public int charsOfAllStringsCapacity;

	/** Position on the used space for the Chars of all Strings */
	public int charsOfAllStringsLength;

	public int arrayOfUnderlyingStringFormatId;

	public int underlyingStringFormatSize;

	/** The formatId of the underlying String. */
	public int underlyingStringFormat;

	/** The classpath of the platform. */
	public ClasspathEntry[] classpath;

	/** The symbols table for this loader. */
	public SymbolsTable symbols;

	/** The virtual machine. */
	public S3 vm;

	/** The id of the root class. */
	protected int rootClassId;

	/** The id given to the next instantiated loader. */
	public static int NextLoaderId;

	/** The id of this loader. */
	public final int loaderId;

	/** Index of the last type held in classes. */
	public int classesPtr;

	/** The types of this loader */
	public Type[] classes;

	/**
	 * The caracter used to separate paths in the classpath. <br/>
	 * Common values : ':' and ';'.
	 */
	public static char PathSeparator;

	/**
	 * The caracter used to separate entries in the path of a file. <br/>
	 * Common values : '/' and '\'.
	 */
	public static char FileSeparator;

	/**
	 * The preallocated OutOfMemoryError.
	 */
	private int outOfMemoryError;

	/**
	 * The class OutOfMemoryError.
	 */
	public Class langOutOfMemoryErrorClass;

	private int langThreadId = -1;

	private int langThrowableId = -1;

	/**
	 * Magic number expected in the single field of the root class (Object_2_jlng).
	 */
	private static final int IS2T_IMPL_TAG = 16783746;

	/** The id of the common loader */
	public static final int CommonLoaderJavaId = 0;

	public static int CLASSFILE_EXTENSION_LENGTH;

	public static int CLASSFILE_EXTENSION;

	/** The initial size of the classes array */
	public static final int DEFAULT_CLASSES_SIZE = 100;

	/** don't change this constant */
	public static final char FILE_SEPARATOR = '/';

	/** don't change this constant */
	public static final char PATH_SEPARATOR = ':';

	public byte __solritro__id__;

	public Loader(S3 s3, boolean isMainLoader)
	{
		vm = s3;
		this.isMainLoader = isMainLoader;
		symbols = vm.symbols;
		classes = new Type[DEFAULT_CLASSES_SIZE];
		classesPtr = -1;
		// Ids come from a static counter and are never reused, even after dispose.
		loaderId = NextLoaderId++;
		allStringsPtr = internedStringsAddress();
		internedStrings = new IntToIntTable();
		// The separators are static, so every new loader resets them for all loaders to the file
		// system's values.
		PathSeparator = FileSystem.getPathSeparator();
		FileSeparator = FileSystem.getFileSeparator();
		defaultProperties = new S3Properties();
		overridenProperties = new S3Properties();
		resources = new S3Properties();
		requiredTypes = new S3Properties();
		constants = new S3Properties();
		publicImmutables = new IntToIntTable();
		privateImmutables = new IntToIntTable();
		publicNullImmutables = SolritroRuntimeSupport.allocateArray(0, 4);
		privateNullImmutables = SolritroRuntimeSupport.allocateArray(0, 4);
		// -5 is the format id used for 'C' arrays in lookForAnyTypeNamed, with 2 bytes per
		// element. computeHashCode assumes this format.
		underlyingStringFormat = -5;
		underlyingStringFormatSize = 2;
		vm.addLoader(this);
	}

	public int getRootClassId()
	{
		return rootClassId;
	}

	public int getLangThrowableId()
	{
		return langThrowableId;
	}

	public void setLangThrowableId(int id)
	{
		langThrowableId = id;
	}

	public int getLangThreadId()
	{
		return langThreadId;
	}

	public void setLangThreadId(int id)
	{
		langThreadId = id;
	}

	public Class getDeadObjectClazz()
	{
		return deadObjectClazz;
	}

	public void setDeadObjectClazz(Class clazz)
	{
		this.deadObjectClazz = clazz;
	}

	public MethodInfo getDeadObjectInit()
	{
		return deadObjectInit;
	}

	public void setDeadObjectInit(MethodInfo init)
	{
		this.deadObjectInit = init;
	}

	public boolean isMainLoader()
	{
		return isMainLoader;
	}

	public Loader getRootLoader()
	{
		return this;
	}

	public void addType(Type type)
	{
		int index = nextClassIndex();
		classes[index] = type;
		type.id = computeTypeId(loaderId, index);
	}

	@Override
    public void dispose()
	{
		// Types are disposed from the newest down to index 0.
		for (int i = classesPtr; i >= 0; i--)
		{
			classes[i].dispose();
		}
		SolritroRuntimeSupport.free(classes);
		if (classpath != null)
		{
			for (int i = classpath.length; --i >= 0;)
				classpath[i].dispose();
			SolritroRuntimeSupport.free(classpath);
		}
		internedStrings.dispose();
		if (defaultProperties != null)
		{
			defaultProperties.dispose();
			defaultProperties = null;
		}
		if (overridenProperties != null)
		{
			overridenProperties.dispose();
			overridenProperties = null;
		}
		if (resources != null)
		{
			resources.dispose();
			resources = null;
		}
		if (requiredTypes != null)
		{
			requiredTypes.dispose();
			requiredTypes = null;
		}
	}

	// Find Type
	public Type getTypeFromIdOrNull(int id)
	{
		if (getLoaderIdFrom(id) != loaderId)
			return null;
		final int classIndex = getTypeIndexFrom(id);
		// An index beyond the last registered type returns null instead of reading an unused slot.
		if (classIndex > classesPtr)
		{
			return null;
		}
		return classes[classIndex];
	}

	public Type getTypeFromId(int id)
	{
		// Unlike getTypeFromIdOrNull, this checks neither the loader bits nor the upper bound of
		// the index.
		final int classIndex = getTypeIndexFrom(id);
		return classes[classIndex];
	}

	public Class langStringType()
	{
		if (langStringType == null)
		{
			langStringType = (Class) lookForAnyTypeNamed(langStringName(), true);
		}
		return langStringType;
	}

	public boolean initializeBootstrapClasses()
	{
		final Allocator allocator = S3.INSTANCE.allocator;
		// The OutOfMemoryError object is allocated before any class initializer runs.
		outOfMemoryError = allocator.allocateNotSafe(langOutOfMemoryErrorClass.size, langOutOfMemoryErrorClass.id);
		if (!initClass(getLangThrowableId()))
			return false;
		if (!initClass(langThreadId))
			return false;
		if (!initClass(langOutOfMemoryErrorClass))
			return false;
		return true;
	}

	private boolean initClass(int classId)
	{
		Type clazz = NativeInterface.getTypeFromId(classId);
		return initClass(clazz);
	}

	private boolean initClass(Type clazz)
	{
		if (clazz.needsInitialization())
		{
			final Interpretor currentThread = S3Scheduler.currentThread();
			currentThread.classInitialize(clazz);
			if (currentThread.exceptionObject != 0)
			{
				S3Messages.invalidType(clazz);
				return false;
			}
		}
		return true;
	}

	public int getOutOfMemoryError()
	{
		return outOfMemoryError;
	}

	public void copyOutOfMemoryError()
	{
		// The allocator may move the preallocated error, so the stored address is replaced by that
		// of the copy.
		outOfMemoryError = S3.INSTANCE.allocator.copy(outOfMemoryError);
	}

	// ////////////////////////////////////////////
	// Class loading
	// ////////////////////////////////////////////

	private Type defineArrayClass(int elementsId)
	{
		final Interpretor currentThread = S3Scheduler.currentThread();
		if (!checkCanAddType(currentThread))
			return null;
		Class superclass = arraySuperclass();
		Classfile arrayClassfile = null;
		// Array types are built with no classfile and always take langObjectClass() as their
		// superclass.
		ArrayS3 type = new ArrayS3(arrayClassfile, 0, superclass, this, elementsId);
		type.verificationPreparationAndLink(false);
		S3Scheduler.currentThread().classInitialize(type);
		// Arrays whose owner is the kernel are flagged as kernel API.
		if (type.owner == Kernel.getInstance())
		{
			type.flagAsKernelApi();
		}
		return type;
	}

	/**
	 * Loads a Classfile without loading the type.
	 */
	public Classfile loadClassfile(int internalName)
	{
		final int bytes = loadFileBytes(internalName, true);
		// A Classfile is built only when some classpath entry returned bytes. Otherwise the result
		// is null.
		if (bytes != 0)
			return new Classfile(bytes, null);
		return null;
	}

	/** load a file as a byte array SP */
	public int loadFile___3B(int internalName)
	{
		return loadFileBytes(internalName, false);
	}

	private int loadFileBytes(int internalName, boolean addClassTerminaison)
	{
		// A Solritro array keeps its element count in the int just before its first element. Since
		// + binds tighter than >>, this reads intMemory[(internalName - 4) / 4].
		final int internalNameSize = Memories.intMemory[internalName - 4 >> 2];
		int externalNameSize = internalNameSize;
		if (addClassTerminaison)
			externalNameSize += CLASSFILE_EXTENSION_LENGTH;
		final int externalName = SolritroRuntimeSupport.allocateArrayNoInit(externalNameSize, 1);
		Array.copy8Bits(internalName, 0, externalName, 0, internalNameSize);
		if (addClassTerminaison)
		{
			Array.copy8Bits(CLASSFILE_EXTENSION, 0, externalName, internalNameSize, CLASSFILE_EXTENSION_LENGTH);
		}
		int externalNameFS;
		// The name is translated only for directory lookups. Jar entries are looked up below with
		// the untranslated externalName, which keeps '/'.
		if (FileSeparator != '/')
		{
			externalNameFS = SolritroRuntimeSupport.allocateArrayNoInit(externalNameSize, 1);
			int i = externalNameSize;
			while (--i >= 0)
			{
				byte c = Memories.byteMemory[externalName + i * 1];
				if (c == (byte) '/')
				{
					Memories.byteMemory[externalNameFS + i * 1] = (byte) FileSeparator;
				}
				else
				{
					Memories.byteMemory[externalNameFS + i * 1] = c;
				}
			}
		}
		else
		{
			externalNameFS = externalName;
		}
		try
		{
			Monitor monitor = S3Scheduler.monitorLoading;
			monitor.enter();
			try
			{
				final int classpathsLength = classpath.length;
				int bytes = 0;
				ClasspathEntry classpathEntry = null;
				int classpathIndex = -1;
				while (++classpathIndex < classpathsLength)
				{
					classpathEntry = classpath[classpathIndex];
					final int path = classpathEntry.path;
					if (classpathEntry.isJar())
					{
						bytes = lookupFileFromJarEntryInJarFile(path, externalName);
						if (bytes != 0)
							break;
					}
					else
					{
						final int pathSize = Memories.intMemory[path - 4 >> 2];
						boolean endsWithPathSeparator;
						int end = externalNameSize + pathSize;
						if (pathSize > 0)
						{
							// The flag is true when the path does NOT already end with
							// FileSeparator, so one separator is inserted. For example, path "lib"
							// (3) plus "a/B.class" (9) gives end 13 and "lib/a/B.class".
							endsWithPathSeparator = Memories.byteMemory[path + (pathSize - 1) * 1] != FileSeparator;
						}
						else
						{
							// An empty directory entry gets no separator, so the name is used as
							// it stands.
							endsWithPathSeparator = false;
						}
						if (endsWithPathSeparator)
						{
							end++;
						}
						final int fullname = SolritroRuntimeSupport.allocateArrayNoInit(end, 1);
						Array.copy8Bits(path, 0, fullname, 0, pathSize);
						end = pathSize;
						if (endsWithPathSeparator)
						{
							Memories.byteMemory[fullname + pathSize * 1] = (byte) FileSeparator;
							end++;
						}
						Array.copy8Bits(externalNameFS, 0, fullname, end, externalNameSize);
						solriTro.lang.String fullnameAsString = new solriTro.lang.String(fullname, null);
						File file = new File(fullnameAsString);
						if (file.exists() && !file.isDirectory())
						{
							FileInputStream stream = new FileInputStream(fullnameAsString);
							// available() is taken as the whole file size. The loop then keeps
							// reading until exactly slength bytes have been stored.
							int slength = stream.available();
							if(slength != -1) {
								bytes = SolritroRuntimeSupport.allocateArray(slength, 1);
								int nbRead = 0;
								do
								{
									nbRead += stream.read___3BII(bytes, nbRead, slength - nbRead);
								}
								while (nbRead < slength);
								stream.close();
							}
							stream.dispose();
						}
						file.dispose();
						SolritroRuntimeSupport.free(fullname);
						fullnameAsString.dispose();
					}
					// The first classpath entry that yields bytes wins. Later entries are not
					// searched.
					if (bytes != 0)
						break;
				}
				if (bytes != 0)
				{
					verboseLoad(true, classpathEntry, externalName);
				}
				return bytes;
			}
			finally
			{
				monitor.exit();
			}
		}
		finally
		{
			// The translated copy exists only when FileSeparator is not '/'. When it is '/', both
			// names are the same array, and this test keeps it from being freed twice.
			if (externalNameFS != externalName)
			{
				SolritroRuntimeSupport.free(externalNameFS);
			}
			SolritroRuntimeSupport.free(externalName);
		}
	}

	private void verboseLoad(boolean isLoaded, ClasspathEntry classpathEntry, int externalName)
	{
		if (S3OptionsManager.verbose(3))
		{
			final int path = classpathEntry.path;
			solriTro.lang.String pathAsString = new solriTro.lang.String(path, null, 0, Memories.intMemory[path - 4 >> 2]);
			solriTro.lang.String entryAsString = new solriTro.lang.String(externalName, null, 0,
					Memories.intMemory[externalName - 4 >> 2]);
			SystemOut.printlnFree(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("["))
					.append(getPrintableName()).append(SolritroStringSupport.internString("] "))
					.append(isLoaded ? SolritroStringSupport.internString("Loading ")
							: SolritroStringSupport.internString("1 Try the load of ")).append(entryAsString)
					.append(SolritroStringSupport.internString(" from "))
					.append(classpathEntry.isJar() ? SolritroStringSupport.internString("archive")
							: SolritroStringSupport.internString("directory")).append(SolritroStringSupport.internString(" "))
					.append(pathAsString).toStringAndFree());
			entryAsString.dispose();
			pathAsString.dispose();
		}
	}

	/**
	 * Load the Type defined by a given interned name with an array of already defined subclasses.
	 *
	 * @param internalJavaName
	 *            The String id in the symbols table of this loader. PRE : must be an interned string
	 * @param subclasses
	 *            The names of the subclasses being loaded, used to detect circular dependencies.
	 * @return The loaded Type or NULL if could not load it.
	 */
	public Type loadType(int internalJavaName, int subclasses, boolean preparation)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			if (internalJavaName == 0)
				return null;
			final int length = symbols.charsLength(internalJavaName);
			if (length == 0)
				return null;
			if (symbols.isFirstChar(internalJavaName, '/'))
				return null;
			final int name = SolritroRuntimeSupport.allocateArray(length, 1);
			symbols.bytes__I_3B(internalJavaName, name);
			// The byte copy of the name only lives for the classfile lookup and is freed right
			// after it.
			final Classfile classfile = loadClassfile(name);
			SolritroRuntimeSupport.free(name);
			if (classfile == null)
			{
				return null;
			}
			final Type type = loadTypeFromClassfile(classfile, subclasses, preparation);
			if (EventLogger.LogMemoryAllocation)
				EventLogger.loadType(type);
			return type;
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Load the Type defined by the classfile.
	 *
	 * @param classfile
	 *            The parsed classfile.
	 * @param subclasses
	 *            The Circular dependencies are detected thanks to this array. It should be null if this method is called from outside the loader.
	 * @param preparation
	 *            True if the type must be verified, prepared and linked.
	 * @return the loaded type, null if an error occurred.
	 */
	public Type loadTypeFromClassfile(Classfile classfile, int subclasses, boolean preparation)
	{
		final int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			final Interpretor currentThread = S3Scheduler.currentThread();
			if (!checkCanAddType(currentThread))
				return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
			classfile.initialize();
			// Each step checks for an exception raised on the current thread and stops at the
			// first one, returning null.
			if (currentThread.exceptionCheck())
				return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);

			final int superclassPtr = classfile.superclass(symbols);
			Type superclazz = null;
			final int name = classfile.name(symbols);
			// java.lang.Object has no superclass, so it skips the chain and the lookup, and
			// superclazz stays null.
			if (name != langObjectName())
			{
				if (subclasses != 0)
				{
					// The chain holds the names of the classes whose superclass lookup is in
					// progress. Meeting the current name again means a class is its own ancestor,
					// which gives ClassCircularityError.
					final int nbSubclasses = Memories.intMemory[subclasses - 4 >> 2];
					for (int i = nbSubclasses; --i >= 0;)
					{
						if (Memories.intMemory[subclasses + i * 4 >> 2] == name)
						{
							final int nameLength = symbols.charsLength(name);
							final int nameChars = SolritroRuntimeSupport.allocateArrayNoInit(nameLength, 2);
							symbols.chars__I_3C(name, nameChars);
							currentThread.throwNew(this,
									SolritroStringSupport.internString("java/lang/ClassCircularityError"),
									NativeInterface.newString__List_s3_load_Loader_2_3C(this, nameChars));
							SolritroRuntimeSupport.free(nameChars);
							return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
						}
						{
						// The new chain is allocated on the thread's alloca stack. It is the
						// original names plus this class name, and it is released by i2j_return
						// when the method returns.
						final int tmp = solritro.os.Thread.currentThread().allocateArray(nbSubclasses + 1, 4);
						Array.copy32Bits(subclasses, 0, tmp, 0, nbSubclasses);
						subclasses = tmp;
						Memories.intMemory[subclasses + nbSubclasses * 4 >> 2] = name;
						}
					}
				}
				else
				{
					// First class of a chain: it starts with only its own name, so that a
					// superclass that names it back is detected.
					subclasses = solritro.os.Thread.currentThread().allocateArray(1, 4);
					Memories.intMemory[subclasses + 0 >> 2] = name;
				}
				// The superclass is loaded recursively with the extended chain, so the whole
				// ancestry is loaded before this type is built.
				superclazz = lookForTypeNamed(superclassPtr, subclasses, preparation);
				if (currentThread.exceptionCheck())
					return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
				if (superclazz == null)
				{
					final int superclassName = SolritroRuntimeSupport.allocateArray(symbols.charsLength(superclassPtr), 2);
					symbols.chars__I_3C(superclassPtr, superclassName);
					currentThread.throwNew(this,
							SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
							NativeInterface.newString__List_s3_load_Loader_2_3C(this, superclassName));
					return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
				}
				// A class whose declared superclass is an interface is rejected with
				// IncompatibleClassChangeError.
				if (superclazz.isInterface())
				{
					final int superclassName = SolritroRuntimeSupport.allocateArray(symbols.charsLength(superclassPtr), 2);
					symbols.chars__I_3C(superclassPtr, superclassName);
					currentThread.throwNew(this,
							SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"),
							NativeInterface.newString__List_s3_load_Loader_2_3C(this, superclassName));
					return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
				}
			}
			final Type clazz;
			if (classfile.isInterface())
			{
				clazz = new Interface(classfile, name, (Class) superclazz, this);
			}
			else
			{
				clazz = newClass(name, classfile, (Class) superclazz);
			}
			clazz.loadInterfaces();
			if (currentThread.exceptionCheck())
				return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
			if (preparation)
			{
				clazz.verificationPreparationAndLink(false);
				if (currentThread.exceptionCheck())
					return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
			}
			// i2j_return rolls the alloca stack back to allocaPtr on every exit path, including
			// the early null returns.
			return (Type) SolritroRuntimeSupport.i2j_return(clazz, allocaPtr);
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Unzips a file and create a byte array SP.<br/>
	 * The resulting file is NOT registered into the Interner.
	 */
	private int lookupFileFromJarEntryInJarFile(int jarFilePath, int name)
	{
		if (S3OptionsManager.verbose(3))
		{
			solriTro.lang.String jarNameAsString = new solriTro.lang.String(jarFilePath, null, 0,
					Memories.intMemory[jarFilePath - 4 >> 2]);
			solriTro.lang.String entryName = new solriTro.lang.String(name, null, 0, Memories.intMemory[name - 4 >> 2]);
			SystemOut.printlnFree(new solriTro.lang.StringBuilder()
					.append(SolritroStringSupport.internString("2 Try the load of ")).append(entryName)
					.append(SolritroStringSupport.internString(" from archive ")).append(jarNameAsString)
					.toStringAndFree());
			entryName.dispose();
			jarNameAsString.dispose();
		}
		final int bytes = FileSystem.lookupJarEntryInJarFile(jarFilePath, name);
		if (S3OptionsManager.verbose(3))
		{
			if (bytes != 0)
			{
				solriTro.lang.String jarNameAsString = new solriTro.lang.String(jarFilePath, null, 0,
						Memories.intMemory[jarFilePath - 4 >> 2]);
				solriTro.lang.String entryName = new solriTro.lang.String(name, null, 0, Memories.intMemory[name - 4 >> 2]);
				SystemOut.printlnFree(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("Loading "))
						.append(jarNameAsString).append(SolritroStringSupport.internString("/")).append(entryName)
						.toStringAndFree());
				entryName.dispose();
				jarNameAsString.dispose();
			}
		}
		return bytes;
	}

	/**
	 * Looks for a type and clears the pending exception if it is not found.
	 *
	 * @param stateName
	 *            An interned string.
	 * @return the Type found or NULL if this Type could not be found.
	 */
	public Type existingTypeNamed(int stateName)
	{
		final Type type = lookForAnyTypeNamed(stateName, true);
		if (type == null)
			S3Scheduler.currentThread().exceptionClear();
		return type;
	}

	/**
	 * Find dynamicaly any Type.
	 *
	 * @param stateName
	 *            The interned name of a Type. Can be an array name.
	 * @return the Type if found or NULL if cannot be loaded from this loader.
	 */
	public Type lookForAnyTypeNamed(int stateName, boolean preparation)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			Type jt;
			if (!symbols.isFirstChar(stateName, '[')) // not an array
			{
				jt = lookForTypeNamed(stateName, 0, preparation);
			}
			else
			{
				final int length = symbols.charsLength(stateName);
				if (length == 0)
					return null;
				final int chars = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
				symbols.chars__I_3C(stateName, chars);
				int dim = 0;
				// dim counts the leading '[' characters. The first other character selects either
				// a base type or an element class name.
				do
				{
					if (Memories.getChar(chars + dim * 2) != '[')
					{
						int id = 0;
						final int index = dim;
						// format id of the arrays of base types
						switch(Memories.getChar(chars + index * 2)) {
							case 'B':
								id = -8;
								break;
							case 'S':
								id = -9;
								break;
							case 'I':
								id = -10;
								break;
							case 'J':
								id = -11;
								break;
							case 'C':
								id = -5;
								break;
							case 'Z':
								id = -4;
								break;
							case 'F':
								id = -6;
								break;
							case 'D':
								id = -7;
								break;
							case 'Y':
								id = -13;
								break;
							case 'O':
								id = -14;
								break;
							case 'A':
								id = -16;
								break;
							case 'U':
								id = -15;
								break;
						}
						if (id != 0)
						{
							// A base-type code is accepted only as the last character. "[I" is
							// valid, "[Ix" returns null.
							if (index != Memories.intMemory[chars - 4 >> 2] - 1)
							{
								SolritroRuntimeSupport.free(chars);
								return null;
							}
							jt = lookForArrayClass(id);
						}
						else
						{
							// For a class element, dim+1 skips the leading element marker and
							// length-1 drops the final ';'. For example, "[Ljava/lang/String;"
							// looks up "java/lang/String".
							final int eltsName = symbols.getCharArrayIndex___3CII(chars, dim + 1, Memories.intMemory[chars - 4 >> 2] - 1);
							jt = lookForAnyTypeNamed(eltsName, preparation);
							if (jt == null)
							{
								SolritroRuntimeSupport.free(chars);
								return null;
							}
							jt = lookForArrayClass(jt.id);
						}
						// upgrade the jt
						do
						{
							if (--dim <= 0)
							{
								SolritroRuntimeSupport.free(chars);
								return jt;
							}
							jt = lookForArrayClass(jt.id);
						}
						while (jt != null);
						SolritroRuntimeSupport.free(chars);
						return null;
					}
				}
				while (++dim != length);
				// A name made only of '[' characters has no element type, so it returns null.
				return null;
			}
			return jt;
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Find dynamicaly an array Type with a given elements type.
	 *
	 * @param elementsId
	 *            The id of an initialized Type
	 * @return a not necessary created type
	 */
	public Type lookForArrayClass(int elementsId)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			final Type array = lookForArrayClassNoCreation(elementsId);
			if (array != null)
				return array;
			return defineArrayClass(elementsId);
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Find an existing array Type with a given elements type.
	 *
	 * @param elementsId
	 * @return the existing array type, null otherwise
	 */
	public Type lookForArrayClassNoCreation(int elementsId)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			int i = classesPtr + 1;
			Type jt;
			do
			{
				if (--i < 0)
					return null;
				jt = classes[i];
			}
			while (!jt.isArray() || ((ArrayS3) jt).elementsTypeId != elementsId);
			return jt;
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Load dynamicaly a Type with a given name.
	 *
	 * @param stateName
	 * @param subclasses
	 * @return the Type found, null otherwise
	 */
	public Type lookForTypeNamed(int stateName, int subclasses, boolean preparation)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			Type cl = typeNamedNoLoad(stateName);
			if (cl == null)
			{
				cl = loadType(stateName, subclasses, preparation);
			}
			else if (!cl.isVerifiedAndPrepared() && preparation)
			{
				cl.verificationPreparationAndLink(false);
			}
			return cl;
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Find the MethodInfo of this loader that contains a given ip.
	 *
	 * @param ip 64-bit System pointer to the current instruction
	 * @return The MethodInfo, null if not found
	 */
	public MethodInfo methodInfoWithIp(long ip)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			int i = classesPtr + 1;
			// Every method of every type is scanned, newest type first.
			while (--i >= 0)
			{
				final Type jt = classes[i];
				final MethodInfo[] ms = jt.methods;
				if (ms != null)
					for (int j = ms.length; --j >= 0;)
						if (ms[j].containsIp(ip))
							return ms[j];
			}
			return null;
		}
		finally
		{
			monitor.exit();
		}
	}

	public MethodInfo methodInfoWithIp(int classId, long ip)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			final MethodInfo[] ms = getTypeFromId(classId).methods;
			if (ms == null)
				return null;
			for (int j = ms.length; --j >= 0;)
				if (ms[j].containsIp(ip))
					return ms[j];
			return null;
		}
		finally
		{
			monitor.exit();
		}
	}

	// //////////////////////////////////////////////////
	// Resources
	// //////////////////////////////////////////////////

	/**
	 * Specifies the paths for the classpath specified in parameter.
	 *
	 * @param classpathsName
	 *            the classpath, each term is separated by the path separator
	 */
	public void setClasspath(int classpathsName)
	{
		final int length = symbols.charsLength(classpathsName);
		final int chars = SolritroRuntimeSupport.allocateArrayNoInit(length, 1);
		symbols.bytes__I_3B(classpathsName, chars);
		int size = 0;
		// Two passes over the same bytes: the first counts runs of non-separator bytes so the
		// array can be sized exactly, and the second copies each run. For example, "a::b:" gives 2
		// entries, and empty segments are dropped.
		boolean previousIsSeparator = true;
		int i = -1;
		while (++i < length)
		{
			if (Memories.byteMemory[chars + i * 1] != PathSeparator)
			{
				if (previousIsSeparator)
				{
					previousIsSeparator = false;
					size++;
				}
			}
			else
			{
				previousIsSeparator = true;
			}
		}
		classpath = new ClasspathEntry[size];
		int index = -1;
		previousIsSeparator = true;
		int j;
		int i1 = -1;
		while (++i1 < length)
			if (Memories.byteMemory[chars + i1 * 1] != PathSeparator)
			{
				for (j = i1; j < length && Memories.byteMemory[chars + j * 1] != PathSeparator; j++)
					;
				final int cpLength = j - i1;
				final int cp = SolritroRuntimeSupport.allocateArrayNoInit(cpLength, 1);
				Array.copy8Bits(chars, i1, cp, 0, cpLength);
				classpath[++index] = new ClasspathEntry(cp, null);
				i1 = j;
			}
		SolritroRuntimeSupport.free(chars);
	}

	public void setClasspathFromProperty(int propertyName)
	{
		int cp = getProperty(propertyName);
		// A missing property (-1) is replaced by symbol 0 before parsing.
		if (cp == -1)
			cp = 0;
		setClasspath(cp);
	}

	/**
	 * Loads the resources and the required types of the loader from:
	 * <ul>
	 * <li/>the *.resources.list and *.types.list files of the classpath
	 * <li/>In case the loader is the main loader, the resources and required types of the options.
	 * </ul>
	 */
	public void loadExplicitFilesAndOptions()
	{
		loadResources();
		loadRequiredTypes();
	}

	private void loadResources()
	{
		final S3OptionsManager options = S3ApplicationMode.optionsManager;
		ParsedResourceFileListener listener = new ParsedResourceFileListener(resources);
		loadExplicitPropertiesFromClasspathAndOption(listener, SolritroStringSupport.internString(".resources.list"), options.resources);
	}

	private void loadRequiredTypes()
	{
		final S3OptionsManager options = S3ApplicationMode.optionsManager;
		AbstractParsedPropertyToPropertiesListener listener = new ParsedTypeFileListener(requiredTypes);
		loadExplicitPropertiesFromClasspathAndOption(listener, SolritroStringSupport.internString(".types.list"), options.requiredTypes);
	}

	/**
	 * This generic method loads the properties in the property files located in the classpaths.
	 *
	 * @param parsedResourceListener
	 *            the listener to store the properties in the property files located in the classpaths.
	 * @param cpExtension
	 *            the identifier of the properties: <ul> <li>.resources.list</li> <li>.types.list</li> </ul> <br/>
	 * @param options
	 *            the options specified on the command line.
	 */
	private void loadExplicitPropertiesFromClasspathAndOption(AbstractParsedPropertyToPropertiesListener parsedResourceListener,
			solriTro.lang.String cpExtension, int options)
	{
		parsePropertiesFiles(cpExtension, parsedResourceListener);
		// Command-line entries apply only to the main loader. They are fed after the classpath
		// files, from the last to the first.
		if (isMainLoader() && options != 0)
		{
			int i = Memories.intMemory[options - 4 >> 2];
			while (--i >= 0)
			{
				final int option = Memories.intMemory[options + i * 4 >> 2];
				parsedResourceListener.propertyParsed(this, option, 0,
													  Memories.intMemory[option - 4 >> 2], 0, 0);
			}
		}
	}

	/**
	 *
	 * Parses and stores the properties in the property files.
	 *
	 * @param extension
	 *            the extension of the property file.
	 * @param propertyListener
	 *            the listener that stores the properties in the property files.
	 */
	public void parsePropertiesFiles(solriTro.lang.String extension, ParsedPropertyListFileListener propertyListener)
	{
		FoundResourceListener resourceListener = new PropertiesResourcesListener(this, propertyListener);
		int extensionFilter = extension.toByteArray();
		findAllClasspathResources(extensionFilter, resourceListener);
		SolritroRuntimeSupport.free(extensionFilter);
	}

	/**
	 * install the FILE SEPARATOR
	 *
	 * @param name
	 */
	public void setFileSeparator(int name)
	{
		final int length = symbols.charsLength(name);
		// Only a one-character name changes the separator. Any other length leaves it as it was.
		if (length == 1)
		{
			final int chars = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
			symbols.chars__I_3C(name, chars);
			FileSeparator = Memories.getChar(chars + 0);
			SolritroRuntimeSupport.free(chars);
		}
	}

	// install the PATH SEPARATOR
	public void setPathSeparator(int name)
	{
		final int length = symbols.charsLength(name);
		if (length == 1)
		{
			final int chars = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
			symbols.chars__I_3C(name, chars);
			PathSeparator = Memories.getChar(chars + 0);
			SolritroRuntimeSupport.free(chars);
		}
	}

	/**
	 * @param statename
	 *            The interned name of a Type. No Array name
	 * @return the Type only if cached in this loader
	 */
	public Type typeNamedNoLoad(int statename)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			final Type[] classes = this.classes;
			int i = classesPtr + 1;
			Type jt;
			do
			{
				if (--i < 0)
					return null;
				jt = classes[i];
			}
			while (jt.isArray() || jt.name() != statename);
			return jt;
		}
		finally
		{
			monitor.exit();
		}
	}

	/**
	 * Binds a native or abstract method to its runtime address.
	 *
	 * @param method
	 * @return the address of the method
	 */
	public long runtimeMethodAddr(MethodInfo method)
	{
		if (method.isNative())
		{
			int poolIndex = getPoolIndex(method);
			int result = getMethodAddr(method, poolIndex);
			// Slot 52 of the method record gets the native address and slot 56 the pool index. A
			// pool index of -1 marks the method unresolved, and invokeNative then throws
			// UnsatisfiedLinkError.
			if (result != -1 && poolIndex != -1)
			{
				Memories.intMemory[(int) method.addr + 52 >> 2] = result;
				Memories.intMemory[(int) method.addr + 56 >> 2] = poolIndex;
			}
			else
			{
				if (S3OptionsManager.verbose(4))
					S3Messages.unknownMethod(method);
				Memories.intMemory[(int) method.addr + 56 >> 2] = -1;
			}
		}
		if (method.isAbstract())
		{
			// Abstract methods get this fixed marker in the address slot instead of a native
			// address.
			Memories.intMemory[(int) method.addr + 52 >> 2] = -5000;
		}
		return method.addr;
	}

	/**
	 * Finds the native in the natives pool of the loader.
	 *
	 * @param nativeId
	 *            The id associated to the method in the natives.
	 * @param poolIndex
	 *            The pool Index
	 * @param interpretor
	 *            The thread.
	 */
	public void invokeNative(int nativeId, int poolIndex, Interpretor interpretor)
	{
		if (poolIndex == -1)
		{
			S3Scheduler.currentThread().throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
		}
		else
		{
			getNativesPool(poolIndex).invokeNative(nativeId, interpretor);
		}
	}

	public int getMethodAddr(MethodInfo method, int nativePoolIndex)
	{
		final int length = getNativesPoolLength();
		if (nativePoolIndex < 0 || nativePoolIndex >= length)
			return -1;
		return getNativesPool(nativePoolIndex).addr(method);
	}

	public int getPoolIndex(MethodInfo method)
	{
		final int length = getNativesPoolLength();
		int i = length;
		// Pools are searched from the last to the first, so when several pools bind the same
		// method the highest index wins.
		while (--i >= 0)
		{
			final int addr = getNativesPool(i).addr(method);
			if (addr != -1)
			{
				return i;
			}
		}
		return -1;
	}

	/** @return the space used by the interned strings and their chars. */
	public int allocated()
	{
		int space = charsOfAllStringsLength;
		// Adds the number of chars used to the bytes taken by interned String objects.
		space += allStringsPtr - internedStringsAddress();
		return space;
	}

	/**
	 * Initializes the array that holds the chars of all interned strings.
	 */
	public void initializeCharsOfAllInternedStrings()
	{
		int allChars = charsOfAllStringsAddress();
		Memories.intMemory[allChars + 0 >> 2] = getMaxCharSize();
		Memories.intMemory[allChars + 4 >> 2] = arrayOfUnderlyingStringFormatId;
		// The header takes 76 bytes and elements are underlyingStringFormatSize bytes each. For
		// example, an array of 1076 bytes with 2-byte chars gives a capacity of (1076 - 76) / 2 =
		// 500.
		Memories.intMemory[allChars + 72 >> 2] = getMaxCharSize() / underlyingStringFormatSize;
		ObjectSP.setImmutable__List_s3_allocator_ObjectSP_2II(allChars, 0, 0);
		charsOfAllStringsCapacity = (Memories.intMemory[charsOfAllStringsAddress() + 0 >> 2]
				- 76) / underlyingStringFormatSize;
	}

	/** @return the position of the array that can contains all strings. */
	public abstract int charsOfAllStringsAddress();

	/**
	 * @return the address of the allocation site where the interned strings are initialized
	 */
	public abstract int internedStringsAddress();

	/** @return the size allocated for the strings on the native memory. */
	protected abstract int getMaxCharSize();

	/** @return the size allocated for the strings of the soft_2_tea platform. */
	protected abstract int getMaxStringSize();

	/**
	 * Create a new interned String.<br/>
	 * The String must be UTF8.
	 *
	 * @param utf8
	 *            A byte Cell Array containing a UTF8 string
	 * @param start
	 *            The begining of the string within the array.
	 * @param lengthUtf8
	 *            The length of the string.
	 * @return the position of the resulting interned string, 0 if it could not be created.
	 */
	public int internedString___3BII(int utf8, int start, int lengthUtf8)
	{
		final SymbolsTable symbols = this.symbols;
		// The chars buffer is freed in finally, including on the early return taken when decoding
		// fails (-1).
		int chars = SolritroRuntimeSupport.allocateArrayNoInit(lengthUtf8 * 3, 2);
		try
		{
			int length = symbols.fillCharBufferWithUtf8(chars, utf8, start, start + lengthUtf8);
			if (length == -1)
				return 0;
			return internedString___3CII(chars, 0, length);
		}
		finally
		{
			SolritroRuntimeSupport.free(chars);
		}
	}

	/**
	 * Create a new interned String.<br/>
	 *
	 * @param s
	 *            A Cell Char Array containing a string
	 * @param start
	 *            The begining of the string within the array.
	 * @param length
	 *            The length of the string.
	 * @return the position of the interned string, 0 if it could not be created.
	 */
	public int internedString___3CII(int s, int start, int length)
	{
		final int id = symbols.getCharArrayIndex___3CII(s, start, start + (length));
		// Strings are deduplicated by their symbol id. The same chars interned twice return the
		// same String address.
		int addr = internedStrings.at(id);
		if (addr != 0)
			return addr;
		final int allChars = charsOfAllStringsAddress();
		final int allCharsLength = charsOfAllStringsLength;
		// Uses >= so a string that would exactly fill the remaining space is refused. For example,
		// capacity 100, 60 used and length 40 is rejected.
		if (allCharsLength + length >= charsOfAllStringsCapacity)
		{
			if (S3OptionsManager.verbose(1))
			{
				S3ApplicationMode.messages.printS3Message(8);
			}
			S3Scheduler.currentThread().throwOutOfMemoryError();
			return 0;
		}
		final int underlyingStringFormat = this.underlyingStringFormat;
		int i = -1;
		while (++i < length)
		{
			// Every interned String shares this one char array and differs only by offset and
			// count, written in the underlying string format.
			NativeInterface.putIntValueIntoArrayAtIndex(allChars, allCharsLength + i, underlyingStringFormat, Memories.getChar(s + (start + i) * 2));
		}
		charsOfAllStringsLength += length;
		addr = newInternedString(allChars, allCharsLength, length);
		internedStrings.atPut(id, addr);
		return addr;
	}

	/**
	 * Creates a new &lt;String&gt; object from a chars array.
	 *
	 * @param chars
	 *            the position of the chars array.
	 * @param offset
	 *            the offset of the String in the array chars.
	 * @param count
	 *            the length of the String in the array chars.
	 * @return the position of the new &lt;String&gt; object. It is not located itself in the interned strings.
	 */
	private int newInternedString(int chars, int offset, int count)
	{
		final Class clazzString = langStringType();
		if (S3Scheduler.currentThread().exceptionCheck())
			return 0;
		final long allStringsStartAddressLong = S3Memories.securePtr(internedStringsAddress());
		final long allStringsPtrLong = S3Memories.securePtr(allStringsPtr);
		// Compared as longs, so adding the String size to a pointer near the top of the int range
		// cannot wrap around.
		if (allStringsPtrLong + (long) clazzString.size > allStringsStartAddressLong + (long) getMaxStringSize())
		{
			if (S3OptionsManager.verbose(1))
			{
				S3ApplicationMode.messages.printS3Message(8);
			}
			S3Scheduler.currentThread().throwOutOfMemoryError();
			return 0;
		}
		final int objString = allStringsPtr;
		Allocator.resetObjectHeader(objString);
		final int newStringSP = objString;
		ObjectSP.init(newStringSP, clazzString.size, clazzString.id);
		// The String fields at 72, 76 and 80 are the chars array, the offset and the count, the
		// same ones computeHashCode reads.
		Memories.intMemory[newStringSP + 72 >> 2] = chars;
		Memories.intMemory[newStringSP + 76 >> 2] = offset;
		Memories.intMemory[newStringSP + 80 >> 2] = count;
		StringSP.setImmutable__List_s3_allocator_ObjectSP_2II(newStringSP, 0, 0);
		// Bump allocation: Strings are laid out one after the other from internedStringsAddress(),
		// and space is never reclaimed.
		allStringsPtr += clazzString.size;
		return objString;
	}

	private void findAllClasspathResources(int extensionFilter, FoundResourceListener listener)
	{
		final int classpathLength = classpath.length;
		for (int i = -1; ++i < classpathLength;)
		{
			final ClasspathEntry cpEntry = classpath[i];
			if (loadResourcesFromClasspathEntry(cpEntry))
			{
				FileSystem.loadResources(cpEntry.path, cpEntry.isDirectory(), extensionFilter, listener);
			}
		}
	}

	/**
	 * Returns if the specified classpath entry must be used for loading resources.
	 *
	 * @param cpEntry
	 *            the classpath entry
	 * @return if the specified classpath entry must be used for loading resources.
	 */
	@SuppressWarnings("static-method")
	protected boolean loadResourcesFromClasspathEntry(ClasspathEntry cpEntry)
	{
		return true;
	}

	/**
	 * Pre-computes the Java 32 hashcode for a String.
	 *
	 * @param stringSP
	 *            the position of the String SP.
	 * @return the hash code for the String.
	 */
	public static int computeHashCode(int stringSP)
	{
		final int chars = Memories.intMemory[stringSP + 72 >> 2];
		final int length = Memories.intMemory[stringSP + 80 >> 2];
		final int offset = Memories.intMemory[stringSP + 76 >> 2];
		int hash = 0;
		final int stop = offset + length;
		for (int i = offset - 1; ++i < stop;)
		{
			final int c = NativeInterface.getIntValueFromArrayAtIndex(chars, i, -5);
			// This is the same 31-based polynomial as java.lang.String.hashCode. For example, "ab"
			// gives 97*31 + 98 = 3105. Elements are always read with format -5.
			hash = 31 * hash + c;
		}
		return hash;
	}

	/**
	 * Loads a resources in the classpath of the application.
	 *
	 * @param resourceName
	 *            the name of the resource in Java UTF-8.
	 * @return the resource if found and declared, 0 otherwise.
	 */
	public int loadResource(int resourceName)
	{
		final int resourceSymbol = symbols.getByteArrayIndex___3B(resourceName);
		final int resource = loadFile___3B(resourceName);
		if (resource != 0)
		{
			final int declaredResource = resources.getProperty(resourceSymbol);
			// A resource found on the classpath is returned only when it is declared in a
			// *.resources.list file. Otherwise the result is 0.
			if (declaredResource == -1)
			{
				if (S3OptionsManager.verbose(3))
				{
					SystemOut.print(SolritroStringSupport.internString("Resource "));
					SystemOut.print___3B(resourceName);
					SystemOut
							.println(SolritroStringSupport.internString(" has been found in the classpath, but it must be explicitly declared in a *.resources.list file in order to be loaded."));
				}
				return 0;
			}
		}
		return resource;
	}

	public boolean ownsResource(int resourceSymbol)
	{
		return resources.getProperty(resourceSymbol) != -1;
	}

	protected void loadDeadObjectException(int classname)
	{
		final Type clazz = NativeInterface.findClass(this, classname);
		if (clazz == null)
		{
			S3Messages.errCannotLocate(classname);
			throw FatalError.FatalError;
		}

		final MethodInfo m = NativeInterface.getMethodLocally(clazz,
															  InternalSymbols.init, InternalSymbols._V);
		if (m == null)
			{
				S3Messages.errWrongType(classname);
				throw FatalError.FatalError;
			}

		setDeadObjectClazz((Class) clazz);
		setDeadObjectInit(m);
	}

	// ////////////////////////////////////
	// Tools
	// ////////////////////////////////////

	private int nextClassIndex()
	{
		if (++classesPtr >= classes.length)
		{
			final Type[] oldClasses = classes;
			// Grows by DEFAULT_CLASSES_SIZE at a time. For example, when the 101st type arrives,
			// classesPtr becomes 100 and a 200-slot array receives the first 100 entries.
			final Type[] newClasses = new Type[classesPtr + DEFAULT_CLASSES_SIZE];
			System.arraycopy(oldClasses, 0, newClasses, 0, classesPtr);
			classes = newClasses;
			SolritroRuntimeSupport.free(oldClasses);
		}
		return classesPtr;
	}

	/**
	 * Checks if a Type can be added in the Memory.
	 *
	 * @return false if a Type cannot be registered.
	 */
	protected boolean checkCanAddType(Interpretor currentThread)
	{
		// the type index must fit in the low 24 bits of the type id
		final int nextIndex = classesPtr + 1;
		// Index 16777215 is the last one accepted. At 16777216 the masked value differs, so an
		// OutOfMemoryError is raised and no type is registered.
		boolean canAddType = (nextIndex & 0xFFFFFF) == nextIndex;
		if (!canAddType)
		{
			if (S3OptionsManager.verbose(1))
				S3ApplicationMode.messages.printS3Message(13);
			currentThread.throwOutOfMemoryError();
		}
		return canAddType;
	}

	// ////////////////////////////////////////////////////////
	// Utils
	// ////////////////////////////////////////////////////////

	/**
	 * @param id
	 * @return the loader id given any id
	 */
	static public int getLoaderIdFrom(int id)
	{
		// Unsigned shift, so a loader id with the top bit set still comes back as 128..255 and
		// never as a negative number.
		return id >>> 24;
	}

	/**
	 * @param id
	 * @return the type index given any id
	 */
	static public int getTypeIndexFrom(int id)
	{
		return id & 0xFFFFFF;
	}

	/**
	 * @param loaderId
	 * @param typeIndex
	 * @return the id of the type built from its loader id and its index
	 */
	static protected int computeTypeId(int loaderId, int typeIndex)
	{
		// Type ids pack the loader id into the top 8 bits and the type index into the low 24 bits.
		// For example, loader 2 and index 5 give 0x02000005. Loader ids must stay below 256 for
		// getLoaderIdFrom to give them back unchanged.
		return loaderId << 24 | typeIndex;
	}

	public int getRootTypeId()
	{
		return computeTypeId(loaderId, 0);
	}

	/**
	 * Returns the natives pool at the given index.
	 */
	abstract public NativesPool getNativesPool(int index);

	abstract public int getNativesPoolLength();

	// ////////////////////////////////////////////////////////
	// Properties
	// ////////////////////////////////////////////////////////

	public void addProperty(int name, int value, boolean overridesCommonProperties)
	{
		if (overridesCommonProperties)
			overridenProperties.addProperty(name, value);
		else
			defaultProperties.addProperty(name, value);
	}

	/**
	 * @param name
	 *            the identifier of the property.
	 * @param value
	 *            the value of the constant.
	 * @return false if the constant already exists
	 */
	public boolean addConstant(int name, int value)
	{
		if (constants.getProperty(name) != -1)
			return false;

		constants.addProperty(name, value);
		return true;
	}

	/**
	 * @param name
	 *            the identifier of the constant.
	 * @return the value of the constant or -1
	 */
	public int getConstant(int name)
	{
		return constants.getProperty(name);
	}

	public int getProperty(int name)
	{
		// Lookup order: properties that override the options, then the options manager, then the
		// defaults. A value of -1 means absent at every level.
		int value = overridenProperties.getProperty(name);
		if (value != -1)
			return value;
		value = S3ApplicationMode.optionsManager.getProperty(name);
		if (value != -1)
			return value;
		return defaultProperties.getProperty(name);
	}

	// ////////////////////////////////////////////////////////
	// Required types
	// ////////////////////////////////////////////////////////

	public final boolean isRequiredType(Type jt)
	{
		if (jt.isArray())
		{
			// Arrays of base types are always required. Other arrays are required when their
			// element type is.
			if (jt.isArrayOfBaseType())
				return true;
			return isRequiredType(((ArrayS3) jt).elementsType());
		}
		return isRequiredTypeNoArray(jt);
	}

	protected boolean isRequiredTypeNoArray(Type jt)
	{
		final int name = symbols.chars(jt.name);
		try
		{
			// '/' is replaced by '.' because the required types are looked up by their dotted
			// name. A -1 symbol means the type is not required.
			ArrayOfChars.hardReplace(name, '/', '.');
			final int typeSymbol = symbols.getCharArrayIndex___3CIIZ(name, 0, Memories.intMemory[name - 4 >> 2], false);
			if (typeSymbol == -1)
				return false;
			return requiredTypes.getProperty(typeSymbol) != -1;
		}
		finally
		{
			SolritroRuntimeSupport.free(name);
		}
	}

	public boolean isInternString(int s)
	{
		if (!symbols.isCharArrayIndex(s, 0, Memories.intMemory[s - 4 >> 2]))
		{
			return false;
		}
		final int id = symbols.getCharArrayIndex___3CII(s, 0, Memories.intMemory[s - 4 >> 2]);
		return internedStrings.at(id) != 0;
	}

	public int getInternString(int id)
	{
		final int addr = internedStrings.at(id);
		if (addr == 0)
			return 0;
		return addr;
	}

	public int getInternStringAdress(int id)
	{
		return internedStrings.at(id);
	}

	/**
	 * Registers an S3 initialized object as Immutable. This object becomes the start object of the Transitive Closure of this Immutable.
	 *
	 * @param key
	 *            an identifier used to access the Immutable transitive closure.
	 * @param object
	 *            the start object of an Immutable transitive closure.
	 * @param isPrivate
	 *            true if the immutable is also registered as private.
	 */
	public void addImmutable(int key, int object, boolean isPrivate)
	{
		if (object == 0)
		{
			addNullImmutable(key, isPrivate);
		}
		else
		{
			final int objectSP = object;
			ObjectSP.setOwner(objectSP, getObjectOwner(object));
			Memories.intMemory[objectSP + 36 >> 2] = -1;
			Memories.intMemory[objectSP + 20 >> 2] = -1;
		}
		// Every immutable goes into the public table, and private ones are also copied into the
		// private table. A null object stores 0 here, which at() cannot tell apart from an absent
		// key, so null keys are also kept in their own arrays.
		publicImmutables.atPut(key, object);
		if (isPrivate)
			privateImmutables.atPut(key, object);
	}

	/**
	 * Returns the owner of an object: the owner of the type for a Class object, the feature of this loader otherwise.
	 *
	 * @param object
	 *            the s3 unmanaged object
	 * @return the owner of this unmanaged object
	 */
	private Module getObjectOwner(int object)
	{
		Type type = NativeInterface.getTypeFromId(Memories.intMemory[object + 4 >> 2]);
		// For a java.lang.Class instance, the field at 72 holds the id of the described type,
		// whose owner is used.
		if (type.name == JavaSymbols.JavaLangClass)
			return NativeInterface.getTypeFromId(Memories.intMemory[object + 72 >> 2]).owner;
		return S3.INSTANCE.getFeatureByLoader(this);
	}

	/**
	 * Returns an Immutable registered in the Interner's dictionary of Immutables.
	 *
	 * @param id
	 * @return the position of the Immutable in the Soft_2_Tea memory
	 */
	public int getImmutable(int id)
	{
		return publicImmutables.at(id);
	}

	/**
	 * Returns the number of keys defined in the Immutables.
	 *
	 * @return the number of public keys.
	 */
	public int getImmutableNbKeys()
	{
		return Memories.intMemory[publicImmutables.keys() - 4 >> 2];
	}

	/**
	 * @return the position of the array of public keys used for the Immutables.
	 */
	public int getImmutableKeys()
	{
		return publicImmutables.keys();
	}

	/**
	 * Returns if an Immutable registered in the Interner's dictionary of Immutables.
	 *
	 * @param key
	 * @return true if an immutable is defined with the given key.
	 */
	public boolean isImmutableDefined(int key)
	{
		// The null-key arrays must be checked because publicImmutables.at() returns 0 both for
		// null immutables and for absent keys.
		return isNullImmutable(key, true) || isNullImmutable(key, false) || publicImmutables.at(key) != 0;
	}

	/**
	 * Indicates if an Immutable registered in the Interner is private.
	 *
	 * @param key
	 * @return true if it is registered as private.
	 */
	public boolean isPrivateImmutable(int key)
	{
		return isNullImmutable(key, true) || privateImmutables.at(key) != 0;
	}

	/**
	 * Adds a null immutable.
	 *
	 * @param key
	 *            the key of the immutable.
	 * @param isPrivate
	 *            the visibility of the immutable.
	 */
	private void addNullImmutable(int key, boolean isPrivate)
	{
		final int array = isPrivate ? privateNullImmutables : publicNullImmutables;
		final int nbElements = Memories.intMemory[array - 4 >> 2];
		// The key array grows by one element per null immutable, with a copy each time, and the
		// old array is freed.
		final int newArray = SolritroRuntimeSupport.allocateArray(nbElements + 1, 4);
		Array.copy32Bits(array, 0, newArray, 0, nbElements);
		Memories.intMemory[newArray + nbElements * 4 >> 2] = key;
		SolritroRuntimeSupport.free(array);
		if (isPrivate)
			privateNullImmutables = newArray;
		else
			publicNullImmutables = newArray;
	}

	/**
	 * Determines of the key belongs the null immutables.
	 *
	 * @param key
	 *            the key of the immutable.
	 * @return true if the key belongs to the null immutables.
	 */
	private boolean isNullImmutable(int key, boolean isPrivate)
	{
		final int keys = isPrivate ? privateNullImmutables : publicNullImmutables;
		for (int i = 0; i < Memories.intMemory[keys - 4 >> 2]; i++)
		{
			if (key == Memories.intMemory[keys + i * 4 >> 2])
				return true;
		}
		return false;
	}

	/**
	 * Returns the total size of the objects registered as public immutables.
	 *
	 * @return the size in bytes.
	 */
	public int getImmutablesSize()
	{
		final int keys = publicImmutables.keys();
		int size = 0;
		for (int i = 0; i < Memories.intMemory[keys - 4 >> 2]; i++)
		{
			final int object = publicImmutables.at(Memories.intMemory[keys + i * 4 >> 2]);
			// The size is read from the object's first header word. Null immutables are never in
			// this table's keys, so object is never 0 here.
			size += Memories.intMemory[object + 0 >> 2];
		}
		return size;
	}

	/**
	 * Replaces the immutables with their copies made by the allocator.
	 *
	 * @param allocator
	 *            the current allocator
	 */
	public void gcScan(Allocator allocator)
	{
		// The allocator may move objects, so every stored reference is replaced by the address of
		// its copy. Null values stay in their own arrays and are not visited.
		final int publicKeys = publicImmutables.keys();
		for (int i = 0; i < Memories.intMemory[publicKeys - 4 >> 2]; i++)
		{
			final int key = Memories.intMemory[publicKeys + i * 4 >> 2];
			final int value = publicImmutables.at(key);
			publicImmutables.atPut(key, allocator.copy(value));
		}

		final int privateKeys = privateImmutables.keys();
		for (int i = 0; i < Memories.intMemory[privateKeys - 4 >> 2]; i++)
		{
			final int key = Memories.intMemory[privateKeys + i * 4 >> 2];
			final int value = privateImmutables.at(key);
			privateImmutables.atPut(key, allocator.copy(value));
		}
	}

	@SuppressWarnings("nls")
	public solriTro.lang.String getPrintableName()
	{
		if (isMainLoader)
			return SolritroStringSupport.internString("main");
		return SolritroStringSupport.internString("intern");
	}

	@SuppressWarnings("nls")
	public int internedString(solriTro.lang.String string)
	{
		final int bytes = string.toByteArray();
		try
		{
			return internedString___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
		}
		finally
		{
			SolritroRuntimeSupport.free(bytes);
		}
	}

	// Symbols
	public int langObjectName()
	{
		return JavaSymbols.JavaLangObject;
	}

	public int langThrowableName()
	{
		return JavaSymbols.JavaLangThrowable;
	}

	public int langClassName()
	{
		return JavaSymbols.JavaLangClass;
	}

	public int langThreadName()
	{
		return JavaSymbols.JavaLangThread;
	}

	public int langStringName()
	{
		return JavaSymbols.JavaLangString;
	}

	public int langCloneableName()
	{
		return JavaSymbols.JavaLangCloneable;
	}

	public int ioSerializableName()
	{
		return JavaSymbols.JavaIoSerializable;
	}

	public int langThreadDeathName()
	{
		return JavaSymbols.JavaLangThreadDeath;
	}

	public int ioFileDescriptorName()
	{
		return JavaSymbols.ComIs2tS3IoFileDescriptor;
	}

	public int hierarchyRootName()
	{
		return JavaSymbols.JavaLangObject;
	}

	public int outputStreamName()
	{
	    // A missing property becomes symbol 0. The '.' characters are then turned into '/' to get
	    // the internal name.
	    int ostream = getProperty(InternalSymbols.javaOutputStream);
		if (ostream == -1) {
			ostream = 0;
		}
		final SymbolsTable symbols = this.symbols;
		final int buffer = symbols.getBuffer();
		final int length = symbols.charsLength(ostream);
		symbols.chars__I_3CI(ostream, buffer, length);
		for (int i=length; --i>=0;) {
			if (Memories.getChar(buffer + (i * 2)) == '.') {
				Memories.setChar(buffer + (i * 2), '/');
			}
		}
		final int indexInSymbols = symbols.getCharArrayIndex___3CII(buffer, 0, length);
		symbols.releaseBuffer(buffer);
		return indexInSymbols;
	}

	public int langExceptionInInitializerError()
	{
		return JavaSymbols.JavaLangExceptionInInitializerError;
	}

	public int langError()
	{
		return JavaSymbols.JavaLangError;
	}

	public int arrayOfString_V()
	{
		return JavaSymbols.arrayOfString_V;
	}

	public int _OutputStream()
	{
		return JavaSymbols._OutputStream;
	}

	public int string_V()
	{
		return JavaSymbols.String_V;
	}

	public Class arraySuperclass()
	{
		return langObjectClass();
	}

	public Class langObjectClass()
	{
		// The root class is found by position: the Object class must be the first type ever added
		// to this loader, at index 0.
		return (Class) classes[0];
	}

	public Class s3StackFrameClass()
	{
		return (Class) getTypeFromId(s3StackFrameId);
	}

	public void bootstrap()
	{
		final int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();

		// Initializes the java Object reference.
		int javaLangObjectName = solritro.os.Thread.currentThread().allocateArray(16, 1);
		Memories.byteMemory[javaLangObjectName + 0] = (byte) 'j';
		Memories.byteMemory[javaLangObjectName + 1] = (byte) 'a';
		Memories.byteMemory[javaLangObjectName + 2] = (byte) 'v';
		Memories.byteMemory[javaLangObjectName + 3] = (byte) 'a';
		Memories.byteMemory[javaLangObjectName + 4] = (byte) '/';
		Memories.byteMemory[javaLangObjectName + 5] = (byte) 'l';
		Memories.byteMemory[javaLangObjectName + 6] = (byte) 'a';
		Memories.byteMemory[javaLangObjectName + 7] = (byte) 'n';
		Memories.byteMemory[javaLangObjectName + 8] = (byte) 'g';
		Memories.byteMemory[javaLangObjectName + 9] = (byte) '/';
		Memories.byteMemory[javaLangObjectName + 10] = (byte) 'O';
		Memories.byteMemory[javaLangObjectName + 11] = (byte) 'b';
		Memories.byteMemory[javaLangObjectName + 12] = (byte) 'j';
		Memories.byteMemory[javaLangObjectName + 13] = (byte) 'e';
		Memories.byteMemory[javaLangObjectName + 14] = (byte) 'c';
		Memories.byteMemory[javaLangObjectName + 15] = (byte) 't';
		final Classfile classfile = loadClassfile(javaLangObjectName);
		if (classfile == null)
		{
			S3Messages.cannotLocate(javaLangObjectName);
			throw FatalError.FatalError;
		}
		classfile.initialize();
		// The class Java.lang.Object now exists in the memory.
		final Class jloClass = new Class(classfile, JavaSymbols.JavaLangObject, null, this);
		langObjectClass().verificationPreparationAndLink(false);

		// The root class must have a single field holding the tag.
		FieldInfo[] fields = jloClass.fields;

		// The bootstrap refuses any Object class whose only field is not the tag field holding
		// IS2T_IMPL_TAG. Every mismatch is fatal.
		if (fields.length != 1)
		{
			S3Messages.errWrongType(JavaSymbols.JavaLangObject);
			throw FatalError.FatalError;
		}
		FieldInfo field = fields[0];
		if (field.name != JavaSymbols.IS2T_IMPL_TAG)
		{
			S3Messages.errWrongType(JavaSymbols.JavaLangObject);
			throw FatalError.FatalError;
		}
		/* Retrieves the constant associated with the field */
		final int constant = Memories.intMemory[(int) field.addr >> 2];
		if (constant != IS2T_IMPL_TAG)
		{
			S3Messages.errWrongType(JavaSymbols.JavaLangObject);
			throw FatalError.FatalError;
		}
		this.rootClassId = jloClass.id;
		// The char array type for interned strings must exist before
		// initializeCharsOfAllInternedStrings, because that method writes
		// arrayOfUnderlyingStringFormatId into the array header.
		ArrayS3 arrayType = new ArrayS3(null, 0, langObjectClass(), this,
				underlyingStringFormat);
		arrayOfUnderlyingStringFormatId = arrayType.id;
		initializeCharsOfAllInternedStrings();
		arrayType.verificationPreparationAndLink(false);

		// Now, the Java.lang.Object Class is defined ...
		// We can retrieve from it the global ids.
		Type temp = NativeInterface.findClass(this, JavaSymbols.JavaLangThrowable);
		if (temp == null)
		{
			S3Messages.errCannotLocate(JavaSymbols.JavaLangThrowable);
			throw FatalError.FatalError;
		}
		setLangThrowableId(temp.id);
		temp = NativeInterface.findClass(this, JavaSymbols.JavaLangThread);
		if (temp == null)
		{
			S3Messages.errCannotLocate(JavaSymbols.JavaLangThread);
			throw FatalError.FatalError;
		}
		setLangThreadId(temp.id);
		Class tempClass = (Class) NativeInterface.findClass(this, JavaSymbols.JavaLangOutOfMemoryError);
		if (tempClass == null)
		{
			S3Messages.errCannotLocate(JavaSymbols.JavaLangOutOfMemoryError);
			throw FatalError.FatalError;
		}
		langOutOfMemoryErrorClass = tempClass;
		tempClass = (Class) lookForAnyTypeNamed(JavaSymbols.JavaLangString, true);
		if (tempClass == null)
		{
			S3Messages.errCannotLocate(JavaSymbols.JavaLangString);
			throw FatalError.FatalError;
		}
		S3Scheduler.currentThread().classInitialize(tempClass);

		final Type stackFrameType = NativeInterface.findClass(this, JavaSymbols.ComIs2tReflectStackFrame);
		if (stackFrameType == null)
		{
			S3Messages.errCannotLocate(JavaSymbols.ComIs2tReflectStackFrame);
			throw FatalError.FatalError;
		}
		if (!stackFrameType.isClass())
		{
			S3Messages.errWrongType(JavaSymbols.ComIs2tReflectStackFrame);
			throw FatalError.FatalError;
		}
		s3StackFrameId = stackFrameType.id;
		S3Scheduler.currentThread().classInitialize(stackFrameType);

		loadDeadObjectException(JavaSymbols.JavaLangDeadObjectException);

		// Releases the name buffer and any other alloca objects taken since allocaPtr, so the
		// alloca stack returns to its level on entry.
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	private Class newClass(int name, Classfile classfile, Class superclazz)
	{
		Monitor monitor = S3Scheduler.monitorLoading;
		monitor.enter();
		try
		{
			return new Class(classfile, name, superclazz, this);
		}
		finally
		{
			monitor.exit();
		}
	}

	public static void i2j_clinitCall()
	{
		// Static setup: the ".class" suffix that loadClassfile appends, and its length (6).
		CLASSFILE_EXTENSION = SolritroRuntimeSupport.allocateArray(new byte[] { '.', 'c', 'l', 'a', 's', 's' });
		CLASSFILE_EXTENSION_LENGTH = Memories.intMemory[CLASSFILE_EXTENSION - 4 >> 2];
	}
}
