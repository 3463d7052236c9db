/*
 * Runs ParserGenerator.main on grammar and options files written to a temporary folder, then
 * compiles the generated Java with the system compiler. A compiler exit code of 0 shows that the
 * generated source is valid. One test regenerates the grammar parser from Grammar.metaSource() and
 * loads it in an isolated class loader, then compares its parse tree and error corrections with
 * the hand-written GrammarParser. Another checks that a repeated rule with arguments compiles. The
 * third checks that a syntax error is reported with its line and that no parser file is written.
 */
package com.sollalix.parser.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserGeneratorTest {

    @org.junit.Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The directives name the package, the generated class GrammarParser2, its superclass, the
     * entry rule grammar and error level 1, then give each punctuation token an alias; BASE calls
     * new GrammarParser2() and p.grammar(), so these names must match it.
     */
    private static final String OPTIONS = "package com.sollalix.parser.generator\nparserName GrammarParser2\n"
            + "superclass GrammarParserBase\nAPI grammar\nErrorLevel 1\n"
            + "alias [ LeftBraket\nalias ] RightBraket\nalias = Assignment\nalias ; SemiColon\nalias | BitwiseOr\n"
            + "alias { LeftBrace\nalias } RightBrace\nalias ( LeftParenthesis\nalias ) RightParenthesis\n"
            + "alias + Plus\nalias * Multiply\n";

    // the superclass the generated parser needs: scanner and tokenType
    private static final String BASE = "package com.sollalix.parser.generator;\n"
            + "public class GrammarParserBase { Scanner scanner; int tokenType = -1;\n"
            + "  public static String parse(char[] s) { GrammarParser2 p = new GrammarParser2();\n"
            + "    p.scanner = new Scanner(s); return p.grammar().toString(); }\n"
            + "  public static String[] corrections(String[] e) { return new ParseException(e).getCorrectionsFor(e); } }\n";

    /**
     * Writes with the platform default charset into the folder root, the same folder where the
     * tests later look for the generated Java file.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void regeneratedGrammarParserParsesMetaSourceToTheSameTree() throws Exception {
        File options = write("meta.options", OPTIONS);
        ParserGenerator.main(new String[] {"-options", options.getPath(), write("meta.grammar", Grammar.metaSource()).getPath()});
        // The generator's classes, a directory or a jar, are found from the place Grammar was
        // loaded from, and they go on the compiler's class path so the generated parser can use
        // Scanner and ParseException.
        File generator = new File(Grammar.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File out = folder.newFolder("out");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", generator.getPath(),
                "-d", out.getPath(), new File(folder.getRoot(), "GrammarParser2.java").getPath(),
                write("GrammarParserBase.java", BASE).getPath()));
        // one loader for the whole package, so that the generated TerminalSymbols replaces the hand-written one
        try (URLClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL(), generator.toURI().toURL()}, null)) {
            // parse runs a GrammarParser2 over the characters and returns the string form of the
            // tree; it must equal the hand-written parser's result on the same meta source.
            Method parse = loader.loadClass("com.sollalix.parser.generator.GrammarParserBase").getMethod("parse", char[].class);
            char[] source = Grammar.metaSource().toCharArray();
            assertEquals(new GrammarParser(source).grammar().toString(), parse.invoke(null, (Object) source));
            // "grammar" is the first rule of the corrections table
            Method corrections = parse.getDeclaringClass().getMethod("corrections", String[].class);
            // corrections wraps the given names in a ParseException and asks it for the tokens it
            // would accept, expected here to be Identifier then EOF.
            assertArrayEquals(new String[] {"Identifier", "EOF"}, (String[]) corrections.invoke(null, (Object) new String[] {"grammar"}));
        }
    }

    @Test
    public void repeatedRuleWithArgumentsCompilesWithTheDefaultErrorLevel() throws Exception {
        // Only the superclass is set, so every other option keeps its default; without a
        // parserName the output file is GeneratedParser.java, as the compile step below expects.
        File options = write("list.options", "superclass Base\n");
        // list repeats item one or more times, passing 3, and item takes an int and returns the
        // identifier with n appended; the text between # marks is Java code that has to compile
        // inside the generated parser.
        File grammar = write("list.grammar",
                "String[] list = item(#3#) + ;\nString item(#int n#) = 'Identifier' #return scanner.getIdentifier()+n;# ;\n");
        ParserGenerator.main(new String[] {"-options", options.getPath(), grammar.getPath()});
        File generator = new File(Grammar.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Base has no package, so it can only be extended if the generated parser, written without
        // a package option, is in the default package too.
        File base = write("Base.java", "public class Base { com.sollalix.parser.generator.Scanner scanner; int tokenType = -1; }\n");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", generator.getPath(),
                "-d", folder.newFolder("out").getPath(), new File(folder.getRoot(), "GeneratedParser.java").getPath(), base.getPath()));
    }

    @Test
    public void syntaxErrorIsReportedWithItsLine() throws Exception {
        File grammar = write("bad.grammar", "String a = 'x' ;\nString b = ;\n");
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // main must print the error and return normally, because an exception here would fail
            // the test.
            ParserGenerator.main(new String[] {grammar.getPath()});
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString(), out.toString().contains("Syntax error at line 2"));
        // A failed parse must leave no GeneratedParser.java in the output folder.
        assertFalse(new File(folder.getRoot(), "GeneratedParser.java").exists());
    }
}
