package com.sollalix.parser.generator;

/**
 * Typical node in the parse tree cone : no real internal structure.
 */
public abstract class ParseNode implements ParserNameConvention {
    /**
     * Starts a new line and indents it.
     * 
     * @param tlevel number of tabs to append.
     * @param stream recursions pass-down output stream
     */
    void crtabs(StringBuffer stream, int tlevel) {
        // Lines are broken with '\r' alone. A tlevel of 0 or less adds no tab.
        stream.append('\r');
        while (tlevel-- > 0) {
            stream.append('\t');
        }
    }

    /**
     * Builds the type of an array allocation, with the size put in the first
     * dimension.
     * 
     * @param type the array type
     * @param dim the size of the first dimension
     * @return the array type
     */
    public static final String createArrayType(String type, String dim) {
        int lastTypeChar;
        char[] char_type = type.toCharArray();

        // Strips trailing "[]" pairs two characters at a time, taking each ']' to follow a '['.
        // "Rule[][]" with dim "n" gives "Rule[n][]", and "Rule" gives "Rule[n]".
        if ((lastTypeChar = char_type.length) > 0)
            while (char_type[lastTypeChar - 1] == ']')
                lastTypeChar -= 2;

        char[] objectType = new char[lastTypeChar];

        System.arraycopy(char_type, 0, objectType, 0, lastTypeChar);
        char[] dims = new char[char_type.length - lastTypeChar];
        System.arraycopy(char_type, lastTypeChar, dims, 0, dims.length);

        return new String(objectType) + "[" + dim + "]" + new String(dims);
    }

    /**
     * Name used for this node in error messages.
     * 
     * @param scope the scope this term will get back
     * @return the String that identifies the term
     */
    public abstract String errorName(Scope scope);

    /**
     * Dump the tree in the stream.
     * 
     * @param stream recursions pass-down output stream
     */
    public abstract void toString(StringBuffer stream);

    public String toString() {
        StringBuffer stream = new StringBuffer();
        toString(stream);
        return stream.toString();
    }

    /**
     * Defines if the node may result an empty character stream.
     * 
     * @return false per default.
     */
    public boolean mayResultToEmpty(Scope scope) {
        return false;
    }

    /**
     * Concatenates the given arrays.
     * 
     * @param resul the arrays
     * @return one array with all their elements
     */
    public static String[] merge(String[][] resul) {
        int headSize = 0;
        int rrlength = resul.length;

        // The first pass sums the sizes and the second copies the arrays in order: {"a"} and
        // {"b","c"} give {"a","b","c"}.
        for (int ix = rrlength; --ix >= 0;)
            headSize += resul[ix].length;
        String[] result = new String[headSize];
        headSize = 0;
        for (int ixx = 0; ixx < rrlength; ixx++) {
            System.arraycopy(resul[ixx], 0, result, headSize, resul[ixx].length);
            headSize += resul[ixx].length;
        }
        return result;
    }

    /**
     * Push the element to stack
     * 
     * @param stream the place where we need to push
     * @param tlevel indentation level
     * @param value the value to push
     */
    public void pushArrayElement(StringBuffer stream, int tlevel, String value) {
        crtabs(stream, tlevel);
        stream.append("pushArrayElement(").append(value).append(");");
    }

    /**
     * Push the element to stack increment
     * 
     * @param stream the place where we need to push
     * @param tlevel indentation level
     * @param value the value to push
     * @param incrVar the iteration count
     */
    public void pushArrayElementIncr(StringBuffer stream, int tlevel,
            String value, String incrVar) {
        crtabs(stream, tlevel);
        // The generated counter is incremented before the push.
        stream.append("++").append(incrVar).append(';');
        pushArrayElement(stream, tlevel, value);
    }

    /**
     * Pops the pushed elements into a new array.
     * 
     * @param num_items iteration count
     * @param localArray name of the table to create
     * @param type the type of the table
     * @param tlevel indentation level
     * @param stream the place where we need to push
     */
    public void createArrayOfElements(StringBuffer stream, int tlevel,
            String localArray, String num_items, String type) {
        crtabs(stream, tlevel);
        // Emits the same pop as GrammarParser, so the last num_items pushed elements must be on
        // top of the stack.
        stream.append("System.arraycopy(arraysStack, (arraysStackPtr-=");
        stream.append(num_items);
        stream.append(")+1,");
        stream.append(localArray);
        stream.append("= new ");
        stream.append(createArrayType(type, num_items));
        stream.append(",0,");
        stream.append(num_items);
        stream.append(");");
    }
}
