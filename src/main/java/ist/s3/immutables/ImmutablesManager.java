/*
 * Loads immutable-object definitions from XML data, keeping one manager per loader id in a static
 * table. Each parsed file is held as an ImmutablesFileInfo, and initializeImmutablesTable then
 * runs three passes over all held files: object creation, alias resolution and linking. An alias
 * is resolved by looking up its target among the loader's defined immutables, then among the same
 * file's aliases, then through an import that another file's alias satisfies. A stack of visited
 * alias ids detects cycles along the way. Resolved ids go through atPutOn, which rejects
 * duplicates and adds instance sizes to a static total, and i2j_clinitCall must set up the static
 * tables before getOrCreate or getNewUid run.
 */
package ist.s3.immutables;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.immutables.errors.ImmutablesErrors;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlTag;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;
import ist.tools.IntToObjectTable;

public class ImmutablesManager extends solriTro.lang.Object {

	/**
	 * Static counter, so the ids handed out by newImmutablesFileInfo are unique across every
	 * manager, not just within one.
	 */
	private static int fileId;
	
	private static final int UIDTABLE_DEFAULT_SIZE = 10;
	
	//to assign an uid to any object, this table contains all the UIDs;
	private static int UidTablePtr;
	/**
	 * Address of an int array in Memories.intMemory whose length sits in the word just before it;
	 * UidTablePtr is the last used index, with -1 meaning empty.
	 */
	private static int UidTable;
	
	/**
	 * Running byte total of the instances registered through atPutOn with a nonzero ref, shared by
	 * all managers.
	 */
	public static long Size;
	private static IntToObjectTable immutableManagers;

	/**
	 * Index of the last used slot in files, so the count is filesPtr + 1 and NOT_FOUND (-1) means
	 * no files.
	 */
	public int filesPtr;
	public ImmutablesFileInfo[] files;
	private final Loader loader;

	public long isDefinedAddress;
	public long atAddress;
	public long atPutOnAddress;
	public int isDefinedDescNameIndex;
	public int atDescNameIndex;
	public int atPutOnDescNameIndex;

	public int isDefinedNameIndex;
	public int atNameIndex;
	public int atPutOnNameIndex;
	
	public Type immutablesType;
	public static final int NOT_FOUND = -1;

	public ImmutablesManager(Loader loader) {
		this.loader = loader;
		
		files = new ImmutablesFileInfo[3];
		filesPtr = NOT_FOUND;
	}
	
	/**
	 * Pre-increments the pointer and stores the key at that index, which becomes the uid; when the
	 * index reaches the length the table grows by 10. For example, the eleventh key gives index 10
	 * against length 10, so a 20-slot table is allocated and the 10 filled slots are copied.
	 */
	protected static int getNewUid(int key) {
		UidTablePtr++;
		
		// grow the table when it is full
		if (UidTablePtr >= Memories.intMemory[(UidTable-4) >> 2]) {
			int newTable = SolritroRuntimeSupport.allocateArray(Memories.intMemory[(UidTable-4) >> 2] + UIDTABLE_DEFAULT_SIZE, 4);
			Array.copy32Bits(UidTable, 0, newTable, 0, UidTablePtr);
			SolritroRuntimeSupport.free(UidTable);
			UidTable = newTable;
		}

		Memories.intMemory[(UidTable+(UidTablePtr<<2)) >> 2] = key;
		return UidTablePtr;
	}
	
	/**
	 * Only resets the pointer after freeing; a new table is allocated only in i2j_clinitCall.
	 */
	public static void deleteUidTable() {
		SolritroRuntimeSupport.free(UidTable);
		UidTablePtr = -1;
	}
	
	/**
	 * Returns the registered manager for this loader id or creates and registers one; after
	 * dispose clears the slot, the next call creates a fresh manager.
	 */
	public static ImmutablesManager getOrCreate(Loader loader) {
		ImmutablesManager manager = (ImmutablesManager) immutableManagers.at(loader.loaderId);
		if (manager != null) {
			return manager;
		} else {
			manager = new ImmutablesManager(loader);
			immutableManagers.atPut(loader.loaderId, manager);
			return manager;
		}
	}
	
	public Loader getLoader() {
		return loader;
	}

	/**
	 * Disposes held files from last to first, then unregisters this manager so getOrCreate no
	 * longer returns it.
	 */
	public void dispose() {
		for(int i = filesPtr ; i >= 0; i--) {
			files[i].dispose();
		}
		
		files = null;
		filesPtr = -1;
		immutableManagers.atPut(loader.loaderId, null);
	}
	/**
	 * Adds an immutable data file informations
	 * @param immutablesFileInfo
	 */
	public void addFileInfo(ImmutablesFileInfo immutablesFileInfo) {
		// The pointer moves first, so growth happens when it equals the length: with the initial 3
		// slots, the fourth file gives filesPtr 3 and a new array of 6 slots, copying the 3
		// existing entries.
		filesPtr++;
		
		if (filesPtr >= files.length) {
			ImmutablesFileInfo[] newFiles = new ImmutablesFileInfo[2 * filesPtr];
			System.arraycopy(files, 0, newFiles, 0, filesPtr);
			SolritroRuntimeSupport.free(files);
			
			files = newFiles;
		}
		
		files[filesPtr] = immutablesFileInfo;
	}
	
	/**
	 * The id's length is read from the header word before the char array; the id is mapped to a
	 * symbol index and then to a loader string used as the key. A zero ref skips the duplicate
	 * check and size accounting. A duplicate reports an error and aborts with the exception that
	 * initializeImmutablesTable catches.
	 */
	public void atPutOn(int immuID, int ref, final ImmutablesFileInfo current, final XmlTagWrapper tag, boolean isPrivate) {
		int key = S3.INSTANCE.symbols.getCharArrayIndex___3CII(immuID, 0, Memories.intMemory[(immuID-4) >> 2]);
		key = getNewStringFromIndex(key);
		if (ref != 0) {
			if (loader.isImmutableDefined(key)) {
				errorDuplicatedID(immuID, current, tag);
				throw ImmutableLoadingException.LoadingAbort;
			}
		
			// The type id is read at offset 4 of the object; for arrays, the element count read at
			// offset 72 is passed to compute the size.
			Type type = NativeInterface.getTypeFromId(Memories.intMemory[(ref+4) >> 2]);
			if (type.isArray()) {
				Size += ((ArrayS3) type).getInstanceSize(Memories.intMemory[(ref+72) >> 2]);
			} else {
				Size += type.getInstanceSize();
			}
		}
		
		loader.addImmutable(key, ref, isPrivate);
	}
	
	/**
	 * Copies the symbol's bytes into a temporary byte array, interns them through the loader, and
	 * frees the temporary, so the result is a loader string handle.
	 */
	public int getNewStringFromIndex(int index) {
		int bytes = SolritroRuntimeSupport.allocateArrayNoInit(S3.INSTANCE.symbols.charsLength(index), 1);
		S3.INSTANCE.symbols.bytes__I_3B(index, bytes);
		int res = loader.internedString___3BII(bytes, 0, Memories.intMemory[(bytes-4) >> 2]);
		SolritroRuntimeSupport.free(bytes);
		return res;
	}
	
	/**
	 * On a parse failure the error is reported with the current line number and the line's text,
	 * and both strings are disposed after the message is sent.
	 */
	public boolean loadDataFile(final solriTro.lang.String pathname, final boolean absolutePath, final Loader loader) {
		final ImmutablesFileInfo info = newImmutablesFileInfo(pathname);
		final ImmutablesParser parser = new ImmutablesParser();

		// We first load the immutable XML file
		if (parser.loadFile(pathname, absolutePath, loader)) {
			if (!parser.parse()) {
				solriTro.lang.String trace = parser.currentLineInError();
				solriTro.lang.String message = parser.getErrorDescription();
				
				S3ApplicationMode.messages.xmlParseError(pathname, parser.currentLineNumber(), message, trace);
				if (trace != null) { 
					trace.dispose();
				}
				
				if (message != null) {
					message.dispose();
				}
				parser.dispose();
				
				return false;
			}
				
			// Root tag and file content are set before addFileInfo so the later passes see a
			// complete entry.
			info.setRootTag(parser.getCurrentXmlTag());
			
			info.setDataFileContent(parser.getImmutablesFileData());
			addFileInfo(info);
			parser.dispose();
		} else {
			S3Messages.couldNotLoad(pathname);
			info.dispose();
			parser.dispose();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Parses an in-memory buffer instead of a file; the root tag wrapper is disposed once the info
	 * holds it.
	 */
	public boolean loadData(int data, solriTro.lang.String filename) {
		final ImmutablesFileInfo info = newImmutablesFileInfo(filename);
		final ImmutablesParser parser = new ImmutablesParser();
		
		parser.setImmutablesFileData(data);
		
		if (!parser.parse()) {
			parser.dispose();
			return false;
		}
		
		XmlTagWrapper xmlTag = parser.getCurrentXmlTag();
		
		info.setRootTag(xmlTag);
	
		xmlTag.dispose();
		addFileInfo(info);
		parser.dispose();

		return true;
	}
	
	/**
	 * Each pass finishes over every file before the next starts, so aliases can target objects
	 * created in any file and linking sees all resolved aliases. Duplicate ids, alias cycles,
	 * stack overflow and unresolved aliases surface as ImmutableLoadingException and give false.
	 */
	public boolean initializeImmutablesTable() {
		try {
			for(int i = 0; i < filesPtr + 1; i++) {
				ImmutablesFileInfo file = files[i];
				if (!file.createObjects()) {
					if (S3OptionsManager.verbose(3)) {
						SystemOut.println(SolritroStringSupport.internString("Immutables creation error"));
					}
					return false;
				}
			}
			
			for(int i = 0; i < filesPtr + 1; i++) {
				ImmutablesFileInfo file = files[i];
				if (!file.resolveAliases()) {
					if (S3OptionsManager.verbose(3)) {
						SystemOut.println(SolritroStringSupport.internString("Immutables alias analysis error"));
					}				
					return false;
				}
			}
			
			for(int i = 0; i < filesPtr + 1; i++) {
				ImmutablesFileInfo file = files[i];
				if (!file.link()) {
					if (S3OptionsManager.verbose(3)) {
						SystemOut.println(SolritroStringSupport.internString("Immutables linkage error"));
					}
					return false;
				}
			}
			return true;
		} catch (ImmutableLoadingException e) {
			if (S3OptionsManager.verbose(3)) {
				SystemOut.println(SolritroStringSupport.internString("Immutable loading error"));
			}
			return false;
		}
	}
	
	/**
	 * Returns -1 when the interned key is not defined in the loader, which is how resolveAlias
	 * detects a target that still needs resolving.
	 */
	protected int at(int key, ImmutablesFileInfo file) {
		key = getNewStringFromIndex(key);
		boolean isDefined = getLoader().isImmutableDefined(key);
		if (!isDefined) {
			return -1;
		}
		
		return getLoader().getImmutable(key);
	}

	public void addImport(int key, ImmutablesFileInfo file) {
		key = getNewStringFromIndex(key);
	}
	
	/**
	 * Maximum alias chain depth; pushing a seventeenth alias onto one chain triggers the internal
	 * stack overflow error.
	 */
	private static final int RESOLVE_ALIAS_STACK_SIZE = 16;
	
	/**
	 * The alias stack comes from the thread's alloca area and is released back to the saved
	 * pointer.
	 */
	public void resolveAlias(ImmutablesXmlElementObjectAlias objectAlias, ImmutablesFileInfo aliasFile) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int aliasStack = solritro.os.Thread.currentThread().allocateArrayNoInit(RESOLVE_ALIAS_STACK_SIZE, 4);
		if (!resolveAlias__List_s3_immutables_parser_ImmutablesXmlElementObjectAlias_2List_s3_immutables_ImmutablesFileInfo_2_3II(objectAlias, aliasFile, aliasStack, 0)) {
			throw ImmutableLoadingException.LoadingAbort;
		}
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
	
	/**
	 * Pushes this alias, then looks up its target; if the target is undefined, the target's own
	 * alias or import is resolved first and the target is looked up again. Example: a→b, b→c with
	 * c defined gives stack [a], recursion with [a,b], b registered with c's ref, then a with b's
	 * ref.
	 */
	public boolean resolveAlias__List_s3_immutables_parser_ImmutablesXmlElementObjectAlias_2List_s3_immutables_ImmutablesFileInfo_2_3II(
			ImmutablesXmlElementObjectAlias objectAlias,
			ImmutablesFileInfo aliasFile, 
			int aliasStack, 
			int aliasStackPtr) {
		
		int id = objectAlias.id;
		int target = objectAlias.object;
		addAliasInStack(aliasStack, aliasStackPtr++, objectAlias, aliasFile);
		int targetIndex = S3.INSTANCE.symbols.getCharArrayIndex___3C(target);
		int ref = at(targetIndex, aliasFile);
		if (ref == -1) {
			// Try to look at the alias tables
			ImmutablesXmlElementObjectAlias targetAlias = aliasFile.getObjectAlias(targetIndex);
			if (targetAlias != null) {
				if (!resolveAlias__List_s3_immutables_parser_ImmutablesXmlElementObjectAlias_2List_s3_immutables_ImmutablesFileInfo_2_3II(targetAlias, aliasFile, aliasStack, aliasStackPtr)) {
					return false;
				}
				aliasResolved(objectAlias, aliasFile, at(targetIndex, aliasFile));
				return true;
			}
			
			// Try to look at the import tables
			ImmutablesXmlElementImportObject targetImport = aliasFile.getObjectImport(targetIndex);
			if (targetImport != null) {
				if (!resolveImport(targetImport, aliasFile, aliasStack, aliasStackPtr)) {
					return false;
				}
				aliasResolved(objectAlias, aliasFile, at(targetIndex, aliasFile));
				return true;
			}
			
			ImmutablesErrors.errorUnresolvedAlias(id, aliasFile, objectAlias);
			return false;
		} else {
			aliasResolved(objectAlias, aliasFile, ref);
			return true;
		}
	}

	/**
	 * Searches the other files from the last added to the first; the first file with an alias of
	 * that id wins, and it is resolved in that file's context with the shared stack, so cycles
	 * across files are caught.
	 */
	private boolean resolveImport(ImmutablesXmlElementImportObject importObject, ImmutablesFileInfo importFile, int aliasStack, int aliasStackPtr) {
		
		int targetIndex = S3.INSTANCE.symbols.getCharArrayIndex___3C(importObject.id);
		ImmutablesFileInfo[] files = this.files;
		int i = filesPtr + 1;
		while (--i >= 0) {
			ImmutablesFileInfo file = files[i];
			if (file != importFile) {
				ImmutablesXmlElementObjectAlias targetAlias = file.getObjectAlias(targetIndex);
				if (targetAlias != null) {
					return resolveAlias__List_s3_immutables_parser_ImmutablesXmlElementObjectAlias_2List_s3_immutables_ImmutablesFileInfo_2_3II(targetAlias, file, aliasStack, aliasStackPtr);
				}
			}
		}
		
		ImmutablesErrors.errorUnresolvedImport(importObject.id, importFile, importObject);
		return false;
	}

	/**
	 * Wraps the alias in a temporary tag wrapper so atPutOn can report a duplicate against the
	 * right XML element.
	 */
	private void aliasResolved(ImmutablesXmlElementObjectAlias objectAlias, ImmutablesFileInfo aliasFile, int ref) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(objectAlias));
		atPutOn(objectAlias.id, ref, aliasFile, tagWrapper, isPrivate(objectAlias._private));
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Scans the entries below aliasStackPtr for the same id; for a→b→a the stack holds [a,b], so
	 * pushing a matches index 0 and reports a cycle.
	 */
	private void addAliasInStack(int aliasStack, int aliasStackPtr, ImmutablesXmlElementObjectAlias objectAlias, ImmutablesFileInfo aliasFile) {
		int aliasID = S3.INSTANCE.symbols.getCharArrayIndex___3C(objectAlias.id);
		
		// an alias already on the stack means a cycle
		int i = aliasStackPtr;
		while(--i >= 0) {
			if (Memories.intMemory[(aliasStack + (i << 2)) >> 2] == aliasID) {
				ImmutablesErrors.errorCyclicAlias(objectAlias.id, aliasFile, objectAlias);
				throw ImmutableLoadingException.LoadingAbort;
			}
		}
		
		if (aliasStackPtr >= Memories.intMemory[(aliasStack-4) >> 2]) {
			ImmutablesErrors.errorInternalStackOverflow(aliasFile, objectAlias);
			throw ImmutableLoadingException.LoadingAbort;
		}
		Memories.intMemory[(aliasStack + (aliasStackPtr << 2)) >> 2] = aliasID;
	}


	/**
	 * A zero address means the attribute is absent, giving not private; otherwise only the symbol
	 * equal to JavaSymbols.True makes it private.
	 */
	public boolean isPrivate(int _private) {
		return _private != 0 && (S3.INSTANCE.symbols.getCharArrayIndex___3CII(_private, 0, Memories.intMemory[(_private-4) >> 2]) == JavaSymbols.True);
	}
	
	public void errorDuplicatedID(int immuID, ImmutablesFileInfo info, XmlTagWrapper tag) {
		ImmutablesXmlTag realTag = (ImmutablesXmlTag) tag.getXmlTag();
		
		ImmutablesErrors.errorDuplicateId(immuID, info, realTag);
		
		return;
	}
	
	public ImmutablesFileInfo newImmutablesFileInfo(solriTro.lang.String pathname) {
		return new ImmutablesFileInfo(getLoader(), pathname, fileId++);
	}

	/**
	 * Creates the manager table and a 10-slot UID table and resets the counters.
	 */
	public static void i2j_clinitCall() {
		immutableManagers = new IntToObjectTable();
		UidTable = SolritroRuntimeSupport.allocateArray(UIDTABLE_DEFAULT_SIZE, 4);
		UidTablePtr = -1;
		fileId = 0;
	}
}
