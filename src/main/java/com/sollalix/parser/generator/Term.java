/*
 * Base class for the terms of an alternative. It stores the repeat mode: NoRepeat, MultiOrNull or
 * Multi. It gives default code generation, emptiness and printing behaviour that subclasses
 * override.
 */
package com.sollalix.parser.generator;

public abstract class Term extends ParseNode implements Cloneable {

	/**
	 * in all case false except for {A .. ..}mode... where linked=true
	 */
	boolean
		linked = false;

	int
		mode;

	static final int
		NoRepeat = 1;

	static final int
		MultiOrNull = 2;

	static final int
		Multi = 3;

	public Term() {
		mode = NoRepeat;
	}

	public void check() {
	}

	/**
	 * Returns a copy in MultiOrNull mode with linked set; if cloning fails, the original is
	 * returned unchanged.
	 */
	public Term copyMultiOrNull() {
		Term t;
		try {
			t = (Term) clone();
		} catch (final CloneNotSupportedException ex) {
			return this;
		}
		t.mode = MultiOrNull;
		t.linked = true;
		return t;
	}

	public Term copyNoMulti() {
		Term t;
		try {
			t = (Term) clone();
		} catch (final CloneNotSupportedException ex) {
			return this;
		}
		t.mode = NoRepeat;
		return t;
	}

	public abstract String[] firstsAtLevel(int level, Scope scope);

	/**
	 * By default the first term is generated the same way as any other term; Terminal overrides
	 * this.
	 */
	public void generateFirstOn(final Scope scope, final StringBuffer stream, int nbTabs) {
		generateOn(scope, stream, nbTabs);
	}
	
	public void generateOn(final Scope scope, final StringBuffer stream, final int nbTabs) {
	}

	public String getProcessName() {
		return "";
	}

	public boolean isCode() {
		return false;
	}

	public boolean isComposed() {
		return false;
	}

	public boolean isNotATerminal() {
		return false;
	}

	public boolean isSeparedTerms() {
		return false;
	}

	public boolean isTerminal() {
		return false;
	}

	public boolean mayResultToEmpty(final Scope scope) {
		// Only the MultiOrNull mode makes a term possibly empty here; subclasses may widen this.
		return (mode == MultiOrNull);
	}

	public boolean alreadyClosed(final Scope scope) {
		return mayResultToEmpty(scope);
	}

	public String testValue(final Scope scope) {
		return "null"; // for Object...
	}

	public void toString(final StringBuffer stream) {
		toStringTerm(stream);
		// NoRepeat adds no suffix, MultiOrNull adds "*" and Multi adds "+".
		switch (mode) {
			case MultiOrNull :
				stream.append("*");
				break;

			case Multi :
				stream.append("+");
				break;
		}
	}

	public abstract void toStringTerm(StringBuffer stream);
}
