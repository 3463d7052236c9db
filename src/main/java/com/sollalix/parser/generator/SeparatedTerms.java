package com.sollalix.parser.generator;

public class SeparatedTerms extends Term {
	/**
	 * The term {A 'Sep'}: A, followed by ('Sep' A) repeated.
	 */
	/**
	 * The NotATerminal: complex or simple temporary rule.
	 */
	public NotATerminal
		notATerminal;

	/**
	 * The separator between the first term and the second
	 */
	public String
		terminalName;

	public SeparatedTerms(final String ntName, final String ntArguments, final String t) {
		notATerminal = new NotATerminal(ntName, ntArguments);
		terminalName = t;
	}

	public void check() {
		// The repetition is already implied by the separator form, so an explicit mode is
		// rejected.
		if (mode != NoRepeat)
			throw new CheckRuleException(toString() + ": the repeat mode is forbidden while it is implicit.");
	}

	public String errorName(final Scope scope) {
		return "dummy";
	}

	/**
	 * This term contributes no firsts.
	 */
	public String[] firstsAtLevel(int level, final Scope scope) {
		return new String[0];
	}

	public Term firstTerm() {
		return notATerminal;
	}

	public boolean isSeparedTerms() {
		return true;
	}

	public Term secondTerm() {
		// This builds ('Sep' A)* as a new linked MultiOrNull composed term on each call. It reuses
		// the same NotATerminal instance.
		final Alternative alt = new Alternative(new Term[]{new Terminal(terminalName), notATerminal});
		final ComposedTerm ct = new ComposedTerm(alt);
		ct.mode = Term.MultiOrNull;
		ct.linked = true;
		return ct;
	}

	public void toStringTerm(final StringBuffer stream) {
		stream.append("{");
		notATerminal.toStringTerm(stream);
		stream.append(" '");
		stream.append(terminalName);
		stream.append("' }");
	}
}
