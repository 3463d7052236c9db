/*
 * Turns a long list of names into symbol-table entries and keeps the resulting ints in public
 * static fields. The names are system property keys, class file attribute names, method names, a
 * class name and method descriptors. initializeSymbols borrows one scratch buffer from the table
 * held in S3.INSTANCE.symbols and spells each name into it, one 16-bit char at a time, through
 * Memories.setChar. It then calls getCharArrayIndex___3CII with that buffer, a start of 0 and the
 * char count, and stores the int it returns in the matching field. The fields are the only state
 * here and read as 0 until initializeSymbols has run, so that call must come before any reader.
 * The buffer goes back to the table with releaseBuffer at the very end.
 */
package ist.s3.symbols;

import solriTro.lang.Memories;

import ist.s3.S3;

/**
 * Every member is static, so callers read the fields through the class itself. Its superclass is
 * solriTro.lang.Object, not java.lang.Object, so any inherited behaviour comes from that class.
 */
public class InternalSymbols extends solriTro.lang.Object {
	/**
	 * Receives the int that getCharArrayIndex___3CII returns for the 12-char name getTimestamp.
	 * Like the other fields, it is a plain mutable static, so any caller that writes it changes
	 * what every reader sees.
	 */
	public static int getTimestamp;
    public static int getAOPStub;
	public static int thisContext;
	public static int appendInteger;
    /**
     * Its name starts with the same eight chars as toString, but the method builds it as its own
     * 13-char name with a separate table call, so the two fields get separate results.
     */
    public static int toStringLocal;
    public static int toString;
	public static int reset;
	public static int isInstance; 
	public static int isAssignableFrom;
	public static int getOutputStream;
	/**
	 * Built from the 10-char name waitNative, separately from the 4-char wait field declared two
	 * lines below.
	 */
	public static int waitNative;
	public static int newInstance;
	public static int wait;
	public static int intBitsToFloat;
	public static int floatToRawIntBits;
	public static int floatToIntBits;
	public static int longBitsToDouble;
	public static int doubleToRawLongBits;
	public static int doubleToLongBits;
	public static int getModifiers;
    public static int isInterface;
	public static int isArray;
	public static int getResourceData;
	public static int isPrimitive;
	public static int getSuperclass;
	public static int forName;
	public static int getName;
	public static int getMethodName;
	public static int getLineNumber;
	public static int getFileName;
	public static int getClass;
	public static int charArrayToByteArray;
	public static int byteArrayToCharArray;
	public static int regionMatches;
	public static int totalMemory;
	public static int gc;
	public static int freeMemory;
	/**
	 * Both exit and exit0 are taken from one fill of the buffer, read with counts of 4 and 5.
	 */
	public static int exit;
    public static int exit0;
	public static int allocate;
	public static int skip;
	public static int writeNative;
	/**
	 * hashCodeNative is built by rewriting the 8 chars of hashCode and adding 6 more, and it gets
	 * its own table call.
	 */
	public static int hashCodeNative;
	public static int hashCode;
	public static int cloneNative;
	public static int getPropertyNative;
	public static int identityHashCode;
	public static int forSignature;
	public static int valid;
	public static int classInitialization;
	public static int readByteNative;
	public static int readNative;
	public static int available;
	public static int writeByteNative;
	public static int openNative;
	public static int close;
	public static int read;
	/**
	 * Holds the entry for the literal 11-char text println_int, underscore included; it is a name,
	 * not a descriptor like the fields a few lines down.
	 */
	public static int println_int;
	public static int println;
    /**
     * Receives the entry for a 29-char, slash-separated class name in internal form. This is the
     * longest string initializeSymbols writes, so it sets the minimum size of the scratch buffer.
     */
    public static int SolritroUtilInternalSystools; 
    /**
     * Holds the entry for the method descriptor (Ljava/lang/Throwable;)V, a method taking one
     * Throwable and returning void.
     */
    public static int throwable_V;
    /**
     * This group holds method descriptors as initializeSymbols spells them. The letters before the
     * underscore are the parameter types in order and the letter after it is the return type. So
     * IJ_V is built from (IJ)V, an int and a long returning void, and _V from ()V.
     */
    public static int IJ_V;
    public static int I_J;
    public static int IS_V;
    public static int I_S;
    public static int I_C;
    public static int II_V;
    public static int I_I;
    public static int IB_V;
    public static int I_B;
    public static int I_V;
    public static int _V;
    /**
     * Holds the entry for the one-char descriptor B, which the JVM uses for the primitive byte
     * type.
     */
    public static int ByteDescriptor;
    public static int equals;
    public static int main;
    /**
     * Built from <clinit>, the JVM's reserved name for a class's static initializer; the angle
     * brackets are part of the stored chars.
     */
    public static int clinit;
    /**
     * Built from <init>, the JVM's reserved name for instance constructors; the angle brackets are
     * part of the stored chars.
     */
    public static int init;
    public static int getNanos;
    public static int setAppTime;
    public static int get;
    public static int set;
    public static int internalError;
    public static int toStringStackTrace;
    /**
     * Built from a 27-char name, the second longest string the method writes.
     */
    public static int stackIpsForOutOfMemoryError;
    public static int getStackTrace;
    public static int nanoTime;
    public static int arraycopy;
    public static int currentTimeMillis;
    public static int printStackTrace;
    public static int fillInStackTrace;
    public static int lastIndexOf;
    public static int indexOf;
    public static int intern;
    /**
     * The scalb, nextAfter and copySign fields come in F and D pairs whose names differ only in
     * their last char, and each name gets its own table call.
     */
    public static int scalbF;
    public static int scalbD;
    public static int nextAfterF;
    public static int nextAfterD;
    public static int copySignF;
    public static int copySignD;
    public static int abs;
    public static int min;
    public static int max;
    public static int tan;
    public static int sqrt;
    public static int sin;
    public static int rint;
    public static int pow;
    public static int IEEEremainder;
    public static int floor;
    public static int exp;
    public static int cos;
    public static int ceil;
    public static int atan2;
    public static int atan;
    public static int asin;
    public static int acos;
    public static int log;
    public static int holdsLock;
    public static int enumerate;
    public static int getId;
    public static int getStateNative;
    public static int invokeMainThread;
    public static int setErrorCode;
    public static int setPriorityNative;
    public static int isInterrupted;
    public static int interrupted;
    public static int interruptNative;
    public static int activeCount;
    public static int sleepNative;
    public static int yield;
    public static int start;
    public static int currentThread;
    public static int runWrapper;
    public static int run;
    public static int notifyAll;
    public static int notify;
	public static int javaOutputStream;
	/**
	 * pathSeparator, fileSeparator, javaHome, sunBootClassPath and javaClassPath are built from
	 * the standard Java system property keys path.separator, file.separator, java.home,
	 * sun.boot.class.path and java.class.path.
	 */
	public static int pathSeparator;
	public static int realJavaHome;
	public static int javaHome;
	public static int fileSeparator;
	public static int sunBootClassPath;
	/**
	 * Built from the 14-char key fni.class.path, which has the same dotted form as the standard
	 * property keys around it.
	 */
	public static int fniClassPath;
	public static int javaClassPath;
	
	/** some common class file attribute names **/
    public static int LocalVariableTable;
	/**
	 * These names must match the class file format's spelling char for char, including case, or
	 * they name a different string.
	 */
	public static int LineNumberTable;
	public static int SourceFile;
	public static int InnerClasses;
	public static int Exceptions;
	public static int Code;
	public static int ConstantValue;

	/**
	 * Assigns the symbol fields one name at a time, each in three steps. First it writes the
	 * name's chars into the buffer from offset 0, two bytes per char, so char i sits at
	 * buffer+2*i. Then it calls getCharArrayIndex___3CII(buffer, 0, n), where n is the number of
	 * chars just written. Last, it stores the result in a field. A name of n chars therefore ends
	 * at buffer+2*(n-1). Calling the method again repeats each table call and overwrites the
	 * fields with whatever those calls return.
	 */
	public static void initializeSymbols(){
        // Kept in a local so that getBuffer, every getCharArrayIndex___3CII call and releaseBuffer
        // all go to the same table object for the whole method.
        SymbolsTable symbols;
        // An int address rather than a Java array; byte offsets are added to it directly, and each
        // char takes two bytes.
        int buffer;
        // Dereferences S3.INSTANCE, and the next line uses its symbols field. If either is null,
        // the method fails with a NullPointerException before any field is assigned.
        symbols = S3.INSTANCE.symbols;
		// Borrows the scratch area that each name below is spelled into, until releaseBuffer at
		// the end. It must hold the longest name, 29 chars: that name's last char lands at offset
		// 56, so the buffer needs at least 58 bytes.
		buffer = symbols.getBuffer();
        
		// Spells java.class.path, 15 chars, at offsets 0 to 28. The count passed next must equal
		// the chars written: 28/2 + 1 = 15.
		Memories.setChar(buffer+0, 'j');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'v');  Memories.setChar(buffer+6, 'a'); 
        Memories.setChar(buffer+8, '.');  Memories.setChar(buffer+10, 'c'); Memories.setChar(buffer+12, 'l'); Memories.setChar(buffer+14, 'a');
        Memories.setChar(buffer+16, 's'); Memories.setChar(buffer+18, 's'); Memories.setChar(buffer+20, '.'); Memories.setChar(buffer+22, 'p');
        Memories.setChar(buffer+24, 'a'); Memories.setChar(buffer+26, 't'); Memories.setChar(buffer+28, 'h');
        // The first call into the table. Its start of 0 and count of 15 cover exactly the chars
        // written above, with nothing left over from earlier writes.
        javaClassPath = symbols.getCharArrayIndex___3CII(buffer, 0, 15);

        // Writes fni.class.path, 14 chars, at offsets 0 to 26. Offset 28 still holds the last 'h'
        // left from java.class.path.
        Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'n');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, '.');
        Memories.setChar(buffer+8, 'c');  Memories.setChar(buffer+10, 'l'); Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 's');
        Memories.setChar(buffer+16, 's'); Memories.setChar(buffer+18, '.'); Memories.setChar(buffer+20, 'p'); Memories.setChar(buffer+22, 'a');
        Memories.setChar(buffer+24, 't'); Memories.setChar(buffer+26, 'h');
        // The count of 14 leaves out that stale 'h'; a count one higher would pass it as a
        // fifteenth char.
        fniClassPath = symbols.getCharArrayIndex___3CII(buffer, 0, 14);

        // sun.boot.class.path is 19 chars, the longest property key here, and reaches offset 36.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'u');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, '.');
        Memories.setChar(buffer+8, 'b');  Memories.setChar(buffer+10, 'o'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, '.'); Memories.setChar(buffer+18, 'c'); Memories.setChar(buffer+20, 'l'); Memories.setChar(buffer+22, 'a');
        Memories.setChar(buffer+24, 's'); Memories.setChar(buffer+26, 's'); Memories.setChar(buffer+28, '.'); Memories.setChar(buffer+30, 'p');
        Memories.setChar(buffer+32, 'a'); Memories.setChar(buffer+34, 't'); Memories.setChar(buffer+36, 'h');
        // A count of 19 covers offsets 0 to 36 exactly: 36/2 + 1 = 19.
        sunBootClassPath = symbols.getCharArrayIndex___3CII(buffer, 0, 19);

        // file.separator, 14 chars, rewrites offsets 0 to 26. Offsets 28 to 36 still spell .path
        // from the key before and lie beyond the count of 14.
        Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'l');  Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, '.');  Memories.setChar(buffer+10, 's'); Memories.setChar(buffer+12, 'e'); Memories.setChar(buffer+14, 'p');
        Memories.setChar(buffer+16, 'a'); Memories.setChar(buffer+18, 'r'); Memories.setChar(buffer+20, 'a'); Memories.setChar(buffer+22, 't');
        Memories.setChar(buffer+24, 'o'); Memories.setChar(buffer+26, 'r');
        fileSeparator = symbols.getCharArrayIndex___3CII(buffer, 0, 14);

        // path.separator is as long as file.separator and differs only in its first four chars.
        // All 14 positions are still rewritten, so this block does not rely on what the block
        // before left behind.
        Memories.setChar(buffer+0, 'p');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'h');
        Memories.setChar(buffer+8, '.');  Memories.setChar(buffer+10, 's'); Memories.setChar(buffer+12, 'e'); Memories.setChar(buffer+14, 'p');
        Memories.setChar(buffer+16, 'a'); Memories.setChar(buffer+18, 'r'); Memories.setChar(buffer+20, 'a'); Memories.setChar(buffer+22, 't');
        Memories.setChar(buffer+24, 'o'); Memories.setChar(buffer+26, 'r');
        pathSeparator = symbols.getCharArrayIndex___3CII(buffer, 0, 14);

		// java.home, 9 chars at offsets 0 to 16, is the last property key. The blocks after it
		// spell class file attribute names.
		Memories.setChar(buffer+0, 'j');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'v');  Memories.setChar(buffer+6, 'a');
		Memories.setChar(buffer+8, '.');  Memories.setChar(buffer+10, 'h'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 'm');
        Memories.setChar(buffer+16, 'e');
		javaHome = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
   
        // ConstantValue, 13 chars at offsets 0 to 24. Attribute names are case-sensitive, so the
        // capital C and V matter.
        Memories.setChar(buffer+0, 'C');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 's');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 'n'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'V'); Memories.setChar(buffer+18, 'a'); Memories.setChar(buffer+20, 'l'); Memories.setChar(buffer+22, 'u');
        Memories.setChar(buffer+24, 'e');
        ConstantValue = symbols.getCharArrayIndex___3CII(buffer, 0, 13);
   
        // Code writes only offsets 0 to 6 and is passed a count of 4. The rest of ConstantValue's
        // chars stay in the buffer but fall outside the count.
        Memories.setChar(buffer+0, 'C');  Memories.setChar(buffer+2, 'o'); Memories.setChar(buffer+4, 'd'); Memories.setChar(buffer+6, 'e');
        Code = symbols.getCharArrayIndex___3CII(buffer, 0, 4);

        // Exceptions, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 'E');  Memories.setChar(buffer+2, 'x');  Memories.setChar(buffer+4, 'c');  Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'p');  Memories.setChar(buffer+10, 't'); Memories.setChar(buffer+12, 'i'); Memories.setChar(buffer+14, 'o');
        Memories.setChar(buffer+16, 'n'); Memories.setChar(buffer+18, 's');
        Exceptions = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

        // InnerClasses, 12 chars at offsets 0 to 22, with a capital C at offset 10.
        Memories.setChar(buffer+0, 'I');   Memories.setChar(buffer+2, 'n');   Memories.setChar(buffer+4, 'n');   Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'r');   Memories.setChar(buffer+10, 'C');  Memories.setChar(buffer+12, 'l');  Memories.setChar(buffer+14, 'a');
        Memories.setChar(buffer+16, 's');  Memories.setChar(buffer+18, 's');  Memories.setChar(buffer+20, 'e');  Memories.setChar(buffer+22, 's');
        InnerClasses = symbols.getCharArrayIndex___3CII(buffer, 0, 12);

        // SourceFile, 10 chars. It overwrites exactly the positions Exceptions used two blocks
        // earlier.
        Memories.setChar(buffer+0, 'S');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'u'); Memories.setChar(buffer+6, 'r');
        Memories.setChar(buffer+8, 'c');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'F'); Memories.setChar(buffer+14, 'i');
        Memories.setChar(buffer+16, 'l'); Memories.setChar(buffer+18, 'e');
        SourceFile = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

        // LineNumberTable, 15 chars at offsets 0 to 28, with capitals at offsets 0, 8 and 20.
        Memories.setChar(buffer+0, 'L'); Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'N'); Memories.setChar(buffer+10, 'u'); Memories.setChar(buffer+12, 'm'); Memories.setChar(buffer+14, 'b');
        Memories.setChar(buffer+16, 'e'); Memories.setChar(buffer+18, 'r'); Memories.setChar(buffer+20, 'T');
        Memories.setChar(buffer+22, 'a'); Memories.setChar(buffer+24, 'b'); Memories.setChar(buffer+26, 'l'); Memories.setChar(buffer+28, 'e');
        LineNumberTable = symbols.getCharArrayIndex___3CII(buffer, 0, 15);

        // LocalVariableTable, 18 chars reaching offset 34, the longest attribute name built here.
        Memories.setChar(buffer+0, 'L'); Memories.setChar(buffer+2, 'o'); Memories.setChar(buffer+4, 'c'); Memories.setChar(buffer+6, 'a');
        Memories.setChar(buffer+8, 'l'); Memories.setChar(buffer+10, 'V'); Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 'r');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'a'); Memories.setChar(buffer+20, 'b'); Memories.setChar(buffer+22, 'l');
        Memories.setChar(buffer+24, 'e'); Memories.setChar(buffer+26, 'T'); Memories.setChar(buffer+28, 'a');
        Memories.setChar(buffer+30, 'b'); Memories.setChar(buffer+32, 'l'); Memories.setChar(buffer+34, 'e');
        LocalVariableTable = symbols.getCharArrayIndex___3CII(buffer, 0, 18);

        // <init>, 6 chars, with the angle brackets at offsets 0 and 10 counted as part of the
        // name.
        Memories.setChar(buffer+0, '<');  Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, '>');
        init = symbols.getCharArrayIndex___3CII(buffer, 0, 6);

        // <clinit>, 8 chars at offsets 0 to 14.
        Memories.setChar(buffer+0, '<');  Memories.setChar(buffer+2, 'c');  Memories.setChar(buffer+4, 'l');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 'n');  Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, '>');
        clinit = symbols.getCharArrayIndex___3CII(buffer, 0, 8);

        // main, 4 chars; only the bare method name is stored, with no descriptor.
        Memories.setChar(buffer+0, 'm');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 'n');
        main = symbols.getCharArrayIndex___3CII(buffer, 0, 4);

        // equals, 6 chars at offsets 0 to 10, also stored as a bare name.
        Memories.setChar(buffer+0, 'e');  Memories.setChar(buffer+2, 'q');  Memories.setChar(buffer+4, 'u');  Memories.setChar(buffer+6, 'a');
        Memories.setChar(buffer+8, 'l');  Memories.setChar(buffer+10, 's');
        equals = symbols.getCharArrayIndex___3CII(buffer, 0, 6);

        // A single char at offset 0 with a count of 1. The rest of equals is still in the buffer
        // but outside the count.
        Memories.setChar(buffer+0, 'B');
        ByteDescriptor = symbols.getCharArrayIndex___3CII(buffer, 0, 1);
        
        // ()V, 3 chars: the descriptor of a method with no parameters that returns void.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, ')');  Memories.setChar(buffer+4, 'V');
        _V = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // (I)V, 4 chars: one int parameter and a void return. From here on each descriptor is
        // rebuilt from offset 0, and positions past its count keep chars from the one before.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, ')'); Memories.setChar(buffer+6, 'V');
        I_V = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // (I)B differs from (I)V only at offset 6, where the return type now reads B for byte.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, ')'); Memories.setChar(buffer+6, 'B');
        I_B = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
         
        // (IB)V, 5 chars. A second parameter type pushes ')' to offset 6 and the return type V to
        // offset 8.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, 'B'); Memories.setChar(buffer+6, ')');
        Memories.setChar(buffer+8, 'V');
        IB_V = symbols.getCharArrayIndex___3CII(buffer, 0, 5);

        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, ')'); Memories.setChar(buffer+6, 'I');
        I_I = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // (II)V, two int parameters and a void return, 5 chars.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, 'I'); Memories.setChar(buffer+6, ')');
        Memories.setChar(buffer+8, 'V');
        II_V = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // (I)C, one int parameter returning a char.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, ')'); Memories.setChar(buffer+6, 'C');
        I_C = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // (I)S, one int parameter returning a short.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, ')'); Memories.setChar(buffer+6, 'S');
        I_S = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // (IS)V, an int and a short parameter returning void.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I'); Memories.setChar(buffer+4, 'S'); Memories.setChar(buffer+6, ')');
        Memories.setChar(buffer+8, 'V');
        IS_V = symbols.getCharArrayIndex___3CII(buffer, 0, 5);

        // (I)J, returning a long; J is the descriptor letter for long.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I');  Memories.setChar(buffer+4, ')');  Memories.setChar(buffer+6, 'J');
        I_J = symbols.getCharArrayIndex___3CII(buffer, 0, 4);

        // (IJ)V, an int and a long parameter returning void, 5 chars reaching offset 8.
        Memories.setChar(buffer+0, '('); Memories.setChar(buffer+2, 'I');  Memories.setChar(buffer+4, 'J');  Memories.setChar(buffer+6, ')');
        Memories.setChar(buffer+8, 'V');
        IJ_V = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // (Ljava/lang/Throwable;)V, 24 chars to offset 46. An object type is written as L, then
        // the slash-separated class name, then a closing semicolon.
        Memories.setChar(buffer+0, '(');  Memories.setChar(buffer+2, 'L');  Memories.setChar(buffer+4, 'j'); Memories.setChar(buffer+6, 'a');
        Memories.setChar(buffer+8, 'v');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, '/'); Memories.setChar(buffer+14, 'l');
        Memories.setChar(buffer+16, 'a'); Memories.setChar(buffer+18, 'n'); Memories.setChar(buffer+20, 'g'); Memories.setChar(buffer+22, '/');
        Memories.setChar(buffer+24, 'T'); Memories.setChar(buffer+26, 'h'); Memories.setChar(buffer+28, 'r'); Memories.setChar(buffer+30, 'o');
        Memories.setChar(buffer+32, 'w'); Memories.setChar(buffer+34, 'a'); Memories.setChar(buffer+36, 'b'); Memories.setChar(buffer+38, 'l');
        Memories.setChar(buffer+40, 'e'); Memories.setChar(buffer+42, ';'); Memories.setChar(buffer+44, ')'); Memories.setChar(buffer+46, 'V');
        throwable_V = symbols.getCharArrayIndex___3CII(buffer, 0, 24);
        
        // A 29-char class name in internal form, with slashes where dots would appear. Its last
        // char, at offset 56, is the furthest any block writes, which sets the buffer size noted
        // above.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'c');  Memories.setChar(buffer+4, 'e');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, '/'); Memories.setChar(buffer+14, 'u');
        Memories.setChar(buffer+16, 't'); Memories.setChar(buffer+18, 'i'); Memories.setChar(buffer+20, 'l'); Memories.setChar(buffer+22, '/');
        Memories.setChar(buffer+24, 'i'); Memories.setChar(buffer+26, 'n'); Memories.setChar(buffer+28, 't');  Memories.setChar(buffer+30, 'e');
        Memories.setChar(buffer+32, 'r'); Memories.setChar(buffer+34, 'n'); Memories.setChar(buffer+36, 'a'); Memories.setChar(buffer+38, 'l');
        Memories.setChar(buffer+40, '/'); Memories.setChar(buffer+42, 'S'); Memories.setChar(buffer+44, 'y'); Memories.setChar(buffer+46, 's');
        Memories.setChar(buffer+48, 't'); Memories.setChar(buffer+50, 'o'); Memories.setChar(buffer+52, 'o'); Memories.setChar(buffer+54, 'l');
        Memories.setChar(buffer+56, 's');
        SolritroUtilInternalSystools = symbols.getCharArrayIndex___3CII(buffer, 0, 29);

        // println, 7 chars at offsets 0 to 12.
        Memories.setChar(buffer+0, 'p');  Memories.setChar(buffer+2, 'r');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'l'); Memories.setChar(buffer+12, 'n');
        println = symbols.getCharArrayIndex___3CII(buffer, 0, 7);
        
        // Rewrites println at offsets 0 to 12 and appends _int through offset 20, for a count of
        // 11.
        Memories.setChar(buffer+0, 'p');  Memories.setChar(buffer+2, 'r');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'l'); Memories.setChar(buffer+12, 'n'); Memories.setChar(buffer+14, '_');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'n'); Memories.setChar(buffer+20, 't');
        println_int = symbols.getCharArrayIndex___3CII(buffer, 0, 11);

        // read, 4 chars. Stream-style names follow: close, openNative, writeByteNative,
        // readByteNative, readNative and available.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'd');
        read = symbols.getCharArrayIndex___3CII(buffer, 0, 4);

        // close, 5 chars at offsets 0 to 8.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'o');  Memories.setChar(buffer+6, 's');
        Memories.setChar(buffer+8, 'e');
        close = symbols.getCharArrayIndex___3CII(buffer, 0, 5);

        // openNative, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 'o');  Memories.setChar(buffer+2, 'p');  Memories.setChar(buffer+4, 'e');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 'N');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'i');
        Memories.setChar(buffer+16, 'v'); Memories.setChar(buffer+18, 'e');
        openNative = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

        // writeByteNative, 15 chars reaching offset 28.
        Memories.setChar(buffer+0, 'w');  Memories.setChar(buffer+2, 'r');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 'B'); Memories.setChar(buffer+12, 'y'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'e'); Memories.setChar(buffer+18, 'N'); Memories.setChar(buffer+20, 'a'); Memories.setChar(buffer+22, 't');
        Memories.setChar(buffer+24, 'i'); Memories.setChar(buffer+26, 'v'); Memories.setChar(buffer+28, 'e');
        writeByteNative = symbols.getCharArrayIndex___3CII(buffer, 0, 15);

        // readByteNative, 14 chars. Offset 28 still holds the last 'e' of writeByteNative, outside
        // the count.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'd');
        Memories.setChar(buffer+8, 'B');  Memories.setChar(buffer+10, 'y'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'e');
        Memories.setChar(buffer+16, 'N'); Memories.setChar(buffer+18, 'a'); Memories.setChar(buffer+20, 't'); Memories.setChar(buffer+22, 'i');
        Memories.setChar(buffer+24, 'v'); Memories.setChar(buffer+26, 'e');
        readByteNative = symbols.getCharArrayIndex___3CII(buffer, 0, 14);

        // readNative, 10 chars. It starts with the same four chars as read but is a separate name
        // with its own call.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'd');
        Memories.setChar(buffer+8, 'N');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'i');
        Memories.setChar(buffer+16, 'v'); Memories.setChar(buffer+18, 'e');
        readNative = symbols.getCharArrayIndex___3CII(buffer, 0, 10);
        
        // available, 9 chars at offsets 0 to 16.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 'v');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 'l');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 'b'); Memories.setChar(buffer+14, 'l');
        Memories.setChar(buffer+16, 'e');
        available = symbols.getCharArrayIndex___3CII(buffer, 0, 9);

        // classInitialization, 19 chars reaching offset 36.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 's');
        Memories.setChar(buffer+8, 's');  Memories.setChar(buffer+10, 'I'); Memories.setChar(buffer+12, 'n'); Memories.setChar(buffer+14, 'i');
        Memories.setChar(buffer+16, 't'); Memories.setChar(buffer+18, 'i'); Memories.setChar(buffer+20, 'a'); Memories.setChar(buffer+22, 'l');
        Memories.setChar(buffer+24, 'i'); Memories.setChar(buffer+26, 'z'); Memories.setChar(buffer+28, 'a'); Memories.setChar(buffer+30, 't');
        Memories.setChar(buffer+32, 'i'); Memories.setChar(buffer+34, 'o'); Memories.setChar(buffer+36, 'n');
        classInitialization = symbols.getCharArrayIndex___3CII(buffer, 0, 19);

        // valid, 5 chars; the count of 5 leaves out the rest of classInitialization still in the
        // buffer.
        Memories.setChar(buffer+0, 'v');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'l');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 'd');
        valid = symbols.getCharArrayIndex___3CII(buffer, 0, 5);

        // getOutputStream, 15 chars reaching offset 28.
        Memories.setChar(buffer+0, 'g'); Memories.setChar(buffer+2, 'e'); Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'O');
        Memories.setChar(buffer+8,'u');  Memories.setChar(buffer+10, 't');Memories.setChar(buffer+12, 'p'); Memories.setChar(buffer+14, 'u');
        Memories.setChar(buffer+16, 't');Memories.setChar(buffer+18, 'S');Memories.setChar(buffer+20, 't'); Memories.setChar(buffer+22, 'r');
        Memories.setChar(buffer+24, 'e');Memories.setChar(buffer+26, 'a');Memories.setChar(buffer+28, 'm');
        getOutputStream = symbols.getCharArrayIndex___3CII(buffer, 0, 15);

		// regionMatches, 13 chars at offsets 0 to 24.
		Memories.setChar(buffer+0, 'r'); Memories.setChar(buffer+2, 'e'); Memories.setChar(buffer+4, 'g');  Memories.setChar(buffer+6, 'i');
		Memories.setChar(buffer+8, 'o'); Memories.setChar(buffer+10, 'n');Memories.setChar(buffer+12, 'M'); Memories.setChar(buffer+14, 'a');
		Memories.setChar(buffer+16, 't');Memories.setChar(buffer+18, 'c');Memories.setChar(buffer+20, 'h'); Memories.setChar(buffer+22, 'e');
		Memories.setChar(buffer+24, 's');
		regionMatches = symbols.getCharArrayIndex___3CII(buffer, 0, 13);

		// charArrayToByteArray, 20 chars reaching offset 38.
		Memories.setChar(buffer+0, 'c'); Memories.setChar(buffer+2, 'h'); Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'r'); 
		Memories.setChar(buffer+8, 'A'); Memories.setChar(buffer+10, 'r');Memories.setChar(buffer+12, 'r'); Memories.setChar(buffer+14, 'a'); 
		Memories.setChar(buffer+16, 'y');Memories.setChar(buffer+18, 'T');Memories.setChar(buffer+20, 'o'); Memories.setChar(buffer+22, 'B'); 
		Memories.setChar(buffer+24, 'y');Memories.setChar(buffer+26, 't');Memories.setChar(buffer+28, 'e'); Memories.setChar(buffer+30, 'A');
		Memories.setChar(buffer+32, 'r');Memories.setChar(buffer+34, 'r');Memories.setChar(buffer+36, 'a');Memories.setChar(buffer+38, 'y');
		charArrayToByteArray = symbols.getCharArrayIndex___3CII(buffer, 0, 20);

		// byteArrayToCharArray is also 20 chars, so it overwrites exactly the span
		// charArrayToByteArray used.
		Memories.setChar(buffer+0, 'b'); Memories.setChar(buffer+2, 'y');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'e'); 
		Memories.setChar(buffer+8, 'A'); Memories.setChar(buffer+10, 'r'); Memories.setChar(buffer+12, 'r'); Memories.setChar(buffer+14, 'a'); 
		Memories.setChar(buffer+16, 'y');Memories.setChar(buffer+18, 'T'); Memories.setChar(buffer+20, 'o'); Memories.setChar(buffer+22, 'C'); 
		Memories.setChar(buffer+24, 'h');Memories.setChar(buffer+26, 'a'); Memories.setChar(buffer+28, 'r'); Memories.setChar(buffer+30, 'A'); 
		Memories.setChar(buffer+32, 'r');Memories.setChar(buffer+34, 'r'); Memories.setChar(buffer+36, 'a'); Memories.setChar(buffer+38, 'y'); 
		byteArrayToCharArray = symbols.getCharArrayIndex___3CII(buffer, 0, 20);

		// appendInteger, 13 chars at offsets 0 to 24.
		Memories.setChar(buffer+0, 'a'); Memories.setChar(buffer+2, 'p'); Memories.setChar(buffer+4, 'p');  Memories.setChar(buffer+6, 'e'); 
		Memories.setChar(buffer+8, 'n'); Memories.setChar(buffer+10, 'd');Memories.setChar(buffer+12, 'I'); Memories.setChar(buffer+14, 'n'); 
		Memories.setChar(buffer+16, 't');Memories.setChar(buffer+18, 'e');Memories.setChar(buffer+20, 'g'); Memories.setChar(buffer+22, 'e'); 
		Memories.setChar(buffer+24, 'r');
		appendInteger = symbols.getCharArrayIndex___3CII(buffer, 0, 13);
		
		// getName, 7 chars at offsets 0 to 12.
		Memories.setChar(buffer+0, 'g'); Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'N'); 
		Memories.setChar(buffer+8, 'a'); Memories.setChar(buffer+10, 'm'); Memories.setChar(buffer+12, 'e');
		getName = symbols.getCharArrayIndex___3CII(buffer, 0, 7);

		// forName, 7 chars; only the first three differ from getName, but all seven are rewritten.
		Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'r');  Memories.setChar(buffer+6, 'N');
		Memories.setChar(buffer+8, 'a');  Memories.setChar(buffer+10, 'm'); Memories.setChar(buffer+12, 'e');
		forName = symbols.getCharArrayIndex___3CII(buffer, 0, 7);
		
		// forSignature, 12 chars at offsets 0 to 22.
		Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'r');  Memories.setChar(buffer+6, 'S');
		Memories.setChar(buffer+8, 'i');  Memories.setChar(buffer+10, 'g'); Memories.setChar(buffer+12, 'n'); Memories.setChar(buffer+14, 'a');
		Memories.setChar(buffer+16, 't'); Memories.setChar(buffer+18, 'u'); Memories.setChar(buffer+20, 'r'); Memories.setChar(buffer+22, 'e');
		forSignature = symbols.getCharArrayIndex___3CII(buffer, 0, 12);

		// newInstance, 11 chars at offsets 0 to 20.
		Memories.setChar(buffer+0, 'n');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'w');  Memories.setChar(buffer+6, 'I');
		Memories.setChar(buffer+8, 'n');  Memories.setChar(buffer+10, 's'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'a');
		Memories.setChar(buffer+16, 'n'); Memories.setChar(buffer+18, 'c'); Memories.setChar(buffer+20, 'e');
		newInstance = symbols.getCharArrayIndex___3CII(buffer, 0, 11);

		// cloneNative, 11 chars, the same length as newInstance.
		Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'o');  Memories.setChar(buffer+6, 'n');
		Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 'N'); Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 't');
		Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'v'); Memories.setChar(buffer+20, 'e');
		cloneNative = symbols.getCharArrayIndex___3CII(buffer, 0, 11);

		// arraycopy, 9 chars, all lowercase, as the name is spelled here.
		Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 'r'); Memories.setChar(buffer+4, 'r'); Memories.setChar(buffer+6, 'a');
		Memories.setChar(buffer+8, 'y');  Memories.setChar(buffer+10, 'c');Memories.setChar(buffer+12, 'o');Memories.setChar(buffer+14, 'p');
		Memories.setChar(buffer+16, 'y');
		arraycopy = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
		
		// hashCode, 8 chars at offsets 0 to 14.
		Memories.setChar(buffer+0, 'h');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 's');  Memories.setChar(buffer+6, 'h');
		Memories.setChar(buffer+8, 'C');  Memories.setChar(buffer+10, 'o'); Memories.setChar(buffer+12, 'd'); Memories.setChar(buffer+14, 'e');
		hashCode = symbols.getCharArrayIndex___3CII(buffer, 0, 8);
		
		// hashCodeNative rewrites the 8 chars of hashCode and adds Native through offset 26, for a
		// count of 14.
		Memories.setChar(buffer+0, 'h');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 's');  Memories.setChar(buffer+6, 'h');
		Memories.setChar(buffer+8, 'C');  Memories.setChar(buffer+10, 'o'); Memories.setChar(buffer+12, 'd'); Memories.setChar(buffer+14, 'e');
		Memories.setChar(buffer+16, 'N'); Memories.setChar(buffer+18, 'a'); Memories.setChar(buffer+20, 't'); Memories.setChar(buffer+22, 'i');
		Memories.setChar(buffer+24, 'v'); Memories.setChar(buffer+26, 'e');
		hashCodeNative = symbols.getCharArrayIndex___3CII(buffer, 0, 14);

		// getPropertyNative, 17 chars reaching offset 32.
		Memories.setChar(buffer+0, 'g'); Memories.setChar(buffer+2, 'e'); Memories.setChar(buffer+4, 't'); Memories.setChar(buffer+6, 'P');
		Memories.setChar(buffer+8, 'r'); Memories.setChar(buffer+10, 'o');Memories.setChar(buffer+12, 'p');Memories.setChar(buffer+14, 'e'); 
		Memories.setChar(buffer+16, 'r');Memories.setChar(buffer+18, 't');Memories.setChar(buffer+20, 'y');Memories.setChar(buffer+22, 'N'); 
		Memories.setChar(buffer+24, 'a');Memories.setChar(buffer+26, 't');Memories.setChar(buffer+28, 'i');Memories.setChar(buffer+30, 'v');
		Memories.setChar(buffer+32, 'e');
		getPropertyNative = symbols.getCharArrayIndex___3CII(buffer, 0, 17);

		// intern, 6 chars at offsets 0 to 10.
		Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'n');   Memories.setChar(buffer+4, 't');   Memories.setChar(buffer+6, 'e');
		Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'n');
		intern = symbols.getCharArrayIndex___3CII(buffer, 0, 6);
		
		// indexOf, 7 chars at offsets 0 to 12.
		Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'n');   Memories.setChar(buffer+4, 'd');   Memories.setChar(buffer+6, 'e');
		Memories.setChar(buffer+8, 'x');  Memories.setChar(buffer+10, 'O');   Memories.setChar(buffer+12, 'f');
		indexOf = symbols.getCharArrayIndex___3CII(buffer, 0, 7);
		
        // lastIndexOf, 11 chars; indexOf shifts to start at offset 8 behind the four chars of
        // last.
        Memories.setChar(buffer+0, 'l');   Memories.setChar(buffer+2, 'a');   Memories.setChar(buffer+4, 's');   Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'I');   Memories.setChar(buffer+10, 'n');  Memories.setChar(buffer+12, 'd');  Memories.setChar(buffer+14, 'e');
        Memories.setChar(buffer+16, 'x');  Memories.setChar(buffer+18, 'O');  Memories.setChar(buffer+20, 'f');  
		lastIndexOf = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
		
        // printStackTrace, 15 chars reaching offset 28.
        Memories.setChar(buffer+0, 'p');   Memories.setChar(buffer+2, 'r');   Memories.setChar(buffer+4, 'i');   Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 't');   Memories.setChar(buffer+10, 'S');  Memories.setChar(buffer+12, 't');     Memories.setChar(buffer+14, 'a');
        Memories.setChar(buffer+16, 'c');  Memories.setChar(buffer+18, 'k');   Memories.setChar(buffer+20, 'T');   Memories.setChar(buffer+22, 'r');
        Memories.setChar(buffer+24, 'a');  Memories.setChar(buffer+26, 'c');   Memories.setChar(buffer+28, 'e');
		printStackTrace = symbols.getCharArrayIndex___3CII(buffer, 0, 15);
		
        // fillInStackTrace, 16 chars reaching offset 30.
        Memories.setChar(buffer+0, 'f');   Memories.setChar(buffer+2, 'i');   Memories.setChar(buffer+4, 'l');   Memories.setChar(buffer+6, 'l');
        Memories.setChar(buffer+8, 'I');   Memories.setChar(buffer+10, 'n');  Memories.setChar(buffer+12, 'S');   Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'a');  Memories.setChar(buffer+18, 'c');  Memories.setChar(buffer+20, 'k');   Memories.setChar(buffer+22, 'T');
        Memories.setChar(buffer+24, 'r');  Memories.setChar(buffer+26, 'a');  Memories.setChar(buffer+28, 'c');   Memories.setChar(buffer+30, 'e');
        fillInStackTrace = symbols.getCharArrayIndex___3CII(buffer, 0, 16);
        
        // getStackTrace, 13 chars at offsets 0 to 24.
        Memories.setChar(buffer+0, 'g');   Memories.setChar(buffer+2, 'e');   Memories.setChar(buffer+4, 't');   Memories.setChar(buffer+6, 'S');
        Memories.setChar(buffer+8, 't');   Memories.setChar(buffer+10, 'a');  Memories.setChar(buffer+12, 'c');  Memories.setChar(buffer+14, 'k');
        Memories.setChar(buffer+16, 'T');  Memories.setChar(buffer+18, 'r');  Memories.setChar(buffer+20, 'a');  Memories.setChar(buffer+22, 'c');
        Memories.setChar(buffer+24, 'e');
        getStackTrace = symbols.getCharArrayIndex___3CII(buffer, 0, 13);
        
        // stackIpsForOutOfMemoryError, 27 chars reaching offset 52.
        Memories.setChar(buffer+0, 's');   Memories.setChar(buffer+2, 't');   Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'c');
        Memories.setChar(buffer+8, 'k');   Memories.setChar(buffer+10, 'I');  Memories.setChar(buffer+12, 'p');  Memories.setChar(buffer+14, 's');
        Memories.setChar(buffer+16, 'F');  Memories.setChar(buffer+18, 'o');  Memories.setChar(buffer+20, 'r');  Memories.setChar(buffer+22, 'O');
        Memories.setChar(buffer+24, 'u');  Memories.setChar(buffer+26, 't');  Memories.setChar(buffer+28, 'O');  Memories.setChar(buffer+30, 'f');
        Memories.setChar(buffer+32, 'M');  Memories.setChar(buffer+34, 'e');  Memories.setChar(buffer+36, 'm');  Memories.setChar(buffer+38, 'o');
        Memories.setChar(buffer+40, 'r');  Memories.setChar(buffer+42, 'y');  Memories.setChar(buffer+44, 'E');  Memories.setChar(buffer+46, 'r');
        Memories.setChar(buffer+48, 'r');  Memories.setChar(buffer+50, 'o');  Memories.setChar(buffer+52, 'r');
        stackIpsForOutOfMemoryError = symbols.getCharArrayIndex___3CII(buffer, 0, 27);

        // internalError, 13 chars at offsets 0 to 24.
        Memories.setChar(buffer+0, 'i');   Memories.setChar(buffer+2, 'n');   Memories.setChar(buffer+4, 't');   Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'r');   Memories.setChar(buffer+10, 'n');  Memories.setChar(buffer+12, 'a');  Memories.setChar(buffer+14, 'l');
        Memories.setChar(buffer+16, 'E');  Memories.setChar(buffer+18, 'r');  Memories.setChar(buffer+20, 'r');  Memories.setChar(buffer+22, 'o');
        Memories.setChar(buffer+24, 'r');
        internalError = symbols.getCharArrayIndex___3CII(buffer, 0, 13);
  
        // toStringStackTrace, 18 chars reaching offset 34.
        Memories.setChar(buffer+0, 't');   Memories.setChar(buffer+2, 'o');   Memories.setChar(buffer+4, 'S');   Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'r');   Memories.setChar(buffer+10, 'i');  Memories.setChar(buffer+12, 'n');  Memories.setChar(buffer+14, 'g');
        Memories.setChar(buffer+16, 'S');  Memories.setChar(buffer+18, 't');  Memories.setChar(buffer+20, 'a');  Memories.setChar(buffer+22, 'c');
        Memories.setChar(buffer+24, 'k');  Memories.setChar(buffer+26, 'T');  Memories.setChar(buffer+28, 'r');  Memories.setChar(buffer+30, 'a');
        Memories.setChar(buffer+32, 'c');  Memories.setChar(buffer+34, 'e');
        toStringStackTrace = symbols.getCharArrayIndex___3CII(buffer, 0, 18);

        // currentTimeMillis, 17 chars reaching offset 32.
        Memories.setChar(buffer+0, 'c');   Memories.setChar(buffer+2, 'u');   Memories.setChar(buffer+4, 'r');   Memories.setChar(buffer+6, 'r');
        Memories.setChar(buffer+8, 'e');   Memories.setChar(buffer+10, 'n');  Memories.setChar(buffer+12, 't');  Memories.setChar(buffer+14, 'T');
        Memories.setChar(buffer+16, 'i');  Memories.setChar(buffer+18, 'm');  Memories.setChar(buffer+20, 'e');  Memories.setChar(buffer+22, 'M');
        Memories.setChar(buffer+24, 'i');  Memories.setChar(buffer+26, 'l');  Memories.setChar(buffer+28, 'l');  Memories.setChar(buffer+30, 'i');
        Memories.setChar(buffer+32, 's');
        currentTimeMillis = symbols.getCharArrayIndex___3CII(buffer, 0, 17);

        // nanoTime, 8 chars at offsets 0 to 14.
        Memories.setChar(buffer+0, 'n');   Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 'o');
        Memories.setChar(buffer+8, 'T');   Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 'm'); Memories.setChar(buffer+14, 'e');
        nanoTime = symbols.getCharArrayIndex___3CII(buffer, 0, 8);

        // set writes only offsets 0 to 4. Offsets 6 to 14 still spell oTime from nanoTime but fall
        // outside the count of 3.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');
        set = symbols.getCharArrayIndex___3CII(buffer, 0, 3);

        // setAppTime, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'A');
        Memories.setChar(buffer+8, 'p');  Memories.setChar(buffer+10, 'p');  Memories.setChar(buffer+12, 'T');  Memories.setChar(buffer+14, 'i');
        Memories.setChar(buffer+16, 'm'); Memories.setChar(buffer+18, 'e');
        setAppTime = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

        // get, 3 chars. The AppTime left at offsets 6 to 18 is outside the count.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');
        get = symbols.getCharArrayIndex___3CII(buffer, 0, 3);

        // getNanos, 8 chars at offsets 0 to 14.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'N');
        Memories.setChar(buffer+8, 'a');  Memories.setChar(buffer+10, 'n'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 's');
        getNanos = symbols.getCharArrayIndex___3CII(buffer, 0, 8);

        // identityHashCode, 16 chars reaching offset 30.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'd');  Memories.setChar(buffer+4, 'e');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'y');
        Memories.setChar(buffer+16, 'H'); Memories.setChar(buffer+18, 'a'); Memories.setChar(buffer+20, 's'); Memories.setChar(buffer+22, 'h');
        Memories.setChar(buffer+24, 'C'); Memories.setChar(buffer+26, 'o'); Memories.setChar(buffer+28, 'd'); Memories.setChar(buffer+30, 'e');
        identityHashCode = symbols.getCharArrayIndex___3CII(buffer, 0, 16);

        // writeNative, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 'w');  Memories.setChar(buffer+2, 'r');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 'N'); Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'v'); Memories.setChar(buffer+20, 'e');
        writeNative = symbols.getCharArrayIndex___3CII(buffer, 0, 11);

        // skip, 4 chars at offsets 0 to 6.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'k');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 'p');
        skip = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
    
        // allocate, 8 chars at offsets 0 to 14.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'l');  Memories.setChar(buffer+6, 'o');
        Memories.setChar(buffer+8, 'c');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'e');
        allocate = symbols.getCharArrayIndex___3CII(buffer, 0, 8);

        // "exit" is the first four chars of "exit0"
        Memories.setChar(buffer+0, 'e');  Memories.setChar(buffer+2, 'x');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 't');
        // The '0' goes at offset 8, just past the four chars of exit, so only the count decides
        // which name each of the next two calls receives.
        Memories.setChar(buffer+8, '0');
        // A count of 4 covers offsets 0 to 6 and leaves out the '0'; the next call reads the same
        // buffer with a count of 5. Both calls must stay after this single fill, with no write
        // between them.
        exit = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        exit0 = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // freeMemory, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 'f'); Memories.setChar(buffer+2, 'r'); Memories.setChar(buffer+4, 'e');  Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'M'); Memories.setChar(buffer+10, 'e');Memories.setChar(buffer+12, 'm'); Memories.setChar(buffer+14, 'o');
        Memories.setChar(buffer+16, 'r');Memories.setChar(buffer+18, 'y');
        freeMemory = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

        // gc, only 2 chars at offsets 0 and 2, the shortest name after the single-char descriptor.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'c');
        gc = symbols.getCharArrayIndex___3CII(buffer, 0, 2);

        // totalMemory, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 't');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'a');
        Memories.setChar(buffer+8, 'l');   Memories.setChar(buffer+10, 'M'); Memories.setChar(buffer+12, 'e');Memories.setChar(buffer+14, 'm');
        Memories.setChar(buffer+16, 'o');Memories.setChar(buffer+18, 'r');Memories.setChar(buffer+20, 'y');
        totalMemory = symbols.getCharArrayIndex___3CII(buffer, 0, 11);

        // getClass, 8 chars at offsets 0 to 14.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'C');
        Memories.setChar(buffer+8, 'l');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 's'); Memories.setChar(buffer+14, 's');
        getClass = symbols.getCharArrayIndex___3CII(buffer, 0, 8);

        // getFileName, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'F');
        Memories.setChar(buffer+8, 'i');  Memories.setChar(buffer+10, 'l'); Memories.setChar(buffer+12, 'e'); Memories.setChar(buffer+14, 'N');
        Memories.setChar(buffer+16, 'a'); Memories.setChar(buffer+18, 'm'); Memories.setChar(buffer+20, 'e');
        getFileName = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        // getLineNumber, 13 chars at offsets 0 to 24.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'L');
        Memories.setChar(buffer+8, 'i');  Memories.setChar(buffer+10, 'n'); Memories.setChar(buffer+12, 'e'); Memories.setChar(buffer+14, 'N');
        Memories.setChar(buffer+16, 'u');  Memories.setChar(buffer+18, 'm'); Memories.setChar(buffer+20, 'b'); Memories.setChar(buffer+22, 'e');
        Memories.setChar(buffer+24, 'r');
        getLineNumber = symbols.getCharArrayIndex___3CII(buffer, 0, 13);

        // getMethodName, 13 chars, the same length as getLineNumber.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'M');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 't'); Memories.setChar(buffer+12, 'h'); Memories.setChar(buffer+14, 'o');
        Memories.setChar(buffer+16, 'd'); Memories.setChar(buffer+18, 'N'); Memories.setChar(buffer+20, 'a'); Memories.setChar(buffer+22, 'm');
        Memories.setChar(buffer+24, 'e');
        getMethodName = symbols.getCharArrayIndex___3CII(buffer, 0, 13);

        // log, 3 chars. This starts a run of math names that goes on through the copySign,
        // nextAfter and scalb pairs.
        Memories.setChar(buffer+0, 'l');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'g');
        log = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // acos, 4 chars at offsets 0 to 6.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 'c');  Memories.setChar(buffer+4, 'o');  Memories.setChar(buffer+6, 's');
        acos = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // asin, 4 chars; it rewrites the same four positions as acos.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 'n');
        asin = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // atan, 4 chars at offsets 0 to 6.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 't');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'n');
        atan = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // atan2 rewrites atan and adds '2' at offset 8, so its count is 5.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 't');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, '2');
        atan2 = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // ceil, 4 chars. The '2' from atan2 stays at offset 8, outside the count.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 'l');
        ceil = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // cos, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 's');
        cos = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // exp, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 'e');  Memories.setChar(buffer+2, 'x');  Memories.setChar(buffer+4, 'p');
        exp = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // floor, 5 chars at offsets 0 to 8.
        Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'o');  Memories.setChar(buffer+6, 'o');
        Memories.setChar(buffer+8, 'r');
        floor = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // IEEEremainder, 13 chars with four leading capitals, reaching offset 24.
        Memories.setChar(buffer+0, 'I');  Memories.setChar(buffer+2, 'E');  Memories.setChar(buffer+4, 'E');  Memories.setChar(buffer+6, 'E');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'm'); Memories.setChar(buffer+14, 'a');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'n'); Memories.setChar(buffer+20, 'd'); Memories.setChar(buffer+22, 'e');
        Memories.setChar(buffer+24, 'r');
        IEEEremainder = symbols.getCharArrayIndex___3CII(buffer, 0, 13);
        
        // pow, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 'p');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'w');
        pow = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // rint, 4 chars at offsets 0 to 6.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 't');
        rint = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // sin, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'n');
        sin = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // sqrt, 4 chars at offsets 0 to 6.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'q');  Memories.setChar(buffer+4, 'r');  Memories.setChar(buffer+6, 't');
        sqrt = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // tan, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 't');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'n');
        tan = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // max, min and abs are each 3 chars, rewriting offsets 0 to 4 in turn.
        Memories.setChar(buffer+0, 'm');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'x');
        max = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // min, 3 chars; only offsets 2 and 4 differ from max, but all three are rewritten.
        Memories.setChar(buffer+0, 'm');  Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'n');
        min = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // abs, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 'b');  Memories.setChar(buffer+4, 's');
        abs = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // copySignD, 9 chars. Its last char, at offset 16, is the only one that differs from
        // copySignF in the next block.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'p');  Memories.setChar(buffer+6, 'y');
        Memories.setChar(buffer+8, 'S');  Memories.setChar(buffer+10, 'i');  Memories.setChar(buffer+12, 'g'); Memories.setChar(buffer+14, 'n');  
        Memories.setChar(buffer+16, 'D');
        copySignD = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
        
        // copySignF, 9 chars. Every position is rewritten even though only offset 16 changes.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'p');  Memories.setChar(buffer+6, 'y');
        Memories.setChar(buffer+8, 'S');  Memories.setChar(buffer+10, 'i');  Memories.setChar(buffer+12, 'g'); Memories.setChar(buffer+14, 'n'); 
        Memories.setChar(buffer+16, 'F');
        copySignF = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
        
        // nextAfterD, 10 chars. It differs from nextAfterF only at offset 18.
        Memories.setChar(buffer+0, 'n');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'x');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'A');  Memories.setChar(buffer+10, 'f');  Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'e'); 
        Memories.setChar(buffer+16, 'r');  Memories.setChar(buffer+18, 'D');
        nextAfterD = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

        // nextAfterF, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 'n');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 'x');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'A');  Memories.setChar(buffer+10, 'f');  Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'e'); 
        Memories.setChar(buffer+16, 'r');  Memories.setChar(buffer+18, 'F');
        nextAfterF = symbols.getCharArrayIndex___3CII(buffer, 0, 10);
        
        // scalbD, 6 chars. It differs from scalbF only at offset 10.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'c');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'l');
        Memories.setChar(buffer+8, 'b');  Memories.setChar(buffer+10, 'D');
        scalbD = symbols.getCharArrayIndex___3CII(buffer, 0, 6);

        // scalbF, 6 chars at offsets 0 to 10.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'c');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'l');
        Memories.setChar(buffer+8, 'b');  Memories.setChar(buffer+10, 'F');
        scalbF = symbols.getCharArrayIndex___3CII(buffer, 0, 6);

        // doubleToLongBits, 16 chars reaching offset 30.
        Memories.setChar(buffer+0, 'd');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'u');  Memories.setChar(buffer+6, 'b');
        Memories.setChar(buffer+8, 'l');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'T');  Memories.setChar(buffer+14, 'o');
        Memories.setChar(buffer+16, 'L');  Memories.setChar(buffer+18, 'o'); Memories.setChar(buffer+20, 'n');  Memories.setChar(buffer+22, 'g');
        Memories.setChar(buffer+24, 'B');  Memories.setChar(buffer+26, 'i'); Memories.setChar(buffer+28, 't');  Memories.setChar(buffer+30, 's');
        doubleToLongBits = symbols.getCharArrayIndex___3CII(buffer, 0, 16);
        
        // doubleToRawLongBits, 19 chars. Raw at offsets 16 to 20 moves the rest to start at offset
        // 22.
        Memories.setChar(buffer+0, 'd');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'u');  Memories.setChar(buffer+6, 'b');
        Memories.setChar(buffer+8, 'l');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'T');  Memories.setChar(buffer+14, 'o');
        Memories.setChar(buffer+16, 'R');  Memories.setChar(buffer+18, 'a'); Memories.setChar(buffer+20, 'w');
        Memories.setChar(buffer+22, 'L');  Memories.setChar(buffer+24, 'o'); Memories.setChar(buffer+26, 'n');  Memories.setChar(buffer+28, 'g');
        Memories.setChar(buffer+30, 'B');  Memories.setChar(buffer+32, 'i'); Memories.setChar(buffer+34, 't');  Memories.setChar(buffer+36, 's');
        doubleToRawLongBits = symbols.getCharArrayIndex___3CII(buffer, 0, 19);
        
        // floatToIntBits, 14 chars at offsets 0 to 26.
        Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'o');  Memories.setChar(buffer+6, 'a');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'T'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 'I');
        Memories.setChar(buffer+16, 'n');  Memories.setChar(buffer+18, 't'); Memories.setChar(buffer+20, 'B'); Memories.setChar(buffer+22, 'i');
        Memories.setChar(buffer+24, 't');  Memories.setChar(buffer+26, 's');
        floatToIntBits = symbols.getCharArrayIndex___3CII(buffer, 0, 14);
        
        // floatToRawIntBits, 17 chars reaching offset 32.
        Memories.setChar(buffer+0, 'f');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'o');  Memories.setChar(buffer+6, 'a');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'T'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 'R');
        Memories.setChar(buffer+16, 'a');  Memories.setChar(buffer+18, 'w'); Memories.setChar(buffer+20, 'I'); Memories.setChar(buffer+22, 'n');
        Memories.setChar(buffer+24, 't');  Memories.setChar(buffer+26, 'B'); Memories.setChar(buffer+28, 'i'); Memories.setChar(buffer+30, 't');
        Memories.setChar(buffer+32, 's');
        floatToRawIntBits = symbols.getCharArrayIndex___3CII(buffer, 0, 17);
        
        // longBitsToDouble, 16 chars reaching offset 30.
        Memories.setChar(buffer+0, 'l');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 'g');
        Memories.setChar(buffer+8, 'B');  Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 's');
        Memories.setChar(buffer+16, 'T');  Memories.setChar(buffer+18, 'o'); Memories.setChar(buffer+20, 'D'); Memories.setChar(buffer+22, 'o');
        Memories.setChar(buffer+24, 'u');  Memories.setChar(buffer+26, 'b'); Memories.setChar(buffer+28, 'l'); Memories.setChar(buffer+30, 'e');
        longBitsToDouble = symbols.getCharArrayIndex___3CII(buffer, 0, 16);
        
        // intBitsToFloat, 14 chars at offsets 0 to 26.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'n');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'B');
        Memories.setChar(buffer+8, 'i');  Memories.setChar(buffer+10, 't'); Memories.setChar(buffer+12, 's');  Memories.setChar(buffer+14, 'T');
        Memories.setChar(buffer+16, 'o'); Memories.setChar(buffer+18, 'F'); Memories.setChar(buffer+20, 'l');  Memories.setChar(buffer+22, 'o');
        Memories.setChar(buffer+24, 'a');  Memories.setChar(buffer+26, 't');
        intBitsToFloat = symbols.getCharArrayIndex___3CII(buffer, 0, 14);
        
        // wait, 4 chars at offsets 0 to 6.
        Memories.setChar(buffer+0, 'w');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 't');
        wait = symbols.getCharArrayIndex___3CII(buffer, 0, 4);
        
        // currentThread, 13 chars. This starts a run of thread-related names.
        Memories.setChar(buffer+0, 'c');  Memories.setChar(buffer+2, 'u');  Memories.setChar(buffer+4, 'r');  Memories.setChar(buffer+6, 'r');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 'n'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'T');
        Memories.setChar(buffer+16, 'h'); Memories.setChar(buffer+18, 'r'); Memories.setChar(buffer+20, 'e'); Memories.setChar(buffer+22, 'a');
        Memories.setChar(buffer+24, 'd');
        currentThread = symbols.getCharArrayIndex___3CII(buffer, 0, 13);

        // start, 5 chars at offsets 0 to 8.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 't');  Memories.setChar(buffer+4, 'a');  Memories.setChar(buffer+6, 'r');
        Memories.setChar(buffer+8, 't');
        start = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // run, 3 chars at offsets 0 to 4.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'u');  Memories.setChar(buffer+4, 'n');
        run = symbols.getCharArrayIndex___3CII(buffer, 0, 3);
        
        // runWrapper rewrites run and adds Wrapper through offset 18, for a count of 10.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'u');  Memories.setChar(buffer+4, 'n');  Memories.setChar(buffer+6, 'W');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 'p'); Memories.setChar(buffer+14, 'p');
        Memories.setChar(buffer+16, 'e');  Memories.setChar(buffer+18, 'r');
        runWrapper = symbols.getCharArrayIndex___3CII(buffer, 0, 10);
        
        // yield, 5 chars at offsets 0 to 8.
        Memories.setChar(buffer+0, 'y');  Memories.setChar(buffer+2, 'i');  Memories.setChar(buffer+4, 'e');  Memories.setChar(buffer+6, 'l');
        Memories.setChar(buffer+8, 'd');
        yield = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // setPriorityNative, 17 chars reaching offset 32.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'P');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 'r');
        Memories.setChar(buffer+16, 'i');  Memories.setChar(buffer+18, 't'); Memories.setChar(buffer+20, 'y'); Memories.setChar(buffer+22, 'N');
        Memories.setChar(buffer+24, 'a');  Memories.setChar(buffer+26, 't'); Memories.setChar(buffer+28, 'i'); Memories.setChar(buffer+30, 'v');
        Memories.setChar(buffer+32, 'e');
        setPriorityNative = symbols.getCharArrayIndex___3CII(buffer, 0, 17);
        
        // setErrorCode, 12 chars at offsets 0 to 22.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'E');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'r'); Memories.setChar(buffer+12, 'o');  Memories.setChar(buffer+14, 'r');
        Memories.setChar(buffer+16, 'C'); Memories.setChar(buffer+18, 'o'); Memories.setChar(buffer+20, 'd');  Memories.setChar(buffer+22, 'e');
        setErrorCode = symbols.getCharArrayIndex___3CII(buffer, 0, 12);
        
        // sleepNative, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 's');  Memories.setChar(buffer+2, 'l');  Memories.setChar(buffer+4, 'e');  Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'p');  Memories.setChar(buffer+10, 'N'); Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'v'); Memories.setChar(buffer+20, 'e');
        sleepNative = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        // activeCount, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 'a');  Memories.setChar(buffer+2, 'c');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 'v');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'C'); Memories.setChar(buffer+14, 'o');
        Memories.setChar(buffer+16, 'u'); Memories.setChar(buffer+18, 'n'); Memories.setChar(buffer+20, 't');
        activeCount = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        // interruptNative, 15 chars reaching offset 28.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'n');  Memories.setChar(buffer+4, 't'); Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'r'); Memories.setChar(buffer+12, 'u');Memories.setChar(buffer+14, 'p');
        Memories.setChar(buffer+16, 't');  Memories.setChar(buffer+18, 'N'); Memories.setChar(buffer+20, 'a');Memories.setChar(buffer+22, 't');
        Memories.setChar(buffer+24, 'i');  Memories.setChar(buffer+26, 'v'); Memories.setChar(buffer+28, 'e');
        interruptNative = symbols.getCharArrayIndex___3CII(buffer, 0, 15);

        // interrupted shares its first nine chars with interruptNative, then ends in ed, for a
        // count of 11.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'n');  Memories.setChar(buffer+4, 't'); Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'r'); Memories.setChar(buffer+12, 'u');Memories.setChar(buffer+14, 'p');
        Memories.setChar(buffer+16, 't');Memories.setChar(buffer+18, 'e');Memories.setChar(buffer+20, 'd');
        interrupted = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        // isInterrupted, 13 chars. The prefix is pushes the rest of interrupted two positions
        // along.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'I'); Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'r');Memories.setChar(buffer+14, 'r');
        Memories.setChar(buffer+16, 'u');Memories.setChar(buffer+18, 'p');Memories.setChar(buffer+20, 't'); Memories.setChar(buffer+22, 'e');
        Memories.setChar(buffer+24, 'd');
        isInterrupted = symbols.getCharArrayIndex___3CII(buffer, 0, 13);

        // invokeMainThread, 16 chars reaching offset 30.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 'n');  Memories.setChar(buffer+4, 'v');  Memories.setChar(buffer+6, 'o');
        Memories.setChar(buffer+8, 'k');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'M');  Memories.setChar(buffer+14, 'a');
        Memories.setChar(buffer+16, 'i');  Memories.setChar(buffer+18, 'n'); Memories.setChar(buffer+20, 'T');  Memories.setChar(buffer+22, 'h');
        Memories.setChar(buffer+24, 'r');  Memories.setChar(buffer+26, 'e'); Memories.setChar(buffer+28, 'a');  Memories.setChar(buffer+30, 'd');
        invokeMainThread = symbols.getCharArrayIndex___3CII(buffer, 0, 16);
        
        // getStateNative, 14 chars at offsets 0 to 26.
        Memories.setChar(buffer+0,'g');  Memories.setChar(buffer+2,'e'); Memories.setChar(buffer+4,'t');  Memories.setChar(buffer+6,'S');
        Memories.setChar(buffer+8,'t');  Memories.setChar(buffer+10,'a');Memories.setChar(buffer+12,'t'); Memories.setChar(buffer+14,'e');
        Memories.setChar(buffer+16,'N'); Memories.setChar(buffer+18,'a');Memories.setChar(buffer+20,'t'); Memories.setChar(buffer+22,'i');
        Memories.setChar(buffer+24,'v'); Memories.setChar(buffer+26,'e');
        getStateNative = symbols.getCharArrayIndex___3CII(buffer, 0, 14);
        
        // getId, 5 chars at offsets 0 to 8.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'I');
        Memories.setChar(buffer+8, 'd');
        getId = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // enumerate, 9 chars at offsets 0 to 16.
        Memories.setChar(buffer+0, 'e');  Memories.setChar(buffer+2, 'n');  Memories.setChar(buffer+4, 'u');  Memories.setChar(buffer+6, 'm');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 'r'); Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'e');
        enumerate = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
        
        // holdsLock, 9 chars at offsets 0 to 16.
        Memories.setChar(buffer+0, 'h');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'l');  Memories.setChar(buffer+6, 'd');
        Memories.setChar(buffer+8, 's');  Memories.setChar(buffer+10, 'L'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 'c');
        Memories.setChar(buffer+16, 'k');
        holdsLock = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
        
        // notify, 6 chars at offsets 0 to 10.
        Memories.setChar(buffer+0, 'n');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 'f');  Memories.setChar(buffer+10, 'y');
        notify = symbols.getCharArrayIndex___3CII(buffer, 0, 6);
        
        // notifyAll rewrites notify and adds All through offset 16, for a count of 9.
        Memories.setChar(buffer+0, 'n');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'i');
        Memories.setChar(buffer+8, 'f');  Memories.setChar(buffer+10, 'y'); Memories.setChar(buffer+12, 'A'); Memories.setChar(buffer+14, 'l'); 
        Memories.setChar(buffer+16, 'l');
        notifyAll = symbols.getCharArrayIndex___3CII(buffer, 0, 9);
        
        // waitNative, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 'w');  Memories.setChar(buffer+2, 'a');  Memories.setChar(buffer+4, 'i');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'N');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 't'); Memories.setChar(buffer+14, 'i');
        Memories.setChar(buffer+16, 'v'); Memories.setChar(buffer+18, 'e');
        waitNative = symbols.getCharArrayIndex___3CII(buffer, 0, 10);
        
        // getSuperclass, 13 chars, with a lowercase c at offset 16 as spelled here.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'S');
        Memories.setChar(buffer+8, 'u');  Memories.setChar(buffer+10, 'p'); Memories.setChar(buffer+12, 'e'); Memories.setChar(buffer+14, 'r');
        Memories.setChar(buffer+16, 'c'); Memories.setChar(buffer+18, 'l'); Memories.setChar(buffer+20, 'a'); Memories.setChar(buffer+22, 's');
        Memories.setChar(buffer+24, 's');
        getSuperclass = symbols.getCharArrayIndex___3CII(buffer, 0, 13);
        
        // isArray, 7 chars at offsets 0 to 12.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'A');  Memories.setChar(buffer+6, 'r');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'a'); Memories.setChar(buffer+12, 'y');
        isArray = symbols.getCharArrayIndex___3CII(buffer, 0, 7);
        
        // isInterface, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'I');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 't');  Memories.setChar(buffer+10, 'e'); Memories.setChar(buffer+12, 'r'); Memories.setChar(buffer+14, 'f');
        Memories.setChar(buffer+16, 'a'); Memories.setChar(buffer+18, 'c'); Memories.setChar(buffer+20, 'e');
        isInterface = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        // isPrimitive, 11 chars, the same length as isInterface.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'P');  Memories.setChar(buffer+6, 'r');
        Memories.setChar(buffer+8, 'i');  Memories.setChar(buffer+10, 'm'); Memories.setChar(buffer+12, 'i'); Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'v'); Memories.setChar(buffer+20, 'e');
        isPrimitive = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        // getResourceData, 15 chars reaching offset 28.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'R');
        Memories.setChar(buffer+8, 'e');  Memories.setChar(buffer+10, 's'); Memories.setChar(buffer+12, 'o'); Memories.setChar(buffer+14, 'u');
        Memories.setChar(buffer+16, 'r'); Memories.setChar(buffer+18, 'c'); Memories.setChar(buffer+20, 'e'); Memories.setChar(buffer+22, 'D');
        Memories.setChar(buffer+24, 'a');  Memories.setChar(buffer+26, 't'); Memories.setChar(buffer+28, 'a');
        getResourceData = symbols.getCharArrayIndex___3CII(buffer, 0, 15);
        
        // getModifiers, 12 chars at offsets 0 to 22.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'M');
        Memories.setChar(buffer+8, 'o');  Memories.setChar(buffer+10, 'd'); Memories.setChar(buffer+12, 'i'); Memories.setChar(buffer+14, 'f');
        Memories.setChar(buffer+16, 'i'); Memories.setChar(buffer+18, 'e'); Memories.setChar(buffer+20, 'r'); Memories.setChar(buffer+22, 's');
        getModifiers = symbols.getCharArrayIndex___3CII(buffer, 0, 12);
        
        // isAssignableFrom, 16 chars reaching offset 30.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'A');  Memories.setChar(buffer+6, 's');
        Memories.setChar(buffer+8, 's');  Memories.setChar(buffer+10, 'i');  Memories.setChar(buffer+12, 'g'); Memories.setChar(buffer+14, 'n');
        Memories.setChar(buffer+16, 'a'); Memories.setChar(buffer+18, 'b'); Memories.setChar(buffer+20, 'l'); Memories.setChar(buffer+22, 'e');
        Memories.setChar(buffer+24, 'F');  Memories.setChar(buffer+26, 'r');  Memories.setChar(buffer+28, 'o'); Memories.setChar(buffer+30, 'm');
        isAssignableFrom = symbols.getCharArrayIndex___3CII(buffer, 0, 16);

        // isInstance, 10 chars at offsets 0 to 18.
        Memories.setChar(buffer+0, 'i');  Memories.setChar(buffer+2, 's');  Memories.setChar(buffer+4, 'I');  Memories.setChar(buffer+6, 'n');
        Memories.setChar(buffer+8, 's');  Memories.setChar(buffer+10, 't');  Memories.setChar(buffer+12, 'a'); Memories.setChar(buffer+14, 'n');
        Memories.setChar(buffer+16, 'c');  Memories.setChar(buffer+18, 'e');
        isInstance = symbols.getCharArrayIndex___3CII(buffer, 0, 10);
        
        // reset, 5 chars at offsets 0 to 8.
        Memories.setChar(buffer+0, 'r');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 's');  Memories.setChar(buffer+6, 'e');
        Memories.setChar(buffer+8, 't');
        reset = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        // toString, 8 chars at offsets 0 to 14.
        Memories.setChar(buffer+0, 't');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'S');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 'n'); Memories.setChar(buffer+14, 'g');
        toString = symbols.getCharArrayIndex___3CII(buffer, 0, 8);
        
        // toStringLocal rewrites toString and adds Local through offset 24, for a count of 13.
        Memories.setChar(buffer+0, 't');  Memories.setChar(buffer+2, 'o');  Memories.setChar(buffer+4, 'S');  Memories.setChar(buffer+6, 't');
        Memories.setChar(buffer+8, 'r');  Memories.setChar(buffer+10, 'i'); Memories.setChar(buffer+12, 'n'); Memories.setChar(buffer+14, 'g');
        Memories.setChar(buffer+16, 'L');  Memories.setChar(buffer+18, 'o'); Memories.setChar(buffer+20, 'c'); Memories.setChar(buffer+22, 'a');
        Memories.setChar(buffer+24, 'l');
        toStringLocal = symbols.getCharArrayIndex___3CII(buffer, 0, 13);

        // getTimestamp, 12 chars at offsets 0 to 22, split over three lines of writes.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');  Memories.setChar(buffer+6, 'T');
        Memories.setChar(buffer+8, 'i');  Memories.setChar(buffer+10, 'm');  Memories.setChar(buffer+12, 'e');  Memories.setChar(buffer+14, 's');
        Memories.setChar(buffer+16, 't');  Memories.setChar(buffer+18, 'a');
        Memories.setChar(buffer+20, 'm');  Memories.setChar(buffer+22, 'p');
        getTimestamp = symbols.getCharArrayIndex___3CII(buffer, 0, 12);
	
        // thisContext, 11 chars at offsets 0 to 20.
        Memories.setChar(buffer+0, 't');   Memories.setChar(buffer+2, 'h');   Memories.setChar(buffer+4, 'i');   Memories.setChar(buffer+6, 's');
        Memories.setChar(buffer+8, 'C');   Memories.setChar(buffer+10, 'o');  Memories.setChar(buffer+12, 'n');  Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'e');  Memories.setChar(buffer+18, 'x');  Memories.setChar(buffer+20, 't');
        thisContext = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
      
        // getAOPStub, 10 chars, the last name the method spells.
        Memories.setChar(buffer+0, 'g');  Memories.setChar(buffer+2, 'e');  Memories.setChar(buffer+4, 't');   Memories.setChar(buffer+6, 'A');
        Memories.setChar(buffer+8, 'O');  Memories.setChar(buffer+10, 'P'); Memories.setChar(buffer+12, 'S');  Memories.setChar(buffer+14, 't');
        Memories.setChar(buffer+16, 'u'); Memories.setChar(buffer+18, 'b'); 
        getAOPStub = symbols.getCharArrayIndex___3CII(buffer, 0, 10);

		// Hands the scratch buffer back to the table it came from, after the last
		// getCharArrayIndex___3CII call; the method writes nothing to it past this point.
		symbols.releaseBuffer(buffer);
	}
}
