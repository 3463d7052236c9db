/*
 * Holds the interpreter's shared static constants: interned property keys and exception class
 * names, IEEE 754 bit patterns for float and double special values, verbose levels, size limits,
 * byte sizes of value types, and type codes for descriptors and array creation. The class has no
 * state or behaviour of its own beyond its static initialisation, which interns each string value
 * once. The int, long, char and boolean constants are compile-time constants that javac copies
 * into every class that reads them, so changing one of them needs those classes recompiled.
 */
package ist.s3;

import solriTro.lang.support.SolritroStringSupport;

/**
 * Global constants of S3, available for everyone.
 */
public class S3Constants_I2J {

    /** Key for mode property */
    public static final solriTro.lang.String KF_S3_MODE_PROPERTY_KEY 
        = SolritroStringSupport.internString("com.fenreren.kf.s3.mode");
        
    /** Property setting max nb states for SymbolTable */
    public static final solriTro.lang.String PROPERTY_SYMBOLTABLE_MAXSTATES
        = SolritroStringSupport.internString("SymbolTable.MaxNbStates");

    /** Prefix for S3's specific properties */
    public static final solriTro.lang.String PROPERTY_PREFIX
        = SolritroStringSupport.internString("S3.");
    
	/**
	 * As a boolean compile-time constant, any if statement that tests it is settled by javac in
	 * the reading class, and the branch that cannot run is left out of that class's bytecode.
	 */
	public static final boolean MemoryLeak = true;

    // Class names of exceptions/errors thrown by S3
    public static final solriTro.lang.String NameOfInvalidConstantError
        = SolritroStringSupport.internString("com/is2t/bon/InvalidConstantError");
    /**
     * Every exception and error name here uses the slash-separated internal form of the class file
     * format, such as java/io/IOException rather than java.io.IOException. A new entry must use
     * the same form so that it matches the names kept in this block.
     */
    public static final solriTro.lang.String NameOfNativeIOException
        = SolritroStringSupport.internString("ej/sni/NativeIOException");
    public static final solriTro.lang.String NameOfNativeException
        = SolritroStringSupport.internString("ej/sni/NativeException");
    public static final solriTro.lang.String NameOfDeadServiceException
        = SolritroStringSupport.internString("org/osgi/framework/DeadServiceException");
    public static final solriTro.lang.String NameOfIllegalActionInTransactionException
        = SolritroStringSupport.internString("ej/acid/IllegalActionInTransactionException");
    public static final solriTro.lang.String NameOfValueOutOfRangeException
        = SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException");
    public static final solriTro.lang.String NameOfStructException
        = SolritroStringSupport.internString("solriTro/lang/StructException");
    public static final solriTro.lang.String NameOfNotIncludedInSwitchException
        = SolritroStringSupport.internString("solriTro/lang/NotIncludedInSwitchException");
    public static final solriTro.lang.String NameOfFNIException
        = SolritroStringSupport.internString("solriTro/lang/FNIException");
    public static final solriTro.lang.String NameOfDeadObjectException
        = SolritroStringSupport.internString("solriTro/lang/DeadObjectException");
    public final static solriTro.lang.String NameOfDataException
        = SolritroStringSupport.internString("solriTro/lang/DataException");
    /**
     * The two socket names come from java/net, not java/lang, so they are only meaningful when
     * those classes are present.
     */
    public static final solriTro.lang.String NameOfSocketException
        = SolritroStringSupport.internString("java/net/SocketException");
    public final static solriTro.lang.String NameOfSocketTimeoutException
        = SolritroStringSupport.internString("java/net/SocketTimeoutException");
    public final static solriTro.lang.String NameOfImmutablesException
        = SolritroStringSupport.internString("ej/bon/ImmutablesException");
    public final static solriTro.lang.String NameOfIOException
        = SolritroStringSupport.internString("java/io/IOException");
    /**
     * This error name lies outside the standard java packages, like the ej/ and solriTro/ names
     * above.
     */
    public final static solriTro.lang.String NameOfInternalLimitsError
        = SolritroStringSupport.internString("ist/support/lang/InternalLimitsError");
    public final static solriTro.lang.String NameOfUnsatisfiedLinkError
        = SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError");
    public static final solriTro.lang.String NameOfThreadDeath
        = SolritroStringSupport.internString("java/lang/ThreadDeath");
    public static final solriTro.lang.String NameOfStackOverflowError
        = SolritroStringSupport.internString("java/lang/StackOverflowError");
    public static final solriTro.lang.String NameOfRuntimeException 
        = SolritroStringSupport.internString("java/lang/RuntimeException");
    public static final solriTro.lang.String NameOfOutOfMemoryError 
        = SolritroStringSupport.internString("java/lang/OutOfMemoryError");
    public static final solriTro.lang.String NameOfNullPointerException 
        = SolritroStringSupport.internString("java/lang/NullPointerException");
    public static final solriTro.lang.String NameOfNoSuchMethodError 
        = SolritroStringSupport.internString("java/lang/NoSuchMethodError");
    public static final solriTro.lang.String NameOfNoSuchFieldError 
        = SolritroStringSupport.internString("java/lang/NoSuchFieldError");
    /**
     * This entry names a java/util class, unlike the java/lang names around it; the constant name
     * is used exactly as written.
     */
    public static final solriTro.lang.String NameOfNoShuchElementException 
        = SolritroStringSupport.internString("java/util/NoSuchElementException");
    public static final solriTro.lang.String NameOfNoClassDefFoundError 
        = SolritroStringSupport.internString("java/lang/NoClassDefFoundError");
    public static final solriTro.lang.String NameOfNegativeArraySizeException 
        = SolritroStringSupport.internString("java/lang/NegativeArraySizeException");
    public static final solriTro.lang.String NameOfInterruptedException 
        = SolritroStringSupport.internString("java/lang/InterruptedException");
    public static final solriTro.lang.String NameOfInstantiationException 
        = SolritroStringSupport.internString("java/lang/InstantiationException");
    public static final solriTro.lang.String NameOfInstantiationError 
        = SolritroStringSupport.internString("java/lang/InstantiationError");
    public static final solriTro.lang.String NameOfIndexOutOfBoundsException 
        = SolritroStringSupport.internString("java/lang/IndexOutOfBoundsException");
    public static final solriTro.lang.String NameOfIncompatibleClassChangeError 
        = SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError");
    public static final solriTro.lang.String NameOfIllegalMonitorStateException 
        = SolritroStringSupport.internString("java/lang/IllegalMonitorStateException");
    public static final solriTro.lang.String NameOfIllegalThreadStateException 
        = SolritroStringSupport.internString("java/lang/IllegalThreadStateException");
    public static final solriTro.lang.String NameOfIllegalStateException 
        = SolritroStringSupport.internString("java/lang/IllegalStateException");
    public static final solriTro.lang.String NameOfIllegalArgumentException 
        = SolritroStringSupport.internString("java/lang/IllegalArgumentException");
    public static final solriTro.lang.String NameOfIllegalAccessError 
        = SolritroStringSupport.internString("java/lang/IllegalAccessError");
    public static final solriTro.lang.String NameOfIllegalAccessException 
        = SolritroStringSupport.internString("java/lang/IllegalAccessException");
    public static final solriTro.lang.String NameOfCloneNotSupportedException 
        = SolritroStringSupport.internString("java/lang/CloneNotSupportedException");
    public static final solriTro.lang.String NameOfClassCircularityError 
        = SolritroStringSupport.internString("java/lang/ClassCircularityError");
    public static final solriTro.lang.String NameOfClassNotFoundException 
        = SolritroStringSupport.internString("java/lang/ClassNotFoundException");
    public static final solriTro.lang.String NameOfClassCastException 
        = SolritroStringSupport.internString("java/lang/ClassCastException");
    public static final solriTro.lang.String NameOfArrayStoreException 
        = SolritroStringSupport.internString("java/lang/ArrayStoreException");
    public static final solriTro.lang.String NameOfArrayIndexOutOfBoundsException 
        = SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException");
    public static final solriTro.lang.String NameOfNumberFormatException 
        = SolritroStringSupport.internString("java/lang/NumberFormatException");
    public static final solriTro.lang.String NameOfArithmeticException 
        = SolritroStringSupport.internString("java/lang/ArithmeticException");
    public static final solriTro.lang.String NameOfAbstractMethodError 
        = SolritroStringSupport.internString("java/lang/AbstractMethodError");
        
   
    /** Minus infinity in long */
    public static final long MinusInfinityd = 0xFFF0000000000000l;
    /** Minus infinity in integer */
    public static final int MinusInfinityf = 0xFF800000;
    /** Plus infinity in long */
    public static final long PlusInfinityd = 0x7FF0000000000000l;
    /** Plus infinity in integer */
    public static final int PlusInfinityf = 0x7F800000;
    /** Minus zero in long */
    public static final long MinusZerod = 0x8000000000000000l;
    /** Plus zero in long */
    public static final long PlusZerod = 0x0000000000000000l;
    /** Minus zero in integer */
    public static final int MinusZerof = 0x80000000;
    /** Plus zero in integer */
    public static final int PlusZerof = 0x00000000;
    /** NaN in long */
    public static final long NaNd = 0x7FF8000000000000l;
    /** NaN in integer */
    public static final int NaNf = 0x7FC00000;

    /** Constant values for x_load functions */
    public static final int FastCast_char = 3;
    /**
     * There are four distinct codes from 0 to 3. FastCast_none is 0, which is also the value Java
     * gives an int field or array slot that has never been assigned.
     */
    public static final int FastCast_short = 2;
    public static final int FastCast_byte = 1;
    public static final int FastCast_none = 0;
    
    public static final int InvokeSize = 16;

    /**
     * At -1, this value can never equal a zero-based index or size, so a slot holding it can
     * always be told apart from a real mapping.
     */
    public static final int MAP_UNSET			= -1;

    /** Constant meaning that a wrapper method is abstract */
    public static final int Abstract = -5000;

    // verbose levels
    /** verbose level for allocation */
    public static final int VerboseAlloc = 9;
    /** verbose level for methods */
    public static final int VerboseMethods = 8;
    /** verbose level for logging when an unknown exception is thrown */
    public static final int VerboseError = 7;
    /** verbose level for logging when the ful list of breakpoints is Displayed */
    public static final int VerboseBreakpoints = 6;
    /** verbose level for logging when the current thread is changed */
    public static final int VerboseThreads = 5;
    /** verbose level for logging when a class is linked to the super class fields number and size */
    public static final int VerboseLink = 4;
    /** verbose level for logging when a class is loaded */
    public static final int VerboseLoad = 3;
    /** informations about the steps the vm goes through during the whole execution*/
    public static final int VerboseExecutionInfo = 1;

    /**
     * There are two byte-order codes, 1 and 0. Any test on them should compare against these names
     * rather than the raw numbers.
     */
    public static final int BIG_ENDIAN    = 1;
    public static final int LITTLE_ENDIAN = 0;
    
    // boolean type
    /** defines the False value */
    public static final int FALSE = 0;
    /** defines the True value */
    public static final int TRUE = 1;
    /** defines a Null Ref value */
    public static final int NULL_REF = 0;

    //constant defining the limit of class fields
    public static final int MAX_STRUCT_SIZE		= 0xFFFF;
    /**
     * MAX_ARGUMENTS_SIZE is exactly half of MAX_LOCALS_SIZE, 64 against 128. MAX_PROPERTIES allows
     * 256 entries.
     */
    public static final int MAX_LOCALS_SIZE		= 128;
    public static final int MAX_ARGUMENTS_SIZE	= 64;
    public static final int MAX_PROPERTIES   	= 256;
    /**
     * This default is used for the state limit. PROPERTY_SYMBOLTABLE_MAXSTATES is declared above
     * as a property key with a matching name.
     */
    public static final int SYMBOLTABLE_DEFAULT_MAX_NB_STATES= 500000; // This option for symbols table 

    public static final int MAX_BREAKPOINTS		= 50;

    /**
     * Multiplying any byte size below by this value gives a width in bits: for example, INT_SIZE 4
     * * 8 = 32 and LONG_SIZE 8 * 8 = 64.
     */
    public static final int NB_BITS_IN_BYTE		= 8;

    // size in bytes
    public static final int ADDR_SIZE				= 4;
    /**
     * Sizes are in bytes. ADDR_SIZE and REFERENCE_SIZE are both 4, so an address and a reference
     * have the same width, while 64-bit values take 8. For example, 10 chars need 10 * CHAR_SIZE =
     * 20 bytes, and 3 references need 3 * REFERENCE_SIZE = 12 bytes.
     */
    public static final int DOUBLE_SIZE				= 8;
    public static final int ULONG_SIZE				= 8;
    public static final int LONG_SIZE 				= 8;
    public static final int REFERENCE_SIZE          = 4;
    public static final int UINT_SIZE				= 4;
    public static final int INT_SIZE				= 4;
    public static final int CHAR_SIZE				= 2;
    public static final int SHORT_SIZE				= 2;
    public static final int UBYTE_SIZE				= 1;
    public static final int BYTE_SIZE				= 1;

    // Constants to find arrays content types in java resources file
    public static final char T_LONG_CHAR		='J';
    /**
     * These letters are the JVM field descriptor codes for primitive types. Long is J and boolean
     * is Z because descriptors already use L for object types and B for byte.
     */
    public static final char T_DOUBLE_CHAR		='D';
    public static final char T_FLOAT_CHAR		='F';
    public static final char T_INT_CHAR			='I';
    public static final char T_SHORT_CHAR		='S';
    public static final char T_CHAR_CHAR		='C';
    public static final char T_BYTE_CHAR		='B';
    public static final char T_BOOLEAN_CHAR		='Z';

    // constants used to call newarray bytecode
    public static final int T_ADDR		=-16;
    /**
     * These four codes and T_VOID continue the negative range below T_LONG, from -12 down to -16,
     * for types that have no newarray code in the JVM specification.
     */
    public static final int T_UINT		=-15;
    public static final int T_ULONG		=-14;
    public static final int T_UBYTE		=-13;
    public static final int T_VOID		=-12;

    /**
     * Each primitive code is the negated newarray atype value from the JVM specification, where
     * boolean is 4 and long is 11. For example, T_INT is -10 for atype 10, and T_BOOLEAN is -4 for
     * atype 4.
     */
    public static final int T_LONG		=-11;
    public static final int T_INT		=-10;
    public static final int T_SHORT		=-9;
    public static final int T_BYTE		=-8;
    public static final int T_DOUBLE	=-7;
    public static final int T_FLOAT		=-6;
    public static final int T_CHAR		=-5;
    public static final int T_BOOLEAN	=-4;
    /**
     * The values -2 and -3 are not assigned anywhere in this class, so T_UNKNOWN at -1 sits apart
     * from every other type code.
     */
    public static final int T_UNKNOWN	=-1;
    

}
