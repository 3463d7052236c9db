package com.sollalix.parser.generator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The ParserGenerator itself. Use the goWithFilenames method of this class to
 * launch the compilation of your grammar file.
 */
public class ParserGenerator {
	/** static reference to the file name (used for dump) */
	static String outputFilename = "output";

	/**
	 * Tool to get the line of an offset in the stream.
	 * 
	 * @param ix offset
	 * @param stream the character stream to check
	 * @return the line number of the offset
	 */
	public static int getLine(char[] stream, int ix) {
		boolean skipCR = false;
		int currentLine = 1;
		for (int nchar = 0; nchar <= ix; nchar++)
			if (stream[nchar] == '\n')
				if (skipCR)
					skipCR = false;
				else
					currentLine++;
			else if (stream[nchar] == '\r') {
				skipCR = true;
				currentLine++;
			} else
				skipCR = false;
		return currentLine;
	}

	/**
	 * Open the files, parse the options and the grammar definition, and write
	 * the generated parser next to the grammar file.
	 * 
	 * @param optionFilename the file name for the options, or null
	 * @param grammarFilename the file name for the grammar
	 */
	public static void goWithFilenames(String optionFilename,
			String grammarFilename) {
		char[] optionStream = null;
		byte array[] = null;

		if (optionFilename == null)
			System.out.println("No provided options : use default settings");
		else {
			try {
				FileInputStream is = new FileInputStream(optionFilename);
				int size;
				array = new byte[size = is.available()];
				is.read(array, 0, size);
				is.close();
			} catch (FileNotFoundException ex) {
				System.out.println("Missing options file : use default settings");
				array = null;
			} catch (IOException ex) {
				System.out.println("OS errors with options file : use default settings");
				array = null;
			}
			// When the options file is missing or fails to read, the default settings are used.
			if (array != null)
				optionStream = new String(array).toCharArray();
		}

		char[] grammarFileStream = null;
		try {
			FileInputStream is = new FileInputStream(grammarFilename);
			int size;
			array = new byte[size = is.available()];
			is.read(array, 0, size);
			is.close();
		} catch (FileNotFoundException ex) {
			System.out.println("Missing grammar file");
			return;
		} catch (IOException ex) {
			System.out.println("OS errors with grammar file");
			return;
		}
		grammarFileStream = new String(array).toCharArray();

		String out = goWithSource(optionStream, grammarFileStream);

		if (out == null) {
			System.out.println("No generation");
			return;
		}

		char[] stream = out.toCharArray();
		// goWithSource has set outputFilename to the grammar's class name. The file is written
		// next to the grammar file, or in the working directory when the grammar path has no
		// parent.
		String gen = new File(grammarFilename).getParent();
		if (gen == null)
			outputFilename += ".java";
		else
			outputFilename = gen + File.separator + outputFilename + ".java";
		// The grammar file is never overwritten: a grammar named "Foo.java" with class name Foo
		// gives "Foo.java.java".
		if (outputFilename.equals(grammarFilename))
			outputFilename += ".java";
		array = (new String(stream)).getBytes();
		try {
			FileOutputStream os = new FileOutputStream(outputFilename);
			os.write(array);
			os.close();
			System.out.println("file " + outputFilename + " generated");
		} catch (IOException ex) {
			System.out.println("OS errors with file " + outputFilename
					+ " : dump into console");
			// If the file cannot be written, the generated code is still printed to the console.
			System.out.println(stream);
			return;
		}
	}

	/**
	 * process the grammar with optional options.
	 * 
	 * @param optionStream text of the options
	 * @param grammarFileStream text of the grammar
	 * @return the code that is the parser
	 */
	public static String goWithSource(char[] optionStream,
			char[] grammarFileStream) {
		GrammarParser gp = new GrammarParser(grammarFileStream);
		Grammar g;
		try {
			g = gp.grammar();
		} catch (GrammarParser.ParseException ex) {
			// The error line is computed from the scanner's start offset.
			System.out.println("Syntax error at line "
					+ getLine(grammarFileStream, gp.scanner.start));
			System.out.println(gp.scanner.toStringError());
			String[] exps = ex.errors;
			String header = "";
			// Expectations are joined with no separator.
			for (int nRules = 0; nRules < exps.length; nRules++)
				header += exps[nRules];
			System.out.println("Expectation : " + header);
			return null;
		}
		g.initGrammar(optionStream);
		outputFilename = g.classname;
		return g.generateAPI();
	}

	/**
	 * This method is used to call the process from the line command without any
	 * Java other application needed.
	 * 
	 * @param args the optional options file name and grammar file name
	 */
	public static void main(String[] args) {
		// Accepts exactly one argument, or three with "-options" first.
		if ((((args.length != 1) && (args.length != 3))
				|| ((args.length == 3) && !args[0].equals("-options")))) {
			System.out.println("java ParserGenerator [-options optionFile] grammarFile");
			System.out.println("\tOPTIONS in the options file are :");
			System.out.println("\t\talias item aliasName");
			System.out.println("\t\tparserName name");
			System.out.println("\t\tpackage p1.p1.p2");
			System.out.println("\t\timport p1.p2.p3.*");
			System.out.println("\t\tsuperclass name");
			System.out.println("\t\tAPI name");
			System.out.println("\t\terrorLevel number");
			System.exit(-1);
		}
		if (args.length == 3)
			goWithFilenames(args[1], args[2]);
		else
			goWithFilenames(null, args[0]);
	}
}
