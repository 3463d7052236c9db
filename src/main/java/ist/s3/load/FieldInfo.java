/*
 * Extends MemberInfo with a field's descriptor handling: classIdFromDescriptor turns a
 * descriptor's first character into a negative primitive id or into the id of a loaded class or
 * array class, and descriptorId caches that id. setCategoryAndReferenceness sets the isReference
 * and category flags that getJdwpTag and toString read. Methods that read descriptor text copy it
 * into a char buffer from the current thread and return through i2j_return with the allocaPtr
 * captured on entry.
 */
package ist.s3.load;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

public class FieldInfo extends MemberInfo {
	public MethodInfo initMethod;
	/**
	 * Three 8-byte slots, allocated for each field and freed by dispose.
	 */
	public int range_ = SolritroRuntimeSupport.allocateArray(3, 8);
	public int rawIndex;
	
    private int descriptorId = -1;
	
    public boolean isReference;
	/**
	 * 2 for two-slot fields, otherwise 1; toString prints a two-slot field as addr-addr+1.
	 */
	public int category;

    public FieldInfo(final int accessFlag, final int name, final int descriptor, final Type type) {
        super(accessFlag, name, descriptor, type);
    }

    @Override
    public void dispose() {
        SolritroRuntimeSupport.free(range_);
    }

    public void addrRelative(long addr) {
        this.addr = addr;
    }

    /**
     * Primitive characters give fixed negative ids ("I" gives -10, "J" gives -11), '[' and '{' go
     * through getArrayId, and an empty descriptor gives 0.
     */
    public static int classIdFromDescriptor(final int descriptor, final Loader loader) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        final SymbolsTable symbols = loader.symbols;
        final int length = symbols.charsLength(descriptor);
        if (length == 0) {
        	return SolritroRuntimeSupport.i2j_return(0, allocaPtr);
        }
        final int chars = solritro.os.Thread.currentThread().allocateArray(length, 2);
        symbols.chars__I_3C(descriptor, chars);
        switch (Memories.getChar(chars + 0)) {
        case '[': {
        	return SolritroRuntimeSupport.i2j_return(getArrayId(loader, chars), allocaPtr);
        }
        case '{': {
        	return SolritroRuntimeSupport.i2j_return(getArrayId(loader, chars), allocaPtr);
        }
        case 'A':
        	return SolritroRuntimeSupport.i2j_return(-16, allocaPtr);
        case 'B':
        	return SolritroRuntimeSupport.i2j_return(-8, allocaPtr);
        case 'C':
        	return SolritroRuntimeSupport.i2j_return(-5, allocaPtr);
        case 'Y':
        	return SolritroRuntimeSupport.i2j_return(-13, allocaPtr);
        case 'D':
        	return SolritroRuntimeSupport.i2j_return(-7, allocaPtr);
        case 'F':
        	return SolritroRuntimeSupport.i2j_return(-6, allocaPtr);
        case 'I':
        	return SolritroRuntimeSupport.i2j_return(-10, allocaPtr);
        case 'J':
        	return SolritroRuntimeSupport.i2j_return(-11, allocaPtr);
        case 'O':
        	return SolritroRuntimeSupport.i2j_return(-14, allocaPtr);
        case 'S':
        	return SolritroRuntimeSupport.i2j_return(-9, allocaPtr);
        case 'U':
        	return SolritroRuntimeSupport.i2j_return(-15, allocaPtr);
        case 'Z':
        	return SolritroRuntimeSupport.i2j_return(-4, allocaPtr);
        // Any other first character is read as a class descriptor minus its first and last
        // characters, so "Ljava/lang/String;" is looked up as java/lang/String; if no type is
        // found, throwNew raises ClassNotFoundException with the descriptor text and 0 is
        // returned.
        default: {
            // 'L'
            final int sindex = loader.symbols.getCharArrayIndex___3CII(chars, 1, length - 1);
            final Type loadedType = loader.lookForTypeNamed(sindex, 0, true);
            if (loadedType == null) {
            	S3Scheduler.currentThread().throwNew(loader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, chars));
            	return SolritroRuntimeSupport.i2j_return(0, allocaPtr);
            }
            return SolritroRuntimeSupport.i2j_return(loadedType.id, allocaPtr);
        }
        }
    }

    /**
     * Drops the leading character and resolves the rest recursively: "[[I" resolves "[I", which
     * resolves "I" to -10, and each level asks the loader for the array class of the inner id; a
     * missing array class raises ClassNotFoundException and gives 0.
     */
    private static int getArrayId(final Loader loader, final int chars) {
        final int eltsName = loader.symbols.getCharArrayIndex___3CII(chars, 1, Memories.intMemory[chars - 4>>2]);
        final int elementsId = classIdFromDescriptor(eltsName, loader);
        final Type array = getArrayClass(loader, elementsId);
        if (array == null) {
        	S3Scheduler.currentThread().throwNew(loader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"), NativeInterface.newString__List_s3_load_Loader_2_3C(loader, chars));
        	return 0;
        }
        return array.id;
    }

    private static Type getArrayClass(final Loader loader, final int elementsId) {
        return loader.lookForArrayClass(elementsId);
    }

    /**
     * The first call resolves the id and caches it; a failed lookup caches 0, so the lookup is not
     * retried.
     */
    public int descriptorId() {
    	if(descriptorId != -1) {
    		return descriptorId; 
    	}
        descriptorId = classIdFromDescriptor(descriptor, type.loader);
        return descriptorId;

    }

    /**
     * type is a descriptor's first character: '[', '{', '|' and 'L' make a one-slot reference,
     * 'D', 'J' and 'O' make a two-slot value, and any other character makes a one-slot value.
     */
    public void setCategoryAndReferenceness(int type) {
       
        switch (type) {
            case 'L':
            case '[':
            case '{':
            case '|':
                isReference = true;
                category = 1;
                break;
            case 'D':
            case 'J':
            case 'O':
                isReference = false;
                category = 2;
                break;
            default:
                isReference = false;
                category = 1;
        }
    }

    /**
     * AccConstant is 0 until Classfile.i2j_clinitCall runs, so before that call isConstant is
     * false and setConstant has no effect.
     */
    public boolean isConstant() {
        return (accessFlag & Classfile.AccConstant) != 0;
    }
    
    public void setConstant() {
        accessFlag |= Classfile.AccConstant;
    }
    
    public boolean isContextLocalStorage() {
        return (accessFlag & Classfile.AccContextLocalStorage) != 0;
    }
    
    public void setContextLocalStorage(MethodInfo initMethod) {
    	accessFlag |= Classfile.AccContextLocalStorage;
    	this.initMethod = initMethod;
    }
    
    /**
     * Gives the JDWP type tag: references give '[' for '[', '{' and '|' descriptors and 'L'
     * otherwise; among values, 'Y' folds to 'B', 'O' folds to 'J', and unlisted characters such as
     * 'I' give 'I'. It relies on isReference, reads the descriptor through the S3.INSTANCE
     * symbols, and gives 0 for an empty descriptor.
     */
    public int getJdwpTag() {
    	int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
    	final SymbolsTable symbols = S3.INSTANCE.symbols;
        final int length = symbols.charsLength(descriptor);
        if (length == 0) {
        	return SolritroRuntimeSupport.i2j_return(0, allocaPtr);
        }
        final int chars = solritro.os.Thread.currentThread().allocateArray(length, 2);
        symbols.chars__I_3C(descriptor, chars);
        final char type = Memories.getChar(chars + 0);
        if(isReference) {
        	switch(type) {
	    	case '[':
	    	case '{':
	    	case '|':
	    		return SolritroRuntimeSupport.i2j_return('[', allocaPtr);
        	
	    	default:
	    		return SolritroRuntimeSupport.i2j_return('L', allocaPtr);
        	}        	
        }else {
	    	switch(type) {
	    	case 'Y':
	    	case 'B':
	    		return SolritroRuntimeSupport.i2j_return('B', allocaPtr);
	    	case 'C':
	    		return SolritroRuntimeSupport.i2j_return('C', allocaPtr);
	    	case 'D':
	    		return SolritroRuntimeSupport.i2j_return('D', allocaPtr);
	    	case 'F':
	    		return SolritroRuntimeSupport.i2j_return('F', allocaPtr);
	    	case 'J':
	    	case 'O':
	    		return SolritroRuntimeSupport.i2j_return('J', allocaPtr);
	    	case 'S':
	    		return SolritroRuntimeSupport.i2j_return('S', allocaPtr);
	    	case 'Z':
	    		return SolritroRuntimeSupport.i2j_return('Z', allocaPtr);
	    	default:
	    		return SolritroRuntimeSupport.i2j_return('I', allocaPtr);
	    	}
        }
    }
    
    /**
     * Wraps i2j_toString and frees the runtime string after converting it.
     */
    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }
    
    /**
     * Writes the name, then for instance fields the slots, for example " [4-5] " for a two-slot
     * field at addr 4, then the modifiers in parentheses.
     */
    public solriTro.lang.String i2j_toString() {
        final solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
        stream.append(S3.INSTANCE.symbols.toString(this.name));
        if (!this.isStatic()) {
            stream.append(SolritroStringSupport.internString(" ["));
            stream.append(this.addr);
            if (this.category == 2) {
                stream.append(SolritroStringSupport.internString("-"));
                stream.append(this.addr + 1);
            }
            stream.append(SolritroStringSupport.internString("] "));
        }
        stream.append(SolritroStringSupport.internString("("));
        this.toStringModifiers(stream);
        stream.append(SolritroStringSupport.internString(" )"));
        return stream.i2j_toString();
    }


    /**
     * 'L' descriptors are looked up by name without the trailing character, and '[' descriptors
     * through the array class of the element id; an empty descriptor or any other first character
     * looks nothing up.
     */
    public Type getStaticType() {
    	int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        final Loader loader = this.type.loader;
        final SymbolsTable symbols = loader.symbols;
        final int length = symbols.charsLength(this.descriptor);
        if (length == 0) {
        	return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
        }
        final int chars = solritro.os.Thread.currentThread().allocateArray(length, 2);
        symbols.chars__I_3C(this.descriptor, chars);
        switch (Memories.getChar(chars + 0)) {
            case 'L':
                final int sindex = symbols.getCharArrayIndex___3CII(chars, 1, length - 1);
                return (Type) SolritroRuntimeSupport.i2j_return(loader.lookForTypeNamed(sindex, 0, true), allocaPtr);
            case '[':
                final int eltsName = symbols.getCharArrayIndex___3CII(chars, 1, Memories.intMemory[chars - 4>>2]);
                final int elementsId = classIdFromDescriptor(eltsName, loader);
                return (Type) SolritroRuntimeSupport.i2j_return(loader.lookForArrayClass(elementsId), allocaPtr);
            default:
                return (Type) SolritroRuntimeSupport.i2j_return(allocaPtr);
        }
    }

}
