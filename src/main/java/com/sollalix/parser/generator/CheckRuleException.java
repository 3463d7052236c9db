package com.sollalix.parser.generator;

/**
 * A rule of the grammar breaks a constraint of the generator.
 */
public class CheckRuleException extends RuntimeException {
	public CheckRuleException(final String message) {
		super(message);
	}
}
