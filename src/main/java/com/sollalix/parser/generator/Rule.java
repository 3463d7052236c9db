/*
 * Represents one grammar rule and generates it as a Java method whose header comes from the rule's
 * type, dimension, name and arguments. check validates the rule and its production. generateOn
 * first runs checkDeadLoop, then produces the body through Production.generateOn using the scope
 * that buildScope set up. mayResultToEmpty uses cycleEmptyTest so that recursion through rules
 * that refer back to themselves stops.
 */
package com.sollalix.parser.generator;

import java.util.Enumeration;

public class Rule extends ParseNode {
	/**
	 * Selects a public method instead of a private one in the generated code.
	 */
	public boolean
		isAnAPI = false;

	String
		name;

	String
		arguments;

	String
		type;

	/**
	 * Number of "[]" pairs appended to the type in the method header and in toString.
	 */
	int
		dimension;

	Production
		production;

	public Scope
		ruleScope;

	// Cycle test management.
	boolean
		cycleEmptyTest = false;

	public Rule() {
	}

	public Rule(final String ty, final int dim, final String n, final Production p) {
		type = ty;
		name = n;
		dimension = dim;
		production = p;
	}

	public Rule(final String ty, final int dim, final String n, final String args, final Production p) {
		type = ty;
		arguments = args;
		name = n;
		dimension = dim;
		production = p;
	}

	public void buildScope(final GlobalsScope scope) {
		ruleScope = scope.ruleScope(this);
	}

	public boolean check() {
		boolean error = false;

		// CheckRuleException thrown by the production's own checks is caught here too, so check
		// prints the message and returns false rather than throwing.
		try {
			if (name.equals("empty")) {
				throw new CheckRuleException("'empty' is not a valid rule name.");
			} else if (type.equals("boolean")) {
				throw new CheckRuleException("'boolean' is not a valid rule type.");
			} else if (type.equals("void")) {
				throw new CheckRuleException("'void' is not a valid rule type.");
			} else {
				production.check();
			}
		} catch (final CheckRuleException ex) {
			System.out.println("\rError in rule " + name);
			System.out.println(ex.getMessage());
			error = true;
		}
		return !error;
	}

	public void checkDeadLoop() {
		int emptyNb = 0;
		final Alternative[] alternatives = production.alternatives;

		for (int i = alternatives.length; --i >= 0;) {
			if (alternatives[i].mayResultToEmpty(ruleScope)) {
				emptyNb++;
			}
		}

		// Two or more alternatives that may be empty are rejected; the exception is not caught in
		// generateOn.
		if (emptyNb >= 2) {
			throw new CheckRuleException("Rule " + name + " : Several alternatives may end empty, or one alternative may dead loop.");
		}
	}

	public String errorName(final Scope scope) {
		return name;
	}

	public String[] firstsAtLevel(final int level) {
		return production.firstsAtLevel(level, ruleScope);
	}

	public void generateOn(final GlobalsScope scope, final StringBuffer stream, final int nbTabs) {
		checkDeadLoop();

		// Rules are global entities.
		crtabs(stream, nbTabs);
		if (isAnAPI)
			stream.append("public ");
		else
			stream.append("private ");
		stream.append(type);

		for (int i = 1; i <= dimension; i++) {
			stream.append("[]");
		}

		stream.append(" ");
		stream.append(name);
		stream.append("(");
		if (arguments != null)
			stream.append(arguments);
		stream.append(")");

		stream.append("{");

		// Production.
		final StringBuffer subStream = new StringBuffer();
		// The body goes into a separate buffer first so that the locals recorded in ruleScope can
		// be declared ahead of it.
		production.generateOn(ruleScope, subStream, nbTabs);

		for (Enumeration keys = ruleScope.locals.keys(); keys.hasMoreElements();) {
			final String local = (String) keys.nextElement();
			crtabs(stream, nbTabs + 1);
			stream.append(ruleScope.typeFor(local));
			stream.append(" ");
			stream.append(local);
			stream.append(";");
		}

		crtabs(stream, 0);
		stream.append(subStream.toString());

		// An optimized production already emits its own default return, and a rule that may be
		// empty gets no final return.
		if(!production.hasBeenOptimized && !mayResultToEmpty(ruleScope)){
			crtabs(stream, nbTabs + 1);
			stream.append("return ");
	
			if (scope.isObjectType(scope.getRuleType(name)))
				stream.append("null;");
			else
				stream.append("0;");
		}

		crtabs(stream, nbTabs);

		// end of the profile.
		stream.append("}");
	}

	public boolean mayResultToEmpty(final Scope scope) {
		// A rule reached again while testing is taken as possibly empty.
		if (cycleEmptyTest)
			return true;
		else {
			final boolean previous = cycleEmptyTest;
			try {
				cycleEmptyTest = true;
				return production.mayResultToEmpty(scope);
			} finally {
				cycleEmptyTest = previous;
			}
		}
	}

	public void toString(final StringBuffer result) {
		result.append(type);

		for (int i = 1; i <= dimension; i++) {
			result.append("[]");
		}

		result.append(" ");
		result.append(name);

		if (arguments != null && arguments.length() > 0) {
			result.append("(");
			result.append(arguments);
			result.append(")");
		}

		result.append(" = \r\t");
		production.toString(result);
		result.append(" ;");
	}
}
