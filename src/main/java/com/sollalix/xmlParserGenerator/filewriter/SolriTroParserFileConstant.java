package com.sollalix.xmlParserGenerator.filewriter;

/**
 * Marker of the writers of solriTro parser files.
 */
public interface SolriTroParserFileConstant {
}
