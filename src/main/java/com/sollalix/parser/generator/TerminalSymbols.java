package com.sollalix.parser.generator;

/**
 * Token types of the grammar files, as returned by the Scanner (the
 * TerminalSymbols the generator writes for Grammar.metaSource()).
 */
interface TerminalSymbols {
	public static final int TokenTypeEOF = 0;
	public static final int TokenTypeIdentifier = 1;
	public static final int TokenTypeLeftBraket = 2;
	public static final int TokenTypeRightBraket = 3;
	public static final int TokenTypeAssignment = 4;
	public static final int TokenTypeSemiColon = 5;
	public static final int TokenTypeBitwiseOr = 6;
	public static final int TokenTypeLeftBrace = 7;
	public static final int TokenTypeTerminal = 8;
	public static final int TokenTypeRightBrace = 9;
	public static final int TokenTypecode = 10;
	public static final int TokenTypeLeftParenthesis = 11;
	public static final int TokenTypeRightParenthesis = 12;
	public static final int TokenTypePlus = 13;
	public static final int TokenTypeMultiply = 14;
}
