/*
 * A quoted token in a grammar rule. It generates code that tests the token, by its alias from the
 * scope, when it starts an alternative, and code that consumes the token in any other position.
 */
package com.sollalix.parser.generator;

public class Terminal extends Term {
	/**
	 * The String equivalent to the Token Constant.
	 */
	String
		name;

	private String errorName;

	public Terminal() {
	}

	public Terminal(final String terminalName) {
		name = terminalName;
	}

	public void check() {
		// A terminal accepts only NoRepeat mode; anything else fails the rule check.
		if (mode != NoRepeat)
			throw new CheckRuleException(toString() + ": Terminal have NO repeat mode.");
	}

	public String errorName(final Scope scope) {
		if (errorName != null)
			return errorName;
		// The reverse alias is looked up once and cached for later calls.
		return errorName = scope.terminalReverseAliasFor(name);
	}

	public String[] firstsAtLevel(final int level, final Scope scope) {
		// A terminal's only first token is its own name, at every level.
		return new String[] {name};
	}

	public void generateFirstOn(final Scope scope, final StringBuffer stream, final int nbTabs) {
		crtabs(stream, nbTabs);
		stream.append("if (");
		final String alias = scope.terminalAliasFor(name);
		// The first test calls getTokenType, while generateOn below calls getAndConsumeTokenType.
		stream.append("getTokenType(");
		stream.append(alias);
		stream.append(")");
		stream.append("){");
	}

	public void generateOn(final Scope scope, final StringBuffer stream, final int nbTabs) {
		crtabs(stream, nbTabs);
		stream.append("if (");
		final String alias = scope.terminalAliasFor(name);
		stream.append("getAndConsumeTokenType(");
		stream.append(alias);
		stream.append(")");
		stream.append("){");
	}

	public boolean isTerminal() {
		return true;
	}

	public String testValue(final Scope scope) {
		return "0";
	}

	public void toStringTerm(final StringBuffer stream) {
		stream.append("'");
		stream.append(name);
		stream.append("'");
	}
}
