/*
 * Turns a small DTD-like description into generated element classes. readDescription scans each
 * "<!...>" declaration, shares one descriptor per name through getElement and returns the first
 * declared ELEMENT as root; main loads the file, sets the options, creates the output folder and
 * writes the tag, element and ids files.
 */
package com.sollalix.xmlParserGenerator;

import com.sollalix.tools.Bytes;
import com.sollalix.tools.ObjectToObjectTable;
import com.sollalix.xmlParserGenerator.descriptor.XmlAttributeDescriptor;
import com.sollalix.xmlParserGenerator.descriptor.XmlElementDescriptor;
import com.sollalix.xmlParserGenerator.filewriter.SolriTroXmlElementWriter;

import java.io.File;
import java.util.StringTokenizer;

import javax.lang.model.SourceVersion;

/**
 * Writes the solriTro classes of the XML elements described by DTD lines:
 * <!ELEMENT name (child | child ...)*> and <!ATTLIST name attribute CDATA #REQUIRED|#IMPLIED ...>.
 * The first declared element is the root.
 */
public class XmlParserGenerator {

    /**
     * @return the Java field name of an XML attribute name
     */
    public static String getAttributeName(String xmlName) {
        // Keywords get a '_' prefix, e.g. "class" gives "_class"; other names get '-', '.' and ':'
        // turned into '_', e.g. "xml:lang" gives "xml_lang".
        if (SourceVersion.isKeyword(xmlName))
            return "_" + xmlName;
        return xmlName.replace('-', '_').replace('.', '_').replace(':', '_');
    }

    /**
     * @return the root element of the description
     */
    public static XmlElementDescriptor readDescription(String text) {
        ObjectToObjectTable elements = new ObjectToObjectTable();
        XmlElementDescriptor root = null;
        int start = 0;
        while ((start = text.indexOf("<!", start)) >= 0) {
            // Each declaration must be closed by a '>'; its text after "<!" is split on white
            // space.
            int stop = text.indexOf('>', start);
            StringTokenizer st = new StringTokenizer(text.substring(start + 2, stop), " \t\r\n");
            start = stop;
            String keyword = st.nextToken();
            if (keyword.equals("ELEMENT")) {
                XmlElementDescriptor element = getElement(elements, st.nextToken());
                if (root == null) root = element;
                while (st.hasMoreTokens()) {
                    // Switching delimiters makes parentheses, '|', ',' and occurrence marks
                    // separators, so "(a | b)*" yields "a" then "b"; StringTokenizer keeps the new
                    // set for later tokens.
                    String child = st.nextToken(" \t\r\n()|,*+?");
                    // EMPTY, ANY and #PCDATA name content kinds, not children.
                    if (!child.equals("EMPTY") && !child.equals("ANY") && !child.equals("#PCDATA"))
                        element.addElement(getElement(elements, child));
                }
            } else if (keyword.equals("ATTLIST")) {
                XmlElementDescriptor element = getElement(elements, st.nextToken());
                while (st.hasMoreTokens()) {
                    String name = st.nextToken();
                    st.nextToken(); // type
                    // Each attribute takes three tokens: name, type, then default; only "#IMPLIED"
                    // makes it optional.
                    element.addAttribute(new XmlAttributeDescriptor(name, st.nextToken().equals("#IMPLIED")));
                }
            }
        }
        return root;
    }

    /**
     * Returns the one descriptor per name, creating it on first use, so a child named before its
     * own ELEMENT line is the object that line later fills.
     */
    private static XmlElementDescriptor getElement(ObjectToObjectTable elements, String name) {
        XmlElementDescriptor element = (XmlElementDescriptor) elements.at(name);
        if (element == null)
            elements.atPut(name, element = new XmlElementDescriptor(name));
        return element;
    }

    public static void main(String[] args) {
        if (args.length < 3 || args.length > 4) {
            System.out.println("java XmlParserGenerator descriptionFile outputDirectory outputPackage [classNamePrefix]");
            System.exit(-1);
        }
        byte[] description = Bytes.loadFromFilename(args[0]);
        if (description == null) {
            System.out.println("Missing description file " + args[0]);
            System.exit(-1);
        }
        XmlParserGeneratorOption option = new XmlParserGeneratorOption();
        option.outputDirectory = args[1];
        option.outputPackage = args[2];
        if (args.length == 4) option.classNamePrefix = args[3];
        new File(args[1], option.getOutputPackage()).mkdirs();

        XmlElementDescriptor root = readDescription(new String(description));
        SolriTroXmlElementWriter writer = new SolriTroXmlElementWriter(option);
        writer.generateXmlTagFile();
        // Each walk starts with a fresh coloredElements table, so marks left by an earlier walk
        // are cleared.
        XmlElementDescriptor.coloredElements = new ObjectToObjectTable();
        writer.generateXmlElementFile(root);
        XmlElementDescriptor.coloredElements = new ObjectToObjectTable();
        writer.generateXmlElementIdsFile(root);
        System.out.println("files generated in " + new File(args[1], option.getOutputPackage()));
    }
}
