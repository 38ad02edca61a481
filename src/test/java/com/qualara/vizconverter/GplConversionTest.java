/*
 * Tests GPL conversion through ConvertGPL. A valid bar chart program is checked by XPath against
 * the returned XML. Programs that fail to parse or fail to translate must give null, with the
 * reason in getErrorMessage. Because one converter is shared within a test, each error assertion
 * reads the message left by the call just before it.
 */
package com.qualara.vizconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class GplConversionTest {

    /**
     * Shared SOURCE and DATA lines that tests extend with ELEMENT and GUIDE lines. gender is not
     * declared here, and reportsTranslationErrors relies on that.
     */
    private static final String DATA = "SOURCE: s=userSource(id(\"graphdataset\"))\n"
            + "DATA: jobcat=col(source(s), name(\"jobcat\"), unit.category())\n"
            + "DATA: salary=col(source(s), name(\"salary\"))\n";

    private final VizConverter converter = new VizConverter();

    private byte[] convert(String gpl) throws Exception {
        return converter.ConvertGPL(gpl.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void convertsBarChart() throws Exception {
        byte[] xml = convert(DATA + "DATA: gender=col(source(s), name(\"gender\"), unit.category())\n"
                + "GUIDE: axis(dim(1), label(\"Job\"))\nGUIDE: axis(dim(2), label(\"Mean Salary\"))\n"
                + "GUIDE: text.title(label(\"Salaries\"))\nSCALE: linear(dim(2), include(0))\n"
                + "ELEMENT: interval(position(summary.mean(jobcat*salary)), color.interior(gender))\n");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        XPath path = XPathFactory.newInstance().newXPath();
        // Pairs of XPath and expected text. count() gives its number as text, so "2" is compared
        // as a string. dimension[1] and [2] tie each axis label to dim(1) and dim(2).
        String[][] expected = {{"//userSource/@id", "graphdataset"}, {"//sourceVariable[@id='jobcat']/@categorical", "true"},
            {"//sourceVariable[@id='salary']/@sourceName", "salary"}, {"//interval/@position", "jobcat*salary"},
            {"//interval/summaryStatistic/@method", "mean"}, {"//interval/color/@variable", "gender"},
            {"count(//coordinates/dimension)", "2"}, {"//dimension[1]/axis/label/text", "Job"},
            {"//dimension[2]/axis/label/text", "Mean Salary"}, {"//graph/label[@purpose='title']/text", "Salaries"}};
        for (String[] fact : expected) {
            assertEquals(fact[0], fact[1], path.evaluate(fact[0], doc));
        }
    }

    @Test
    public void reportsParseErrors() throws Exception {
        // The statement is missing its closing ')'. The message must start with the failing
        // statement, then a blank line, then what the parser expected.
        String missing = "ELEMENT: interval(position(jobcat*salary)";
        assertNull(convert(DATA + missing));
        assertTrue(converter.getErrorMessage(), converter.getErrorMessage().startsWith(missing + "\n\nExpected ',' or ')'"));
        assertNull(convert(DATA + "ELEMENT: interval(position(foo(jobcat*salary)))"));
        assertTrue(converter.getErrorMessage(), converter.getErrorMessage().contains("\n\nUnknown function foo "));
    }

    @Test
    public void reportsTranslationErrors() throws Exception {
        // gender appears in position but has no DATA line. Parsing therefore succeeds and
        // translation fails, and the message must name gender.
        assertNull(convert(DATA + "ELEMENT: interval(position(jobcat*gender))"));
        assertTrue(converter.getErrorMessage(), converter.getErrorMessage().matches("(?s)GPL Translation Error:\n.*gender.*"));
    }
}
