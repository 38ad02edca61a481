/*
 * Drives graphBoardConverterToXml with request XML put together from a template specification,
 * slot mappings, an optional map and an optional style sheet, then reads the vizTemplate reply by
 * XPath. Before each test, graphboard.userdir is pointed at that test's fresh temporary folder.
 * Templates, maps and the preferences file therefore live inside it, and tests that need a
 * templates or maps folder create it themselves. The helpers only join strings, so passing an
 * empty template or body gives a request that lacks those elements, and that is how the error
 * cases are built.
 */
package com.qualara.vizconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class TemplateRequestTest {

    /**
     * Inline template with slots x and y, a Color aesthetic, and mean and sum as its statistics.
     * Mappings rewrite its interval position x*y; for example, x→region and y→sales gives
     * region*sales.
     */
    static final String BAR = "<visualization version=\"2.0\"><template name=\"Simple Bar\" aesthetics=\"Color\" summaryStatistics=\"mean,sum\">"
            + "<templateVariable name=\"x\"/><templateVariable name=\"y\"/></template><graph><coordinates><dimension><axis/></dimension>"
            + "<dimension><axis/></dimension></coordinates><interval position=\"x*y\"><summaryStatistic method=\"mean\"/></interval></graph></visualization>";
    /**
     * The y mapping carries a format in the vizml namespace, which request() declares. The x
     * mapping supplies the label Region and a data set name.
     */
    static final String MAPPINGS = "<mapping slotName=\"x\" slotValue=\"region\" categorical=\"true\" slotLabel=\"Region\" dataSetName=\"shop\"/>"
            + "<mapping slotName=\"y\" slotValue=\"sales\"><vizml:format maximumFractionDigits=\"2\" prefix=\"$\"/></mapping>"
            + "<mapping slotName=\"Color\" slotValue=\"gender\" categorical=\"true\"/>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUserDir() {
        // Set before every test because TemporaryFolder gives each test a new root.
        System.setProperty("graphboard.userdir", folder.getRoot().getPath());
    }

    static String request(String template, String body) {
        // Declares the vizml prefix that format elements inside mappings use, so the request stays
        // namespace-well-formed.
        return "<request xmlns:vizml=\"http://qualara.com/vizml\">" + template + body + "</request>";
    }

    static String fileTemplate(String contents) {
        // location="file" makes the template come from templateContents instead of a lookup by
        // name.
        return "<templateSpecification templateName=\"Simple Bar\" location=\"file\"><templateContents>" + contents
                + "</templateContents></templateSpecification>";
    }

    static String sheet(String name) {
        return "<styleSheetSpecification styleSheetName=\"" + name + "\"/>";
    }

    static Document convert(String request) throws Exception {
        // Every test passes null as the second argument. Even failed requests must give a
        // parseable vizTemplate document.
        String result = new VizConverter().graphBoardConverterToXml(request, null);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(result)));
    }

    static String at(Document doc, String path) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(path, doc);
    }

    @Test
    public void templateRequestGivesViZmlAndStyleSheet() throws Exception {
        // Beyond the slots, Summary swaps the statistic, Panel_down adds faceting, Animation adds
        // an animation variable, and Title and Footnote add labels. The Java string "\\n" sends a
        // backslash followed by n.
        Document doc = convert(request(fileTemplate(BAR), MAPPINGS
                + "<mapping slotName=\"Summary\" slotValue=\"sum\"/><mapping slotName=\"Panel_down\" slotValue=\"year\" categorical=\"true\"/>"
                + "<mapping slotName=\"Animation\" slotValue=\"month\" categorical=\"true\"/>"
                + "<mapping slotName=\"Title\" slotValue=\"Sales\\nby region\"/><mapping slotName=\"Footnote\" slotValue=\"2026\"/>" + sheet("Traditional")));
        String vis = "/vizTemplate/vizml/visualization";
        assertEquals("true", at(doc, "/vizTemplate/vizml/@success"));
        assertEquals("Region", at(doc, vis + "/sourceVariable[@id='region']/@label"));
        assertEquals("$", at(doc, vis + "/sourceVariable[@id='sales']/format/@prefix"));
        assertEquals("2", at(doc, vis + "/sourceVariable[@id='sales']/format/@maximumFractionDigits"));
        assertEquals("region*sales", at(doc, vis + "/graph/interval/@position"));
        // Exactly one summaryStatistic must remain, so Summary replaces the template's mean rather
        // than adding sum beside it.
        assertEquals("1", at(doc, "count(" + vis + "/graph/interval/summaryStatistic)"));
        assertEquals("sum", at(doc, vis + "/graph/interval/summaryStatistic/@method"));
        assertEquals("2", at(doc, "count(" + vis + "/graph/coordinates/dimension/axis)"));
        assertEquals("gender", at(doc, vis + "/graph/interval/color/@variable"));
        // year must sit in a faceting cross that also has a unity child, and only one facetLayout
        // may be produced.
        assertEquals("year", at(doc, vis + "/graph/faceting/cross[unity]/variableReference/@variable"));
        assertEquals("1", at(doc, "count(" + vis + "/graph/facetLayout)"));
        assertEquals("month", at(doc, vis + "/graph/animation/@variable"));
        // The backslash-n sent in the request must come back as a real line break.
        assertEquals("Sales\nby region", at(doc, vis + "/graph/label[@purpose='title']/text"));
        assertEquals("2026", at(doc, vis + "/graph/label[@purpose='footnote']/text"));
        assertEquals("true", at(doc, "/vizTemplate/styleSheet/@success"));
        assertEquals("Traditional", at(doc, "/vizTemplate/styleSheet/styleSheet/@name"));
    }

    @Test
    public void templateFromUserFolderGivesSameViZmlAndLocale() throws Exception {
        // With no location attribute, the template is found by its name, Simple Bar, in templates
        // under the user dir, even though the file is called bar.xml.
        Files.writeString(new File(folder.newFolder("templates"), "bar.xml").toPath(), BAR);
        String named = "<templateSpecification templateName=\"Simple Bar\"/>";
        assertEquals("region*sales", at(convert(request(named, MAPPINGS)), "/vizTemplate/vizml/visualization/graph/interval/@position"));
        VizConverter converter = new VizConverter();
        // One converter handles both forms, and the whole XML strings must be equal. An inline
        // template and a looked-up template must therefore give identical results.
        assertEquals(converter.graphBoardConverterToXml(request(fileTemplate(BAR), MAPPINGS), null),
                converter.graphBoardConverterToXml(request(named, MAPPINGS), null));
        String german = "<templateSpecification templateName=\"Simple Bar\" locale=\"de_DE\"/>";
        // The specification's locale must reach the visualization's locale attribute.
        assertEquals("de_DE", at(convert(request(german, MAPPINGS)), "/vizTemplate/vizml/visualization/@locale"));
    }

    @Test
    public void slotsMappedTwiceAsSetsCountsAndPanels() throws Exception {
        // x is mapped twice, y is a multiple-category set of tea and coffee, Color is (Count), and
        // both panel slots are filled.
        Document doc = convert(request(fileTemplate(BAR), "<mapping slotName=\"x\" slotValue=\"region\" categorical=\"true\"/>"
                + "<mapping slotName=\"x\" slotValue=\"country\" categorical=\"true\"/>"
                + "<mapping slotName=\"y\" slotValue=\"$drinks\" variableType=\"MultipleCategory\"><multipleResponseInfo MRSetName=\"Drinks\"/>"
                + "<variable varName=\"tea\"/><variable varName=\"coffee\"/></mapping><mapping slotName=\"Color\" slotValue=\"(Count)\"/>"
                + "<mapping slotName=\"Panel_across\" slotValue=\"year\"/><mapping slotName=\"Panel_down\" slotValue=\"city\"/>"));
        String vis = "/vizTemplate/vizml/visualization";
        // Two x mappings blend as (region+country). The set becomes one variable, mr_tea_coffee,
        // named from its members, and is crossed with the blend.
        assertEquals("(region+country)*mr_tea_coffee", at(doc, vis + "/graph/interval/@position"));
        assertEquals("Drinks", at(doc, vis + "/multipleResponseVariable/@label"));
        // Set members must reference source0 as their source.
        assertEquals("source0", at(doc, vis + "/sourceVariable[@id='coffee']/@source"));
        assertEquals("true", at(doc, vis + "/multipleResponseVariable/@categoryComponents"));
        assertEquals("coffee", at(doc, vis + "/sourceVariable[@id='coffee']/@sourceName"));
        // The test does not fix the constant's id, so it reads the id first and then requires that
        // id on color, summarised by count.
        String constant = at(doc, vis + "/constantVariable/@id");
        assertEquals(constant, at(doc, vis + "/graph/interval/color/@variable"));
        assertEquals("count", at(doc, vis + "/graph/interval/color/summaryStatistic/@method"));
        // concat reads the first and second variable references together, so order is checked:
        // across (year) comes before down (city).
        assertEquals("year city", at(doc, "concat(" + vis + "/graph/faceting/cross/variableReference[1]/@variable, ' ', " + vis + "/graph/faceting/cross/variableReference[2]/@variable)"));
    }

    @Test
    public void requestErrorsAreReportedInTheirParts() throws Exception {
        // An unknown template name fails only the vizml part.
        Document doc = convert(request("<templateSpecification templateName=\"Nope\"/>", MAPPINGS));
        assertEquals("false", at(doc, "/vizTemplate/vizml/@success"));
        assertEquals("Invalid template: Nope", at(doc, "/vizTemplate/vizml/@error"));

        // An unknown style sheet still gives a styleSheet part holding Traditional. The requested
        // name is nonetheless saved as stylesheet-default-file in preferences.properties under the
        // user dir.
        doc = convert(request(fileTemplate(BAR), MAPPINGS + sheet("Nope")));
        assertEquals("false", at(doc, "/vizTemplate/styleSheet/@success"));
        assertEquals("Invalid style sheet: Nope", at(doc, "/vizTemplate/styleSheet/@error"));
        assertEquals("Traditional", at(doc, "/vizTemplate/styleSheet/styleSheet/@name"));
        assertTrue(Files.readString(new File(folder.getRoot(), "preferences.properties").toPath()).contains("stylesheet-default-file=Nope"));

        // With no template specification, the vizml part reports an invalid request, but the style
        // sheet part is still produced.
        doc = convert(request("", sheet("Traditional")));
        assertEquals("Invalid request received", at(doc, "/vizTemplate/vizml/@error"));
        assertEquals("Traditional", at(doc, "/vizTemplate/styleSheet/styleSheet/@name"));
        doc = convert(request("", ""));
        assertEquals("false", at(doc, "/vizTemplate/vizml/@success"));
        assertEquals("Invalid request received", at(doc, "/vizTemplate/vizml/@error"));

        // Leaving slot y unmapped fails the ViZml part with an error that names slot y.
        doc = convert(request(fileTemplate(BAR), "<mapping slotName=\"x\" slotValue=\"region\"/>"));
        assertEquals("false", at(doc, "/vizTemplate/vizml/@success"));
        assertTrue(at(doc, "/vizTemplate/vizml/@error").contains("slot y"));
    }

    /**
     * Looks up the Choropleth template by name; mapsFolder writes it into the templates folder.
     */
    static final String MAP_REQUEST = "<templateSpecification templateName=\"Choropleth\"/>"
            + "<mapping slotName=\"region\" slotValue=\"country\" categorical=\"true\"/><mapping slotName=\"Color\" slotValue=\"gdp\"/>";

    /**
     * Call this at most once per test, because newFolder throws if templates already exists. It
     * writes a template whose polygon position is the region slot and returns an empty maps
     * folder.
     */
    File mapsFolder() throws Exception {
        Files.writeString(new File(folder.newFolder("templates"), "choropleth.xml").toPath(), "<visualization><template name=\"Choropleth\" "
                + "aesthetics=\"Color\"><templateVariable name=\"region\"/></template><graph><polygon position=\"region\"/></graph></visualization>");
        return folder.newFolder("maps");
    }

    @Test
    public void mapRequestGivesMapStatisticsAndMapPart() throws Exception {
        File maps = mapsFolder();
        File world = new File(maps, "world.smz");
        Files.writeString(world.toPath(), "w");
        Files.writeString(new File(maps, "rivers.smz").toPath(), "r");
        // dataFile and referenceMap are named relative to the maps folder. Weight maps pop with
        // weight="true".
        Document doc = convert(request(MAP_REQUEST, "<mapping slotName=\"Panel_down\" slotValue=\"year\"/><mapping slotName=\"Title\" slotValue=\"World\"/>"
                + "<mapping slotName=\"Weight\" slotValue=\"pop\" weight=\"true\"/>"
                + "<map dataFile=\"world.smz\" referenceMap=\"rivers.smz\" mapKey=\"NAME\" showAllFeatures=\"true\"/>"));
        String polygon = "/vizTemplate/vizml/visualization/graph/polygon";
        assertEquals("true", at(doc, "/vizTemplate/vizml/@success"));
        // The data map becomes the first mapStatistic, its source being xibmsmz: followed by the
        // file's URI path. The reference map becomes the second.
        assertEquals("xibmsmz:" + world.toURI().getPath(), at(doc, polygon + "/mapStatistic[1]/@source"));
        assertEquals("NAME", at(doc, polygon + "/mapStatistic[1]/@key"));
        assertTrue(at(doc, polygon + "/mapStatistic[2]/@source").endsWith("/maps/rivers.smz"));
        assertEquals("gdp", at(doc, polygon + "/color/@variable"));
        assertEquals("year", at(doc, "/vizTemplate/vizml/visualization/graph/faceting/cross/variableReference/@variable"));
        assertEquals("World", at(doc, "/vizTemplate/vizml/visualization/graph/label[@purpose='title']/text"));
        assertEquals("true", at(doc, "/vizTemplate/vizml/visualization/sourceVariable[@id='pop']/@weight"));
        // The map part gives the data map as a file URL, not in the xibmsmz form.
        assertEquals(world.toURI().toURL().toString(), at(doc, "/vizTemplate/map/@dataMap"));
        assertTrue(at(doc, "/vizTemplate/map/@referenceMap").startsWith("file:/"));

        File elsewhere = folder.newFile("elsewhere.smz");
        // dataMapLocation="file" lets dataFile be a full path outside the maps folder.
        doc = convert(request(MAP_REQUEST, "<map dataFile=\"" + elsewhere.getPath() + "\" dataMapLocation=\"file\"/>"));
        assertTrue(at(doc, "/vizTemplate/map/@dataMap").endsWith(elsewhere.getPath()));

        // region mapped twice blends to (country+state) on the polygon. A multiple-numeric Color
        // set must not make the request fail.
        doc = convert(request("<templateSpecification templateName=\"Choropleth\"/>", "<mapping slotName=\"region\" slotValue=\"country\"/>"
                + "<mapping slotName=\"region\" slotValue=\"state\"/><mapping slotName=\"Color\" slotValue=\"$gdp\" variableType=\"MultipleNumeric\">"
                + "<variable varName=\"gdp\"/><variable varName=\"gnp\"/></mapping><map dataFile=\"world.smz\"/>"));
        assertEquals("true", at(doc, "/vizTemplate/vizml/@success"));
        assertEquals("(country+state)", at(doc, polygon + "/@position"));
    }

    @Test
    public void mapNotFoundEndsTheRequest() throws Exception {
        mapsFolder();
        // The error is "map not found:" followed directly by the file name, with no space. The
        // vizml part is left with no child elements.
        Document doc = convert(request(MAP_REQUEST, "<map dataFile=\"nowhere.smz\"/>"));
        assertEquals("map not found:nowhere.smz", at(doc, "/vizTemplate/map/@error"));
        assertEquals("0", at(doc, "count(/vizTemplate/vizml/*)"));
    }

    @Test
    public void repositoryTemplatesAndStyleSheets() throws Exception {
        // pes.repository points at repo. repositoryFolderSpec server:charts names the charts
        // folder inside it, and both the template and the Corporate style sheet are read from
        // there.
        File charts = folder.newFolder("repo", "charts");
        Files.writeString(new File(charts, "bar.xml").toPath(), BAR.replace("Simple Bar", "Repo Bar"));
        Files.writeString(new File(charts, "corporate.xml").toPath(), "<styleSheet name=\"Corporate\"><style id=\"graph\"/></styleSheet>");
        String repoRequest = request("<templateSpecification templateName=\"Repo Bar\" location=\"PES\" repositoryFolderSpec=\"server:charts\"/>",
                MAPPINGS + sheet("Corporate"));
        // Set only around this block and cleared in finally, so later code in this JVM sees no
        // repository.
        System.setProperty("pes.repository", charts.getParent());
        try {
            Document doc = convert(repoRequest);
            assertEquals("true", at(doc, "/vizTemplate/vizml/@success"));
            assertEquals("region*sales", at(doc, "/vizTemplate/vizml/visualization/graph/interval/@position"));
            assertEquals("true", at(doc, "/vizTemplate/styleSheet/@success"));
            assertEquals("Corporate", at(doc, "/vizTemplate/styleSheet/styleSheet/@name"));
        } finally {
            System.clearProperty("pes.repository");
        }
        // Once the property is cleared, the same request must fail with a no-repository error.
        Document doc = convert(repoRequest);
        assertEquals("false", at(doc, "/vizTemplate/vizml/@success"));
        assertTrue(at(doc, "/vizTemplate/vizml/@error").contains("No repository is connected"));
    }
}
