package ist.s3.soar;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * This class represents a list of method symbols.
 *
 * Used by soar to detect duplicated methods
 */
public class MethodList extends solriTro.lang.Object {

    /** The default size of every instance when created for the first time */
    public static final int DEFAULT_SIZE = 100;

    /** The array of method's symbols. Starts at a specified position */
    public int methods;
    /** Points to the last used position in the list */
    public int methodsPtr;

    /**
     * Base constructor
     */
    public MethodList () {
        // methodsPtr starts at -1, so an empty list holds methodsPtr + 1 = 0 entries.
        super ();
        // The array is not initialized. Only slots 0..methodsPtr are ever read.
        methods = SolritroRuntimeSupport.allocateArrayNoInit (DEFAULT_SIZE, 4);
        methodsPtr = -1;
    }

    /**
     * Adds an item at the end of the list extending the arrays if needed
     *
     * @param methodSymbol The method to add
     */
    public void add (int methodSymbol) {
        // No duplicate check is done here. Callers test contains first if they need unique
        // entries.
        methodsPtr ++ ;
        // The array length is stored in the word just before its data (methods - 4).
        if (methodsPtr >= Memories.intMemory [(int)(methods - 4) >> 2]) {
            int old = methods;
            // Capacity doubles from the index being written. For example, the 101st add
            // (methodsPtr 100) grows 100 slots to 200 and copies the 100 existing entries.
            methods = SolritroRuntimeSupport.allocateArrayNoInit (2 * methodsPtr, 4);
            Array.copy32Bits(old, 0, methods, 0, methodsPtr);
            // The old array is freed only after its entries have been copied.
            SolritroRuntimeSupport.free(old);
        }
        Memories.intMemory [(int)(methods + methodsPtr * 4)>> 2] = methodSymbol;
    }

    /**
     * Returns true if a specified item is contained in the list
     *
     * @param methodSymbol The method to check
     */
    public boolean contains (int methodSymbol) {
        // Scans from the last entry down to index 0. With an empty list the loop body never runs
        // and false is returned.
        for (int i = methodsPtr + 1; --i >= 0;) {
            if (Memories.intMemory [(int)(methods + i * 4) >> 2] == methodSymbol)
                return true;
        }
        return false;
    }

    /**
     * Frees the memory space used to represent this object
     */
    @Override
    public void dispose () {
        // Only the symbol array is freed. The symbols themselves are not owned by this list.
        SolritroRuntimeSupport.free(methods);
    }

    /**
     * Returns the methods contained in this object
     *
     * @return The array of methods
     */
    public int getMethods () {
        // Returns a new exact-size copy (methodsPtr + 1 entries) that the caller must free. Later
        // adds do not change it.
        int res = SolritroRuntimeSupport.allocateArray(methodsPtr + 1, 4);
        Array.copy32Bits(methods, 0, res, 0, methodsPtr + 1);
        return res;
    }
}
