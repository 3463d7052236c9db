package com.sollalix.xmlParserGenerator;

import java.io.File;
import java.util.Calendar;

public class XmlParserGeneratorOption {

    public String outputPackage;

    public String classNamePrefix = "";

    public String outputDirectory;

    public boolean checkCharacter;

    public int bufferLength;

    public int stackLength;

    public String getOutputPackage() {
        // outputPackage must be set before this is called, since a null value throws
        // NullPointerException here.
        return outputPackage.replace('.', File.separatorChar);
    }

    /**
     * @param className the package is added automatically
     * @return the outputfile where one can write the provided package + '.' + className
     */
    public String getFullFileName(final String className) {
        // For example, outputDirectory "out", outputPackage "a.b" and className "Foo" give
        // out/a/b/Foo.solriTro where / is the separator.
        return outputDirectory + File.separator + getOutputPackage() + File.separatorChar + className + ".solriTro";
    }

    public String getClassName(String className) {
        // With the default empty prefix the name comes back unchanged.
        return classNamePrefix + className;
    }

    public String getCopyrightHeader() {
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        return "/**\n"
                + " * Solritro\u00c2\u00a9\n"
                + " *\n"
                + " * Copyright " + year + " Acme Labs. All rights reserved\n"
                + " * Acme Labs PROPRIETARY/CONFIDENTIAL Use is subject to license terms.\n"
                + " */\n";
    }
}
