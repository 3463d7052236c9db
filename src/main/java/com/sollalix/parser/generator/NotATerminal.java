package com.sollalix.parser.generator;

public class NotATerminal extends Term {
    String name;

    String arguments;

    /**
     * Creates an empty non-terminal.
     */
    public NotATerminal() {
        super();
    }

    /**
     * Main constructor when the substitution string is "".
     * 
     * @param name name of the grammar rule which defines the non-terminal
     */
    public NotATerminal(String name) {
        super();
        this.name = name;
    }

    /**
     * Main constructor.
     * 
     * @param name name of the grammar rule which defines the non-terminal
     * @param cs the substitution string
     */
    public NotATerminal(String name, String cs) {
        super();
        this.name = name;
        // An empty substitution leaves arguments null, so dumps and generated calls print no
        // argument text. cs must not be null.
        if (cs.length() > 0)
            arguments = cs;
    }

    /**
     * Always true for a non-terminal.
     */
    public boolean isNotATerminal() {
        return true;
    }

    /**
     * Appends in the dump stream of the cone node the grammar programming code
     * derived by this node.
     * 
     * @param stream output stream
     */
    public void toStringTerm(StringBuffer stream) {
        stream.append(name);
        if (arguments != null) {
            stream.append("( ");
            stream.append(arguments);
            stream.append(" )");
        }
    }

    /**
     * The firsts of the named rule, one level down.
     */
    public String[] firstsAtLevel(int tlevel, Scope scope) {
        // Each step through a non-terminal uses up one lookahead level.
        tlevel -= 1;
        return scope.getRule(name).firstsAtLevel(tlevel);
    }

    /**
     * Just the name.
     */
    public String errorName(Scope scope) {
        return name;
    }

    /**
     * Name of the local holding the result: the rule name, or its array for
     * repeated terms.
     * 
     * @see com.sollalix.parser.generator.Term#getProcessName()
     */
    public String getProcessName() {
        // mode 1 is a single occurrence. For '*' and '+' the results are collected into an array,
        // so "expr" becomes "expr_array".
        return (mode == 1) ? name : name + "_array";
    }

    /**
     * True if the named rule may derive the empty string.
     */
    public boolean mayResultToEmpty(Scope scope) {
        return super.mayResultToEmpty(scope) || scope.mayResultToEmpty(this);
    }

    /**
     * Null ref or 0.
     */
    public String testValue(Scope scope) {
        // The value a failed call of the rule returns in generated code: null for object types, 0
        // for others.
        if (scope.isObjectType(scope.getRuleType(name)))
            return "null";
        return "0";
    }

    /**
     * Without repetition, call the rule and set the result to a local
     * variable; otherwise generate the iteration.
     */
    public void generateOn(Scope scope, StringBuffer stream, int tlevel) {
        if (mode == 1) {
            String local = scope.addLocal(getProcessName(), scope
                    .getRuleType(name));
            crtabs(stream, tlevel);
            // A rule that cannot derive empty has its result tested, and the '{' opened here is
            // not closed in this method. A rule that may be empty is only assigned, with no test.
            if (mayResultToEmpty(scope) == false) {
                stream.append("if ((");
                stream.append(local);
                stream.append(" = ");
                stream.append(name);
                stream.append("(");
                if (arguments != null)
                    stream.append(arguments);
                stream.
                      append(")) != "+testValue(scope)+"){");
            } else {
                stream.append(local);
                stream.append(" = ");
                stream.append(name);
                stream.append("(");
                if (arguments != null)
                    stream.append(arguments);
                stream.append(");");
            }
        } else
            generateIteration(stream, scope, tlevel);
    }

    /**
     * No checking of the First set.
     */
    public void generateFirstOn(Scope scope, StringBuffer stream, int tlevel) {
        // Always tests the result, even for a rule that may derive empty.
        String local = scope.addLocal(getProcessName(), scope
                .getRuleType(name));
        crtabs(stream, tlevel);
        stream.append("if ((");
        stream.append(local);
        stream.append(" = ");
        stream.append(name);
        stream.append("(");
        if (arguments != null)
            stream.append(arguments);
        stream.append(")) != "+testValue(scope)+"){");
    }

    /**
     * Check if the rule has to be called at least once and create local
     * variables.
     */
    public void generateIteration(StringBuffer stream, Scope scope, int tlevel) {
        String local = scope.addLocal(name, scope.getRuleType(name));
        String localArray = scope.addLocal(getProcessName(), scope
                .getRuleType(name));
        String num_items = scope.addLocal(scope.repeatCounterWithId(), "int");
        // In linked mode one element is already in local and is pushed first. The count starts at
        // 1, so the first new match makes it 2.
        if (linked) {
            crtabs(stream, tlevel);
                        stream.append(num_items).append(" = 1;");
            pushArrayElement(stream, tlevel, local);
        } else if (mode == 2) {
            crtabs(stream, tlevel);
            stream.append(localArray);
            stream.append(" = null; ");
        }
        crtabs(stream, tlevel);
        stream.append("if ((");
        stream.append(local);
        stream.append(" = ");
        stream.append(name);
        stream.append("(");
        if (arguments != null)
            stream.append(arguments);
        stream.append(")) != "+testValue(scope)+"){");
        crtabs(stream, tlevel + 1);
        stream.append(num_items);
        if (linked)
            stream.append(" = 2");
        else
            stream.append(" = 1");
        stream.append(";");
        pushArrayElement(stream, tlevel + 1, local);
        crtabs(stream, tlevel + 1);
        stream.append("while((");
        stream.append(local);
        stream.append(" = ");
        stream.append(name);
        stream.append("(");
        if (arguments != null)
            stream.append(arguments);
        stream.append(")) != "+testValue(scope)+"){");
        pushArrayElementIncr(stream, tlevel + 2, local, num_items);
        stream.append("}");
        // For linked '*', the if is closed first and the array is always built, since one element
        // is present. For plain '*', the array is built inside the if, which is then closed. For
        // '+', the array is built inside the if, which stays open, so the code after it runs only
        // when there was at least one match.
        if (mode == 2) {
            if (linked)
                stream.append("}");
            createArrayOfElements(stream, tlevel
                    + ((linked) ? 0 : 1), localArray, num_items, scope
                    .getRuleType(name));
            if (!linked)
                stream.append("}");
        } else
            createArrayOfElements(stream, tlevel + 1, localArray, num_items,
                    scope.getRuleType(name));
    }
}
