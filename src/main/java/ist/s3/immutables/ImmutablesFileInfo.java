/*
 * Builds runtime objects, arrays, interned strings and class references from a parsed XML tree of
 * immutable definitions, and records this file's type aliases, object aliases and object imports.
 * createObjects, resolveAliases and link each walk the tag tree breadth first through
 * browseXmlElements, each with a different ImmutablesXmlGenerator. The add and link methods
 * resolve type names through the alias table and the manager's loader, then store results in the
 * shared ImmutablesManager keyed by symbol indexes. setRootTag must run before any walk. Errors
 * are reported through ImmutablesErrors and then end loading by throwing
 * ImmutableLoadingException.LoadingAbort.
 */
package ist.s3.immutables;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3;
import ist.s3.immutables.errors.ImmutablesErrors;
import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementElem;
import ist.s3.immutables.parser.ImmutablesXmlElementField;
import ist.s3.immutables.parser.ImmutablesXmlElementIds;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementRefElem;
import ist.s3.immutables.parser.ImmutablesXmlElementRefField;
import ist.s3.immutables.parser.ImmutablesXmlElementString;
import ist.s3.immutables.parser.ImmutablesXmlTag;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ParseNumber;
import ist.s3.tool.ParseType;
import ist.s3.tool.ParserException;
import ist.tools.IntToIntTable;
import ist.tools.IntToObjectTable;

/**
 * Immutables objects
 */

public class ImmutablesFileInfo extends solriTro.lang.Object implements ImmutablesXmlElementIds
{	
	/** Native char array holding the separator characters */
	public static int SeparatorsList;
	
	/**
	 * Allocates the native char array of four whitespace characters held in SeparatorsList;
	 * freeImmutablesFileInfo frees that same allocation, so the two calls bracket its use.
	 */
	public static void i2j_clinitCall()
	{
		SeparatorsList = SolritroRuntimeSupport.allocateArray(new char[]{' ', '\n', '\t', '\r'});
	}
	

	/**
	 * Root of the parsed tag tree: set by setRootTag, walked by browseXmlElements, and released
	 * with its whole subtree by dispose.
	 */
	public ImmutablesXmlTag rootTag;
	
	/** Maps imported object identifiers to their import tags */
	public IntToObjectTable objectImports;	
	
	/** Stores objects alias mapping to object tags */
	public IntToObjectTable objectAliases;

	/** Types aliases, maps type names, first int value is name index, second int is type name corresponding type */
	public IntToIntTable alias;
	
	/** File path name */
	public solriTro.lang.String pathname;
	
	/**
	 * Native pointer to the file content buffer given through setDataFileContent; dispose frees it
	 * when it is nonzero, so this instance owns it.
	 */
	public int dataFileContent;
	
	/**
	 * Shared registry where created values are stored by symbol index; it also supplies the loader
	 * used for type lookups, arrays and interned strings.
	 */
	public ImmutablesManager	manager;
	
	/**
	 * Global symbol table that turns char arrays into indexes, the key form used by every table
	 * here.
	 */
	public SymbolsTable symbols;

	/** Cache of the java.lang.String type id */

	public int javaLangStringTypeId;		
	
	/**
	 * Cached like javaLangStringTypeId, so fields and array elements of this type also take a
	 * literal value stored as an interned string.
	 */
	public int javaLangObjectTypeId;

	/**
	 * Identifier given at construction and never changed afterwards.
	 */
	public final int	id;
	
	/**
	 * Delegates to the two-argument constructor, then wraps the path in a new String object that
	 * dispose later frees.
	 */
	public ImmutablesFileInfo(Loader loader, solriTro.lang.String pathname, int id)
	{
		this(loader, id);
		this.pathname = new solriTro.lang.String(pathname);
	}

	/**
	 * Gets or creates the manager for the loader and caches the two kernel type ids; the three
	 * lookup tables start empty and pathname stays null.
	 */
	public ImmutablesFileInfo(Loader loader, int id)
	{
		manager = ImmutablesManager.getOrCreate(loader);			
		symbols = S3.INSTANCE.symbols;
		Loader kernelLoader = S3.INSTANCE.kernelLoader;
		javaLangStringTypeId = kernelLoader.lookForAnyTypeNamed(JavaSymbols.JavaLangString,
																false).id;
		javaLangObjectTypeId = kernelLoader.lookForAnyTypeNamed(JavaSymbols.JavaLangObject,
																false).id;
		objectAliases = new IntToObjectTable();
		objectImports  = new IntToObjectTable();
		alias = new IntToIntTable();
		this.id = id;
	}
	
	/**
	 * Drops manager and symbols without disposing them, since both come from shared sources; the
	 * tables, path, content buffer and tag subtree are released.
	 */
	@Override
	public void dispose()
	{
		manager = null;
		symbols = null;
		if (alias != null)
		{
			alias.dispose();
			alias = null;
		}
		if (pathname != null)
		{
			pathname.dispose();
			pathname = null;
		}
		if (dataFileContent != 0)
		{
			SolritroRuntimeSupport.free(dataFileContent);
		}
		if (rootTag != null)
		{
			rootTag.disposeSubTree();
			rootTag = null;
		}
		if (objectAliases != null)
		{
			objectAliases.dispose();
			objectAliases = null;
		}
		if (objectImports != null)
		{
			objectImports.dispose();
			objectImports = null;
		}
	}
	
	/**
	 * Counterpart of i2j_clinitCall; SeparatorsList must not be used after this runs.
	 */
	public static void freeImmutablesFileInfo()
	{
		SolritroRuntimeSupport.free(SeparatorsList);
	}
	
	/**
	 * Finds the named instance field in type and writes the parsed literal at objAddr plus the
	 * field offset. Returns false only when no field has that name. A found field of an unhandled
	 * primitive id, or a reference field other than String or Object, is left untouched but still
	 * returns true. A ParserException from number parsing reaches the caller, which reports it as
	 * an invalid value.
	 */
	public boolean setLiteralField(XmlTagWrapper tag, Type type, int objAddr, int fieldName, int fieldValue)
		throws ParserException
	{
		// Fields are looked up by symbol index. The int stored four bytes before a char array
		// pointer is passed as that array's length, and the same pattern recurs throughout.
		int index = symbols.getCharArrayIndex___3CII(fieldName, 0, Memories.intMemory[fieldName - 4 >> 2]);
		FieldInfo fieldInfo = type.lookForInstanceFieldFromName(index);
		if (fieldInfo != null)
		{
			// The field's addr is a byte offset; the slot index is (objAddr + offset) >> 2, so the
			// sum has to be 4-byte aligned.
			long offset = fieldInfo.addr;
			int typeId = fieldInfo.descriptorId();	
			if(!fieldInfo.isReference)
			{
				switch (typeId)
				{
				// Primitive Types
					case -8:
					{				
						int i = ParseNumber.decodeInt(fieldValue);
						Memories.intMemory[(int) (objAddr + offset) >> 2] = i;
						break;
					}
						
					// The decoded short is sign-extended into the whole 32-bit slot; for example,
					// -2 is stored as 0xFFFFFFFE.
					case -9:
					{
						short s = ParseNumber.decodeShort(fieldValue);
						Memories.intMemory[(int) (objAddr + offset) >> 2] = s;
						break;					
					}
					
					case -10:
					{
						int i = ParseNumber.decodeInt(fieldValue);
						Memories.intMemory[(int) (objAddr + offset) >> 2] = i;
						break;
					}
					
					case -11:
					{
						long l = ParseNumber.decodeLong___3C(fieldValue);
						// setLong writes eight bytes starting at the field address.
						Memories.setLong((int) (objAddr + offset), l);
						break;
					}
					
					case -5:	
					{									
						char ch = ParseNumber.parseChar(fieldValue, 0, Memories.intMemory[fieldValue - 4 >> 2]);
						Memories.intMemory[(int) (objAddr + offset) >> 2] = ch;								
						break;
					}
					
					case -6:	
					{						    
						float f = ParseNumber.parseFloat(fieldValue, 0, Memories.intMemory[fieldValue - 4 >> 2]);
						// The float is stored as its raw IEEE bit pattern; for example, 1.0f
						// becomes 0x3F800000.
						Memories.intMemory[(int) (objAddr + offset) >> 2] = solriTro.lang.Float.floatToIntBits(f);	
						break;
					}
					
					case -7:	
					{
						double d = ParseNumber.parseDouble(fieldValue, 0, Memories.intMemory[fieldValue - 4 >> 2]);
						// The double is stored as its 64-bit pattern; for example, 1.0 becomes
						// 0x3FF0000000000000.
						Memories.setLong((int) (objAddr + offset), solriTro.lang.Double.doubleToLongBits(d));			
						break;
					}
					
					case -4:
					{
						boolean b = ParseNumber.parseBoolean(fieldValue, 0, Memories.intMemory[fieldValue - 4 >> 2]);
						// true is stored as 1 and false as 0.
						int bool = (b ? 0x1 : 0x0);
						Memories.intMemory[(int) (objAddr + offset) >> 2] = bool;		
						break;
					}
					
					// Other non-reference descriptor ids are skipped without any error.
					default:
							break;
				}					
			}
			else
			{
				// Only String and Object reference fields take a literal value
				if ( typeId == javaLangStringTypeId || typeId == javaLangObjectTypeId)
						setStringField(tag, objAddr, offset, fieldValue);
			}	
			return true;
		}
		return false;
	}	
	
	/**
	 * The buffer passes to this instance, and dispose frees it.
	 */
	public void setDataFileContent(int data)
	{
		dataFileContent = data;
	}
	
	/**
	 * First walk: ObjectGenerator is placed in the thread's alloca area, and the mark taken on
	 * entry goes to i2j_return with the walk result, matching the freeAllocaObjects(allocaPtr)
	 * exits used elsewhere.
	 */
	public boolean createObjects()
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		ImmutablesXmlGenerator generator = (ObjectGenerator) solritro.os.Thread.currentThread().alloca(new ObjectGenerator(this));
		return SolritroRuntimeSupport.i2j_return(browseXmlElements(generator), allocaPtr);
	}
	
	/**
	 * Second walk over the same tree; this generator also receives the manager.
	 */
	public boolean resolveAliases()
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		ImmutablesXmlGenerator generator = (ObjectAliasResolver) solritro.os.Thread.currentThread().alloca(new ObjectAliasResolver(manager, this));
		return SolritroRuntimeSupport.i2j_return(browseXmlElements(generator), allocaPtr);
	}	
	
	/**
	 * Third walk over the same tree, using the linker generator.
	 */
	public boolean link()
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		ImmutablesXmlGenerator generator = (ObjectLinkerGenerator) solritro.os.Thread.currentThread().alloca(new ObjectLinkerGenerator(this));
		return SolritroRuntimeSupport.i2j_return(browseXmlElements(generator), allocaPtr);
	}
	
	/**
	 * Breadth-first walk. A tag whose id matches an element kind goes to the matching generator
	 * method and its children are not queued. Any other tag is treated as a container and its
	 * children are queued in sibling order. Returns false as soon as the current thread has a
	 * pending exception after a tag, and true when the queue empties or a null tag is dequeued.
	 */
	public boolean browseXmlElements(ImmutablesXmlGenerator generator)
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		ImmutablesXmlTag root = rootTag;
		int readPtr = 0;
		int writePtr = 0;
		// Circular queue of tags still to visit, breadth first
		ImmutablesXmlTag[] walk = (ImmutablesXmlTag[]) solritro.os.Thread.currentThread().allocaArray(new ImmutablesXmlTag[5]);
		// When rootTag is null, the first dequeued entry is null and the walk ends at once,
		// returning true.
		walk[writePtr++] = root;
		while (readPtr != writePtr)
		{
			ImmutablesXmlTag currentTag = walk[readPtr++];
			// The read index wraps to 0 at the end of the ring.
			if (readPtr == walk.length)
				readPtr = 0;
	
			if (currentTag == null)
				break;
			
			boolean browseChildren = false;
			switch (currentTag.id)
			{
			case 1:
				generator.generateImportObject((ImmutablesXmlElementImportObject) currentTag);
				break;
			case 8:
				generator.generateObjectAlias((ImmutablesXmlElementObjectAlias) currentTag);
				break;
			case 2:
				generator.generateNull((ImmutablesXmlElementNull) currentTag);
				break;
			case 5:
				generator.generateArray((ImmutablesXmlElementArray) currentTag);
				break;
			case 3:
				generator.generateClass((ImmutablesXmlElementClass) currentTag);
				break;
			case 9:
				generator.generateObject((ImmutablesXmlElementObject) currentTag);
				break;
			case 4:
				generator.generateString((ImmutablesXmlElementString) currentTag);
				break;
			default :
				browseChildren = true;
				break;
			}
			
			// Checked after every tag, so a failure left as a pending exception stops the walk
			// before the next tag is handled.
			if (S3Scheduler.currentThread().exceptionCheck())
				return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
			
			if (browseChildren)
			{
			currentTag = currentTag.firstChild;
				while (currentTag != null)
				{
					walk[writePtr++] = currentTag;
					int length = walk.length;

					// The write index wraps like the read index.
					if (writePtr == length)
						writePtr = 0;
					
					// After a write and a wrap, equal indexes mean the ring is full, and it is
					// doubled. Example: length 5, readPtr 3, writePtr wrapped to 3. Entries 3 and
					// 4 move to new 0 and 1, entries 0 to 2 move to new 2 to 4, writePtr becomes 5
					// and readPtr 0. The extra entry copied lands at the new writePtr and is
					// overwritten by the next enqueue.
					if (writePtr == readPtr) //realloc
					{
						ImmutablesXmlTag newContent[] = (ImmutablesXmlTag[]) solritro.os.Thread.currentThread().allocaArray(
						new ImmutablesXmlTag[length << 1]);
						int newWritePtr = length - readPtr;
						System.arraycopy(walk, readPtr, newContent, 0, newWritePtr);
						
						System.arraycopy(walk, 0, newContent, newWritePtr, writePtr + 1);
						
						walk = newContent;
						writePtr = newWritePtr + writePtr;
						readPtr = 0;
					}
					
					currentTag = currentTag.nextBrother;
				}		
			}
		}
		return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
	}
	
	/**
	 * Stores the real tag held by the wrapper.
	 */
	public void setRootTag(XmlTagWrapper tag)
	{
		rootTag = (ImmutablesXmlTag) tag.getXmlTag();
	}
	
	/**
	 * Keys the alias by the symbol index of the tag id, and a second alias with the same id
	 * aborts. The target type is resolved before storing, which itself applies earlier aliases and
	 * aborts on an unknown type. The stored value is the symbol index of the target type name, so
	 * 0 from alias.at means no alias.
	 */
	public void addTypeAlias(ImmutablesXmlElementClass tag)
	{
		int id = tag.id;
		int typeName = tag.type;
		int key = symbols.getCharArrayIndex___3CII(id, 0, Memories.intMemory[id - 4 >> 2]);
		if (alias.at(key) != 0)
		{
			ImmutablesErrors.errorDuplicateAlias(id, this, tag);
			throw ImmutableLoadingException.LoadingAbort;
		}
		Type type = getTypeFromCharArray(typeName, tag);
		if (type != null)
		{
			alias.atPut(key,symbols.getCharArrayIndex___3CII(typeName, 0, Memories.intMemory[typeName - 4 >> 2]));	
		}			
	}
	
	/**
	 * createObject returns -1 after a failure, and then nothing is registered. Otherwise the new
	 * object pointer is registered under the tag id, with the tag wrapper and the privacy flag
	 * from the manager.
	 */
	public void addObject(ImmutablesXmlElementObject tag)
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int id = tag.id;
		int ptr = createObject(tag);
		if (ptr == -1)
		{
			solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(tag));
		manager.atPutOn(id, ptr, this, tagWrapper, isPrivate(tag._private));
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
	
	/**
	 * Registers 0 as the value; resolveReference___3CI passes 0 through without a cast check, so a
	 * null fits any reference type.
	 */
	public void addNull(ImmutablesXmlElementNull tag)
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int id = tag.id;
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(tag));
		manager.atPutOn(id, 0, this, tagWrapper, isPrivate(tag._private));
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * The count of child tags is the real length. A length attribute, when present, must parse and
	 * equal it; for example, length "3" with two children aborts with errorInvalidArrayLength.
	 * After that the type must be an array type, its class is initialized, and the array is
	 * allocated and filled with its literal elements.
	 */
	public void addArray(ImmutablesXmlElementArray array)
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int id = array.id;
		int length = array.length;
		int typeCarray = array.type;
		int lengthInt = getArrayLength(array);
		// A zero length pointer skips the check, so the child count alone sets the size.
		if (length != 0)
		{
			// Check length
			boolean lengthError = false;
			try
			{
				int lengthValue = ParseNumber.parseInt___3CII(length, 0, Memories.intMemory[length - 4 >> 2]);
				if (lengthValue != lengthInt)
					lengthError = true;
			}
			catch (ParserException e)
			{
				lengthError = true;
			}
			if (lengthError)
			{
				ImmutablesErrors.errorInvalidArrayLength( id, this, array);
				throw ImmutableLoadingException.LoadingAbort;
			}
		}
		Type type = getTypeFromCharArray(typeCarray, array);
		
		// Class initialization runs before the array is allocated.
		if (type.needsInitialization())
		{
			S3Scheduler.currentThread().classInitialize(type);	
		}
		
		if (type == null)
		{
			solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}

		if (!type.isArray())
		{
			ImmutablesErrors.errorArrayExpected(array.id, this, array);
			throw ImmutableLoadingException.LoadingAbort;			
		}
		int ptr = createArray(type.id, 
							  ((ArrayS3)type).elementsTypeId(),
				 			  lengthInt, 
				 			  array);
		// An allocation failure returns 0 from createArray, and such an array is not registered.
		if (((ptr == -1) || (ptr == 0)))
		//the array could not be allocated
		{
			solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
			return;
		}
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(array));
		manager.atPutOn(id, ptr, this, tagWrapper, isPrivate(array._private));
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
	
	/**
	 * Allocates through NativeInterface.newArray with the element type id and count, then fills
	 * the literal elements; returns 0 without filling when allocation fails.
	 */
	private int createArray(int classId, int elementsId, int length, ImmutablesXmlElementArray tag)
	{
		int ptr = NativeInterface.newArray(manager.getLoader(), elementsId, length, 0, 3);
		if (ptr == 0)
			return 0;
		initializeArray(ptr, elementsId, tag, length);
		return ptr;
	}
	
	/**
	 * Every child counts, whatever its kind, so literal and reference elements each take one slot.
	 */
	public int getArrayLength(ImmutablesXmlElementArray tag)
	{
		ImmutablesXmlTag eltTag = tag.firstChild;
		int nbElements = 0;
		while (eltTag != null)
		{
			nbElements++;
			eltTag = eltTag.nextBrother;
		}
		return nbElements;
	}
	
	// Initialize an array
	public void initializeArray(int ptr, int elementsId, ImmutablesXmlElementArray tag, int length)
	{	
		// Walks the children in order, and the index advances for every child so reference
		// elements keep their slots for linkArray. Only literal elem tags (id 7) are written here.
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		ImmutablesXmlTag currentElt = tag.firstChild;
		// One wrapper is reused and pointed at each element in turn, so setStringField reports
		// errors against the current tag.
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(null)); 
		ImmutablesXmlElementElem literalElt = null;
		try
		{
			int offset = 0;
			while (currentElt != null)
			{	
				tagWrapper.realXmlTag = currentElt;
				if (currentElt.id == 7)
				{
					literalElt = (ImmutablesXmlElementElem)currentElt;
					int eltValue = literalElt.value;
					if (elementsId == javaLangStringTypeId || elementsId == javaLangObjectTypeId)
					{
						// String and Object elements are stored as interned strings at byte 76
						// plus four per index, the same layout linkArray uses.
						setStringField(tagWrapper,
						                ptr, 
									    76 + offset * 4, 
										eltValue);
					}
					else
					{
						switch (elementsId)
						{		
							// Primitive Types
							case -8:
							{
								byte b = ParseNumber.decodeByte(eltValue);  
								// Each primitive value is stored by index through NativeInterface
								// along with the element type id.
								NativeInterface.putIntValueIntoArrayAtIndex(ptr, offset, elementsId, b);
								break;
							}
								
							case -9:
							{
								short s = ParseNumber.decodeShort(eltValue);
								NativeInterface.putIntValueIntoArrayAtIndex(ptr, offset, elementsId, s);
								break;					
							}
							
							case -10:
							{				
								int i = ParseNumber.decodeInt(eltValue); 
								NativeInterface.putIntValueIntoArrayAtIndex(ptr, offset, elementsId, i);
								break;
							}
							
							case -11:
							{
								long l = ParseNumber.decodeLong___3C(eltValue);
								NativeInterface.putLongValueIntoArrayAtIndex(ptr, offset, l);
								break;
							}
							
							case -5:	
							{									
								int ch = ParseNumber.parseChar(eltValue, 0, Memories.intMemory[eltValue - 4 >> 2]);
								NativeInterface.putIntValueIntoArrayAtIndex(ptr, offset, elementsId, ch);						
								break;
							}								
							
							case -6:	
							{										
								float f = ParseNumber.parseFloat(eltValue, 0, Memories.intMemory[eltValue - 4 >> 2]);
								// The float is stored as its raw bit pattern, as in
								// setLiteralField.
								NativeInterface.putIntValueIntoArrayAtIndex(ptr, offset, elementsId, solriTro.lang.Float.floatToIntBits(f));									
								break;
							}
							
							case -7:	
							{
								double d = ParseNumber.parseDouble(eltValue, 0, Memories.intMemory[eltValue - 4 >> 2]);
								NativeInterface.putLongValueIntoArrayAtIndex(ptr, offset, solriTro.lang.Double.doubleToLongBits(d));						
								break;
							}
							
							case -4:
							{
								boolean b = ParseNumber.parseBoolean(eltValue, 0, Memories.intMemory[eltValue - 4 >> 2]);
								int bToInt= (b ? 0x1 : 0x0);
								NativeInterface.putIntValueIntoArrayAtIndex(ptr, offset, elementsId, bToInt);
								break;
							}	
							
							default:
								break;
						}											
					}
				}
				offset++;
				currentElt = currentElt.nextBrother;
			}
		}	
		catch (ParserException e)
		{
			// literalElt is the literal whose parse threw, since only literal elements are parsed.
			ImmutablesErrors.errorInvalidArrayValue( literalElt.value, this, literalElt);
			throw ImmutableLoadingException.LoadingAbort;
		}
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
	
	/**
	 * Interns the string value through the manager's loader and registers the resulting string
	 * under the tag id.
	 */
	public void addString(ImmutablesXmlElementString string)
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int name = string.id;
		int value = string.value;
		int valueLength = Memories.intMemory[value - 4 >> 2];
		int jstring = NativeInterface.internedString(manager.getLoader(), value, 0, valueLength);
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(string));
		manager.atPutOn(name, jstring, this, tagWrapper, isPrivate(string._private));
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * The type must resolve or loading aborts. It is then linked and its reified Java type is
	 * registered. When that value is 0, nothing is registered and no error is raised here.
	 */
	public void addClass(ImmutablesXmlElementClass clazz)
	{
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int loader = clazz.loader;
		// loader is not currently used : the ImmutablesManager stores the appropriate loader
		Type lookedType = getTypeFromCharArray(clazz.type, clazz);
		if (lookedType == null)
		{
			ImmutablesErrors.errorUnknownType( clazz.type, this, clazz);
			throw ImmutableLoadingException.LoadingAbort;
		}
		else
		{		
			lookedType.link();
			int reifiedJavaType = lookedType.reifiedJavaType();
			if (reifiedJavaType != 0)	
			{
				//it may be 0 when linking has failed : class verification error, for ex
				XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(clazz));
				manager.atPutOn(clazz.id, lookedType.reifiedJavaType(), this, tagWrapper,isPrivate(clazz._private));
			}
		}
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
	
	/**
	 * Leaves the meaning of the private attribute to the manager.
	 */
	private boolean isPrivate(int _private)
	{
		return manager.isPrivate(_private);
	}
	
	/**
	 * Parses the type name, replaces an aliased base name, and looks up the final S3 name through
	 * the manager's loader. It never returns null: an unparsable or unknown name reports
	 * errorUnknownType and throws LoadingAbort.
	 */
	public Type getTypeFromCharArray(int typeName, ImmutablesXmlTag tag)
	{	
		ParseType parser = new ParseType(symbols);
		boolean ok = parser.parseType(typeName);
		if (!ok)
		{
			ImmutablesErrors.errorUnknownType( typeName, this, tag);
			parser.dispose();
			throw ImmutableLoadingException.LoadingAbort;	
		}
		int name = parser.typeName;
		int nameIndex = symbols.getCharArrayIndex___3CII(name, 0, Memories.intMemory[name - 4 >> 2]);		
		int typeAlias = alias.at(nameIndex);
		if (typeAlias != 0)
		{
			//type alias exists,
			int size = symbols.charsLength(typeAlias);
			
			// The alias name is copied from the symbol table into a temporary char array, freed
			// after the recursive lookup. The recursion also applies aliases of aliases, since
			// each lookup consults the table again.
			int typeCArray = SolritroRuntimeSupport.allocateArrayNoInit(size, 2);
			symbols.chars__I_3C(typeAlias, typeCArray);
			Type lookedType = getTypeFromCharArray(typeCArray, tag);
			SolritroRuntimeSupport.free(typeCArray);
			// When the alias names an array type, its dimension count and final element type go
			// into the parser. A negative element id is passed as a base type, and any other id is
			// passed by its type name.
			if (lookedType.isArray())
			{				
				ArrayS3 s3Array = (ArrayS3) lookedType;
				//not 0 since original type is an array
				int dimension = s3Array.dimensions();
				int typeId = s3Array.finalElementTypeId();
				if (typeId < 0)
					// BaseTypeId
					parser.replaceTypeNameByBaseType(typeId, dimension);
				else
				{			
					Type type = manager.getLoader().getTypeFromId(typeId);				
					parser.replaceTypeName(type.name(), dimension);
				}	
			}
			else 
				parser.replaceTypeName(typeAlias, 0/* /!\ 0 dimension for replacing the name  */);
		}
		// The rewritten name is turned into the S3 type name index used for the lookup.
		int longName = parser.getS3TypeNameIndex();
		
		Type type = manager.getLoader().lookForAnyTypeNamed(longName,true);

		// The parser is disposed on both paths, before any error is thrown.
		parser.dispose();
		
		if (type == null)
		{
			ImmutablesErrors.errorUnknownType( typeName, this, tag);
			throw ImmutableLoadingException.LoadingAbort;
		}
		
		return type;
	}
	/** Returns an int that points on the new Object */	
	private int createObject(ImmutablesXmlElementObject tag)
	{
		// Returns -1 after reporting an error for array or abstract types. It also returns -1
		// without a report when allocation gives 0.
		int typeName = tag.type;
		int objectAddr = 0;
				
		Type type = getTypeFromCharArray(typeName, tag);
		if (type == null)
			return -1;
			
		if (type.isArray())
		{
			ImmutablesErrors.errorNotArrayExpected( tag.id, this, tag);
			return -1;
		}
		
		if (type.isAbstract())
		{
			ImmutablesErrors.errorNotAbstractClassExpected(tag.id, this, tag);
			return -1;
		}
		
		ist.s3.load.Class c = (ist.s3.load.Class) type;
		objectAddr = S3.INSTANCE.allocator.allocateObject(c.size, c.id, 3);	
		if (objectAddr == 0)
			return -1;
		
		if (initializeFieldsForClass(c, objectAddr, tag))
			return objectAddr;
		else
			return -1;
	}

	/**
	 * Writes each literal field child (id 11) into the new object; other children, such as
	 * reference fields, are left for linkObject. Any error aborts, so a normal return is always
	 * true.
	 */
	private boolean initializeFieldsForClass(ist.s3.load.Class c, int addr, ImmutablesXmlElementObject tag)
	{		
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		ImmutablesXmlTag currentField = tag.firstChild;
		int fieldName = 0;
		try
		{
			XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(null));
			while (currentField != null)
			{
				tagWrapper.realXmlTag = currentField;
				if (currentField.id == 11)
				{
					ImmutablesXmlElementField literalField = (ImmutablesXmlElementField)currentField;
					fieldName = literalField.name;
					int fieldValue = literalField.value;
					int fieldType = literalField.type;
			
					// Get the proper type for the field value declared by the 'type' attribute
					// if exists, checks that it is castable to the field declaring Type
					Type fieldDeclType = getFieldDeclarationType(c, tag.id, fieldType, fieldName, literalField);
					// A field name not found in the chosen declaring type aborts with
					// errorUnknownField.
					if (!setLiteralField(tagWrapper, fieldDeclType, addr, fieldName, fieldValue))
					{
						ImmutablesErrors.errorUnknownField( fieldName, this, currentField);
						throw ImmutableLoadingException.LoadingAbort;
					}
				}
				currentField = currentField.nextBrother;
			}			
		}
		catch (ParserException e)	
		{
			// A literal that fails to parse aborts with errorInvalidValueForField, naming the last
			// field reached.
			ImmutablesErrors.errorInvalidValueForField( fieldName, this, currentField);
			throw ImmutableLoadingException.LoadingAbort;
		}
			
		return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
	}
	
	/**
	 * Without a type attribute, the object's own class is used. With one, the class must pass
	 * checkcast to the named type. For example, an object of class B extending A with type "A" has
	 * its field looked up in A.
	 */
	public Type getFieldDeclarationType(ist.s3.load.Class objectType,
						int objectID, 
						int fieldTypeAttributeValue, 
						int fieldName,
						ImmutablesXmlTag tag)
	{
		if (fieldTypeAttributeValue != 0)
		{
			Type fieldDeclType = getTypeFromCharArray(fieldTypeAttributeValue, tag);
			
			if (!objectType.checkcast(fieldDeclType))
			{
				// Cast fails
				ImmutablesErrors.errorInvalidTypeAt(fieldName, objectID, this, tag);
				throw ImmutableLoadingException.LoadingAbort;
			}
			return fieldDeclType;
		}
		else
			return objectType;
	}
		
	/**
	 * Interns the char array and stores the string reference at objAddr plus offset. An interning
	 * failure gives 0 and aborts through throwOutOfMemoryTooManyInternStrings.
	 */
	public void setStringField(XmlTagWrapper tag, int objAddr, long offset, int stringValue)
	{
		int jstring = NativeInterface.internedString(manager.getLoader(), stringValue, 0, Memories.intMemory[stringValue - 4 >> 2]);
		if (jstring == 0)
			//the string could not be interned
		{
			throwOutOfMemoryTooManyInternStrings((ImmutablesXmlTag) tag.getXmlTag());
			return;
		}
		Memories.intMemory[(int) (objAddr + offset) >> 2] = jstring;	
	}
	
	public void throwOutOfMemoryTooManyInternStrings(ImmutablesXmlTag currentTag)
	{
		// The pending VM exception is cleared so the loading error is the one reported.
		S3Scheduler.currentThread().clearPendingException();
		ImmutablesErrors.errorOutOfMemoryErrorTooManyInternStrings(this, currentTag);
		throw ImmutableLoadingException.LoadingAbort;
	}
	
	//link the object with the last classes definition known
	public void linkObject(ImmutablesXmlElementObject tag)
	{
		// Linking step for objects: links the class, fetches the object by the symbol index of its
		// id, and stores each reference field child (id 10). An object registered as -1 or 0 is
		// skipped without error.
		ist.s3.load.Class c = (ist.s3.load.Class) getTypeFromCharArray(tag.type, tag);
		if (c == null)
			return;
		c.link();
		int key = symbols.getCharArrayIndex___3CII(tag.id, 0, Memories.intMemory[tag.id - 4 >> 2]);
		// Get the object and the type of the object.
		int ptr = manager.at(key, this);
		if ((ptr == -1) || (ptr == 0))
			return;
	
		ImmutablesXmlTag currentField = tag.firstChild;
			
		while (currentField != null)
		{
			if (currentField.id == 10)
			{
				ImmutablesXmlElementRefField referenceField = (ImmutablesXmlElementRefField) currentField;
				int fieldName = referenceField.name;
				
				// Get the proper type for the reference field value declared by the 
				// 'type' attribute if exists
				Type fieldDeclType = getFieldDeclarationType(c, tag.id, referenceField.type, fieldName, referenceField);
		
				int index = symbols.getCharArrayIndex___3CII(fieldName, 0, Memories.intMemory[fieldName - 4 >> 2]);
				FieldInfo fi = fieldDeclType.lookForInstanceFieldFromName(index);
				if (fi == null)
				{
					ImmutablesErrors.errorUnknownField(fieldName, this, currentField);
					throw ImmutableLoadingException.LoadingAbort;
				}
				// A field that is not a reference cannot take an id reference, so loading aborts
				// with errorInvalidTypeAt.
				if (!fi.isReference)
				{
					ImmutablesErrors.errorInvalidTypeAt(tag.id, fieldName, this, tag);
					throw ImmutableLoadingException.LoadingAbort;	
				}
				int ref = referenceField.ref;
				// The field's byte offset is narrowed to int, and its descriptor id becomes the
				// type the target must cast to.
				resolveReference___3CIList_s3_immutables_parser_ImmutablesXmlTag_2II_3C( tag.id, ptr, currentField, (int)fi.addr, fi.descriptorId(), ref);
			}
			currentField = currentField.nextBrother;
		}
	}
	
	// Link Array with its defined elements value
	public void linkArray(ImmutablesXmlElementArray tag)
	{
		//just link the array when its elements references 
		//point on the right object...
	
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		// The array is fetched from the manager by the symbol index of its id; -1 or 0 means
		// nothing to link.
		int key = symbols.getCharArrayIndex___3CII(tag.id, 0, Memories.intMemory[tag.id - 4 >> 2]);

		int ptr = manager.at(key, this);
		if ((ptr == -1) || (ptr == 0))
		{
				solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
		}
		
		// The int four bytes after the array pointer is used as its type id to find the element
		// type.
		Type arrayType = manager.getLoader().getTypeFromId(Memories.intMemory[ptr + 4 >> 2]);	
		int elementsId = ((ArrayS3)arrayType).elementsTypeId;	
		ImmutablesXmlTag currentElt = tag.firstChild;
		
		// Slots start at byte 76 and advance four per child, matching where initializeArray puts
		// literal strings.
		int eltOffset = 76; 
		
		XmlTagWrapper tagWrapper = (XmlTagWrapper) solritro.os.Thread.currentThread().alloca(new XmlTagWrapper(null));
		ImmutablesXmlElementRefElem referenceElt = null;
		while (currentElt != null)
		{		
			tagWrapper.realXmlTag = currentElt;
			if (currentElt.id == 6)
			{
				referenceElt = (ImmutablesXmlElementRefElem)currentElt;
				int ref = referenceElt.ref;
				resolveReference___3CIList_s3_immutables_parser_ImmutablesXmlTag_2II_3C(tag.id, ptr, currentElt, eltOffset,elementsId, ref);				
			}			
			// The offset advances for every child, so each reference element fills its own index.
			eltOffset += 4; 
			currentElt = currentElt.nextBrother;		
		}
		solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
	
	/**
	 * Resolves ref against the element or field type and stores the result as one 32-bit word at
	 * objPtr plus the offset. -1 aborts as an unknown id and -2 as a wrong type.
	 */
	public void resolveReference___3CIList_s3_immutables_parser_ImmutablesXmlTag_2II_3C(
					int objId, 		// For error message
					int objPtr, 	// The reference object instance
					ImmutablesXmlTag fieldOrElementTag,
					int fieldOrElementOffset, 	// The offset in the object structure of the field.
					int fieldOrElementType, 	// The type id of the field or element.
					int ref)	 	// The ID's character array
	{
		int fieldRef = resolveReference___3CI(ref, fieldOrElementType);
		if (fieldRef == -1)
		{
			ImmutablesErrors.errorUnknownIdAt(objId, ref, this, fieldOrElementTag);
			throw ImmutableLoadingException.LoadingAbort;
		}
		if (fieldRef == -2)
		{
			ImmutablesErrors.errorInvalidTypeAt(objId, ref, this, fieldOrElementTag);
			throw ImmutableLoadingException.LoadingAbort;						
		}
		Memories.intMemory[objPtr + fieldOrElementOffset >> 2] = fieldRef; 	// Set it in the field.
	}	
	
	public int resolveReference___3CI(int refValue, int expectedTypeId)
	{
		// Returns the manager's value for the ref symbol: -1 when unknown, -2 when a non-null
		// value fails Interpretor.isCastableTo, and otherwise the value, with 0 passing for any
		// type.
		int dataLength = Memories.intMemory[refValue - 4 >> 2];
		int refIndex = symbols.getCharArrayIndex___3CII(refValue, 0, dataLength);
		int ref = manager.at(refIndex, this);
		
		if (ref == -1)
			return -1; // No object is registered under this id.
		
		if (ref != 0)
		{
			if (!Interpretor.isCastableTo(ref,expectedTypeId))
				return -2; // Bad reference cast.
		}
		return ref;
	}	

	public void addObjectAlias(ImmutablesXmlElementObjectAlias tag)
	{
		// An alias is only recorded here; it is resolved later, once the
		// import table of the file has been parsed.
		
		int id = tag.id;
		// A repeated alias id in this file aborts. Aliases are keyed by the one-argument symbol
		// index of the id char array.
		int key = symbols.getCharArrayIndex___3C(id);
		if (objectAliases.at(key) != null)
		{
			ImmutablesErrors.errorDuplicateAlias(id, this, tag);
			throw ImmutableLoadingException.LoadingAbort;
		}
		objectAliases.atPut(key, tag);
	}

	public void addObjectImport(ImmutablesXmlElementImportObject tag)
	{
		int id = tag.id;	
		// A repeated import id aborts with errorDuplicateId; the manager is told the key is
		// imported by this file.
		int key = symbols.getCharArrayIndex___3C(id);
		if (objectImports.at(key) != null)
		{
			ImmutablesErrors.errorDuplicateId(id, this, tag);
			throw ImmutableLoadingException.LoadingAbort;
		}
		objectImports.atPut(key, tag);
		manager.addImport(key, this);
	}

	public ImmutablesXmlElementObjectAlias getObjectAlias(int targetIndex)
	{
		// Returns null when no alias has this symbol index.
		return (ImmutablesXmlElementObjectAlias)objectAliases.at(targetIndex);
	}
	
	public ImmutablesXmlElementImportObject getObjectImport(int targetIndex)
	{
		// Returns null when no import has this symbol index.
		return (ImmutablesXmlElementImportObject)objectImports.at(targetIndex);
	}

	public solriTro.lang.String i2j_setStringHelper(int ptr, solriTro.lang.String value)
	{
		// Slot 0 appends value to pathname and returns the new string, so pathname must already be
		// set; any other slot returns null.
		switch (ptr)
		{
			case 0:
				pathname = pathname.concat(value);
				return pathname;
			default:
				return null;
		}
	}
}
