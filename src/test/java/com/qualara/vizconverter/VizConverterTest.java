/*
 * Tests three things: VizConverter's command-line upgrade of older ViZml, ConvertXml's rejection
 * of a root other than visualization, and graphBoardApplyStyleSheet. The upgrade test captures
 * main's console output by swapping System.out. The usage test runs main in a separate JVM so its
 * exit code can be read.
 */
package com.qualara.vizconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class VizConverterTest {

    /**
     * Version 2.0 ViZml in another namespace. It includes a sparkle element with its own attribute
     * and text, which the upgrade must carry over unchanged like every other element.
     */
    static final String OLD = "<visualization xmlns=\"http://example.com/vizml/2\" version=\"2.0\" id=\"v\"><userSource id=\"s\"/>"
            + "<sourceVariable id=\"sales\" source=\"s\" sourceName=\"sales\"><format prefix=\"$\"/></sourceVariable>"
            + "<graph><coordinates><dimension><axis/></dimension></coordinates><interval position=\"sales\">"
            + "<summaryStatistic method=\"mean\"/></interval><sparkle glow=\"high\">shine</sparkle></graph></visualization>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    @Test
    public void mainUpgradesOlderViZmlKeepingEveryElementAndAttribute() throws Exception {
        File in = folder.newFile("old.xml");
        File out = new File(folder.getRoot(), "new.xml");
        Files.writeString(in.toPath(), OLD);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped to capture main's message, and finally always restores it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            VizConverter.main(new String[] {in.getPath(), out.getPath()});
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString("UTF-8").contains(in.getPath() + " converted and saved as " + out.getPath()));
        Element upgraded = parse(Files.readAllBytes(out.toPath())).getDocumentElement();
        // The default factory is not namespace-aware, so xmlns reads as a plain attribute. The
        // root must move from version 2.0 to 3.0 in the qualara vizml namespace.
        assertEquals("3.0", upgraded.getAttribute("version"));
        assertEquals("http://qualara.com/vizml", upgraded.getAttribute("xmlns"));
        NodeList before = parse(OLD.getBytes(StandardCharsets.UTF_8)).getElementsByTagName("*");
        NodeList after = upgraded.getOwnerDocument().getElementsByTagName("*");
        // getElementsByTagName("*") lists elements in document order. Equal counts together with
        // the index-by-index loop show that no element was dropped, added or moved.
        assertEquals(before.getLength(), after.getLength());
        // Index 0 is the root, whose version and xmlns are expected to change, so the loop starts
        // at 1.
        for (int i = 1; i < before.getLength(); i++) {
            Element old = (Element) before.item(i);
            assertEquals(old.getTagName(), after.item(i).getNodeName());
            // The new text is trimmed, so added indentation passes. Only the old element's
            // attributes are checked, so attributes the upgrade adds also pass.
            assertEquals(old.getTextContent(), after.item(i).getTextContent().trim());
            NamedNodeMap attributes = old.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                assertEquals(attributes.item(a).getNodeValue(), ((Element) after.item(i)).getAttribute(attributes.item(a).getNodeName()));
            }
        }
    }

    @Test
    public void mainWithoutArgumentsPrintsUsageAndExitsZero() throws Exception {
        // A child JVM on the same class path, with the user dir set to the temporary folder, lets
        // the test read the exit code.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dgraphboard.userdir=" + folder.getRoot(), "-cp", System.getProperty("java.class.path"),
                VizConverter.class.getName()).redirectErrorStream(true).start();
        String printed = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // All output is read before waitFor, so the child cannot block on a full pipe.
        assertEquals(0, run.waitFor());
        assertTrue(printed.contains("Usage: Vizconverter infile outfile [GPL]"));
    }

    @Test
    public void convertXmlOfAnotherRootGivesNullAndSaysWhy() throws Exception {
        VizConverter converter = new VizConverter();
        // A wrong root gives null rather than an exception, with the reason left in
        // getErrorMessage.
        assertNull(converter.ConvertXml("<chart version=\"2.0\"/>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(converter.getErrorMessage().contains("root element is chart, expected visualization"));
    }

    @Test
    public void styleSheetReplacesAndAddsStyles() throws Exception {
        byte[] sheet = ("<styleSheet name=\"Corporate\"><style id=\"title\" color=\"blue\"/><style id=\"axis\" width=\"2\"/></styleSheet>")
                .getBytes(StandardCharsets.UTF_8);
        byte[] vizml = ("<visualization version=\"2.0\"><userSource id=\"s\"/><graph><style id=\"title\" color=\"red\"/></graph></visualization>")
                .getBytes(StandardCharsets.UTF_8);
        // A sheet style whose id already exists replaces it in place: title under graph turns blue
        // and only one remains. A new id such as axis is added under the root, and unrelated
        // content like userSource stays.
        Document doc = parse(new VizConverter().graphBoardApplyStyleSheet(sheet, vizml));
        String at = "/visualization";
        assertEquals("Corporate", XPathFactory.newInstance().newXPath().evaluate(at + "/@styleSheet", doc));
        assertEquals("blue", XPathFactory.newInstance().newXPath().evaluate(at + "/graph/style[@id='title']/@color", doc));
        assertEquals("1", XPathFactory.newInstance().newXPath().evaluate("count(//style[@id='title'])", doc));
        assertEquals("2", XPathFactory.newInstance().newXPath().evaluate(at + "/style[@id='axis']/@width", doc));
        assertEquals("s", XPathFactory.newInstance().newXPath().evaluate(at + "/userSource/@id", doc));
        // Applying a sheet to a document with another root gives null.
        assertNull(new VizConverter().graphBoardApplyStyleSheet(sheet, "<chart/>".getBytes(StandardCharsets.UTF_8)));
    }
}
