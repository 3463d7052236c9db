/*
 * Parses a BNF grammar text into a tree of Grammar, Rule, Production, Alternative and Term nodes
 * by recursive descent over the tokens of a Scanner. The tokenType field holds a one-token
 * lookahead shared by all methods; getTokenType consumes a token only when it matches, while
 * getAndConsumeTokenType always consumes it. Repeated items (rules, alternatives, terms) are
 * pushed on one shared growable stack, counted, then popped into a typed array before the caller
 * goes on. Syntax errors surface as ParseException carrying the expected token names; grammar() is
 * the entry point.
 */
package com.sollalix.parser.generator;

/**
 * The GrammarParser is responsible to create a parse tree of a BNF grammar.
 */
public class GrammarParser implements TerminalSymbols {
    /**
     * The default constructor initializes the scanner.
     * 
     * @param stream the char stream to scan
     */
    public GrammarParser(char[] stream) {
        // No token is read yet; the first lookahead call pulls one from the scanner.
        scanner = new Scanner(stream);
    }

    /**
     * This method parses a grammar entry: rule* EOF
     * 
     * @return the grammar generated node, or null if neither a rule nor EOF
     *         follows
     */
    public Grammar grammar() {
        Rule[] grammar;
        Rule rulei;
        // Each rule is pushed and counted in __ix0; the first two are unrolled so the count is set
        // to 1 or 2 before the loop adds the rest.
        if ((rulei = rule()) != null) {
            int __ix0 = 1;
            pushArrayElement(rulei);
            if ((rulei = rule()) != null) {
                __ix0 = 2;
                pushArrayElement(rulei);
                while ((rulei = rule()) != null) {
                    __ix0++;
                    pushArrayElement(rulei);
                }
            }
            // Pops the rules in push order: with three rules at indexes 0..2 and the pointer at 2,
            // the pointer drops to -1 and copying starts at index 0.
            System
                    .arraycopy(arraysStack, (arraysStackPtr -= __ix0) + 1,
                            grammar = new Rule[__ix0], 0, __ix0);
            // Once at least one rule was read, anything but EOF after the last rule is a syntax
            // error.
            if (getAndConsumeTokenType(TokenTypeEOF))
                return new Grammar(grammar);
            throw new ParseException(new String[] { "EOF" });
        } else
            grammar = null;
        // With no rule, a lone EOF yields a Grammar holding a null array; any other token makes
        // the method return null.
        if (getTokenType(TokenTypeEOF))
            return new Grammar(grammar);
        return null;
    }

    /**
     * This method parses a rule entry: type ('[' ']')* ruleName arguments '='
     * production ';'
     * 
     * @return the rule generated node or null if it is not a production rule
     */
    private Rule rule() {
        String head;
        String array_type;
        int array_dim;
        String tag;
        String code_subs;
        Production prod;
        // On a mismatch the token stays pending, so returning null lets grammar() test it for EOF.
        if (getTokenType(TokenTypeIdentifier)) {
            // The first identifier is the element type of the rule's result.
            array_type = scanner.getIdentifier();
            array_dim = 0;
            boolean __br0 = true;
            ;
            while (__br0) {
                // Each '[' must be followed at once by ']'; a head such as "int[][] name" gives
                // array_dim 2.
                if (getTokenType(TokenTypeLeftBraket))
                    if (getAndConsumeTokenType(TokenTypeRightBraket))
                        array_dim++;
                    else
                        throw new ParseException(
                                new String[] { "]" });
                else
                    __br0 = false;
            }
            // The second identifier is the rule name, optionally followed by parenthesized
            // arguments.
            if (getAndConsumeTokenType(TokenTypeIdentifier)) {
                head = scanner.getIdentifier();
                code_subs = arguments();
            } else
                throw new ParseException(
                        new String[] { "Identifier" });
            if (getAndConsumeTokenType(TokenTypeAssignment))
                if ((prod = production()) != null)
                    if (getAndConsumeTokenType(TokenTypeSemiColon))
                        return new Rule(array_type, array_dim, head, code_subs,
                                prod);
                    else
                        throw new ParseException(
                                new String[] { ";" });
                else
                    throw new ParseException(new String[] { "production" });
            else
                throw new ParseException(
                        new String[] { "=" });

        } else
            return null;
    }

    /**
     * This method parses a production entry: alternative ('|' alternative)*
     * 
     * @return the production generated node or null if no alternative starts
     *         here.
     */
    private Production production() {
        Alternative[] prod_alternatives;
        Alternative alti;
        // The first alternative is pushed; every later '|' must be followed by another alternative
        // or ParseException is thrown.
        if ((alti = alternative()) != null) {
            int __ix0 = 0;
            boolean __br0 = true;
            pushArrayElement(alti);
            __ix0++;
            while (__br0) {
                if (getTokenType(TokenTypeBitwiseOr))
                    if ((alti = alternative()) != null) {
                        pushArrayElement(alti);
                        __ix0++;
                    } else
                        throw new ParseException(
                                new String[] { "alternative" });
                else
                    __br0 = false;
            }

            // Pops exactly the alternatives this call pushed, so stack entries from enclosing
            // calls are left untouched.
            System.arraycopy(arraysStack, (arraysStackPtr -= __ix0) + 1,
                    prod_alternatives = new Alternative[__ix0], 0, __ix0);
            return new Production(prod_alternatives);
        } else
            return null;
    }

    /**
     * This method parses an alternative entry: term+
     * 
     * @return the alternative generated node, null if no term starts here
     */
    private Alternative alternative() {
        Term[] alter_terms;
        Term alternati;
        // Composed terms parse nested alternatives on the same stack; those pop their own entries
        // before returning, so this count stays valid.
        if ((alternati = termWithMode()) != null) {
            int __ix0 = 1;
            pushArrayElement(alternati);
            if ((alternati = termWithMode()) != null) {
                __ix0 = 2;
                pushArrayElement(alternati);
                while ((alternati = termWithMode()) != null) {
                    __ix0++;
                    pushArrayElement(alternati);
                }
            }
            System
                    .arraycopy(arraysStack, (arraysStackPtr -= __ix0) + 1,
                            alter_terms = new Term[__ix0], 0, __ix0);
            return new Alternative(alter_terms);
        } else
            return null;
    }

    /**
     * This method parses a term entry: NonTerminalSymbol(arguments) | terminal
     * | code | '{' NonTerminalSymbol terminal '}' | composed_term.
     * composed_term is an alternative surrounded by brackets.
     * 
     * @return the term generated node, null if no term starts here
     */
    private Term term() {
        // A matching case clears tokenType to consume the token; an unmatched token stays pending
        // and null is returned so the caller can see '|', ';', ']' or '}'.
        if (tokenType < 0)
            tokenType = scanner.getTokenType();
        switch (tokenType) {
        case TokenTypecode:
            tokenType = -1;
            return new Code(scanner.getCode());

        // A '[' opens a composed term: one alternative closed by ']'.
        case TokenTypeLeftBraket:
            tokenType = -1;
            String code_subs;
            Alternative composed_terms;
            if ((composed_terms = alternative()) != null)
                if (getAndConsumeTokenType(TokenTypeRightBraket))
                    return new ComposedTerm(composed_terms);
                else
                    throw new ParseException(
                            new String[] { "]" });
            else
                throw new ParseException(new String[] { "alternative" });

        // A '{' opens a separated list: rule name with arguments, then a terminal separator, then
        // '}'.
        case TokenTypeLeftBrace:
            tokenType = -1;
            String separator;
            String terms;
            if (getAndConsumeTokenType(TokenTypeIdentifier)) {
                terms = scanner.getIdentifier();
                code_subs = arguments();
            } else
                throw new ParseException(
                        new String[] { "Identifier" });

            if (getAndConsumeTokenType(TokenTypeTerminal)) {
                separator = scanner.getTerminal();

                if (getAndConsumeTokenType(TokenTypeRightBrace))
                    return new SeparatedTerms(terms, code_subs, separator);
                else
                    throw new ParseException(
                            new String[] { "}" });

            } else
                throw new ParseException(
                        new String[] { "Terminal" });

        case TokenTypeTerminal:
            tokenType = -1;
            return new Terminal(scanner.getTerminal());

        // code_subs and terms are declared in earlier cases of this switch but are assigned here
        // before use.
        case TokenTypeIdentifier:
            tokenType = -1;
            terms = scanner.getIdentifier();
            code_subs = arguments();
            return new NotATerminal(terms, code_subs);
        }
        return null;
    }

    /**
     * This method scans the following code_substitution.
     * 
     * @return the text of the code_substitution segment ("" if none)
     */
    private String arguments() {
        String code_subs;
        // A '(' must be followed by a code token and ')'; without '(' the result is "" and the
        // token stays pending.
        if (getTokenType(TokenTypeLeftParenthesis)) {
            if (getAndConsumeTokenType(TokenTypecode))
                code_subs = scanner.getCode();
            else
                throw new ParseException(new String[] { "code" });
            if (getAndConsumeTokenType(TokenTypeRightParenthesis))
                return code_subs;
            throw new ParseException(
                    new String[] { ")" });
        } else
            return "";
    }

    /** Repetition mode of a term: 3 for '+', 2 for '*', 1 otherwise. */
    private int mode() {
        // Only a matching suffix is consumed, so a term without '+' or '*' leaves the next token
        // for the caller.
        if (getTokenType(TokenTypePlus))
            return 3;
        else if (getTokenType(TokenTypeMultiply))
            return 2;
        return 1;
    }

    /**
     * Tags each parsed term with its repetition mode.
     */
    private Term termWithMode() {
        Term tt = term();
        if (tt != null) {
            int mode = mode();
            tt.mode = mode;
            return tt;
        } else
            return null;
    }

    /**
     * Consumes the next token whether or not it matches: the pending one if any, else a fresh one
     * read from the scanner and not kept; used where a mismatch is an error anyway.
     */
    private boolean getAndConsumeTokenType(int value) {
        if (tokenType < 0)
            return value == scanner.getTokenType();
        int res = tokenType;
        tokenType = -1;
        return value == res;
    }

    /**
     * Peeks and consumes only on a match; otherwise the token stays in tokenType for the next
     * test.
     */
    private boolean getTokenType(int value) {
        if (tokenType < 0)
            tokenType = scanner.getTokenType();
        if (value == tokenType) {
            tokenType = -1;
            return true;
        } else
            return false;
    }

    /**
     * The pointer is incremented before the index check, so on overflow it equals the old length:
     * with 100 slots it is 100, the array grows to 200, 100 entries are copied, and the value
     * lands at index 100.
     */
    private void pushArrayElement(Object value) {
        try {
            arraysStack[++arraysStackPtr] = value;
        } catch (ArrayIndexOutOfBoundsException ex) {
            System.arraycopy(arraysStack, 0,
                    arraysStack = new Object[arraysStackPtr * 2], 0,
                    arraysStackPtr);
            arraysStack[arraysStackPtr] = value;
        }
    }

    /** The scanner used by the parser */
    public Scanner scanner;

    /** One-token lookahead, -1 when no token is pending */
    public int tokenType = -1;

    /**
     * Pairs of token type names and the aliases shown for them.
     */
    public static final String[] aliases = { "TokenTypeEOF", "EOF",
            "TokenTypeIdentifier", "Identifier", "TokenTypeLeftBraket", "[",
            "TokenTypeRightBraket", "]", "TokenTypeAssignment", "=",
            "TokenTypeSemiColon", ";", "TokenTypeBitwiseOr", "|",
            "TokenTypeLeftBrace", "{", "TokenTypeTerminal", "Terminal",
            "TokenTypeRightBrace", "}", "TokenTypecode", "code",
            "TokenTypeLeftParenthesis", "(", "TokenTypeRightParenthesis", ")",
            "TokenTypePlus", "+", "TokenTypeMultiply", "*" };

    /**
     * Carries the names of the tokens or constructs expected at the failure point; goWithSource
     * concatenates them into its error message.
     */
    public static class ParseException extends RuntimeException {
        public String[] errors;

        public ParseException(String[] expectations) {
            errors = expectations;
        }
    }

    /**
     * Shared by all repetition loops; each loop pops what it pushed before its caller pushes more.
     */
    private Object[] arraysStack = new Object[100];

    /**
     * Index of the top element; -1 means empty.
     */
    private int arraysStackPtr = -1;
}
