/*
 * A semantic action writes its source verbatim after indentation into the generated rule, offers
 * no first terminals and reports that it may match empty input.
 */
package com.sollalix.parser.generator;

/**
 * A semantic action #...#: Java source copied as is into the generated rule.
 */
public class Code extends Term {
	String
		source;

	public Code() {
	}

	public Code(final String source) {
		this.source = source;
	}

	public String errorName(final Scope scope) {
		return source;
	}

	public String[] firstsAtLevel(final int level, final Scope scope) {
		return new String[0];
	}

	public void generateOn(final Scope scope, final StringBuffer stream, final int nbTabs) {
		crtabs(stream, nbTabs);
		stream.append(source);
	}

	public boolean isCode() {
		return true;
	}

	public boolean mayResultToEmpty(final Scope scope) {
		return true;
	}

	/**
	 * The '#' delimiters mirror those that Scanner.getCode strips.
	 */
	public void toStringTerm(final StringBuffer stream) {
		stream.append('#');
		stream.append(source);
		stream.append('#');
	}
}
