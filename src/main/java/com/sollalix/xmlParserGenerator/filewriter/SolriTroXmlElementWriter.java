/*
 * Generates source text for a tree of XML tag classes from element descriptors and writes each
 * class to the file that option names for it. generateXmlTagFile writes the abstract base class,
 * which holds father, first-child, last-child and next-sibling links plus dispose, disposeSubTree,
 * addChild and an indented toString. generateXmlElementFile writes one subclass per element, with
 * a char array and Start/Stop ints for each attribute. generateXmlElementIdsFile writes an
 * interface of int constants. Both descriptor walks mark visited elements in the static
 * XmlElementDescriptor.coloredElements map and skip marked children, and ids come from the static
 * counter xmlElementId, which the constructor resets to zero.
 */
package com.sollalix.xmlParserGenerator.filewriter;

import com.sollalix.xmlParserGenerator.XmlParserGenerator;
import com.sollalix.xmlParserGenerator.XmlParserGeneratorOption;
import com.sollalix.xmlParserGenerator.descriptor.XmlAttributeDescriptor;
import com.sollalix.xmlParserGenerator.descriptor.XmlElementDescriptor;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Common code generation pattern:
 * class name: XmlElement<NameWithUpperCase>
 * <p/>
 * field initializer and finalizer method.
 * (Element ids class:XmlElementIds)
 */

public class SolriTroXmlElementWriter implements SolriTroParserFileConstant {

    /**
     * Supplies class names, file paths, the header text and the output package for every generated
     * file.
     */
    public XmlParserGeneratorOption option;

    /**
     * Resetting the static id counter here means each new writer numbers elements from zero again,
     * and this also affects any other writer instance.
     */
    public SolriTroXmlElementWriter(XmlParserGeneratorOption parserOption) {
        option = parserOption;
        xmlElementId = 0;
    }

    /**
     * Writes the abstract base class that every generated element class extends. Its name comes
     * from option.getClassName("XmlTag"), and the same call is repeated wherever the other
     * generators refer to the base type. The base constructor sets stopPosition to -1 until a
     * parser assigns it.
     */
    public void generateXmlTagFile() {
        try {
            String xmlTagClassname = option.getClassName("XmlTag");
            String filename = option.getFullFileName(xmlTagClassname);
            FileWriter fw = new FileWriter(filename);
            fw.write(option.getCopyrightHeader());
            fw.write("package " + option.outputPackage + " ;\n");
            fw.write("public abstract class " + xmlTagClassname + " {\n");
            fw.write("\tpublic int " + "id" + " ;\n");
            fw.write("\tpublic char[] " + "data" + " ;\n");
            fw.write("\tpublic int " + "startPosition" + " ;\n");
            fw.write("\tpublic int " + "stopPosition" + " ;\n");
            fw.write("\tpublic " + xmlTagClassname + " " + "father" + " ;\n");
            fw.write("\tpublic " + xmlTagClassname + " " + "nextBrother" + " ;\n");
            fw.write("\tpublic " + xmlTagClassname + " " + "firstChild" + " ;\n");
            fw.write("\tpublic " + xmlTagClassname + " " + "lastChild" + " ;\n");
            // tabs tracks the indentation of the emitted code: concat("\t") opens a level and
            // substring(1) closes one, so each opening must be matched before the next member is
            // written.
            String tabs = "\t";
            fw.write(tabs + "public " + xmlTagClassname + "( int " + "id" + ", int " + "startPosition" + ") {\n");
            tabs = tabs.concat("\t");
            fw.write(tabs + "this." + "id" + " = " + "id" +";\n");
            fw.write(tabs + "this." + "startPosition" + " = " + "startPosition" +";\n");
            fw.write(tabs + "this." + "stopPosition" + " = " + "-1" +";\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            // The helpers are passed a one-tab indent so the methods they emit line up with the
            // fields above.
            generateDisposeMethod(fw,"\t");
            fw.write("\n");
            generateDisposeSubTreeTagMethod(fw,"\t");
            fw.write("\n");
            generateAddChildMethod(fw, "\t");
            fw.write("\n");
            // Each element subclass implements these five abstract methods, and
            // generateXmlElementFile writes a body for each of them.
            fw.write(tabs + "public abstract " + "String" + " " + "getName" + "() ;\n");
            fw.write(tabs + "protected abstract " + "String" + " " + "getAttributeValue" + "() ;\n");
            fw.write(tabs + "protected abstract " + "void" + " " + "freeFields" + "() ;\n");
            fw.write(tabs + "public abstract " + "boolean" + "[] " + "getOptionalAttributes" + "() ;\n");
            fw.write(tabs + "public abstract " + "String" + " " + "getAttributeNameAt" + "(int index) ;\n");
            // The emitted toString prints nbTabs tabs, the tag name, the quoted data characters if
            // any, and then the attribute text and a newline. It then recurses into firstChild at
            // nbTabs+1 and into nextBrother at nbTabs. Called on a child, it also prints that
            // child's later siblings. For example, toString(0) on a root with children A and B
            // prints the root line, then A and B each with one tab.
            fw.write(tabs + "public " + "String" + " " + "toString" + "(int " + "nbTabs" + ") {\n");
            tabs = tabs.concat("\t");
            fw.write(tabs + "StringBuilder" + " " + "sb" + " = new " + "StringBuilder" + "() ;\n");
            // The emitted loop runs nbTabs times, because the pre-decremented counter stops once
            // it drops below zero. For nbTabs = 2 it appends two tabs.
            fw.write(tabs + "for (int i = " + "nbTabs" + " ; --i >= 0 ;)\n");
            fw.write(tabs + "\t" + "sb" + " = " + "sb" + "." + "append" + "('\\t') ;\n");
            fw.write(tabs + "sb" + " = " + "sb" + "." + "append" + "(" + "getName" + "()).append(' ') ;\n");
            fw.write(tabs + "if (" + "data" + " != null) {\n");
            fw.write(tabs + "sb" + " = " + "sb" + "." + "append" + "(\"data = \\\"\") ;\n");
            fw.write(tabs + "int length = " + "data" + ".length ;\n");
            fw.write(tabs + "char" + "[] " + "data" + " = this." + "data" + " ;\n");
            fw.write(tabs + "for (int i = -1 ; ++i < length ;) {\n");
            fw.write(tabs + "\t" + "sb" + " = " + "sb" + "." + "append" + "((char)" + "data" + "[i]) ;\n");
            fw.write(tabs + "}\n");
            fw.write(tabs + "sb" + " = " + "sb" + "." + "append" + "(\"\\\" \") ;\n");
            fw.write(tabs + "}\n");
            fw.write(tabs + "String str = " + "getAttributeValue" + "() ;\n");
            fw.write(tabs + "sb" + " = " + "sb" + "." + "append" + "(str)." + "append" + "(' ')." + "append" + "('\\n') ;\n");
            // The emitted text releases each intermediate string as soon as it has been appended.
            fw.write(tabs + "delete str ;\n");
            fw.write(tabs + "if (" + "firstChild" + " != null) {\n");
            fw.write(tabs + "\t" + "str = " + "firstChild" + "." + "toString" + "(" + "nbTabs" + "+1) ;\n");
            fw.write(tabs + "\t" + "sb" + " = " + "sb" + "." + "append" + "(str) ;\n");
            fw.write(tabs + "\t" + "delete str ;\n");
            fw.write(tabs + "}\n");
            fw.write(tabs + "if (" + "nextBrother" + " != null) {\n");
            fw.write(tabs + "\t" + "str = " + "nextBrother" + "." + "toString" + "(" + "nbTabs" + ") ;\n");
            fw.write(tabs + "\t" + "sb" + " = " + "sb" + "." + "append" + "(str) ;\n");
            fw.write(tabs + "\t" + "delete str ;\n");
            fw.write(tabs + "}\n");
            fw.write(tabs + "return " + "sb" + "." + "toStringAndFree" + "() ;\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("}\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
        }
    }

    /**
     * The tabs argument is overwritten, so this method body is always emitted at one tab and its
     * nesting is built from there.
     */
    private void generateDisposeSubTreeTagMethod(FileWriter fw, String tabs) throws IOException {
        tabs = "\t";
        fw.write(tabs + "public void disposeSubTree() {\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "//  dispose all XmlTag sub tree.\n");
        fw.write(tabs + "//  usually send on XmlTag root.\n");

        // The emitted disposeSubTree walks the tree with an explicit stack instead of recursion.
        // It starts with one slot holding this. Each loop pops a tag, pushes its firstChild and
        // then its nextBrother, and releases the popped tag, so every node reached through child
        // and brother links is visited once.
        fw.write(tabs + option.getClassName("XmlTag") + "[] list = new " + option.getClassName("XmlTag") + "[1];\n");
        fw.write(tabs + "int currentPtr = 0;\n");
        fw.write(tabs + "list[currentPtr] = this;\n");

        fw.write(tabs + "while(currentPtr >= 0){\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "// pop\n");
        fw.write(tabs + option.getClassName("XmlTag") + " tag = list[currentPtr];\n");
        fw.write(tabs + "list[currentPtr] = null;\n");
        fw.write(tabs + "--currentPtr;\n");

        fw.write(tabs + "if(tag.firstChild != null){\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "// push child: an empty place for sure\n");
        // Pushing the child needs no size check, because the pop just above freed the top slot.
        fw.write(tabs + "list[++currentPtr] = tag.firstChild;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n"); // if

        fw.write(tabs + "if(tag.nextBrother != null){\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "// push brother\n");
        // A brother push may go past the end of the array, so the stack doubles then. For example,
        // with length 1, popping the root and pushing its child fills slot 0, and pushing a
        // brother moves currentPtr to 1, which equals the length, so the stack grows to 2.
        fw.write(tabs + "if(++currentPtr == list.length){\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "// resize\n");
        fw.write(tabs + option.getClassName("XmlTag") + "[] newList = new " + option.getClassName("XmlTag") + "[list.length*2];\n");
        fw.write(tabs + "Array.copy(list, 0, newList, 0, list.length);\n");
        fw.write(tabs + "delete list;\n");
        fw.write(tabs + "list = newList;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n"); // if
        fw.write(tabs + "list[currentPtr] = tag.nextBrother;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n"); // if

        fw.write(tabs + "delete tag;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n"); // while
        fw.write(tabs + "delete list;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n"); // method
    }

    /**
     * The emitted dispose calls the subclass freeFields first, which releases attribute arrays,
     * and then releases data and sets it to null.
     */
    public void generateDisposeMethod(FileWriter fw, String tabs) throws IOException {
        fw.write(tabs + "public void dispose () {\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "freeFields();\n");
        fw.write(tabs + "if ( data != null) {\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "delete ( data);\n");
        fw.write(tabs + "data = null;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n");
        fw.write(tabs + "}\n");
    }

    /**
     * Writes one concrete class for this element and then recurses into its children. Marking the
     * element before writing lets a descriptor graph that refers back to an ancestor end instead
     * of recursing forever. The marks are never removed here, so a walk that follows another walk
     * over the same descriptors only descends into elements the earlier walk left unmarked.
     */
    public void generateXmlElementFile(XmlElementDescriptor element) {
        // mark the element as visited to avoid recursing into it again
        XmlElementDescriptor.coloredElements.atPut(element, new Object());
        try {
            String classname = option.getClassName("XmlElement" + element.getNameWithUpperChar());
            String filename = option.getFullFileName(classname);
            FileWriter fw = new FileWriter(filename);
            fw.write(option.getCopyrightHeader());
            fw.write("package " + option.outputPackage + " ;\n");
            fw.write("public class " + classname + " extends " + option.getClassName("XmlTag") + " {\n");
            // attributesPtr is the index of the last attribute, so the count is attributesPtr + 1.
            // Counting down from there writes the fields from the last attribute to the first, and
            // with attributesPtr = -1 no fields are written.
            int i = element.attributesPtr + 1, nb;
            String name;
            while (--i >= 0) {
                // The identifier from getAttributeName names the char array and its Start and Stop
                // int companions. For an attribute mapped to x, these are x, xStart and xStop.
                name = XmlParserGenerator.getAttributeName(element.attributes[i].name);
                fw.write("\tpublic char[] " + name + " ;\n");
                fw.write("\tpublic int " + name + "Start" + ";\n");
                fw.write("\tpublic int " + name + "Stop" + ";\n");
            }
            fw.write("\n");
            String tabs = "\t";
            fw.write(tabs + "public " + classname + "(int " + "id" + ", int " + "startPosition" + ") {\n");
            tabs = tabs.concat("\t");
            fw.write(tabs + "super(" + "id" +  ", " + "startPosition" +  ") ;\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("\n");
            fw.write(tabs + "public " + "String" + " " + "getName" + "() {\n");
            tabs = tabs.concat("\t");
            // getName returns the element's name exactly as stored in the descriptor, not the
            // capitalized form used in the class name.
            fw.write(tabs + "return \"" + element.name + "\" ;\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("\n");
            fw.write(tabs + "protected String " + "getAttributeValue" + "() {\n");
            tabs = tabs.concat("\t");
            fw.write(tabs + "StringBuilder" + " " + "sb" + " = new " + "StringBuilder" + "() ;\n");
            XmlAttributeDescriptor attribute;
            int index = -1;
            // The emitted getAttributeValue appends each non-null attribute in declaration order
            // as name = "chars" followed by a space. Attributes that are null add nothing.
            while (++index < (element.attributesPtr + 1)) {
                attribute = element.attributes[index];
                name = XmlParserGenerator.getAttributeName(attribute.name);
                fw.write(tabs + "if (" + name + " != null) {\n");
                tabs = tabs.concat("\t");
                fw.write(tabs + "sb" + " = " + "sb" + "." + "append" + "(\"" + name + " = \\\"\") ;\n");
                // Each emitted block declares its own _length inside its if braces, so repeating
                // the name for several attributes does not clash.
                fw.write(tabs + "int " + "_length" + " = " + name + ".length ;\n");
                fw.write(tabs + "for (int i = -1 ; ++i < " + "_length" +" ;)\n");
                fw.write(tabs + "\t" + "sb" + " = " + "sb" + "." + "append" + "((char)" + name + "[i]) ;\n");
                fw.write(tabs + "sb" + " = " + "sb" + "." + "append" + "(\"\\\" \") ;\n");
                tabs = tabs.substring(1);
                fw.write(tabs + "}\n");
            }
            fw.write(tabs + "return " + "sb" + "." + "toStringAndFree" + "() ;\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("\n");
            fw.write(tabs + "protected void " + "freeFields" + "() {\n");
            tabs = tabs.concat("\t");
            // The emitted freeFields releases every non-null attribute array. The data array is
            // left to dispose in the base class.
            i = element.attributesPtr + 1;
            while (--i >= 0) {
                attribute = element.attributes[i];
                name = XmlParserGenerator.getAttributeName(attribute.name);
                fw.write(tabs + "if (" + name + " != null)\n");
                fw.write(tabs + "\t" + "free" + "(" + name + ") ;\n");
            }
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("\n");
            fw.write(tabs + "public " + "boolean" + "[] " + "getOptionalAttributes" + "() {\n");
            tabs = tabs.concat("\t");
            fw.write(tabs + "return new " + "boolean" + "[] { ");
            // nb holds the last index, so the loop runs over indexes 0 to nb and writes a comma
            // after every entry except the last. For attributesPtr = 1, with the first attribute
            // optional and the second not, it emits { true, false}. For attributesPtr = -1 it
            // emits { }.
            for (i = 0, nb = element.attributesPtr; i <= nb; i++) {
                if (element.attributes[i].optional)
                    fw.write("true");
                else
                    fw.write("false");
                if (i != nb)
                    fw.write(", ");
            }
            fw.write("};\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("\n");
            fw.write(tabs + "public " + "String" + " " + "getAttributeNameAt" + "( int index){\n");
            tabs = tabs.concat("\t");
            fw.write(tabs + "switch ( index) {\n");
            // Case labels are written from the highest index down, and each returns the raw
            // attribute name rather than the field identifier. Any index outside 0..attributesPtr
            // falls to the default, which returns an empty string.
            i = element.attributesPtr + 1;
            while (--i >= 0)
                fw.write(tabs + "case " + i + ": return \"" + element.attributes[i].name + "\";\n");
            fw.write(tabs + "default: return \"\";\n");
            fw.write(tabs + "}\n");
            tabs = tabs.substring(1);
            fw.write(tabs + "}\n");
            fw.write("}\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
        }
        // start to generate child file
        int i = element.elementsPtr + 1;
        XmlElementDescriptor childElem;
        while (--i >= 0) {
            if (XmlElementDescriptor.coloredElements.at(childElem = element.elements[i]) == null)
                this.generateXmlElementFile(childElem);
        }
    }

    /**
     * Writes an interface of int constants, one for each element reachable from root, each named
     * xmlElement plus the capitalized element name.
     */
    public void generateXmlElementIdsFile(XmlElementDescriptor root) {
        try {
            String classname = option.getClassName("XmlElementIds");
            String filename = option.getFullFileName(classname);
            FileWriter fw = new FileWriter(filename);
            fw.write(option.getCopyrightHeader());
            fw.write("package " + option.outputPackage + " ;\n");
            fw.write("public interface " + classname + " {\n");
            generateXmlElementId(fw, "\t", root);
            fw.write("}\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
        }
    }

    /**
     * Ids are assigned in preorder, with each element numbered before its children and children
     * taken from the last index down. For a root whose children are A at index 0 and B at index 1,
     * neither having children, and a counter at zero, this gives root = 0, B = 1 and A = 2. The
     * post-increment leaves the counter one past the last id written.
     */
    private void generateXmlElementId(FileWriter fw, String tabs, XmlElementDescriptor element) throws IOException {
        // mark the element as visited to avoid recursing into it again
        XmlElementDescriptor.coloredElements.atPut(element, new Object());
        fw.write(tabs + "public static final " + "int" + " " + "xmlElement" + element.getNameWithUpperChar() + " = " + xmlElementId++ + " ;\n");
        int i = element.elementsPtr + 1;
        XmlElementDescriptor childElem;
        while (--i >= 0) {
            if (XmlElementDescriptor.coloredElements.at(childElem = element.elements[i]) == null)
                this.generateXmlElementId(fw, tabs, childElem);
        }
    }

    /**
     * The emitted addChild appends tag to the end of the child list in constant time, using
     * lastChild as the tail. The first child sets both firstChild and lastChild. It also sets
     * tag.father, and setting tag.nextBrother to null cuts any siblings the tag was still linked
     * to.
     */
    private void generateAddChildMethod(FileWriter fw, String tabs) throws IOException {
        fw.write(tabs + "public void " + "addChild" + "(" + option.getClassName("XmlTag") + " " + "tag" + ") {\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "if unlikely(" + "firstChild" + " == null) {\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "firstChild" + " = " + "tag" + " ;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n");
        fw.write(tabs + "else {\n");
        tabs = tabs.concat("\t");
        fw.write(tabs + "lastChild" + "." + "nextBrother" + " = " + "tag" + " ;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n");
        fw.write(tabs + "lastChild" + " = " + "tag" + " ;\n");
        fw.write(tabs + "tag" + "." + "father" + " = this ;\n");
        fw.write(tabs + "tag" + "." + "nextBrother" + " = null ;\n");
        tabs = tabs.substring(1);
        fw.write(tabs + "}\n");
    }

    /**
     * Shared by every instance, so ids written after another writer has been created continue from
     * that writer's count.
     */
    public static int xmlElementId;
}
