/*
 * Holds one element's name, attributes and allowed children in arrays that grow by doubling, each
 * Ptr field holding the index of the last filled slot, -1 when empty.
 */
package com.sollalix.xmlParserGenerator.descriptor;

import com.sollalix.tools.ObjectToObjectTable;

/**
 * An element: its XML name, its attributes and the elements it may contain.
 */
public class XmlElementDescriptor {
    /** Elements already visited by a walk of the tree. */
    public static ObjectToObjectTable coloredElements = new ObjectToObjectTable();

    public String name;
    public XmlAttributeDescriptor[] attributes = new XmlAttributeDescriptor[4];
    public int attributesPtr = -1;
    public XmlElementDescriptor[] elements = new XmlElementDescriptor[4];
    public int elementsPtr = -1;

    public XmlElementDescriptor(String name) {
        this.name = name;
    }

    public String getNameWithUpperChar() {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public void addAttribute(XmlAttributeDescriptor attribute) {
        // Pre-incrementing gives the new slot; when it equals the length the array is full and is
        // copied into one twice as large, e.g. the fifth attribute (index 4) grows 4 slots to 8.
        if (++attributesPtr == attributes.length)
            System.arraycopy(attributes, 0, attributes = new XmlAttributeDescriptor[attributesPtr * 2], 0, attributesPtr);
        attributes[attributesPtr] = attribute;
    }

    public void addElement(XmlElementDescriptor element) {
        if (++elementsPtr == elements.length)
            System.arraycopy(elements, 0, elements = new XmlElementDescriptor[elementsPtr * 2], 0, elementsPtr);
        elements[elementsPtr] = element;
    }
}
