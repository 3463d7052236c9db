package com.sollalix.xmlParserGenerator.descriptor;

/**
 * An attribute of an element: its XML name, and whether it may be missing.
 */
public class XmlAttributeDescriptor {
    public String name;
    public boolean optional;

    public XmlAttributeDescriptor(String name, boolean optional) {
        this.name = name;
        this.optional = optional;
    }
}
