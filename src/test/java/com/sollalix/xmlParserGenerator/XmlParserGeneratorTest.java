/*
 * Generates the parser classes for microjvm_information.dtd into a temporary folder and compares
 * them with the hand-written Java sources under src/main/java. The comparison uses the members
 * each file declares, not its text. members() turns a file into a sorted set of member names,
 * index-to-name cases and optional-flag arrays, so differences in layout and order are ignored.
 */
package com.sollalix.xmlParserGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParserGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // fields and methods, attribute names by index, optional flags
    private static final Pattern MEMBER = Pattern.compile("(?:public|protected) +[\\w.\\[\\]]+ +(\\w+) *[;(]"
            + "|case (\\d+):\\s*return [^\"]*(\"\\w*\")|new boolean\\[\\] *\\{([^}]*)\\}");

    /**
     * Each match fills one alternative of MEMBER. Group 1 is a public or protected member name.
     * Groups 2 and 3 join a case index with its quoted name, so case 0: return "id" gives 0"id".
     * Group 4 is the boolean array with spaces removed, so {true, false} gives true,false.
     * Duplicates collapse in the set.
     */
    private static Set<String> members(Path file) throws Exception {
        Set<String> members = new TreeSet<String>();
        Matcher m = MEMBER.matcher(new String(Files.readAllBytes(file)));
        while (m.find())
            members.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) + m.group(3) : m.group(4).replace(" ", ""));
        return members;
    }

    @Test
    public void microjvmInformationDescriptionGivesTheElementsOfTheRepository() throws Exception {
        // The arguments are the DTD, the output root and the package; the classes are written
        // under the package path with the .solriTro extension.
        XmlParserGenerator.main(new String[] {"src/main/examples/xmlparsergenerator/microjvm_information.dtd",
                folder.getRoot().getPath(), "ist.s3.microjvm.info.parser"});
        Path dir = folder.getRoot().toPath().resolve("ist/s3/microjvm/info/parser");
        assertTrue(Files.exists(dir.resolve("XmlTag.solriTro")));
        String ids = new String(Files.readAllBytes(dir.resolve("XmlElementIds.solriTro")));
        // Element ids are numbered from 0, with microjvm_information first and method second.
        assertTrue(ids, ids.contains("xmlElementMicrojvm_information = 0") && ids.contains("xmlElementMethod = 1"));
        for (String element : new String[] {"XmlElementMicrojvm_information", "XmlElementMethod"})
            assertEquals(members(Paths.get("src/main/java/ist/s3/microjvm/info/parser/" + element + ".java")),
                    members(dir.resolve(element + ".solriTro")));
    }
}
