package com.sollalix.parser.generator;

import java.util.Hashtable;

class Scope implements ParserNameConvention {

	/**
	 * Declared temporaries variables (no globals).
	 */
	Hashtable
		locals;

	GlobalsScope
		globals;

	/**
	 * The rule name where the code is generated.
	 */
	String
		ruleName;

	// Loop name management.
	int
		id = - 1;

	public Scope() {
		locals = new Hashtable();
	}

	public String addLocal(final String name, String type) {
		// The search starts where the suffix would begin, so only names ending in "_array" match.
		// They get "[]" added to their type.
		final int index = name.indexOf("_array", name.length() - "_array".length());
		if(index >= 0)
			type += "[]";
		locals.put(name, type);
		return name;
	}

	public Rule getRule(String name) {
		return globals.getRule(name);
	}

	public String getRuleType(String ruleName) {
		return globals.getRuleType(ruleName);
	}

	public boolean isObjectType(final String typeName) {
		return globals.isObjectType(typeName);
	}

	/**
	 * True if the term my be resulted by NULL.
	 * If it's a rule, a cycle is possible, we can finally return false only if all the rule has been covered...
	 */
	public boolean mayResultToEmpty(final NotATerminal term) {
		final Rule rule = globals.getRule(term.name);

		// A name that is not a rule, such as a token, is never empty.
		if (rule == null)
			return false;
		// The rule's own scope is used, not the caller's.
		return rule.mayResultToEmpty(rule.ruleScope);
	}

	public String newId() {
		// Ids start at 0 and counters and marks share them. For example, "I_hidden0" is followed
		// by "Loop_hidden1".
		return String.valueOf(++ id);
	}

	public String repeatCounterWithId() {
		return "I_hidden" + newId();
	}

	public String repeatMarkWithId() {
		return "Loop_hidden" + newId();
	}

	public String terminalAliasFor(final String name) {
		return globals.terminalAliasFor(name);
	}

	public String terminalReverseAliasFor(final String name) {
		return globals.terminalReverseAliasFor(name);
	}

	public String typeFor(final String localName) {
		return (String) locals.get(localName);
	}
}
