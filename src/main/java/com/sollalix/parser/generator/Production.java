/*
 * Holds the alternatives of one grammar production and generates the Java parsing code that
 * chooses between them. The constructors wrap each alternative that contains an "empty" term in an
 * EmptyAlternative. canonize rewrites the repeat forms that an alternative starts with. generateOn
 * then emits either nested if/else blocks or, through generateOptimizedChoice, a switch on
 * tokenType. generateOptimizedChoice sets hasBeenOptimized and terminals, which Rule.generateOn
 * and involvedTokenTypesInOptimizedGeneration read afterwards.
 */
package com.sollalix.parser.generator;

public class Production extends ParseNode {

	Alternative[] alternatives;

	/**
	 * Set once the choice has been generated as a switch on the token type.
	 */
	public boolean hasBeenOptimized = false;

	/**
	 * Filled by generateOptimizedChoice with the leading terminal of each alternative handled as a
	 * case; the entries after the last case stay null.
	 */
	Terminal[] terminals;

	public Production() {
	}

	public Production(Alternative[] alternatives) {
		this.alternatives = new Alternative[alternatives.length];

		for (int i = 0; i < alternatives.length; i++) {
			// k is kept outside the inner loop so that, after the break, it holds the index of the
			// "empty" term passed to EmptyAlternative.
			int k = 0;
			Alternative alt = alternatives[i];
			boolean isEmptyAlternative = false;
			for (; k < alt.terms.length; k++) {
				Term term = alt.terms[k];
				if (term.isNotATerminal()
						&& ((NotATerminal) term).name.equals("empty")) {
					isEmptyAlternative = true;
					break;
				}
			}

			if (isEmptyAlternative) {
				this.alternatives[i] = new EmptyAlternative(alt, k);
			} else
				this.alternatives[i] = alt;
		}
	}

	public Production(final Alternative firstAlternative, Alternative[] others) {
		int k;
		Alternative alt;
		Alternative[] alternatives;
		// A null others yields a one-element production; otherwise firstAlternative goes to slot 0
		// and others shift up by one.
		if (others == null)
			alternatives = new Alternative[] { firstAlternative, };
		else {
			alternatives = new Alternative[1 + others.length];
			System.arraycopy(others, 0, alternatives, 1, others.length);
			alternatives[0] = firstAlternative;
		}

		this.alternatives = new Alternative[alternatives.length];

		for (int i = 0; i < alternatives.length; i++) {
			k = 0;
			alt = alternatives[i];

			boolean isEmptyAlternative = false;
			for (; k < alt.terms.length; k++) {
				Term term = alt.terms[k];
				if (term.isNotATerminal()
						&& ((NotATerminal) term).name.equals("empty")) {
					isEmptyAlternative = true;
					break;
				}
			}

			if (isEmptyAlternative) {
				this.alternatives[i] = new EmptyAlternative(alt, k);
			} else
				this.alternatives[i] = alt;
		}
	}

	/**
	 * Check if all previous alternatives start with a terminal.
	 */
	public boolean allAlternativesStartWithOneTerminalExceptLastOne() {
		for (int i = 0; i < alternatives.length - 1; i++) {
			// Reaching an empty alternative ends the check with true, whatever follows it.
			if (alternatives[i].isEmptyAlternative())
				break;

			if (!alternatives[i].startWithATerminal())
				return false;
		}

		return true;
	}

	public void canonize() {
		int i = 0;
		int length;
		// i only advances when current needs no rewrite, so each rewritten alternative is examined
		// again at the same index.
		while (i < (length = alternatives.length)) {
			Alternative current = alternatives[i];
			current.removeSeparatedTerms();

			if (current.startWithMultiOrNull()) {
				// The next ex alternative is in fact the second part of the
				// canonized.
				Alternative[] grows = new Alternative[length + 1];
				// For length 3 and i 1, grows gets slot 0 copied and old slot 2 moved to slot 3,
				// leaving slots 1 and 2 for the two parts of current.
				System.arraycopy(alternatives, 0, grows, 0, i);
				if (i < length - 1)
					System.arraycopy(alternatives, i + 1, grows, i + 2, length
							- i - 1);
				grows[i] = current.removeMulti();
				grows[i + 1] = current.newFromRemoveMulti();

				alternatives = grows;
			} else if (current.startWithMulti()) {
				alternatives[i] = current.removeMulti();
			} else if (current.hasFakeComposed() >= 0) {
				alternatives[i] = current.removeComposed();
			} else
				i++;
		}
	}

	public void check() {
		for (int i = 0; i < alternatives.length; i++) {
			alternatives[i].check();
		}
	}

	public String errorName(Scope scope) {
		return alternatives[0].errorName(scope);
	}

	public String[] firstsAtLevel(final int level, final Scope scope) {
		if (level < 0)
			return new String[0];
		else {
			final String[][] firsts = new String[alternatives.length][];

			for (int i = 0, max = alternatives.length; i < max; i++) {
				firsts[i] = alternatives[i].firstsAtLevel(level, scope);
			}

			// merge comes from ParseNode and combines the first sets of all alternatives.
			return merge(firsts);
		}
	}

	public void generateOn(final Scope scope, final StringBuffer result,
			final int nbTabs) {

		// A production made of one empty alternative emits only what follows its empty term, with
		// no test around it.
		if ((alternatives.length == 1) && (alternatives[0].isEmptyAlternative())) {
			alternatives[0].generateNextOn(scope, result, nbTabs + 1);
			return;
		} else if ((alternatives.length > 3)
				&& allAlternativesStartWithOneTerminalExceptLastOne()) {
			generateOptimizedChoice(scope, result, nbTabs);
			return;
		}
		Alternative alternative_i = null;

		int i;
		for (i = 0; i < alternatives.length; i++) {
			alternative_i = alternatives[i];

			// Each alternative is indented one tab deeper than the previous one because it sits
			// inside the previous one's else block.
			alternative_i.generateFirstOn(scope, result, nbTabs + 1 + i);
			alternative_i.manageReturn(scope);
			alternative_i.generateNextOn(scope, result, nbTabs + 1 + i);

			// Alternatives after one that may be empty are not generated.
			if (alternative_i.mayResultToEmpty(scope))
				break;

			if (i < alternatives.length - 1) {
				crtabs(result, nbTabs + 1 + i);
				result.append("}");

				crtabs(result, nbTabs + i + 1);
				result.append("else {");
			}
		}

		// delta and start set how many closing braces are emitted. With 3 alternatives and none
		// possibly empty, i ends at 3, start is 2 and delta 0, so braces are emitted for k 2, 1
		// and 0. If alternative 1 may be empty, the loop breaks with i 1, start is 1 and delta 1,
		// so one brace is emitted at nbTabs+1.
		final int delta = alternative_i.mayResultToEmpty(scope) ? 1 : 0;
		final int start = (i == alternatives.length) ? (alternatives.length - 1)
				: i;
		for (int k = start; k - delta >= 0; k--) {
			crtabs(result, nbTabs + k + 1 - delta);
			result.append("}");
		}
	}

	public void generateOptimizedChoice(final Scope scope,
			final StringBuffer result, final int nbTabs) {
		hasBeenOptimized = true;
		int i = 0, max;
		max = alternatives.length;

		boolean lastIsEmpty = false;
		boolean lastHasNoTerminal = false;
		terminals = new Terminal[max];
		// The scan stops at the first empty alternative or the first one not starting with a
		// terminal; i is advanced past it so that it becomes the last case.
		for (; i < max; i++) {
			if (alternatives[i].isEmptyAlternative()) {
				lastIsEmpty = true;
				i++;// discard this alternative
				break;
			} else if (!alternatives[i].startWithATerminal()) {
				lastHasNoTerminal = true;
				i++;// discard this alternative
				break;
			} else
				terminals[i] = (Terminal) alternatives[i].terms[0];
		}
		// max is the index of the last alternative given a case. With 5 alternatives and the
		// fourth one empty, the break leaves i at 4 and max at 3, so the fifth alternative is
		// never generated.
		max = i - 1;
		crtabs(result, nbTabs + 1);
		// A negative tokenType means no token is pending, so the generated code reads one from the
		// scanner first.
		result
				.append("if(tokenType < 0) { tokenType = scanner.getTokenType();}");

		crtabs(result, nbTabs + 1);
		result.append("switch(tokenType){");
		for (i = 0; i <= max; i++) {
			crtabs(result, nbTabs + 2);
			if (i == max && (lastIsEmpty || lastHasNoTerminal)) {
				// The last is the Empty Alternate or the alternate with no
				// terminal as its first Term.
				result.append("default : ");
				// need to generate it in the case of no terminal.
				if (lastHasNoTerminal)
					alternatives[i].generateFirstOn(scope, result, nbTabs + 3);
			} else {// Common cases.
				result.append("case ");
				result.append(scope.terminalAliasFor(terminals[i].name));
				// Setting tokenType to -1 marks the matched token as used, so the alternative's
				// first term is not generated again.
				result.append(" : tokenType = -1;");
				// else no need to generate the first, it's a token
			}

			alternatives[i].manageReturn(scope);
			alternatives[i].generateNextOn(scope, result, nbTabs + 3);
		}

		// With no default branch of their own, the generated method returns null for object rule
		// types and 0 otherwise.
		if (!lastIsEmpty) {
			if (!lastHasNoTerminal) {
				crtabs(result, nbTabs + 2);
				result.append("default : return ");
			} else {
				crtabs(result, nbTabs + 3);
				result.append("}");
				crtabs(result, nbTabs + 3);
				result.append("return ");
			}

			if (scope.isObjectType(scope.getRuleType(scope.ruleName)))
				result.append("null;");
			else
				result.append("0;");
		}

		crtabs(result, nbTabs + 1);
		result.append("}");
	}

	public String involvedTokenTypesInOptimizedGeneration(final Scope scope) {
		final StringBuffer result = new StringBuffer();
		// Requires an earlier generateOptimizedChoice call; the output stops at the first null
		// entry, after appending its two-space separator.
		for (int i = 0; i < terminals.length; i++) {
			result.append("  ");
			if (terminals[i] == null)
				break;

			result.append(scope.terminalAliasFor(terminals[i].name));
		}
		return result.toString();
	}

	public boolean mayResultToEmpty(final Scope scope) {
		boolean empty = false;
		for (int i = alternatives.length; i-- > 0;) {
			if (alternatives[i].mayResultToEmpty(scope)) {
				empty = true;
				break;
			}
		}
		return empty;
	}

	public void toString(final StringBuffer result) {
		for (int i = 0; i < alternatives.length; i++) {
			if (i != 0)
				result.append("\r\t| ");
			alternatives[i].toString(result);
		}
	}
}
