package com.sollalix.parser.generator;

/**
 * Marker of the parse tree nodes and scopes of the generator.
 */
public interface ParserNameConvention {
}
