/*
 * Parses a textual Java type such as "int[][]" or "java.lang.Object []" held in a 16-bit char
 * array. It records the bare element name in typeName, the array depth in dimension and, for the
 * eight primitive names, a negative code in baseTypeId. parseType fills these fields, and
 * replaceTypeName and replaceTypeNameByBaseType later overwrite the element while adding extra
 * dimensions. getS3TypeNameIndex turns the current state into a descriptor-style name registered
 * in the shared SymbolsTable. typeName is an allocated array owned by the object and released in
 * dispose or when it is replaced.
 */
package ist.s3.tool;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.symbols.SymbolsTable;
import ist.tools.ArrayOfChars;

public class ParseType extends solriTro.lang.Object{

    public SymbolsTable symbols;
    /**
     * Address of the char array holding the element name without brackets; 0 when no name is held,
     * as after replaceTypeNameByBaseType or dispose. Its length is read from the int stored just
     * before the array data.
     */
    public int    typeName;
    /**
     * Zero for a class name, otherwise one of the negative codes set by the checkTypeNameIs
     * methods, for example -10 for int.
     */
    public int    baseTypeId;
    /**
     * Number of [] pairs; replaceTypeName and replaceTypeNameByBaseType add to it rather than set
     * it.
     */
    public int    dimension;

    public ParseType(SymbolsTable symbols){
        super();
        this.symbols = symbols;
    }

    @Override
    public void dispose(){
        // Clearing the field after freeing keeps a second dispose from freeing the same array
        // again.
        if (typeName != 0) { SolritroRuntimeSupport.free(typeName); typeName = 0; }
    }

    /**
     * Scans the text backwards from its last char: each trailing "[ ]" pair, with any whitespace
     * around it, adds one dimension, and the word before the pairs becomes the type name. For
     * "int[][]" this yields typeName "int", dimension 2 and baseTypeId -10. A "]" without its "["
     * returns false with nothing stored.
     */
    public boolean parseType(int cs16_typeName){
        int string = cs16_typeName;

        int nbChars = Memories.intMemory[string - 4 >> 2]; // string.length();
        int eltEnd  = nbChars;
        int dim = 0;
        // Each pass either strips one "[ ]" pair and continues, or reaches the name and returns.
        while (true) {
            // remove whitespace at end
            while (eltEnd > 0) { eltEnd--; if (!ParseNumber.isWhitespace(Memories.getChar(string + (eltEnd << 1)))) break; }

            // loop over dimensions
            char currentChar = Memories.getChar(string + (eltEnd << 1));
            // Whitespace between the brackets is allowed, so "int[ ]" counts as one dimension.
            if (currentChar == ']')
            {
                // remove whitespace before ']'
                while (eltEnd > 0) { eltEnd--; if (!ParseNumber.isWhitespace(Memories.getChar(string + (eltEnd << 1)))) break; }

                // check if '[' is correctly here
                if (eltEnd == 0 || Memories.getChar(string + (eltEnd << 1)) != '[') return false;
                dim++;
                continue;
            }

            // removing the type name
            // remove whitespace before type name
            while (eltEnd >= 0 && ParseNumber.isWhitespace(Memories.getChar(string + (eltEnd << 1)))) eltEnd--;

            // removing type name
            if (eltEnd < 0) return false;
            // endTypeName is the last char of the name; the loop below walks left to the first
            // whitespace or to index 0.
            int endTypeName = eltEnd;
            while (eltEnd > 0) { eltEnd--; if (ParseNumber.isWhitespace(Memories.getChar(string + (eltEnd << 1)))) break; }
            // If the walk stopped on whitespace the name starts one char later; if it reached
            // index 0 on a name char the name starts at 0.
            int beginTypeName = ParseNumber.isWhitespace(Memories.getChar(string + (eltEnd << 1))) ? eltEnd + 1 : eltEnd;
            // add the type name
            int typeSize = endTypeName - beginTypeName + 1;
            // Two bytes per element, matching the 16-bit chars copied from the source.
            this.typeName = SolritroRuntimeSupport.allocateArray(typeSize, 2);
            Array.copy16Bits(string, beginTypeName, this.typeName, 0, typeSize);
            // create the symbol which represents this type
            symbols.getCharArrayIndex___3CII(this.typeName, 0, typeSize); // register in symbol table
            // Must follow the copy because the checks read the chars of typeName.
            checkTypeNameBaseType();

            // remove whitespace at start
            eltEnd = beginTypeName - 1; while (eltEnd >= 0 && ParseNumber.isWhitespace(Memories.getChar(string + (eltEnd << 1)))) eltEnd--;

            this.dimension = dim;
            // eltEnd drops below 0 only when every char before the name was whitespace, so "a b"
            // stores "b" but returns false because 'a' is left over.
            return eltEnd < 0;
        }
    }

    /**
     * Swaps the element name for the chars of the symbol at nameIndex, copied into a fresh array,
     * and adds dim dimensions; the base-type check then runs on the new name.
     */
    public void replaceTypeName(int nameIndex, int dim){
        if (typeName != 0) {
            SolritroRuntimeSupport.free(typeName);
        }
        this.dimension += dim;
        int size  = symbols.charsLength(nameIndex);
        this.typeName = SolritroRuntimeSupport.allocateArray(size, 2);
        symbols.chars__I_3C(nameIndex, this.typeName);
        checkTypeNameBaseType();
    }

    /**
     * Drops the name and makes the element the primitive with the given code, adding dim
     * dimensions.
     */
    public void replaceTypeNameByBaseType(int baseType, int dim){
        if (typeName != 0) {
            SolritroRuntimeSupport.free(typeName);
            typeName = 0;
        }
        this.dimension += dim;
        this.baseTypeId = baseType;
    }

    // case type name is int[][] then return "[[I"
    // case type name is java.lang.Object[] then return "[Ljava/lang/Object;"
    public int getS3TypeNameIndex(){
        // Captured before the temporary name array is allocated and passed with the result to
        // i2j_return.
        final int sp = SolritroRuntimeSupport.currentAllocaPtr();

        final int string = typeName;

        int s3Name;
        // A primitive element gets one '[' per dimension followed by its one-letter code, so int
        // with dimension 2 becomes "[[I" in an array of 3 chars.
        if (baseTypeId != 0){
            char baseTypeChar = 0;
            switch (baseTypeId){
                case -7:    baseTypeChar = 'D'; break; // double
                case -6:    baseTypeChar = 'F'; break; // float
                case -11:   baseTypeChar = 'J'; break; // long
                case -10:   baseTypeChar = 'I'; break; // int
                case -9:    baseTypeChar = 'S'; break; // short
                case -8:    baseTypeChar = 'B'; break; // byte
                case -4:    baseTypeChar = 'Z'; break; // boolean
                case -5:    baseTypeChar = 'C'; break; // char
            }

            int dim = this.dimension;
            s3Name = solritro.os.Thread.currentThread().allocateArray(dim + 1, 2);
            // i starts at -1 and is pre-incremented, so the first '[' goes to index 0 and the
            // letter lands at index dim.
            int i = -1;
            while ((--dim) >= 0) Memories.setChar(s3Name +((++i) << 1), (char) '[');
            Memories.setChar(s3Name +((++i) << 1), baseTypeChar);
        } else {
            // get base size (the size of the base name without dimension and without trailing ';')
            int baseSize = Memories.intMemory[string - 4 >> 2]; // string.length();
            int dim = this.dimension;
            int size = baseSize;
            // A class name is wrapped as "L...;" only when it is an array element; a plain class
            // keeps its own length and just has its dots turned into slashes.
            boolean notBaseType = dim != 0;
            // For java.lang.Object with dimension 1: 16 + 1 + 2 = 19 chars, with '[' at 0, 'L' at
            // 1, the name at 2 to 17 and ';' at 18.
            if (notBaseType) size += dim + 2;
            // No init is needed because every index gets written: the brackets and 'L' first, ';'
            // last, and the copied name in between.
            s3Name = solritro.os.Thread.currentThread().allocateArrayNoInit(size, 2);
            {
                int i = -1;
                while ((--dim) >= 0) Memories.setChar(s3Name +((++i) << 1), (char) '[');
                if (notBaseType) {
                    Memories.setChar(s3Name +((++i) << 1), 'L');
                    Memories.setChar(s3Name +((size - 1) << 1), ';');
                }
            }
            // copy the basic type
            Array.copy16Bits(string, 0, s3Name, this.dimension + (notBaseType ? 1 : 0), baseSize);
            // replace all '.' by '/'
            ArrayOfChars.hardReplace(s3Name, '.', '/');
        }
        // register the newly created name
        int new_typeNameName = symbols.getCharArrayIndex___3CII(s3Name, 0, Memories.intMemory[s3Name - 4 >> 2]);
        return SolritroRuntimeSupport.i2j_return(new_typeNameName, sp);
    }

    /**
     * Tries the primitive names in turn and stops at the first match; if none matches, baseTypeId
     * keeps whatever value it had.
     */
    private void checkTypeNameBaseType(){
        if (checkTypeNameIsBoolean())   { return; }
        if (checkTypeNameIsByte())      { return; }
        if (checkTypeNameIsChar())      { return; }
        if (checkTypeNameIsShort())     { return; }
        if (checkTypeNameIsInt())       { return; }
        if (checkTypeNameIsLong())      { return; }
        if (checkTypeNameIsFloat())     { return; }
        if (checkTypeNameIsDouble())    { return; }
    }

    /**
     * Each check compares the stored length first, then each char at byte offset 2*i, and sets
     * baseTypeId only on a full match.
     */
    public boolean checkTypeNameIsBoolean(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 7
            ||  Memories.getChar(typeName + 0) != 'b'
            ||  Memories.getChar(typeName + 2) != 'o'
            ||  Memories.getChar(typeName + 4) != 'o'
            ||  Memories.getChar(typeName + 6) != 'l'
            ||  Memories.getChar(typeName + 8) != 'e'
            ||  Memories.getChar(typeName + 10)!= 'a'
            ||  Memories.getChar(typeName + 12)!= 'n') return false;
        baseTypeId = -4; return true;
    }
    public boolean isBoolean(){ return baseTypeId == -4; }

    public boolean checkTypeNameIsByte(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 4
            ||  Memories.getChar(typeName + 0) != 'b'
            ||  Memories.getChar(typeName + 2) != 'y'
            ||  Memories.getChar(typeName + 4) != 't'
            ||  Memories.getChar(typeName + 6) != 'e') return false;
        baseTypeId = -8; return true;
    }

    public boolean isByte(){ return baseTypeId == -8; }

    public boolean checkTypeNameIsChar(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 4
            ||  Memories.getChar(typeName + 0) != 'c'
            ||  Memories.getChar(typeName + 2) != 'h'
            ||  Memories.getChar(typeName + 4) != 'a'
            ||  Memories.getChar(typeName + 6) != 'r') return false;
        baseTypeId  = -5;  return true;
    }

    public boolean isChar(){ return baseTypeId == -5; }

    public boolean checkTypeNameIsShort(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 5
            ||  Memories.getChar(typeName + 0) != 's'
            ||  Memories.getChar(typeName + 2) != 'h'
            ||  Memories.getChar(typeName + 4) != 'o'
            ||  Memories.getChar(typeName + 6) != 'r'
            ||  Memories.getChar(typeName + 8) != 't') return false;
        baseTypeId = -9; return true;
    }

    public boolean isShort(){ return baseTypeId == -9; }

    public boolean checkTypeNameIsInt(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 3
            ||  Memories.getChar(typeName + 0) != 'i'
            ||  Memories.getChar(typeName + 2) != 'n'
            ||  Memories.getChar(typeName + 4) != 't') return false;
        baseTypeId = -10; return true;
    }

    public boolean isInt(){ return baseTypeId == -10; }

    public boolean checkTypeNameIsLong(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 4
            ||  Memories.getChar(typeName + 0) != 'l'
            ||  Memories.getChar(typeName + 2) != 'o'
            ||  Memories.getChar(typeName + 4) != 'n'
            ||  Memories.getChar(typeName + 6) != 'g') return false;
        baseTypeId  = -11;  return true;
    }

    public boolean isLong(){ return baseTypeId == -11; }

    private boolean checkTypeNameIsFloat(){
        if (
                Memories.intMemory[typeName - 4 >> 2] != 5
            ||  Memories.getChar(typeName + 0) != 'f'
            ||  Memories.getChar(typeName + 2) != 'l'
            ||  Memories.getChar(typeName + 4) != 'o'
            ||  Memories.getChar(typeName + 6) != 'a'
            ||  Memories.getChar(typeName + 8) != 't') return false;
        baseTypeId = -6; return true;
    }

    public boolean isFloat(){ return baseTypeId == -6; }

    private boolean checkTypeNameIsDouble(){
        if (
              Memories.intMemory[typeName - 4 >> 2] != 6
          ||  Memories.getChar(typeName + 0) != 'd'
          ||  Memories.getChar(typeName + 2) != 'o'
          ||  Memories.getChar(typeName + 4) != 'u'
          ||  Memories.getChar(typeName + 6) != 'b'
          ||  Memories.getChar(typeName + 8) != 'l'
          ||  Memories.getChar(typeName + 10)!= 'e') return false;
        baseTypeId = -7; return true;
    }

    public boolean isDouble(){ return baseTypeId == -7; }

    public boolean isBaseType(){ return baseTypeId != 0; }

}
