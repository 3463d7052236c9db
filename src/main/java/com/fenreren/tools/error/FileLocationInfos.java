package com.fenreren.tools.error;

/**
 * A source text and the name of its file, where errors are located.
 */
public class FileLocationInfos {
    public char[] text;
    public String filename;
}
