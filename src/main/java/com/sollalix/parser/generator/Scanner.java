package com.sollalix.parser.generator;

/**
 * Scanner of the grammar files: identifiers, 'terminals', #code#, and
 * [ ] = ; | { } ( ) + *. White spaces separate the tokens.
 */
public class Scanner implements TerminalSymbols {
	/** Returned for a character that starts no token. */
	static final int TokenTypeUnknown = 99;

	char[] stream;

	int position;

	/** Offset of the last token (the last character of the stream at EOF). */
	public int start;

	public Scanner(final char[] stream) {
		this.stream = stream;
	}

	public int getTokenType() {
		while (position < stream.length && Character.isWhitespace(stream[position]))
			position++;
		start = position;
		if (position >= stream.length) {
			start = stream.length - 1;
			return TokenTypeEOF;
		}
		final char c = stream[position++];
		if (Character.isJavaIdentifierStart(c)) {
			while (position < stream.length && Character.isJavaIdentifierPart(stream[position]))
				position++;
			return TokenTypeIdentifier;
		}
		switch (c) {
			case '[' : return TokenTypeLeftBraket;
			case ']' : return TokenTypeRightBraket;
			case '=' : return TokenTypeAssignment;
			case ';' : return TokenTypeSemiColon;
			case '|' : return TokenTypeBitwiseOr;
			case '{' : return TokenTypeLeftBrace;
			case '}' : return TokenTypeRightBrace;
			case '(' : return TokenTypeLeftParenthesis;
			case ')' : return TokenTypeRightParenthesis;
			case '+' : return TokenTypePlus;
			case '*' : return TokenTypeMultiply;
			case '\'' : return delimited('\'', TokenTypeTerminal);
			case '#' : return delimited('#', TokenTypecode);
		}
		return TokenTypeUnknown;
	}

	private int delimited(final char end, final int tokenType) {
		while (position < stream.length)
			if (stream[position++] == end)
				return tokenType;
		return TokenTypeUnknown;
	}

	public String getIdentifier() {
		return new String(stream, start, position - start);
	}

	/** @return the text of the last 'terminal', without the quotes */
	public String getTerminal() {
		return new String(stream, start + 1, position - start - 2);
	}

	/** @return the text of the last #code#, without the # */
	public String getCode() {
		return getTerminal();
	}

	/** @return the line of the last token, and a caret under the token */
	public String toStringError() {
		int begin = start, end = start;
		while (begin > 0 && stream[begin - 1] != '\n' && stream[begin - 1] != '\r')
			begin--;
		while (end < stream.length && stream[end] != '\n' && stream[end] != '\r')
			end++;
		final StringBuffer caret = new StringBuffer();
		for (int i = begin; i < start; i++)
			caret.append(stream[i] == '\t' ? '\t' : ' ');
		return new String(stream, begin, end - begin) + "\n" + caret + "^";
	}
}
