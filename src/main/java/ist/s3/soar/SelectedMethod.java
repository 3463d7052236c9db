package ist.s3.soar;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.symbols.SymbolsTable;
import ist.tools.IntToObjectTable;

/**
 * This class represents the selected methods' list.
 *
 * It provides primitives to keep this list up to date
 */
public class SelectedMethod extends solriTro.lang.Object {

    /**
     * Contains special char arrays representing <init> and <clinit> strings.
     * The symbols are got by calling SymbolsTable.getCharArrayIndex with
     * hand coded char arrays
     */
    private static int INIT_METHOD_NAME;
    /**
     * Contains special char arrays representing <init> and <clinit> strings.
     * The symbols are got by calling SymbolsTable.getCharArrayIndex with
     * hand coded char arrays
     */
    private static int CLINIT_METHOD_NAME;

    /** Stores the instance of this (singleton) class */
    private static SelectedMethod Instance;

    /** The symbols table  */
    private SymbolsTable symbols;

    /**
     * Maps a loader symbol to the list of selected method symbols
     */
    private IntToObjectTable loaderToMethods;

    /** Symbol representing the constructor of a class */
    private static int InitSymbol;

    /** Symbol representing the static initializer of a class */
    private static int ClinitSymbol;

    /** Key used for the default loader */
    public static final int DEFAULT_LOADER_KEY = -1;

    /**
     * @param methodType The type to check to know if all its methods
     * should be linked anyway
     *
     * @return true if all methods of a class should be linked (whatever they
     * are selected or not)
     */
    private boolean isToBeLinkAnyway (int methodType) {
        // The type name is a char array of 2-byte chars, so character n sits at byte offset 2 * n.
        // Each test compares a fixed package prefix that ends at a separator.
        if (Memories.getChar(methodType + 0) == 'g'
            && Memories.getChar(methodType + 2) == 'n'
            && Memories.getChar(methodType + 4) == 'u'
            && Memories.getChar(methodType + 6) == '/')
            return true;
        if (Memories.getChar(methodType + 0) == 'j'
            && Memories.getChar(methodType + 2) == 'a'
            && Memories.getChar(methodType + 4) == 'v'
            && Memories.getChar(methodType + 6) == 'a'
            && Memories.getChar(methodType + 8) == '/')
            return true;
        if (Memories.getChar(methodType + 0) == 'i'
            && Memories.getChar(methodType + 2) == 's'
            && Memories.getChar(methodType + 4) == 't'
            && Memories.getChar(methodType + 6) == '/')
            return true;
        if (Memories.getChar(methodType + 0) == 'j'
            && Memories.getChar(methodType + 2) == 'd'
            && Memories.getChar(methodType + 4) == 'w'
            && Memories.getChar(methodType + 6) == 'p'
            && Memories.getChar(methodType + 8) == '/')
            return true;
        // This is checked after the shorter java prefix. That prefix requires a separator at
        // character 4, which a name with 'x' there does not match.
        if (Memories.getChar(methodType + 0) == 'j'
            && Memories.getChar(methodType + 2) == 'a'
            && Memories.getChar(methodType + 4) == 'v'
            && Memories.getChar(methodType + 6) == 'a'
            && Memories.getChar(methodType + 8) == 'x'
            && Memories.getChar(methodType + 10) == '/') {
            if (Memories.getChar(methodType + 12) == 'm'
                && Memories.getChar(methodType + 14) == 'i'
                && Memories.getChar(methodType + 16) == 'c'
                && Memories.getChar(methodType + 18) == 'r'
                && Memories.getChar(methodType + 20) == 'o'
                && Memories.getChar(methodType + 22) == 'e'
                && Memories.getChar(methodType + 24) == 'd'
                && Memories.getChar(methodType + 26) == 'i'
                && Memories.getChar(methodType + 28) == 't'
                && Memories.getChar(methodType + 30) == 'i'
                && Memories.getChar(methodType + 32) == 'o'
                && Memories.getChar(methodType + 34) == 'n'
                && Memories.getChar(methodType + 36) == '/'
                && Memories.getChar(methodType + 38) == 'i'
                && Memories.getChar(methodType + 40) == 'o'
                && Memories.getChar(methodType + 42) == '/')
                return true;
            // Within this package only one sub-package is linked anyway. Every other type under it
            // falls through as not selected.
            return false;
        }
        // The next two groups share a first segment and accept only listed second segments. A name
        // with a matching first segment but no listed second segment returns false here without
        // trying later prefixes.
        if (Memories.getChar(methodType + 0) == 'e'
            && Memories.getChar(methodType + 2) == 'j'
            && Memories.getChar(methodType + 4) == '/') {
            if (Memories.getChar(methodType + 6) == 'b'
                && Memories.getChar(methodType + 8) == 'o'
                && Memories.getChar(methodType + 10) == 'n'
                && Memories.getChar(methodType + 12) == '/')
                return true;
            if (Memories.getChar(methodType + 6) == 'e'
                && Memories.getChar(methodType + 8) == 'c'
                && Memories.getChar(methodType + 10) == 'o'
                && Memories.getChar(methodType + 12) == 'm'
                && Memories.getChar(methodType + 14) == '/')
                return true;
            if (Memories.getChar(methodType + 6) == 's'
                && Memories.getChar(methodType + 8) == 'n'
                && Memories.getChar(methodType + 10) == 'i'
                && Memories.getChar(methodType +12) == '/')
                return true;
            return false;
        }
        if (Memories.getChar(methodType + 0) == 'c'
            && Memories.getChar(methodType + 2) == 'o'
            && Memories.getChar(methodType + 4) == 'm'
            && Memories.getChar(methodType + 6) == '/') {
            if (Memories.getChar(methodType + 8) == 'i'
                && Memories.getChar(methodType + 10) == 's'
                && Memories.getChar(methodType + 12) == 't'
                && Memories.getChar(methodType + 14) == '/')
                return true;
            if (Memories.getChar(methodType + 8) == 'm'
                && Memories.getChar(methodType + 10) == 'i'
                && Memories.getChar(methodType + 12) == 'l'
                && Memories.getChar(methodType + 14) == 'i'
                && Memories.getChar(methodType + 16) == 't'
                && Memories.getChar(methodType + 18) == 's'
                && Memories.getChar(methodType + 20) == 'a'
                && Memories.getChar(methodType + 22) == '/') {
                if (Memories.getChar(methodType + 24) == 't'
                    && Memories.getChar(methodType + 26) == 'o'
                    && Memories.getChar(methodType + 28) == 'o'
                    && Memories.getChar(methodType + 30) == 'l'
                    && Memories.getChar(methodType + 32) == 's'
                    && Memories.getChar(methodType + 34) == '/')
                    return true;
                return false;
            }
            if (Memories.getChar(methodType + 8) == 'i'
                && Memories.getChar(methodType + 10) == 's'
                && Memories.getChar(methodType + 12) == '2'
                && Memories.getChar(methodType + 14) == 't'
                && Memories.getChar(methodType + 16) == '/') {
                // This last check has no trailing separator, so any type name starting with these
                // characters matches.
                if (Memories.getChar(methodType + 18) == 'c'
                    && Memories.getChar(methodType + 20) == 'l'
                    && Memories.getChar(methodType + 22) == 'd'
                    && Memories.getChar(methodType + 24) == 'c'
                    && Memories.getChar(methodType + 26) == '/'
                    && Memories.getChar(methodType + 28) == 's'
                    && Memories.getChar(methodType + 30) == '3')
                    return true;
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Adds the symbol to the list if it does not already belong to it
     *
     * @param loader An identifier for the loader to which the method belongs
     * @param methodSymbol The symbol representing the method
     */
    public void addMethod (int loader, int methodSymbol) {
        // Lists are keyed by loader identifier, with DEFAULT_LOADER_KEY (-1) used for the default
        // loader.
        MethodList methods = (MethodList) loaderToMethods.at (loader);
        if (methods == null)
            methods = new MethodList ();
        // Duplicates are filtered here because MethodList.add itself does not check.
        if (!methods.contains (methodSymbol)) {
            methods.add (methodSymbol);
            // Storing only after an add still registers a new list. A fresh list never contains
            // the symbol, so it is always added and stored.
            loaderToMethods.atPut (loader, methods);
        }
    }

    /**
     * @param loader An identifier for the loader to which the method belongs
     * @param methodType The symbol of the method's type
     * @param methodName The symbol of the method's name
     * @param methodSymbol The symbol representing the method (type.name descriptor)
     *
     * @return true if the method may be linked: a constructor, a static initializer, a method of a
     * type linked anyway or a method selected for this loader
     */
    public boolean isSelected (int loader, int methodType, int methodName, int methodSymbol) {
        // Constructors and static initializers are selected by name before any type lookup, so
        // they need no entry in any list.
        if (methodName == InitSymbol || methodName == ClinitSymbol)
            return true;
        // The char array returned for the type is owned here and freed right after the prefix
        // test.
        int typeChars = symbols.chars (methodType);
        boolean linkAnyway = isToBeLinkAnyway (typeChars);
        SolritroRuntimeSupport.free(typeChars);
        MethodList methods = (MethodList) loaderToMethods.at (loader);
        // A type that is linked anyway is selected for every loader, even one with no list.
        return linkAnyway || (methods != null && methods.contains (methodSymbol));
    }

    /**
     * Constructor
     *
     * @param symbols The symbols table
     */
    private SelectedMethod (SymbolsTable symbols) {
        super ();
        loaderToMethods = new IntToObjectTable ();
        this.symbols = symbols;
        // Requires i2j_clinitCall to have run so that INIT_METHOD_NAME is allocated. The length is
        // taken from the word before the array data.
        InitSymbol = symbols.getCharArrayIndex___3CII (INIT_METHOD_NAME, 0, Memories.intMemory [INIT_METHOD_NAME - 4 >> 2]);
        ClinitSymbol = symbols.getCharArrayIndex___3CII(CLINIT_METHOD_NAME, 0, Memories.intMemory [CLINIT_METHOD_NAME - 4 >> 2]);
    }

    /**
     * @param symbols The symbols representing the entries
     *
     * @return The single instance of this class
     */
    public static SelectedMethod createInstance (SymbolsTable symbols) {
        // Only the first call uses its symbols table. Later calls return the existing instance and
        // ignore the argument.
        if (Instance == null)
            Instance = new SelectedMethod (symbols);
        return Instance;
    }

    /**
     * @return The single instance of this class
     */
    public static SelectedMethod getInstance () {
        // Returns null until createInstance has been called.
        return Instance;
    }

    /**
     * Frees the memory space used to represent this object
     */
    @Override
    public void dispose () {
        if (loaderToMethods != null) {
            int keys = loaderToMethods.keys();
            // Each MethodList is disposed before the table, because the table's dispose is relied
            // on only for the table itself.
            for (int i = Memories.intMemory [keys - 4 >> 2]; --i >= 0; ) {
                ((MethodList) loaderToMethods.at (Memories.intMemory [keys + i * 4 >> 2])).dispose ();
            }
            // The keys array returned by the table is owned by this method and freed after the
            // loop.
            SolritroRuntimeSupport.free(keys);

            loaderToMethods.dispose();
        }
        symbols = null;
    }

    /**
     * Frees the memory space used to represent the current class responsible for
     * tracking selected methods
     */
    public static void freeSelectedMethod () {
        if (Instance != null)
            Instance.dispose ();
        // The name arrays are freed even if no instance was created, since i2j_clinitCall
        // allocates them independently.
        SolritroRuntimeSupport.free(INIT_METHOD_NAME);
        SolritroRuntimeSupport.free(CLINIT_METHOD_NAME);
    }

    /**
     * Allocates the <init> and <clinit> name arrays
     */
    public static void i2j_clinitCall () {
        // These arrays must exist before the SelectedMethod constructor runs, because it reads
        // them to look up the <init> and <clinit> symbols.
        INIT_METHOD_NAME = SolritroRuntimeSupport.allocateArray(new char[]{'<', 'i', 'n', 'i', 't', '>'});
        CLINIT_METHOD_NAME = SolritroRuntimeSupport.allocateArray(new char[]{'<', 'c', 'l', 'i', 'n', 'i', 't', '>'});
    }
}
