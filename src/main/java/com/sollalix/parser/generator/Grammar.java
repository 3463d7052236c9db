/*
 * Holds a grammar as an array of rules and turns it into the Java source text of a parser class.
 * The initGrammar overloads read option lines, such as the built-in operator aliases, that set the
 * class name, package, imports, superclass, aliases, error level and rules marked as APIs.
 * generate checks the rules, canonizes their productions, builds every rule's scope in a
 * GlobalsScope before any rule writes code, then appends the class body and, unless disabled,
 * top-level supporting classes including a ParseException with a correction table. meta builds the
 * rule tree for a grammar notation by hand, and metaSource gives a grammar written in that
 * notation as text.
 */
package com.sollalix.parser.generator;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A grammar is itself a ParseNode, so it answers errorName and toString(StringBuffer) like its
 * rules, and delegates both to them.
 */
public class Grammar extends ParseNode{

	/**
	 * Name of the generated class, "GeneratedParser" unless a parserName option replaces it.
	 */
	public String classname;
	/**
	 * Package written at the top of the output; when null no package line is emitted.
	 */
	public String pack;
	/**
	 * Grows by one entry for each import option, in option order; null means no import lines.
	 */
	public String[] imports;
	/**
	 * Written after "extends" in the class header when not null.
	 */
	public String superclass;
	/**
	 * Set by the array constructor or by meta; most methods index it without a null check, so it
	 * must be set before check, generate, errorName or an API option.
	 */
	Rule[] rules;
	/**
	 * Stays -1 until an ErrorLevel option sets it; a negative value yields an empty correction
	 * table in the generated ParseException, while zero or more is passed to each rule's
	 * firstsAtLevel.
	 */
	public int errorLevel = -1;

	/**
	 * Maps a terminal symbol to a name, filled by alias options; a symbol given twice keeps the
	 * last name.
	 */
	public Hashtable terminalAliases;
	/**
	 * Set by the noExternalClasses option; when true, generate stops after closing the class body
	 * and writes none of the supplies.
	 */
	public boolean noExternalClasses;

	/**
	 * Leaves rules null; they must be assigned before generation.
	 */
	public Grammar() {
		super();
		classname = "GeneratedParser";
		terminalAliases = new Hashtable();
	}

	/**
	 * Chains to the default constructor so the class name and alias table are set up too.
	 */
	public Grammar(Rule[] rules){
		this();
		this.rules = rules;
	}

	/**
	 * Asks each rule's production to canonize itself; generate calls this only after check
	 * succeeds.
	 */
	public void canonize(){
		for (int i = 0; i < rules.length; i++)
			rules[i].production.canonize();
	}

	/**
	 * Keeps going after a failure so that one run prints every problem to System.out rather than
	 * only the first.
	 */
	public boolean check(){
		boolean erreur = false;
		for (int i = 0;i < rules.length;i++)
		{
			if (!rules[i].check())
				erreur = true;
			// Compares each rule only with earlier ones, so a name used n times prints n(n-1)/2
			// messages; three rules named "a" print one at i=1 and two at i=2.
			for (int j = 0 ; j < i ; j++)
				if (rules[i].name.equals(rules[j].name))
				{
					System.out.println("Duplicate rule name : " + rules[i].name);
					erreur = true;
				}
		}
		return !erreur;
	}

	@Override
	public String errorName(Scope globalScope){
		// Takes rules[0], so the array must hold at least one rule.
		return (rules[0]).errorName(globalScope);
	}

	/**
	 * On a failed check, returns a single comment line of text instead of source; otherwise the
	 * whole generated source as one string with "\r" line ends.
	 */
	public String generate(){
		if (!check()){
			System.out.println("Generation failure due to grammar inconsistencies");
			return "//generation failure...check and correct the grammar (error messages in System.out)";
		}
		canonize();
		// Shared by the two passes over the rules below and written out later by
		// generateSuppliesOn.
		GlobalsScope globalScope = new GlobalsScope(this);


		StringBuffer stream = new StringBuffer();

		if (pack!=null){
			stream.append("package ");
			stream.append(pack);
			stream.append(";\r");
		}
		if (imports!=null)
			for (int i=0;i<imports.length;i++){
				stream.append("import ");
				stream.append(imports[i]);
				stream.append(";\r");
			}

		stream.append("public class ");
		stream.append(classname);
		if (superclass!=null){
			stream.append(" extends ");
			stream.append(superclass);
		}
		stream.append(" implements ");
		stream.append("TerminalSymbols {\r");
		// First pass registers every rule in the global scope; only then does the second pass ask
		// each rule to generate, so all scopes are built before any rule writes code.
		if (rules!=null){
			for (int i=0;i<rules.length;i++)
				rules[i].buildScope(globalScope);
			for (int i=0;i<rules.length;i++){
				rules[i].generateOn(globalScope, stream, 1);
				stream.append("\r");
			}
		}
		// Appends the helper members that the rules' generated methods call, still inside the
		// class body.
		generateOn(globalScope,stream,0);
		stream.append("\r}");

		// add here everything that should not be within the class body
		if (!noExternalClasses){
			// Everything from here goes after the closing brace of the generated class, at top
			// level of the same source text.
			stream.append("\r\r\r//external needed classes/interfaces");

			generateSuppliesOn(globalScope, stream, 0);
		}
		return stream.toString();
	}

	/**
	 * Like generate, but a CheckRuleException raised during generation is printed to System.out
	 * and turned into the same failure comment instead of propagating.
	 */
	public String generateAPI(){
		try{
			return generate();
		} catch (CheckRuleException e) {
			System.out.println("\rGeneration Error : ");
			System.out.println(e.getMessage());
			return "//generation failure...check and correct the grammar (error messages in System.out)";
		}

	}

	/**
	 * Writes, as comment lines only, the token types each optimized production involves; the
	 * header appears once before the first optimized rule and the closing line only if some rule
	 * was optimized, so nothing is written when none was.
	 */
	public void generateCluesForOptimalSpeed(StringBuffer stream){
		boolean firstOptimizedRule = false;
		for (int i =0;i<rules.length;i++){
			if (rules[i].production.hasBeenOptimized){
				if (!firstOptimizedRule){
					stream.append("\r\r" +
							"//****for beter performance, TokenTypes from a line must have (as much as possible) contiguous values******");
					firstOptimizedRule  = true;
				}
				stream.append("\r// ");
				stream.append(rules[i].production.involvedTokenTypesInOptimizedGeneration(rules[i].ruleScope));
			}
		}
		if (firstOptimizedRule)
			stream.append("\r" +
					"//*****************************Try to best tune the TerminalSymbols fields according to these lines********\r ");
	}

	/**
	 * Emits a top-level ParseException whose table maps a rule name to terminals offered as
	 * corrections, plus a method that expands reported errors through that table.
	 */
	public void generateErrorRecovering(StringBuffer stream){
		stream.append("\r\r");
		stream.append("\rclass ParseException extends java.lang.RuntimeException {");
		stream.append("\r\tpublic String[] errors;");
		if (errorLevel>=0){
			stream.append("\r\t//rulename terminal terminal terminal ....");
			// Each row is the rule name followed by its terminals; rules with no terminals at the
			// level are left out, so every row holds at least two strings. The trailing ", "
			// before each "}" and the "}," before "};" are accepted by Java array initializers.
			stream.append("\r\tpublic static String[][] mostLikelyCorrections = new String[][]{");
			for (int i=0;i<rules.length;i++){
				String[] all =rules[i].firstsAtLevel(errorLevel);
				if (all.length>0){
					stream.append("\r\t\t{\"");
					stream.append(rules[i].name);
					stream.append("\" , ");
					for (int j=0;j<all.length;j++){
						stream.append("\"");
						stream.append(all[j]);
						stream.append("\" , ");
					}
					stream.append("},");
				}
			}
			stream.append("};");
		}
		else
			stream.append("\r\tpublic static String[][] mostLikelyCorrections = new String[0][];");

		// The emitted method makes two passes: the first finds each error's row, searching from
		// the last row down, and sums the output size (row length minus one for a match, one for
		// an unmatched error kept as is); the second copies. For errors {"expr","x"} and one row
		// {"expr","a","b"}, size is 2+1=3 and the result is {"a","b","x"}.
		stream.append("\r\tpublic String[] getCorrectionsFor(String[] errors){");
		stream.append("\r\t\tint[] errorIndex = new int[errors.length];");
		stream.append("\r\t\tint size = 0;");
		stream.append("\r\t\tfor (int i=0;i<errors.length;i++)");
		stream.append("\r\t\t{\tint index=mostLikelyCorrections.length;");
		stream.append("\r\t\t\tlabel: for (;--index>=0;)");
		stream.append("\r\t\t\t{\tif (mostLikelyCorrections[index][0].equals(errors[i]))");
		stream.append("\r\t\t\t\t{\terrorIndex[i]=index;");
		stream.append("\r\t\t\t\t\tsize += mostLikelyCorrections[index].length-1;");
		stream.append("\r\t\t\t\t\tbreak label;}}");
		stream.append("\r\t\t\tif (index<0)");
		stream.append("\r\t\t\t{\terrorIndex[i] = -1;\t");
		stream.append("\r\t\t\t\tsize++;}}");
		stream.append("\r\t\tString[] result = new String[size];");
		stream.append("\r\t\tint ptr = 0;");
		stream.append("\r\t\tfor (int i=0;i<errors.length;i++)");
		stream.append("\r\t\t{\tif (errorIndex[i]<0)");
		stream.append("\r\t\t\t{\tresult[ptr++] = errors[i]; }");
		stream.append("\r\t\t\telse");
		stream.append("\r\t\t\t{\tString[] corrections = mostLikelyCorrections[errorIndex[i]];\t");
		stream.append("\r\t\t\t\tSystem.arraycopy(corrections,1,result,ptr,corrections.length-1);");
		stream.append("\r\t\t\t\tptr += corrections.length-1;}}");
		stream.append("\r\t\treturn result;");
		stream.append("\r\t}");
		stream.append("\r\tpublic ParseException(String[] errors) { ");
		stream.append("\r\t\tthis.errors = errors;}");
		stream.append("\r}");


	}

	/**
	 * Emits members used by the generated rule code, which reads tokens from a field named
	 * scanner; tokenType is a one-token lookahead buffer where -1 means empty, and its declaration
	 * is written commented out, so it must be declared elsewhere, as the emitted comment says.
	 */
	public void generateOn(GlobalsScope scope, StringBuffer stream, int tabsNumber){
		stream.append("\r\r\t//private int tokenType = -1; //uncomment if not defined in superclass");
		stream.append(getAndConsumeTokenTypeSource());
		stream.append(getTokenTypeSource());
		// Starts with room for 100 entries; the emitted pushArrayElement doubles it when full.
		stream.append("\r\r\tprivate Object[] arraysStack = new Object[100];");
		stream.append("\r\tprivate int arraysStackPtr = -1;");
		stream.append(pushArrayElement());
	}

	/**
	 * Output order: optimization hints, then the global scope's own output, then the
	 * ParseException class.
	 */
	public void generateSuppliesOn(GlobalsScope scope, StringBuffer stream, int tabsNumber){
		generateCluesForOptimalSpeed(stream);
		scope.generateOn(stream);
		generateErrorRecovering(stream);
	}

	/**
	 * The emitted method compares test with the buffered token and empties the buffer, or, when
	 * the buffer is empty, with a freshly fetched token that is never buffered; either way the
	 * token is consumed whether or not it matches.
	 */
	public String getAndConsumeTokenTypeSource(){
		return
				"\r\tprivate boolean getAndConsumeTokenType(int test){" +
						"\r\t\tif(tokenType < 0) { // go fetch the next one" +
						"\r\t\t\treturn test == scanner.getTokenType();}" +
						"\r\t\telse {" +
						"\r\t\t\tint result = tokenType;" +
						"\r\t\t\ttokenType = -1;" +
						"\r\t\t\treturn test == result;}" +
						"\r\t}";
	}

	/**
	 * The emitted method fills the buffer when empty and consumes the token only on a match, so a
	 * failed test leaves the same token for the next alternative to try.
	 */
	public String getTokenTypeSource(){
		return
				"\r\tprivate boolean getTokenType(int test){" +
						"\r\t\tif(tokenType < 0) { // go fetch the next one" +
						"\r\t\t\ttokenType = scanner.getTokenType();}" +
						"\r\t\tif (test==tokenType){" +
						"\r\t\t\ttokenType = -1;" +
						"\r\t\t\treturn true;}" +
						"\r\t\treturn false;" +
						"\r\t}";
	}

	/**
	 * The emitted push pre-increments the pointer before storing, so from -1 the first element
	 * lands at 0. With 100 slots the 101st push makes the pointer 100, the store throws, a
	 * 200-slot array receives the 100 old entries and the element goes to index 100.
	 */
	public String pushArrayElement(){
		return
				"\r\tprivate void pushArrayElement(Object o){"+
						"\r\t\ttry{ arraysStack[++arraysStackPtr] = o; }"+
						"\r\t\tcatch(ArrayIndexOutOfBoundsException e){"+
						"\r\t\t\tSystem.arraycopy(arraysStack, 0, arraysStack = new Object[arraysStackPtr*2], 0, arraysStackPtr);"+
						"\r\t\t\tarraysStack[arraysStackPtr] = o;"+
						"\r\t\t}"+
						"\r\t}";
	}

	/**
	 * With no options given, installs only the Java operator aliases.
	 */
	public void initGrammar(){
		initGrammar(Grammar.javaLanguageAliases().toCharArray());
	}

	/**
	 * Splits the text into lines on '\r' or '\n', drops empty lines and passes the rest to
	 * initGrammar(String[]); null, or text with no non-empty line, falls back to the default
	 * aliases. Given text is used instead of the defaults, not added to them, so it must repeat
	 * any alias it needs.
	 */
	public void initGrammar(char[] optionsSource){
		if (optionsSource==null){initGrammar();return;}
		// append a line terminator so that the last line is also processed
		char[] widerOptionsSource = new char[optionsSource.length+1];
		System.arraycopy(optionsSource,0,widerOptionsSource,0,optionsSource.length);
		optionsSource = widerOptionsSource;
		// The extra '\n' closes the last line, which javaLanguageAliases, for one, leaves without
		// a terminator.
		optionsSource[optionsSource.length-1] = '\n';
		// Grows by doubling: the 101st line raises the pointer to 100, the store throws, the 100
		// strings move into a 200-slot array and the line is stored at index 100.
		String[] options = new String[100];
		int optionsPtr = -1;
		int lastEndOfLine = 0;
		char[] lineSrc;
		for (int i=0;i<optionsSource.length;i++){
			if ((optionsSource[i]=='\r')||(optionsSource[i]=='\n')){
				lineSrc = new char[i-lastEndOfLine];
				System.arraycopy(optionsSource,lastEndOfLine,lineSrc,0,i-lastEndOfLine);
				// The next line starts just past the terminator; with "\r\n" the following '\n'
				// yields a zero-length line that is skipped below.
				lastEndOfLine = i+1;
				boolean hasToStore = true;
				for (int j=0;j<lineSrc.length;j++){
					if ((lineSrc[j]=='\r')||(lineSrc[j]=='\n')){
						hasToStore = false;
						break;
					}
				}
				if ((hasToStore)&&(lineSrc.length!=0))
					try{options[++optionsPtr] = new String(lineSrc);}
					catch(ArrayIndexOutOfBoundsException e){
						System.arraycopy(options,0,options=new String[optionsPtr*2],0,optionsPtr);
						options[optionsPtr] = new String(lineSrc);
					}
			}
		}
		if (optionsPtr<0){initGrammar(); return;}
		// Trims the array to the lines actually stored.
		System.arraycopy(options,0,options=new String[optionsPtr+1],0,optionsPtr+1);
		initGrammar(options);
	}

	/**
	 * Each line is split on spaces and tabs; the first word is the option key and later words are
	 * its arguments. Lines with too few words are skipped silently, extra words are ignored, and
	 * an unknown key is reported on System.out without stopping.
	 */
	public void initGrammar(String[] options){
		label0 : for (int i=0; i<options.length;i++){
			String chain = options[i];
			StringTokenizer st = new StringTokenizer(chain," \t");
			String[] tokens = new String[st.countTokens()];
			int ptr = -1;
			while (st.hasMoreTokens()){
				++ptr;
				tokens[ptr] = st.nextToken();
			}
			if (tokens.length<=0) continue label0;
			String key = tokens[0];
			if (key.equals("alias")){
				if (tokens.length<3) continue label0;
				// For example "alias <   LowerThan" maps "<" to "LowerThan"; runs of spaces
				// produce no empty words.
				terminalAliases.put(tokens[1], tokens[2]);
			}
			else if (key.equals("superclass")){
				if (tokens.length<2) continue label0;
				superclass = tokens[1];
			}
			else if (key.equals("parserName")){
				if (tokens.length<2) continue label0;
				classname = tokens[1];
			}
			else if (key.equals("import")){
				if (tokens.length<2) continue label0;
				if (imports==null)
					imports = new String[]{tokens[1]};
				else{
					// Copies into an array one longer and appends, keeping imports in option
					// order.
					int l;System.arraycopy
						(imports,0,imports=new String[(l=imports.length)+1],0,l);
					imports[l] = tokens[1];
				}
			}
			else if (key.equals("package")){
				if (tokens.length<2) continue label0;
				pack = tokens[1];
			}
			else if (key.equals("ErrorLevel")){
				if (tokens.length<2) continue label0;
				// A non-numeric value throws NumberFormatException out of initGrammar.
				errorLevel = (new Integer(tokens[1])).intValue();
			}
			else if (key.equals("API")){
				// Needs rules set; because the search runs from the last rule down, only the last
				// rule with that name is marked, and an unknown name is ignored.
				if (tokens.length<2) continue label0;
				String name = tokens[1];
				for (int j = rules.length ; j-- > 0 ;){
					if (rules[j].name.equals(name)){
						rules[j].isAnAPI = true;
						continue label0;
					}
				}
			}
			else if (key.equals("noExternalClasses"))
				noExternalClasses = true;
			else{
				System.out.println("Bad option : "+key);
			}

		}
	}

	/**
	 * One "alias symbol name" line per operator or separator in initGrammar's format, each ended
	 * by "\r" except the last; symbols such as ">>>=" stay single words because words split only
	 * on spaces and tabs.
	 */
	public static String javaLanguageAliases(){
		return
				"alias <   LowerThan \r"+
				"alias <=  LowerThanOrEqual \r"+
				"alias >   GreaterThan \r"+
				"alias >=  GreaterThanOrEqual \r"+
				"alias ==  Equal \r"+
				"alias !=  NotEqual \r"+
				"alias +   Plus \r"+
				"alias -   Minus \r"+
				"alias *   Multiply \r"+
				"alias /   Divide \r"+
				"alias %   Remainder \r"+
				"alias ++  Incr \r"+
				"alias --  Decr \r"+
				"alias <<  LeftShift \r"+
				"alias >>  RightShift \r"+
				"alias >>> UnsignedRightShift \r"+
				"alias ~   BitwiseComplement \r"+
				"alias &   BitwiseAnd \r"+
				"alias |   BitwiseOr \r"+
				"alias ^   BitwiseXor \r"+
				"alias ?   Question \r"+
				"alias :   Colon \r"+
				"alias =   Assignment \r"+
				"alias !   Not \r"+
				"alias &&  And \r"+
				"alias ||  Or \r"+
				"alias +=  AssignmentPlus \r"+
				"alias -=  AssignmentMinus \r"+
				"alias *=  AssignmentMultiply \r"+
				"alias /=  AssignmentDivide \r"+
				"alias &=  AssignmentBitwiseAnd \r"+
				"alias |=  AssignmentBitwiseOr \r"+
				"alias ^=  AssignmentBitwiseXor \r"+
				"alias %=  AssignmentRemainder \r"+
				"alias <<= AssignmentLeftShift \r"+
				"alias >>= AssignmentRightShift \r"+
				"alias >>>= AssignemntUnsignedRigthShift \r"+
				"alias (   LeftParenthesis \r"+
				"alias )   RightParenthesis \r"+
				"alias ;   SemiColon \r"+
				"alias {   LeftBrace \r"+
				"alias }   RightBrace \r"+
				"alias [   LeftBraket \r"+
				"alias ]   RightBraket \r"+
				"alias .   Dot \r"+
				"alias ,   Coma ";
	}

	/**
	 * Builds seven rules directly as objects, with no parsing. Each rule holds one Production of
	 * Alternatives, and each Alternative is a sequence of Terms: Terminal for a named token,
	 * NotATerminal for a reference to another rule, Code for action source, ComposedTerm for a
	 * nested alternative.
	 */
	public static Grammar meta(){
		Grammar g = new Grammar();
		// r and g.rules are the same array, so filling r fills the grammar.
		Rule[] r = g.rules = new Rule[7];

		Rule rule = r[0] = new Rule();
		rule.name = "grammar";
		rule.type = "Grammar";
		Production prod = rule.production = new Production();
		Alternative[] alterns = prod.alternatives = new Alternative[1];
		Alternative altern = alterns[0] = new Alternative();
		Term[] terms = altern.terms = new Term[3];
		Term t = terms[0] = new NotATerminal();
		((NotATerminal) t).name = "rule";
		t.mode = 2;
		t = terms[1] = new Terminal();
		((Terminal) t).name = "EOF";
		t = terms[2] = new Code();
		((Code) t).source = "return new Grammar(rule_array);";

		rule = r[1] = new Rule();
		rule.name = "rule";
		rule.type = "Rule";
		prod = rule.production = new Production();
		alterns = prod.alternatives = new Alternative[1];
		altern = alterns[0] = new Alternative();
		terms = altern.terms = new Term[9];
		t = terms[0] = new Code();
		((Code) t).source ="String type; String ruleName;";
		t = terms[1] = new Terminal();
		((Terminal) t).name = "Identifier";
		t = terms[2] = new Code();
		((Code) t).source = "type = scanner.getIdentifier();";
		t = terms[3] = new Terminal();
		((Terminal) t).name = "Identifier";
		t = terms[4] = new Code();
		((Code) t).source =
				"ruleName = scanner.getIdentifier();";
		t = terms[5] = new Terminal();
		((Terminal) t).name = "=";
		t = terms[6] = new NotATerminal();
		((NotATerminal) t).name = "production";
		t = terms[7] = new Terminal();
		((Terminal) t).name = ";";
		t = terms[8] = new Code();
		((Code) t).source = "return new Rule(type,ruleName,production);";

		rule = r[2] = new Rule();
		rule.name = "production";
		rule.type = "Production";
		prod = rule.production = new Production();
		alterns = prod.alternatives = new Alternative[1];
		altern = alterns[0] = new Alternative();
		terms = altern.terms = new Term[4];
		t = terms[0] = new NotATerminal();
		((NotATerminal) t).name = "alternative";
		t = terms[1] = new Code();
		((Code) t).source ="Alternative first = alternative;";
		t = terms[3] = new Code();
		((Code) t).source = "return new Production(first,alternative_array);";

		// Slot 2 is filled after slot 3; only array position matters, so the group still sits
		// between the first alternative and the return action. t and terms are reused for the
		// group's inner alternative, "|" followed by alternative.
		t = terms[2] = new ComposedTerm();
		t.mode = 2;
		altern = ((ComposedTerm)t).alternative = new Alternative();
		terms = altern.terms = new Term[2];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "|";
		t = terms[1] = new NotATerminal();
		((NotATerminal) t).name = "alternative";

		rule = r[3] = new Rule();
		rule.name = "alternative";
		rule.type = "Alternative";
		prod = rule.production = new Production();
		alterns = prod.alternatives = new Alternative[1];
		altern = alterns[0] = new Alternative();
		terms = altern.terms = new Term[2];
		t = terms[0] = new NotATerminal();
		((NotATerminal) t).name = "termWithMode";
		((NotATerminal) t).mode = 3;
		t = terms[1] = new Code();
		((Code) t).source = "return new Alternative(termWithMode_array);";

		// Four choices: a parenthesized alternative, an identifier between '<' and '>', a code
		// block, or a bare identifier naming another rule.
		rule = r[4] = new Rule();
		rule.name = "term";
		rule.type = "Term";
		prod = rule.production = new Production();
		alterns = prod.alternatives = new Alternative[4];
		altern = alterns[0] = new Alternative();
		terms = altern.terms = new Term[4];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "(";
		t = terms[1] = new NotATerminal();
		((NotATerminal) t).name = "alternative";
		t = terms[2] = new Terminal();
		((Terminal) t).name = ")";
		t = terms[3] = new Code();
		((Code) t).source
			= "return new ComposedTerm(alternative);";
		altern = alterns[1] = new Alternative();
		terms = altern.terms = new Term[5];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "<";
		t = terms[1] = new Terminal();
		((Terminal) t).name = "Identifier";
		t = terms[2] = new Code();
		((Code) t).source
			= "String terminalName = scanner.getIdentifier();";
		t = terms[3] = new Terminal();
		((Terminal) t).name = ">";
		t = terms[4] = new Code();
		((Code) t).source = "return new Terminal(terminalName);";
		altern = alterns[2] = new Alternative();
		terms = altern.terms = new Term[2];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "code";
		t = terms[1] = new Code();
		((Code) t).source = "return new Code(scanner.getCode());";
		altern = alterns[3] = new Alternative();
		terms = altern.terms = new Term[2];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "Identifier";
		t = terms[1] = new Code();
		((Code) t).source =
			"return new NotATerminal(scanner.getIdentifier());";

		rule = r[5] = new Rule();
		rule.name = "mode";
		rule.type = "int";
		prod = rule.production = new Production();
		alterns = prod.alternatives = new Alternative[3];
		altern = alterns[0] = new Alternative();
		terms = altern.terms = new Term[2];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "+";
		t = terms[1] = new Code();
		((Code) t).source = "return Term.Multi;";
		altern = alterns[1] = new Alternative();
		terms = altern.terms = new Term[2];
		t = terms[0] = new Terminal();
		((Terminal) t).name = "*";
		t = terms[1] = new Code();
		((Code) t).source = "return Term.MultiOrNull;";
		// The third choice matches no input and returns Term.NoRepeat when neither '+' nor '*'
		// follows a term.
		altern = alterns[2] = new EmptyAlternative();
		terms = altern.terms = new Term[1];
		t = terms[0] = new Code();
		((Code) t).source = "return Term.NoRepeat;";

		rule = r[6] = new Rule();
		rule.name = "termWithMode";
		rule.type = "Term";
		prod = rule.production = new Production();
		alterns = prod.alternatives = new Alternative[1];
		altern = alterns[0] = new Alternative();
		terms = altern.terms = new Term[3];
		t = terms[0] = new NotATerminal();
		((NotATerminal) t).name = "term";
		t = terms[1] = new NotATerminal();
		((NotATerminal) t).name = "mode";
		t = terms[2] = new Code();
		((Code) t).source = "term.mode=mode; return term;";

		return g;
	}

	/**
	 * Each rule is written "Type name = production ;": quoted words are terminals, text between
	 * '#' marks is action code, '|' separates alternatives, '*' or '+' may follow a term, '[' ']'
	 * groups terms, and braces enclose a separated list.
	 */
	public static String metaSource(){
		return "Grammar grammar = \r"+
			"\trule* 'EOF' #return new Grammar(rule_array);# ; \r"+
			"Rule rule = \r"+
			"\t #String type; String ruleName;# \r"+
			"\t 'Identifier' #type = scanner.getIdentifier();# \r"+
			"\t #int dim = 0;# \r"+
			"\t [ '[' ']' #dim++;#] * \r"+
			"\t 'Identifier' #ruleName = scanner.getIdentifier();# \r"+
			"\t arguments\t '=' production ';' #return new Rule(type,dim,ruleName,arguments,production);# ; \r"+
			"Production production = \r"+
			"\t{ alternative '|' } #return new Production(alternative_array);# ; \r"+
			"Alternative alternative = \r"+
			"\ttermWithMode+ #return new Alternative(termWithMode_array);# ; \r"+
			"Term term = \r"+
			"\t'[' alternative ']' #return new ComposedTerm(alternative);# \r"+
			"\t| '{' 'Identifier' #String id=scanner.getIdentifier();# \r"+
			"\t\targuments 'Terminal' #String t=scanner.getTerminal();# '}' #return new SeparatedTerms(id,arguments,t);# \r"+
			"\t| 'Terminal' #return new Terminal(scanner.getTerminal());# \r"+
			"\t| 'code' #return new Code(scanner.getCode());#\r"+
			"\t| 'Identifier' #String id=scanner.getIdentifier();# \r"+
			"\t   arguments #return new NotATerminal(id,arguments);# ; \r"+
			"String arguments = \r"+
			"\t'(' 'code' #String result = scanner.getCode();# ')' #return result;# \r"+
			"\t| empty #return \"\" ;# ; \r"+
			"int mode = \r"+
			"\t'+' #return Term.Multi;# \r"+
			"\t| '*' #return Term.MultiOrNull;# \r"+
			"\t|  empty #return Term.NoRepeat;# ; \r"+
			"Term termWithMode = \r"+
			"\tterm mode #term.mode=mode; return term;# ; ";
	}

	/**
	 * Writes each rule's own text followed by "\r", in array order.
	 */
	@Override
	public void toString(StringBuffer stream){
		for (int i=0;i<rules.length;i++){
			rules[i].toString(stream); stream.append("\r");
		}
	}
}
