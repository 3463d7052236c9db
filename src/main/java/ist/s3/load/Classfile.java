/*
 * Parses a class-file image in byteMemory at address rawdata: initialize walks it once, recording
 * the offset of each constant-pool entry, field, method and class attribute plus the interface
 * pool indexes, and reads the access flags and the this and super class indexes. The name lookups
 * follow a pool index through the offset table to a Utf8 entry and return its SymbolsTable id.
 * initialize must run before any lookup, and dispose frees the image and the tables initialize
 * built.
 */
package ist.s3.load;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.symbols.SymbolsTable;

/*
  Interface to a classfile
*/

public class Classfile extends solriTro.lang.Object {
    /**
     * Constant-pool tags from the JVM class-file format; initialize uses them to size each entry,
     * and the lookups reject entries whose tag is not Utf8 or Class.
     */
    public static final int CONSTANT_Utf8 = 1;
    public static final int CONSTANT_NameAndType = 12;
    public static final int CONSTANT_Double = 6;
    public static final int CONSTANT_Long = 5;
    public static final int CONSTANT_Float = 4;
    public static final int CONSTANT_Integer = 3;
    public static final int CONSTANT_String = 8;
    public static final int CONSTANT_InterfaceMethodref = 11;
    public static final int CONSTANT_Methodref = 10;
    public static final int CONSTANT_Fieldref = 9;
    public static final int CONSTANT_Class = 7;

    // method, class
    public static final int AccContextLocalStorage = 0x800;
    public static final int AccUpper = 0x0080;
    public static final int AccBigEndian = 0x0100;
    public static final int AccLittleEndian = 0x0200;

    public static final int AccStrictfp = 0x0000800;
    public static final int AccAbstract = 0x0000400;
    public static final int AccInterface = 0x0000200;
    /**
     * These non-final masks stay 0 until i2j_clinitCall assigns them, so a test against one of
     * them finds no bit set before that call.
     */
    public static int AccNative;
    public static int AccConstant;

    public static final int AccTransient = 128;
    public static final int AccVolatile = 0x0040;
    public static int AccSynchronized;
    public static int AccSuper;

    // COMMON FIELDS
    public static final int AccFinal = 0x0010;
    public static final int AccStatic = 0x0008;
    public static final int AccProtected = 0x0004;
    public static final int AccPrivate = 0x0002;
    public static final int AccPublic = 0x0001;

    /**
     * Addresses of int arrays built by initialize; interfaces holds pool indexes and is 0 when
     * there are none, while fields, methods and attributes hold image offsets and are allocated
     * even for a count of zero.
     */
    public int attributes;
    public int interfaces;
    public int methods;
    public int fields;
    public int superClass;
    public int thisClass;
    public int accessFlag;
    /**
     * Int array indexed by pool index that gives each entry's tag offset; slot 0 and the slot
     * after each Long or Double stay unwritten, and the word before the array holds the pool count
     * that bounds every lookup.
     */
    public int cpEntryToRawdata;
    public int rawdata;

    public Classfile(final int rawdata, final byte[] rawdata_) {
        this.rawdata = rawdata;
    }

    public void dispose() {
        // Free the classfile image.
        SolritroRuntimeSupport.free(rawdata);
        SolritroRuntimeSupport.free(cpEntryToRawdata);
        if (methods != 0) {
            SolritroRuntimeSupport.free(methods);
        }
        if (interfaces != 0) {
            SolritroRuntimeSupport.free(interfaces);
        }
        if (attributes != 0) {
            SolritroRuntimeSupport.free(attributes);
        }
        if (fields != 0) {
            SolritroRuntimeSupport.free(fields);
        }
    }
    
    // cp index , represents a string (Utf8 entry), put the string (string pooling)
    public int getUtf8PointedBy(int cp_index, final int dec, final SymbolsTable symbols) {
        // cp_index is an image offset: dec steps to a two-byte pool index stored there, so passing
        // a Class entry's offset with dec 1 reads that entry's name index.
        cp_index += dec;
        int index = u2(cp_index);
        if (index >= Memories.intMemory[cpEntryToRawdata - 4 >> 2]) {
            return 0;
        }
        index = Memories.intMemory[cpEntryToRawdata + (index) * 4 >> 2];
        // Non-Utf8 entries give 0; a Utf8 entry is a tag, a two-byte length, then the bytes, so
        // one tagged at 40 with length 5 passes bytes 43 to 47 to the symbols table.
        if (u1(index) != Classfile.CONSTANT_Utf8) {
            return 0;
        }
        final int lg = u2(index + 1);
        index += 3;
        final int candidate = symbols.getCharArrayIndex___3BII(rawdata, index, index + lg);
        return candidate;
    }

    // cp index , represents a Class entry, put the class name (string pooling)
    public int getClassPointedBy(int cp_index, final int dec, final SymbolsTable symbols) {
        cp_index += dec;
        int index = u2(cp_index);
        if (index >= Memories.intMemory[cpEntryToRawdata - 4 >> 2]) {
            return 0;
        }
        index = Memories.intMemory[cpEntryToRawdata + (index) * 4 >> 2];
        // Same checks as getUtf8PointedBy, but the entry must be a Class entry, whose name index
        // follows its tag.
        if (u1(index) != Classfile.CONSTANT_Class) {
            return 0;
        }

        return getUtf8PointedBy(index, 1, symbols);
    }

    // base always points at the last byte already consumed
    public void initialize() {
        // CPool
        int count = u2(8);
        // The pool count sits at bytes 8-9, after the magic and version fields, so base starts at
        // 9; count slots are allocated, but entries run from 1 to count - 1.
        cpEntryToRawdata = SolritroRuntimeSupport.allocateArray(count, 4);
        int base = 9;
        int entry = 0;
        // Each pass first moves base onto the next tag and records it, then advances base to the
        // entry's last byte: a Utf8 entry tagged at 10 with length 4 leaves base at 16.
        while (--count > 0) {
            Memories.intMemory[(cpEntryToRawdata + ((entry += 1) * 4))>>2] = (++base);
            switch (u1(base)) {
                case CONSTANT_Methodref:
                case CONSTANT_InterfaceMethodref:
                case CONSTANT_Fieldref:
                case CONSTANT_Integer:
                case CONSTANT_Float:
                case CONSTANT_NameAndType:
                    base += (4);
                    break;
                case CONSTANT_Long:
                case CONSTANT_Double:
                    // long and double take two constant pool slots
                    base += (8);
                    // Skipping one count and one slot keeps the table indexes aligned with the
                    // pool indexes.
                    --count;
                    entry += 1;
                    break;
                case CONSTANT_Utf8:
                    base += (2 + u2(base + 1));
                    break;
                case CONSTANT_Class:
                case CONSTANT_String:
                    base += (2);
                    break;
            }
        }
        // Classfile Info
        base += (1);
        accessFlag = u2(base);
        base += 1;
        base += 1;
        thisClass = u2(base);
        base += 1;
        base += 1;
        superClass = u2(base);
        base += 1;
        base += 1;
        // Interfaces
        count = u2(base);
        base += 1;
        if (count > 0) {
            interfaces = SolritroRuntimeSupport.allocateArray(count, 4);
            entry = -1;
            while (--count >= 0) {
                Memories.intMemory[(interfaces + ((entry += 1) * 4))>>2] = u2((base += 1));
                base += 1;
            }
        }
        else {
            interfaces = 0;
        }
        // Fields
        base += 1;
        // Each field_info has six fixed bytes followed by a two-byte attribute count; base + 5
        // lands on the last descriptor byte, so the next step reaches that count.
        fields = SolritroRuntimeSupport.allocateArray((count = u2(base)), 4);
        base += 1;
        entry = -1;
        while (--count >= 0) {
            Memories.intMemory[(fields + ((entry += 1) * 4))>>2] = (base += 1);
            base += 5;
            base += 1;
            int nbAttributs = u2(base);
            base += 1;
            while (--nbAttributs >= 0) {
                // An attribute is a two-byte name index, a four-byte length, then that many bytes:
                // one starting at 100 with length 6 leaves base at 111.
                base += 2;
                base += 4 + u4_int(base + 1);
            }
        }
        // Methods
        base += 1;
        methods = SolritroRuntimeSupport.allocateArray(count = u2(base), 4);
        base += 1;
        entry = -1;
        while (--count >= 0) {
            Memories.intMemory[(methods + ((entry += 1) * 4))>>2] = (base += 1);
            base += 5;
            base += 1;
            int nbAttributs = u2(base);
            base += 1;
            while (--nbAttributs >= 0) {
                base += 2;
                base += 4 + u4_int(base + 1);
            }
        }
        // Attributes
        base += 1;
        attributes = SolritroRuntimeSupport.allocateArray(count = u2(base), 4);
        base += 1;
        entry = -1;
        while (--count >= 0) {
            Memories.intMemory[(attributes + ((entry += 1) * 4))>>2] = (base += 1);
            base += 1;
            base += 4 + u4_int(base + 1);
        }
    }

    /**
     * Fills interfacesName from its end with each interface's name symbol id: with 3 interfaces
     * and 2 slots, interfaces 2 and 1 fill slots 1 and 0, and interface 0 is skipped. An index
     * past the pool count stops the walk and leaves the lower slots unwritten.
     */
    public void interfaceNames(final int interfacesName, final SymbolsTable symbols) {
        final int lg = interfaces_count() - 1;
        if (lg < 0) {
            return;
        }
        int j = Memories.intMemory[interfacesName - 4 >> 2] - 1;
        int i = interfaces_count();
        while (--i >= 0) {
            if (j < 0) {
                return;
            }

            final int interfaceCpIndex = Memories.intMemory[(interfaces + (i * 4))>>2];
            if (interfaceCpIndex > Memories.intMemory[cpEntryToRawdata - 4 >> 2]) {
                return;
            }
            int index = Memories.intMemory[cpEntryToRawdata + (interfaceCpIndex) * 4 >> 2];
            // Offset 1 of a Class entry holds its name index.
            Memories.intMemory[interfacesName + j * 4 >> 2] = getUtf8PointedBy(index, 1, symbols);
            j--;
        }
    }

    public int interfaces_count() {
        if (interfaces == 0) {
            return 0;
        }
        return Memories.intMemory[interfaces - 4>>2];
    }

    public boolean isInterface() {
        return (accessFlag & AccInterface) != 0;
    }

    /**
     * Gives 0 when thisClass is past the pool count or when the name entry is not Utf8.
     */
    public int name(final SymbolsTable symbols) {
        if (thisClass > Memories.intMemory[cpEntryToRawdata - 4>>2]) {
            return 0;
        }
        final int index = Memories.intMemory[cpEntryToRawdata + (thisClass) * 4>>2];
        return getUtf8PointedBy(index, 1, symbols);
    }

    /**
     * Reads one signed byte; s2 and s4 combine bytes big-endian and mask all but the first byte,
     * so the sign comes from the leading byte only.
     */
    public int s1(final int offset) {
        return Memories.byteMemory[rawdata + (offset) * 1];
    }

    public int s2(final int offset) {
        return s1(offset) << 8 | s1(offset + 1) & 255;
    }

    public int s4(final int offset) {
        return s1(offset) << 24 | (s1(offset + 1) & 255) << 16 | (s1(offset + 2) & 255) << 8 | s1(offset + 3) & 255;
    }

    public long s8(final int offset) {
        return (long) (s1(offset + 0) & 0xff) << 56 | (long) (s1(offset + 1) & 0xff) << 48 | (long) (s1(offset + 2) & 0xff) << 40 | (long) (s1(offset + 3) & 0xff) << 32 | (long) (s1(offset + 4) & 0xff) << 24 | (long) (s1(offset + 5) & 0xff) << 16 | (long) (s1(offset + 6) & 0xff) << 8 | s1(offset + 7) & 0xff;
    }

    public int superclass(final SymbolsTable symbols) {
        if (superClass == 0) {
            return 0;
        }
        if (superClass > Memories.intMemory[cpEntryToRawdata - 4 >> 2]) {
            return 0;
        }
        final int index = Memories.intMemory[cpEntryToRawdata + (superClass) * 4>>2];
        return getUtf8PointedBy(index, 1, symbols);
    }

    public int u1(final int offset) {
        return s1(offset) & 255;
    }

    public int u2(final int offset) {
        // Bytes 0xFF 0xFE read as 65534 here but as -2 through s2.
        return (s1(offset) & 255) << 8 | s1(offset + 1) & 255;
    }

    /**
     * The result is masked to 32 bits so that a set top bit stays positive; u4_int casts it back,
     * which turns lengths of 2^31 or more negative.
     */
    public long u4(final int offset) {
        return (((s1(offset + 0)) & 0xff) << 24 | (((s1(offset + 1)) & 0xff) << 16) | (((s1(offset + 2)) & 0xff) << 8) | ((s1(offset + 3) & 0xff))) & 0xffffffffL;
    }

    public int u4_int(final int offset) {
        return (int) u4(offset);
    }
    
 	/**
 	 * Must run before the masks it assigns are read; AccSuper and AccSynchronized share 0x0020,
 	 * and AccConstant and AccNative share 0x0100.
 	 */
 	public static void i2j_clinitCall() {
        AccSuper = 0x0020;
        AccSynchronized = 0x0020;
        AccConstant = 0x0100;
        AccNative = 0x0100;
    }
}
