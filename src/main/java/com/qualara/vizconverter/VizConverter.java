/*
 * Converts visualization descriptions either to ViZml bytes or to a VizTemplate result. ConvertXml
 * re-reads older ViZml and writes it back out, and ConvertGPL parses and translates GPL text. Both
 * return UTF-8 bytes, or null on failure with the failure text left in mErrorString for
 * getErrorMessage. The graphBoardConverterToXml overloads read a request document naming a
 * template, slot mappings and an optional map and stylesheet, and fillVariableMap turns the
 * mappings into a slot-to-variable map. The specification is then built through a TemplateBuilder
 * when a map element exists, or straight from the template otherwise, with the JVM default locale
 * switched for the call and restored in its finally block.
 */
package com.qualara.vizconverter;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.parser.InternalParserException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.shared.core_tools.system.OSInfo;
import com.qualara.uitools.map.MapTemplateResolver;
import com.qualara.uitools.res.UIToolResUtil;
import com.qualara.uitools.util.SpssDomWriter;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.axis.AxisScaleHelper;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.action.variable.MakeConstantVariableForAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardUtility;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.graphboard.styleSheet.StyleSheetFactory;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.styleSheet.StylesheetLoader;
import com.qualara.vis.graphboard.template.MapInfo;
import com.qualara.vis.graphboard.template.TemplateBuilder;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.implementation.CredentialsImpl;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionNameType;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.LocaleUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only per-instance error state. ConvertXml and ConvertGPL clear mErrorString on entry, so
 * getErrorMessage describes the most recent of those calls. The graphBoard methods never touch it
 * and report errors through their return values instead.
 */
public class VizConverter {
	
    /**
     * Read only by handleException. When true, the caught exception is rethrown out of ConvertXml
     * or ConvertGPL instead of being turned into mErrorString. Being private and initialised
     * false, the message-recording path is the one this class takes.
     */
    private boolean mDebugFlag      = false;
    /**
     * The empty string means the last ConvertXml or ConvertGPL call succeeded; otherwise it holds
     * the text assembled by handleException.
     */
    private String  mErrorString    = "";

	
	/* 
	 * Installs the default map resources
	 */
	static {
		// Runs once when the class is loaded, so the default map resources are installed before
		// any instance is created or any TemplateBuilder is asked for a map.
		GraphboardUtility.installDefaultMapResources();
	}

	/**
	 * Slot-name keys into the map built by fillVariableMap. They must equal the slotName
	 * attributes of the request's mapping elements, or summary, animation and paneling are not
	 * applied.
	 */
	private static String SUMMARY       = "Summary";
	private static String ANIMATION     = "Animation";
	private static String PANEL_ACROSS  = "Panel_across";
	private static String PANEL_DOWN    = "Panel_down";
	
	/**
	 * Command-line entry: args[0] is the input path, args[1] the output path, and an optional
	 * args[2] selects GPL input. With fewer than two arguments it prints usage and exits with
	 * status 0. A missing input file produces no output and no message. Any exception is printed
	 * as a stack trace rather than changing the exit status.
	 */
	public static void main(String args[]) {
		try {
			VizConverter me         = new VizConverter();
			
			byte[] result;
			
			if(args.length > 1) {
				
				boolean fromGPL     = false;
				
				String inputFile    = args[0];
				String outputFile   = args[1];
				
				// The match is exact and case-sensitive, so "gpl" or any other third argument
				// leaves the input treated as ViZml.
				if(args.length > 2) {
					if(args[2].equals("GPL")) {
						fromGPL = true;
					}
				}
				
				InputStream isXml   = me.getFileAsStream(inputFile);
				
				if(isXml != null) {
					
					// The buffer is sized by available() and filled by one read call. The assert
					// comparing the count is evaluated only when assertions are enabled.
					byte[] buffer = new byte[isXml.available()];
					int read = isXml.read(buffer);
					assert (read == buffer.length);
					isXml.close();
					
					if(fromGPL) {
						result = me.ConvertGPL(buffer);
					}
					else {
						result = me.ConvertXml(buffer);
					}
					
					// A null result means the conversion failed with the debug flag off. The
					// stored message goes to stderr and no output file is created.
					if(result == null) {
						System.err.println(me.getErrorMessage());
						return;
					}
					
					// FileOutputStream replaces any existing output file, and the parent directory
					// must already exist.
					File newFile = new File(outputFile);
					FileOutputStream fos = new FileOutputStream(newFile);
					fos.write(result);
					fos.close();

					System.out.println(" ");
					System.out.print(inputFile);
					System.out.print(" converted and saved as ");
					System.out.println(outputFile);
					System.out.println(" ");
				}
			}
			else {
				System.out.println("Upgrades older ViZml files, or converts GPL to ViZml");
				System.out.println("Usage: Vizconverter infile outfile [GPL]");
				System.out.println("   Where infile is the xml or gpl input file,");
				System.out.println("   and outfile is the location for the output");
				System.out.println("   ViZml file. If the optional \"GPL\" argument is");
				System.out.println("   in the third position, then the input file is");
				System.out.println("   assumed to gpl, otherwise it should be ViZml.");
				System.exit(0);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Upgrades older ViZml to the current version
    public byte[] ConvertXml(byte[] bXml) throws Exception {
		
        // Gives the current thread the system class loader when it has no context loader, before
        // the specification classes are used; an existing context loader is left as it is.
        setClassLoaderContext();
        
        // Cleared first, so a message from an earlier failed call is not reported after a later
        // success.
        mErrorString    = "";
        byte[] bNew     = null;
        
        try {
            // The bytes are decoded as UTF-8 and parsed into a VisualizationSpecification, which
            // is then written back out. Reading and rewriting is the whole upgrade, and the output
            // is UTF-8 as well. Any exception leaves bNew null and goes to handleException.
            ByteArrayInputStream bais   = new ByteArrayInputStream(bXml);
            CharArrayWriter caw         = new CharArrayWriter();
            (new VisualizationSpecification(new InputStreamReader(bais, "UTF-8"))).writeXml(caw);
            bNew = caw.toString().getBytes("UTF-8");
        } catch(Exception e) {
            handleException(e);
        }
        
        return bNew;
	}
	
    public byte[] ConvertGPL(byte[] bGPL) throws Exception {
		
        // Same class-loader setup and error reset as ConvertXml. The result is null whenever any
        // step below throws while the debug flag is off.
        setClassLoaderContext();
        
        mErrorString = "";
        byte[] bNew = null;
        
        try {
			// The GPL text is decoded as UTF-8, parsed into a GPL Specification tree, then
			// translated into a VisualizationSpecification. handleException formats
			// GplParsingException, InternalParserException and GplTranslationException each in its
			// own way.
			String strGPL   = new String(bGPL, "UTF-8");
			Specification spec = (new GplParser()).parse(strGPL);
			VisualizationSpecification vis = (new GplTranslator()).getVisualizationSpecification(spec);
            // Must run before writeXml, so the domains it copies between same-named source
            // variables appear in the serialised output.
            mergeVariables(vis);
			CharArrayWriter caw = new CharArrayWriter();
			vis.writeXml(caw);
			bNew = caw.toString().getBytes("UTF-8");
		}
		catch(Exception e) {
            handleException(e);
		}

		return bNew;
	}
    
    /**
     * Returns the empty string after a successful ConvertXml or ConvertGPL, and the
     * handleException text after a failed one. The graphBoard methods leave it unchanged.
     */
    public String getErrorMessage() {
        return mErrorString;
    }
    
    /**
     * Byte-array wrapper. It decodes the request as UTF-8 and converts with a null locale, so the
     * current default locale stays in effect, then encodes the result message as UTF-8. It returns
     * null only if that charset is unavailable, which the Java platform's required UTF-8 support
     * rules out.
     */
    public byte[] graphBoardConverterToXml(byte[] convertedXml)
    {
    	byte[] newXml = null;
    	
    	try {
			newXml = (this.graphBoardConverterToXml(new String(convertedXml, "UTF8"), null)).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return newXml;
    }
	
	/**
	 * Parses the request text with the builder from preCreateDocument. A parse error is printed
	 * and doc stays null. The null document then makes the Document overload throw inside its own
	 * try, so the failure comes back as an error entry in the VizTemplate and its result message.
	 */
	public String graphBoardConverterToXml(String convertedXml, Locale locale)
	{
		DocumentBuilder db = preCreateDocument();
		Document doc = null;
		try {
			doc = db.parse(new InputSource(new StringReader(convertedXml)));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return graphBoardConverterToXml(doc, locale).getResultMessage();
	}

	public VizTemplate graphBoardConverterToXml(Document doc, Locale locale)
	{
		// Collects the ViZml, map and stylesheet parts, each with a success flag and an optional
		// message. Every return path below hands back this object rather than throwing.
		VizTemplate newVizTemplate = new VizTemplate();

		// Locale.setDefault affects the whole JVM, so the caller's default is saved here and
		// restored in the finally block on every exit. While it is switched, createTemplateBuilder
		// picks up the requested locale through Locale.getDefault().
		Locale currentLocale = Locale.getDefault();

        if(locale != null) {
            Locale.setDefault(locale);
        }

        try {
            File homeDir = BuildGraphboardDirectories.getUserDir();

            // Only the first templateSpecification element is used. A request without one is
            // handled by the else branch, which answers a stylesheet-only request or reports an
            // invalid request.
            NodeList templateList = doc.getElementsByTagName("templateSpecification");
            if(templateList != null && templateList.getLength() != 0) {

                Element templateNode = (Element) templateList.item(0);

                String name = templateNode.getAttribute("templateName");
                String location = templateNode.getAttribute("location");
                String defaultLocale = templateNode.getAttribute("locale");
                InputStream is = null;

                // Handles an inline template. When templateContents holds a visualization element,
                // that element is serialised to bytes and wrapped in a stream, which findTemplate
                // reads when the location is "file". With no inline element the stream stays null,
                // and a file-located template then comes back as invalid.
                NodeList contents = templateNode.getElementsByTagName("templateContents");
                if(contents.getLength() > 0) {
                    Element contentsnode = (Element) contents.item(0);
                    NodeList vizNodes = contentsnode.getElementsByTagName("visualization");
                    if(vizNodes.getLength() > 0) {
                        ByteArrayOutputStream contentsAsStream = new ByteArrayOutputStream();
                        SpssDomWriter writer = new SpssDomWriter();
                        writer.setOutput(contentsAsStream, null);
                        writer.write(vizNodes.item(0));
                        contentsAsStream.close();
                        is = new ByteArrayInputStream(contentsAsStream.toByteArray());
                    }
                }
                StyleSheetFactory stf = null;
                // A repository stylesheet factory is made only when location equals the repository
                // value tested here and repositoryFolderSpec is non-empty. The folder is the text
                // after the last colon, so "a:b:c" gives "c". A spec with no colon, or whose only
                // colon is its first character, is skipped and stf stays null.
                String folderSpec=templateNode.getAttribute("repositoryFolderSpec");
                if (location!=null && location.equals("PES") && folderSpec!=null && folderSpec.length()>0) {
                    int index =folderSpec.lastIndexOf(':');
                    if (index>0) {
                        stf = StyleSheetFactory.getRepositoryInstance(PESBrowser.getRepository(), folderSpec.substring(index+1), null, null);
                    }
                }
                // A null template ends the request with the success flag false and the localised
                // invalid-template message containing the requested name. No stylesheet data is
                // added on this path.
                Template template = this.findTemplate(location, name, is, folderSpec);
                if(template == null) {
                    newVizTemplate.addViZmlData(null, false, String.format(UIToolResUtil
                            .getString("ERR_INVALID_TEMPLATE"), name));
                    return newVizTemplate;
                }
                String dataSetName = null;
                // The dataset name comes from the first mapping element only, because the loop
                // always breaks on its first pass. An absent attribute yields an empty string,
                // which fillVariableMap replaces with "source0".
                NodeList mappingList = doc.getElementsByTagName("mapping");

                Map variableMap = new HashMap();
                for(int i = 0; i < mappingList.getLength(); i++) {
                    Element mappingNode = (Element) mappingList.item(i);
                    if(dataSetName == null) {
                        dataSetName = mappingNode.getAttribute("dataSetName");
                        break;
                    }
                }
                //make variable map
                TitlesWrapper titles = new TitlesWrapper();
                // Fills variableMap, mapping each slot name to one of three values: a
                // SourceVariableSpecification, an array of them for a repeated slot, or a
                // MultipleResponseVariableSpecification. Title-type slots go into titles instead.
                // Both specification builders below read these two results.
                fillVariableMap(template, dataSetName, mappingList, variableMap, titles);
            
              	// Resolved before the specification is built. It is null when the request names no
              	// stylesheet or no loaded sheet has that name, and applyStyleSheet decides the
              	// fallback in those cases.
              	StyleSheet sheet  = this.getStyleSheetFromDoc(doc, homeDir,stf);
                String styleSheetName = null;
                NodeList stylesheets = doc.getElementsByTagName("styleSheetSpecification");
                if(stylesheets != null && stylesheets.getLength() > 0) {
                    Element stylesheetNode = (Element) stylesheets.item(0);
                    styleSheetName = stylesheetNode.getAttribute("styleSheetName");
                }

                VisualizationSpecification vis = null;
                //if has map
                Element mapNode = getMapElement(doc);
                // A map element anywhere in the request switches to the TemplateBuilder path,
                // which also resolves the map files. Otherwise the template builds the
                // specification directly from the slot map.
                if(mapNode != null) {
                    TemplateBuilder builder = createTemplateBuilder(location, name, is, folderSpec);
                    String dataMapRef = mapNode.getAttribute("dataFile");
                    String refMapRef = mapNode.getAttribute("referenceMap");

                    String dataMapLocation = mapNode.getAttribute("dataMapLocation");
                    // For dataMapLocation "file", the data map attribute is a path turned straight
                    // into a file URI. For any other value it is a name the builder resolves among
                    // its maps, which can yield null.
                    URI dataMap = "file".equals(dataMapLocation)
                                ? (new URI("file", dataMapRef, null))
                                : builder.getMap(dataMapRef);
                    URI refMap = builder.getMap(refMapRef);

                    // The request fails only when a non-empty map reference did not resolve; empty
                    // references are allowed. The error entry carries the still-null vis with a
                    // true flag, the map paths as getEncodedMapFullPath returns them, and a
                    // message naming dataMapRef when it is non-empty, else refMapRef.
                    if((dataMapRef.length() > 0 && dataMap == null)
                    || (refMapRef.length() > 0 && refMap == null))
                    {
                        Locale.setDefault(currentLocale);
                        newVizTemplate.addViZmlData(vis, true, null);

                        String badMapRef;
                        if(dataMapRef.length() > 0) {
                            badMapRef = dataMapRef;
                        } else if(refMapRef.length() > 0) {
                            badMapRef = refMapRef;
                        } else {
                            badMapRef = "";
                        }

                        String errMsg = "map not found:" + badMapRef;
                        newVizTemplate.addMapData(getEncodedMapFullPath(dataMapRef, builder)
                                , getEncodedMapFullPath(refMapRef, builder), errMsg);

                        return newVizTemplate;
                    }

                    // Passes the request's map element along, so setVizMap can register the main
                    // and reference maps on the same builder before the specification is produced.
                    vis = getVisSpecByTemplateBuilder(mapNode, template, name, variableMap, builder, titles);

                    // A file data map is reported as "file:/" plus the URI's raw scheme-specific
                    // part, so characters that URI had to quote stay percent-encoded. For example,
                    // the path "C:/maps/a b" becomes "file:/C:/maps/a%20b", and on Windows it also
                    // gets the leading "+".
                    if("file".equals(dataMapLocation)) {
                        // On Windows the path is tagged with a generic "+" file marker
						if(OSInfo.getOSType() == OSInfo.OSType.WIN){
                            newVizTemplate.addMapData("+file:/"+dataMap.getRawSchemeSpecificPart()
                                    , getEncodedMapFullPath(refMapRef, builder), null);
						}else{
							newVizTemplate.addMapData("file:/"+dataMap.getRawSchemeSpecificPart()
	                                , getEncodedMapFullPath(refMapRef, builder), null);
						}
                    } else {
                        newVizTemplate.addMapData(getEncodedMapFullPath(dataMapRef, builder)
                                , getEncodedMapFullPath(refMapRef, builder), null);
                    }
                } else {
                    vis = getVisSpecByTemplate(template, variableMap, titles);
                }
                // A non-empty locale attribute on templateSpecification overrides the
                // specification's locale; an empty attribute keeps whatever the builder or
                // template produced.
                if(defaultLocale!=null && defaultLocale.length()>0){
                    vis.setLocale(LocaleUtils.getLocale(defaultLocale));
                }
                // Runs after the specification exists, because it copies a label from the request
                // onto the spec's second dimension when that axis has none.
                vizBugsFix(vis , doc);
                newVizTemplate.addViZmlData(vis, true, null);
                // Stores the requested name under the stylesheet default preference even when no
                // sheet of that name was found; applyStyleSheet then reports the miss.
                if(styleSheetName!=null){
                    GraphboardPreferences.setString("stylesheet-default-file", styleSheetName);
                }
                applyStyleSheet(newVizTemplate, sheet, styleSheetName, stf);
            } else {
                // Without a template, a request that only has a styleSheetSpecification gets two
                // entries. The ViZml part is marked successful but carries an invalid-request
                // message, and the looked-up stylesheet (null if not found) comes with a true
                // flag. Any other request gets the ViZml part marked as failed.
                NodeList stylesheets = doc.getElementsByTagName("styleSheetSpecification");
                if(stylesheets != null && stylesheets.getLength() != 0) {
                    newVizTemplate.addViZmlData(null, true, "Invalid request received");
                    newVizTemplate.addStyleSheetData(getStyleSheetFromDoc(doc, homeDir,null), true, null);
                    return newVizTemplate;
                }
                newVizTemplate.addViZmlData(null, false, "Invalid request received");
            }
        } catch(Exception e) {
            // Any exception, including a failed template, map or number parse, is reported with a
            // false flag and its message, which may be null for exceptions created without one.
            newVizTemplate.addViZmlData(null, false, e.getMessage());
            e.printStackTrace();
        }
        finally {
            // Runs on every return above as well, including the early map-failure return that has
            // already restored the locale once.
            Locale.setDefault(currentLocale);
        }

        return newVizTemplate;
	}

    /**
     * Fixes irregularities in Vis Model
     */
    private void vizBugsFix(VisualizationSpecification vis , Document doc){
        // Treats the request's second dimension element and the spec's second
        // DimensionSpecification as the same axis. When that request dimension has a label and the
        // spec's first axis there has none, an AUTO label is built from the label's first
        // descriptionGroup. An axis that already has a label is never overwritten.
        NodeList dimensionsNodes = doc.getElementsByTagName("dimension");
        if( dimensionsNodes.getLength()>1 ){
            NodeList yaxisLabel =((Element)dimensionsNodes.item(1)).getElementsByTagName("label");
            if(yaxisLabel.getLength()>0 ){
                DimensionSpecification[] ddims = (DimensionSpecification[])vis.findDescendantsOfType(DimensionSpecification.class);
                if( ddims.length>1 ){
                    AxisSpecification[] axes =ddims[1].getAxisSpecifications();
                    if( axes.length >0 && axes[0].getLabel()==null ){
                        NodeList descriptionGroup = ((Element)yaxisLabel.item(0)).getElementsByTagName("descriptionGroup");
                        if( descriptionGroup.getLength()>0 ){
                            Element descGroup = (Element)descriptionGroup.item(0);
                            DescriptionSpecification dspec=new DescriptionSpecification( DescriptionNameType.LABEL);
                            DescriptionGroupSpecification dgspec= new DescriptionGroupSpecification();
                            dgspec.addDescription(dspec);
                            // The group's target attribute must equal the id of a variable in the
                            // specification. An empty target or an unmatched id leaves the axis
                            // without a label, so no partial label is attached.
                            String id= descGroup.getAttribute("target");
                            if( id!=null && id.length()>0) {
                                VariableSpecification[] variables =vis.getVariableSpecifications();
                                VariableSpecification target=null;
                                for(VariableSpecification var:variables){
                                    if( id.equals(var.getId()) ) {
                                        target=var;
                                        break;
                                    }
                                }
                                if( target != null ){
                                    dgspec.setTarget(target);
                                    LabelSpecification lspec=new LabelSpecification();
                                    lspec.addDescriptionGroup(dgspec);
                                    lspec.setLabelPurpose(LabelPurposeType.AUTO);
                                    axes[0].setLabel(lspec);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
	
	public byte[] graphBoardApplyStyleSheet(byte[] sheetChunk, byte[] vizmlChunk)
	{
		// Loads the ViZml as the model's base after a parse-and-toXml round trip, then sets the
		// stylesheet, then serialises the specification the model gives back. Any failure is
		// printed and null is returned, so callers must check for null.
		NviznModel nmv = new NviznModel();
		ByteArrayInputStream baisStyle = new ByteArrayInputStream(sheetChunk);
		byte[] bNew = null;
		try {
			ByteArrayInputStream baisViz = new ByteArrayInputStream(vizmlChunk);
			nmv.setBase((new VisualizationSpecification(new InputStreamReader(baisViz, "UTF-8"))).toXml(), true);
			nmv.setBaseStyleSheet(baisStyle, true);
			VisualizationSpecification vis = nmv.getVisualizationSpecification();
			CharArrayWriter caw         = new CharArrayWriter();
			vis.writeXml(caw);
			bNew = caw.toString().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bNew;
	}

	
	/**
	 * Namespace awareness matters to fillVariableMap: getElementsByTagName matches the qualified
	 * tag name, so format elements are found only when written with the vizml prefix. A factory
	 * that rejects any of the settings below makes this method return null after printing the
	 * error.
	 */
	public DocumentBuilder preCreateDocument() {
		DocumentBuilder db = null;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			// Keep external entities and DTDs out of parsed requests
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return db;
	}
	
	/**
	 * Decides the stylesheet entry. A found sheet is added as successful. A requested but missing
	 * sheet is replaced by the built-in sheet named "Traditional" if the loader has one, or by
	 * null, flagged as failed with the localised invalid-stylesheet message. When no name was
	 * requested, a null sheet is added and flagged successful.
	 */
	public void applyStyleSheet(VizTemplate newVizTemplate
                              , StyleSheet existingSheet
                              , String styleSheetName
                              , StyleSheetFactory sheetFactory) {
        try {
            if(existingSheet != null) {
                newVizTemplate.addStyleSheetData(existingSheet, true, null);
            }
            else {
                if(styleSheetName != null) {
                    String strErrMsg = String.format(UIToolResUtil.getString("ERR_INVALID_STYLESHEET")
                                                   , styleSheetName);
                    File homeDir            = BuildGraphboardDirectories.getUserDir();
                    // The loader reads the user directory's stylesheets folder together with the
                    // repository factory, which is null when the request had no usable repository
                    // folder.
                    StylesheetLoader loader = new StylesheetLoader(new File(homeDir, "stylesheets"), sheetFactory);
                    Collection builtIn      = loader.getAllStyleSheets();
                    String name             = "Traditional";

                    for(Iterator iter = builtIn.iterator(); iter.hasNext(); ) {
                        StyleSheet sheet = (StyleSheet) iter.next();
                        if(name.equals(sheet.getName())) {
                            existingSheet = sheet;
                            break;   
                        }
                    }

                    newVizTemplate.addStyleSheetData(existingSheet, false, strErrMsg);
                }
                else {
                    newVizTemplate.addStyleSheetData(null, true, null);
                }
            }
        }
        catch (Exception e) {
            // Set the style sheet so we get a default
            newVizTemplate.addStyleSheetData(existingSheet, false, e.getMessage());
            e.printStackTrace();
        }
    }
        	
    /**
     * Returns null rather than throwing when the file does not exist; the caller owns and closes
     * the returned stream.
     */
    private InputStream getFileAsStream(String fileName) throws Exception {
    	
    	InputStream is  = null;
        File file       = new File(fileName);
        
        if(file.exists()) {
            is = new FileInputStream(file);
        }

    	return is;
    }

    private void setClassLoaderContext() {

        if(Thread.currentThread().getContextClassLoader()==null){
            Thread.currentThread().setContextClassLoader(
                ClassLoader.getSystemClassLoader());
        }
    }

    /**
     * Builds mErrorString from the exception and at most two levels of cause. For an ordinary
     * exception with message A, cause B and cause-of-cause C, the result is A, a blank line, B, a
     * line break, then C. A GplTranslationException gets "GPL Translation Error:" and a line break
     * in front. With the debug flag set, the exception is rethrown unchanged.
     */
    private void handleException(Exception e) throws Exception {
    
        String errMsg       = "";

        if(mDebugFlag) {
            throw e;
        }
        else {
            mErrorString = e.getLocalizedMessage();

            Throwable cause = e.getCause();
            if(cause != null) {
                String newMsg = cause.getLocalizedMessage();

                // When the first cause has a localised message, the second cause contributes its
                // localised message, or getMessage when that is empty. Otherwise plain getMessage
                // is used at both levels.
                if(newMsg != null && newMsg.length() > 0) {
                    errMsg="\n\n" + newMsg;
                    cause = cause.getCause();
                    if(cause != null) {
                        newMsg = cause.getLocalizedMessage();
                        if(newMsg != null && newMsg.length() > 0) {
                            errMsg += "\n" + newMsg;
                        }
                        else {
                            errMsg += "\n" + cause.getMessage();
                        }
                    }
                }
                else {
                    newMsg = cause.getMessage();
                    if(newMsg != null && newMsg.length() > 0) {
                        errMsg="\n\n" + newMsg;
                    }

                    cause = cause.getCause();
                    if(cause != null) {
                        errMsg += "\n" + cause.getMessage();
                    }
                }
            }

            if (e instanceof GplTranslationException) {
                mErrorString = "GPL Translation Error:\n" + mErrorString + errMsg;
            }
            else if (e instanceof InternalParserException) {
                // An InternalParserException ignores the assembled chain text and reports only its
                // cause's message, falling back to its own message when it has no cause.
                Throwable ex = e.getCause();
                if(ex != null) {
                    if(ex.getLocalizedMessage() != null && ex.getLocalizedMessage().length() > 0) {
                        mErrorString = ex.getLocalizedMessage();
                    }
                    else if(ex.getMessage() != null) {
                        mErrorString = ex.getMessage();
                    }
                }
                else {
                    mErrorString = e.getLocalizedMessage();
                    if(mErrorString.length() == 0) {
                        mErrorString = e.getMessage();
                    }
                }
            }
            else if (e instanceof GplParsingException) {
                // Strip the function package name out of the message
                String[] parts = errMsg.split("com.qualara.gpl.syntax.function.");
                // The split pattern is a regular expression whose dots match any character. The
                // message is rewritten only when the package name occurs once with text after it,
                // so "Unknown com.qualara.gpl.syntax.function.Foo" becomes "Unknown Foo". A
                // message ending in the package name splits into one part and is kept as is.
                if(parts.length == 2) {
                    errMsg = "\n\n" + parts[0].trim()
                            + " " + parts[1].trim();
                }

                // The parser's bad text leads the message, followed by the cause text assembled
                // above.
                String msg      = ((GplParsingException) e).getBadText();
                mErrorString    = msg + errMsg;
            }
            else {
                mErrorString += errMsg;
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * apply panel variables to visualization model
     * @param panelAcross 
     * @param panelDown
     * @throws VisualizationException 
     */
    private void applyPanelingVariables(VariableSpecification panelAcross
                                      , VariableSpecification panelDown
                                      , VisualizationSpecification vis) throws VisualizationException {

        // Three cases. With no paneling, vis is left untouched. With only a down variable, a
        // faceting cross is built by hand. Otherwise PanelByVariableAction is applied to the down
        // variable first, when present, and then to the across variable. Each paneling variable is
        // added to vis before any structure refers to it.
        if(panelAcross == null && panelDown == null) {
            // No panel variables means not to change vis
            return;
        }
        else if(panelAcross == null) {
            // add down var to vis
            vis.addVariable(panelDown);

            // The facet starts from a UnitySpecification. Its first child is detached and re-added
            // as the first term of a cross whose second term is the down variable, and that cross
            // becomes the facet's expression.
            UnitySpecification unity = new UnitySpecification();
            FacetingSpecification facet = new FacetingSpecification(unity);
            AbstractSpecification temp = (AbstractSpecification)facet.getChildren()[0];
            facet.remove(temp);
            CrossSpecification cross = new CrossSpecification();
            SpecificationConverter.add(cross, temp);

            VariableReferenceSpecification varRef = new VariableReferenceSpecification(panelDown);
            
            SpecificationConverter.add(cross, varRef);
            facet.setExpressionChild(cross);

            // Requires at least one GraphSpecification in vis. Only the first graph receives the
            // faceting, and ensureFacetLayout is called on it afterwards.
            GraphSpecification[] gs = (GraphSpecification[])vis.findDescendantsOfType(GraphSpecification.class);
            
            gs[0].setFacetingChild(facet);
            ActionHelper.ensureFacetLayout(gs[0]);
        }
        else {
            if(panelDown != null) {
                vis.addVariable(panelDown);
                PanelByVariableAction changeVisAction = new PanelByVariableAction(panelDown.getId());
                changeVisAction.modify(vis);
            }
            vis.addVariable(panelAcross);
            PanelByVariableAction changeVisAction = new PanelByVariableAction(panelAcross.getId());
            changeVisAction.modify(vis);
        }
    }
    
    
    /**
     * Only a SourceVariableSpecification animates, keyed by its source name; null and other kinds
     * of variable are ignored.
     */
    private void applyAnimationVariable(VariableSpecification animationVar, VisualizationSpecification vis) throws VisualizationException{
        if (animationVar != null && animationVar instanceof SourceVariableSpecification) {
            SetAnimationAction action = new SetAnimationAction(((SourceVariableSpecification) animationVar).getSourceName(), AnimationModeType.FULL_ANIMATION);
            action.modify(vis);
        }
    }
	
	/**
	 * Creates the column variable for one slot value, using the shared source. The register flag
	 * decides whether the result is stored under slotName in map. fillVariableMap passes false for
	 * parts of repeated or multiple-response slots and stores those parts itself. A label or
	 * label-variable name equal to the single-space placeholder counts as absent.
	 */
	private SourceVariableSpecification addSourceVariable(String slotName, String value, String labelValue,
			String label, boolean categorical ,DataSpecification userSourceSpec, Map map, Formating formating, String weight, boolean register) {
		SourceVariableSpecification srcVar = new SourceVariableSpecification(value, userSourceSpec, categorical);
		if (formating != null) {
			FormatSpecification displayFormat = new FormatSpecification();
            DateTimeType baseFormat = formating.getBaseFormat();
			// A recognised date or time base format selects the date path. DATETIME and DATE parse
			// input with a full date-time pattern, while TIME and ELAPSEDTIME use a time-only
			// pattern. A null base format, including one from an unrecognised attribute value,
			// takes the numeric path below.
			if (baseFormat != null) {
                if (baseFormat == DateTimeType.DATETIME || baseFormat == DateTimeType.DATE) {
                    srcVar.setInputDateFormatPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");   
                }
                else {
                    srcVar.setInputDateFormatPattern("HH:mm:ss.SSS");   
                }
                srcVar.setDisplayFormatChild(displayFormat);
				displayFormat.setBaseFormat(formating.getBaseFormat());
				displayFormat.setDayPadding(formating.getDayPadding());
				displayFormat.setDayType(formating.getDayType());
				displayFormat.setErrorCharacter(formating.getErrorCharacter());
				displayFormat.setMdyOrder(formating.getMdyOrder());
				displayFormat.setMonth(formating.getMonth());
				String separators = formating.getSeparaterCharacters();
				// Separator characters are applied only when exactly four are given; any other
				// length leaves them unset here.
				if (separators != null && separators.length() == 4) {
			        displayFormat.setSeparaterCharacters(separators);
				}
				
				displayFormat.setShowDay(formating.getShowDay());
				displayFormat.setShowHour(formating.getShowHour());
				displayFormat.setShowMillis(formating.getShowMillis());
				displayFormat.setShowMinute(formating.getShowMinute());
				displayFormat.setShowMonth(formating.getShowMonth());
				displayFormat.setShowSecond(formating.getShowSecond());
				displayFormat.setShowYear(formating.getShowYear());
				displayFormat.setYearAbbreviation(formating.getYearAbbreviation());
				if(formating.prefix != null && formating.prefix.length() > 0) {
					displayFormat.setPrefix(formating.prefix);
				}
				if(formating.suffix != null && formating.suffix.length() > 0) {
					displayFormat.setSuffix(formating.suffix);
				}
			} else {
				srcVar.setDisplayFormatChild(displayFormat);
                displayFormat.setMaximumFractionDigits(formating.getMaximumFractionDigits());
                displayFormat.setMinimumFractionDigits(formating.getMinimumFractionDigits());
                displayFormat.setMinimumIntegerDigits(formating.getMinimumIntegerDigits());
                displayFormat.setUseScientific(formating.getUseScientific());
                displayFormat.setSmallValue(formating.getSmallValue());
                displayFormat.setUseGrouping(formating.getUseGrouping());
                displayFormat.setErrorCharacter(formating.getErrorCharacter());
				if(formating.prefix != null && formating.prefix.length() > 0) {
					displayFormat.setPrefix(formating.prefix);
				}
				if(formating.suffix != null && formating.suffix.length() > 0) {
					displayFormat.setSuffix(formating.suffix);
				}
			}
		}
		// Label and short label receive the same text.
		if(label != null && label.length() > 0 && !" ".equals(label)) { 
			srcVar.setLabel(label);
			srcVar.setShortLabel(label);
		}
		if(labelValue != null && labelValue.length() > 0 && !" ".equals(labelValue)) {
			SourceVariableSpecification srcVar2 = new SourceVariableSpecification(labelValue, userSourceSpec, categorical);
			srcVar.setLabelVariable(srcVar2);
		}
		if (register) {
			map.put(slotName, srcVar);
		}
		
		// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" set the
		// weight to false, while an empty attribute sets nothing.
		if (weight != null && weight.length() > 0) {
			srcVar.setWeight(Boolean.valueOf(weight));
		}
        return srcVar;
	}
	
	/**
	 * Works on the first element of the first graph. Every existing summary statistic there is
	 * removed before the new one is added, so repeated calls leave only the last type. Needs at
	 * least one graph and one element. An axis-fix failure is printed, and the added summary
	 * stays.
	 */
	private static void addSummary(VisualizationSpecification vis, SummaryType type) {
        if (type == null) {
            return;
        }
		GraphSpecification[] gs = (GraphSpecification[])vis.findDescendantsOfType(GraphSpecification.class);
		ElementSpecification elements[] = gs[0].getElementSpecifications();
		AxisScaleHelper axisSpecHelper = new AxisScaleHelper(vis);
        for (com.qualara.vis.specification.Specification statistic : elements[0].findDescendantsOfType(SummaryStatisticSpecification.class)) {
            elements[0].remove(statistic);			
		}
	
		elements[0].addStatistic(new SummaryStatisticSpecification(type));
		try {
            axisSpecHelper.fixForPossibleDimensionChange(vis);
		}
		catch (VisualizationException e) {
            e.printStackTrace();
		} 
	}
	
    private TemplateBuilder createTemplateBuilder(String location
                                                 ,String name
                                                 ,InputStream is
                                                 ,String folderSpecification) throws Exception  {

        // Templates and maps are read from folders under the user directory, and the same
        // credentials object serves both credential roles. The builder uses the current default
        // locale, which graphBoardConverterToXml may have switched.
        File homeDir        = BuildGraphboardDirectories.getUserDir();
        CredentialsImplForConvert credentials  = new CredentialsImplForConvert();
        TemplateBuilder builder = new TemplateBuilder(new File(homeDir, "templates")
                                                    , new File(homeDir, "maps")
                                                    , credentials
                                                    , credentials
                                                    , Locale.getDefault());
        // Add the repo if needed
        if(folderSpecification != null) {
            // Find the folder from the spec and create a template factory for it
            int index = folderSpecification.lastIndexOf(':');
            // Uses the same last-colon rule as the stylesheet factory, but without checking
            // location. An empty spec from a missing attribute has no colon and is skipped.
            if(index > 0) {
                TemplateFactory factory = TemplateFactory.getRepositoryInstance(PESBrowser.getRepository(), folderSpecification.substring(index + 1), null, null);
                
                // Use it for the user templates of the builder
                builder.setUserTemplateFactory(factory);
            }
        }
        return builder;
    }

	/*
	 * Finds the template with the specified name
	 */
    private Template findTemplate(String location
                                ,String name
                                ,InputStream is
                                ,String folderSpecification) throws Exception {

        // A "file" location, in any letter case, reads the template from the inline stream and
        // yields null when the request had none. Any other location searches the builder's
        // templates for an exact, case-sensitive name match and yields null when none matches.
        if("file".equalsIgnoreCase(location)) {
            if(is == null) {
                return null;
            }

            return TemplateFactory.readTemplate(is);
        }
        else {
            TemplateBuilder builder = this.createTemplateBuilder(location, name, is, folderSpecification);

            for (Template template : builder.getTemplates()) {
                if (name.equals(template.getName())) {
                    return template;
                }
            }//end for
        }

		return null;
	}
	
	/**
	 * Works in two passes. The first groups mapping elements by slotName into MappingItems and
	 * sends title slots to titles. The second turns each item into variables in map.
	 */
	private void fillVariableMap(Template template, String dataSetName, NodeList list, Map map, TitlesWrapper titles) {
		TemplateVariable[] tvs = template.getRequiredVariables();
		ArrayList slotNameList = new ArrayList();
        for (TemplateVariable variable : tvs) {
            slotNameList.add(variable.getName());
        }
		
		// Labels of a repeated slot are joined with this separator rather than a comma and split
		// on it again in the second pass, where split reads it as a regular expression.
		String separator = "<9`~9>";
		Map treeMap = new HashMap();
		
		// An empty or missing dataset name falls back to "source0". Every variable built below
		// shares this one UserSourceSpecification.
		String srcName = dataSetName == null || dataSetName.length() == 0 ? "source0" : dataSetName;
		UserSourceSpecification userSourceSpec = new UserSourceSpecification(srcName);
		
		String slotName = null;
		String slotValue = null;
		String categorical = null;
		String labelingVariableName = null;
		String slotLabel = null;
        String weight = null;
        
		for (int i = 0; i < list.getLength(); i++) {
			Element slotNode = (Element) list.item(i);
			slotName = slotNode.getAttribute("slotName");
			slotValue = slotNode.getAttribute("slotValue");
            weight = slotNode.getAttribute("weight");
            
            String strType = slotNode.getAttribute("variableType");
			// Title-type slots never become variables. A literal backslash-n in the value becomes
			// a real line break, and a later element with the same title slot replaces the earlier
			// text.
			if ("Title".equals(slotName)) {
				titles.mTitle = slotValue.replace("\\n", "\n");
			}
            else if ("Subtitle".equals(slotName)) {
                titles.mSubtitle = slotValue.replace("\\n", "\n");
            }
			else if ("Footnote".equals(slotName)) {
				titles.mFootnote = slotValue.replace("\\n", "\n");
			}
			else if ("Subsubtitle".equals(slotName)) {
				titles.mSubsubtitle = slotValue.replace("\\n", "\n");
			}
			else if ("Subfootnote".equals(slotName)) {
				titles.mSubfootnote = slotValue.replace("\\n", "\n");
			}
			else {
				categorical = slotNode.getAttribute("categorical");
				labelingVariableName = slotNode.getAttribute("labelingVariableName");
				// Missing label names become a single space so that every joined entry is
				// non-empty. Split drops trailing empty strings, so "a," would split into one
				// entry while the value list has two, and index i would run past the label arrays.
				if (labelingVariableName.length() == 0) {
					labelingVariableName = " ";
				}
                slotLabel = slotNode.getAttribute("slotLabel");
                if (slotLabel.length() == 0) {
                    slotLabel = " ";
                }
				// A repeated slot appends to the item created from its first element. Its
				// variableType, multiple-response info and variable list stay as the first element
				// set them.
				if (treeMap.containsKey(slotName)) {
					MappingItem item = (MappingItem) treeMap.get(slotName);
					item.mSlotValue = item.mSlotValue + "," + slotValue;
					item.mCategorical = item.mCategorical + "," + categorical;
					item.mLabelingVariableName = item.mLabelingVariableName + "," + labelingVariableName;
					item.mSlotLabel = item.mSlotLabel + separator + slotLabel;
					
					//try to read format
					Formating formating = null;
					// Only the first vizml:format child is read. A non-empty baseFormat copies the
					// date and time attributes, otherwise the numeric ones are copied. An element
					// without a format adds null, so mFormatings keeps one entry per element.
					NodeList formatList = slotNode.getElementsByTagName("vizml:format");
					if (formatList.getLength() > 0) {
						Element formatElement = (Element) formatList.item(0);
						String baseFormat = formatElement.getAttribute("baseFormat");
						formating = this.new Formating();
						if (baseFormat != null && baseFormat.length() > 0) {
			                formating.baseFormat = baseFormat; 
			                formating.dayOfMonthPadding = formatElement.getAttribute("dayOfMonthPadding"); 
			                formating.dayPadding = formatElement.getAttribute("dayPadding"); 
			                formating.dayType = formatElement.getAttribute("dayType"); 
			                formating.errorCharacter = formatElement.getAttribute("errorCharacter"); 
			                formating.mdyOrder = formatElement.getAttribute("mdyOrder"); 
			                formating.monthFormat = formatElement.getAttribute("monthFormat"); 
			                formating.separatorChars = formatElement.getAttribute("separatorChars"); 
			                formating.showDay = formatElement.getAttribute("showDay"); 
			                formating.showHour = formatElement.getAttribute("showHour"); 
			                formating.showMillis = formatElement.getAttribute("showMillis"); 
			                formating.showMinute = formatElement.getAttribute("showMinute"); 
			                formating.showMonth = formatElement.getAttribute("showMonth"); 
			                formating.showSecond = formatElement.getAttribute("showSecond"); 
			                formating.showYear = formatElement.getAttribute("showYear"); 
			                formating.yearAbbreviation = formatElement.getAttribute("yearAbbreviation");
			                formating.prefix = formatElement.getAttribute("prefix");
			                formating.suffix = formatElement.getAttribute("suffix");
						} else {

			                formating.maximumFractionDigits = formatElement.getAttribute("maximumFractionDigits");
			                formating.minimumFractionDigits = formatElement.getAttribute("minimumFractionDigits");
			                formating.minimumIntegerDigits = formatElement.getAttribute("minimumIntegerDigits");
			                formating.scientific = formatElement.getAttribute("scientific");
			                formating.small = formatElement.getAttribute("small");
			                formating.useGrouping = formatElement.getAttribute("useGrouping");
			                formating.prefix = formatElement.getAttribute("prefix");
			                formating.suffix = formatElement.getAttribute("suffix");
						}
					}	
					item.addFormat(formating);
				}
				else {
					Formating formating = null;
					NodeList formatList = slotNode.getElementsByTagName("vizml:format");
					if (formatList.getLength() > 0) {
						Element formatElement = (Element) formatList.item(0);
						String baseFormat = formatElement.getAttribute("baseFormat");
						formating = this.new Formating();
						if (baseFormat != null && baseFormat.length() > 0) {
			                formating.baseFormat = baseFormat; 
			                formating.dayOfMonthPadding = formatElement.getAttribute("dayOfMonthPadding"); 
			                formating.dayPadding = formatElement.getAttribute("dayPadding"); 
			                formating.dayType = formatElement.getAttribute("dayType"); 
			                formating.errorCharacter = formatElement.getAttribute("errorCharacter"); 
			                formating.mdyOrder = formatElement.getAttribute("mdyOrder"); 
			                formating.monthFormat = formatElement.getAttribute("monthFormat"); 
			                formating.separatorChars = formatElement.getAttribute("separatorChars"); 
			                formating.showDay = formatElement.getAttribute("showDay"); 
			                formating.showHour = formatElement.getAttribute("showHour"); 
			                formating.showMillis = formatElement.getAttribute("showMillis"); 
			                formating.showMinute = formatElement.getAttribute("showMinute"); 
			                formating.showMonth = formatElement.getAttribute("showMonth"); 
			                formating.showSecond = formatElement.getAttribute("showSecond"); 
			                formating.showYear = formatElement.getAttribute("showYear"); 
			                formating.yearAbbreviation = formatElement.getAttribute("yearAbbreviation");
			                formating.prefix = formatElement.getAttribute("prefix");
			                formating.suffix = formatElement.getAttribute("suffix");
						} else {

			                formating.maximumFractionDigits = formatElement.getAttribute("maximumFractionDigits");
			                formating.minimumFractionDigits = formatElement.getAttribute("minimumFractionDigits");
			                formating.minimumIntegerDigits = formatElement.getAttribute("minimumIntegerDigits");
			                formating.scientific = formatElement.getAttribute("scientific");
			                formating.small = formatElement.getAttribute("small");
			                formating.useGrouping = formatElement.getAttribute("useGrouping");
			                formating.prefix = formatElement.getAttribute("prefix");
			                formating.suffix = formatElement.getAttribute("suffix");
						}
					}
					
					// A non-empty variableType marks a multiple-response slot. Its first
					// multipleResponseInfo child and all nested variable elements are collected
					// for the second pass.
					if (strType != null && strType.length() > 0) {
	                    MultipleResponseInfoItem info = null;
	                    ArrayList variableList = new ArrayList();
	                    NodeList list2 = slotNode.getElementsByTagName("multipleResponseInfo");
	                    if (list2.getLength() > 0) {
	                        Element element = (Element) list2.item(0);
	                        String mrSetName = element.getAttribute("MRSetName");
	                        String enhancedDichotomy = element.getAttribute("enhancedDichotomy");
	                        String countedValue = element.getAttribute("countedValue");
	                        info = new MultipleResponseInfoItem(mrSetName, enhancedDichotomy, countedValue);
	                    }
	                    
	                    list2 = slotNode.getElementsByTagName("variable");
	                    if (list2.getLength() > 0) {
	                        for (int j = 0; j < list2.getLength(); j++) {
	                            Element element = (Element) list2.item(j);
	                            String varName = element.getAttribute("varName");
	                            String tempLabelVarName = element.getAttribute("labelingVariableName");
	                            String varLabel = element.getAttribute("varLabel");
	                            VariableItem varItem = new VariableItem(varName, tempLabelVarName, varLabel);
	                            variableList.add(varItem);
	                        }
	                    }
	                    MappingItem mappingItem = new MappingItem(slotName, slotValue, categorical, labelingVariableName, slotLabel, weight, formating, strType, info, variableList);
	                    treeMap.put(slotName, mappingItem);
					}
					else {
						MappingItem item = new MappingItem(slotName, slotValue, categorical, labelingVariableName, slotLabel, weight, formating, null, null, null);
						treeMap.put(slotName, item);
					}	
				}
			}
		}
		
		// HashMap order means slots are processed in no fixed order. Each slot writes only its own
		// key, so the resulting map does not depend on that order.
		Iterator iter = treeMap.keySet().iterator();
		
		while (iter.hasNext()) {
			MappingItem item = (MappingItem) treeMap.get(iter.next());
			slotName = item.mSlotName;
			slotValue = item.mSlotValue;
			categorical = item.mCategorical;
			labelingVariableName = item.mLabelingVariableName;
			slotLabel = item.mSlotLabel;
            weight = item.mWeight;
            
			// Slots with an empty name or an empty value add nothing to map.
			if (slotName != null && slotName.length() > 0 && slotValue != null && slotValue.length() > 0) {
				boolean isCategorical = "true".equals(categorical);
				String valueList[] = slotValue.split(",");
				// A comma-separated value, whether from repeated elements or a single value
				// containing commas, becomes an array stored under slotName. For example, elements
				// x=a (categorical true) and x=b (no categorical) give values "a,b" and flags
				// "true,". Split with limit -1 keeps the empty flag, so a is categorical and b is
				// not.
				if (valueList.length > 1) {
					
					String[] labelList = slotLabel.split(separator);
					String [] labelingList = labelingVariableName.split(",");
					String[] categoricalList = categorical.split(",", -1);
					VariableSpecification[] srcList = new VariableSpecification[valueList.length];
					Formating formating = null;
					// Formats are taken in order, and the last one is reused once they run out:
					// three values with two formats use f0, f1, f1.
					int size = item.mFormatings.size();
					int index = 0;
					for (int i = 0; i < valueList.length; i++) {
						if (index >= size) {
							formating = item.mFormatings.get(size - 1);
						}
						else {
							formating = item.mFormatings.get(index++);
						}
						SourceVariableSpecification spec = addSourceVariable(slotName + (i + 1), valueList[i], labelingList[i], 
								labelList[i], "true".equals(categoricalList[i]), userSourceSpec, map, formating, weight, false);
						srcList[i] = spec;
					}
					map.put(slotName, srcList);
				}
				else {
					if (item.mVariableType == null) {
					    // A plain single value is registered under slotName with the item's first
					    // format, which may be null.
					    addSourceVariable(slotName, slotValue, labelingVariableName, slotLabel, isCategorical, userSourceSpec, map, item.mFormatings.get(0), weight,true);
                    }
                    else {
                        // Multiple-response slot: one component is built per nested variable
                        // element, each named by its varName, and the element's single format is
                        // reused for every component. The set name becomes the label, and
                        // categoryComponents is true only for variableType "MultipleCategory".
                        ArrayList varItems = item.mVariableList;
                        ArrayList variableList = new ArrayList();
                        Formating formating = null;
                        int size = item.mFormatings.size();
                        int index = 0;
                        for (Iterator iterator = varItems.iterator(); iterator.hasNext();) {
                            VariableItem varItem = (VariableItem) iterator.next();
                            if (index >= size) {
                                formating = item.mFormatings.get(size - 1);
                            }
                            else {
                                formating = item.mFormatings.get(index++);
                            }
                            variableList.add(addSourceVariable(varItem.mVarName, varItem.mVarName, varItem.mLabelVarName, varItem.mVarLabel, isCategorical, userSourceSpec, map, formating, weight,false));
                        }
                        MultipleResponseVariableSpecification mrSpec = new MultipleResponseVariableSpecification((SourceVariableSpecification[]) variableList.toArray(new SourceVariableSpecification[0]));
                        if (item.mMultiResponseInfo != null) {
                            mrSpec.setLabel(item.mMultiResponseInfo.mMRSetName);
                        }
                        
                        if ("MultipleCategory".equals(item.mVariableType)) {
                            mrSpec.setCategoryComponents(Boolean.TRUE);
                        }
                        else {
                            mrSpec.setCategoryComponents(Boolean.FALSE);
                        }
                        
                        map.put(slotName, mrSpec);
                    }
				}
			}	
		}
	}
	
	/**
	 * Searches the whole request, not only the template node, and returns the first map element or
	 * null.
	 */
	private Element getMapElement(Document doc) {
		Element mapNode = null;
        NodeList mapList = doc.getElementsByTagName("map");
        if(mapList.getLength() > 0) {
            mapNode = (Element) mapList.item(0);
        }
		return mapNode;
	}
	
	/**
	 * Registers the request's maps on the builder. A file data map becomes "file:/" plus the URI's
	 * raw scheme-specific part, and a path the URI rejects is printed and kept as given. Other
	 * data maps and the reference map go through getEncodedMapFullPath. Only non-empty results are
	 * set, the main map together with mapKey and showAllFeatures, which is true only for "true" in
	 * any letter case.
	 */
	private void setVizMap(TemplateBuilder builder, Element mapNode) throws VisualizationMapException {
		
		String dataMap = mapNode.getAttribute("dataFile");
		if (dataMap != null && dataMap.length() > 0) {
            String dataMapLocation = mapNode.getAttribute("dataMapLocation");
            if("file".equals(dataMapLocation)) {
                try {
                    URI map = new URI("file", dataMap, null);
                    dataMap = "file:/" + map.getRawSchemeSpecificPart();
                }
                catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            else {
                dataMap = getEncodedMapFullPath(dataMap, builder);
            }
		}

		String refMap = mapNode.getAttribute("referenceMap");
		if (refMap != null && refMap.length() > 0) {
			refMap = getEncodedMapFullPath(refMap, builder);
		}

		String key = mapNode.getAttribute("mapKey");
		
		String showAllFeatures = mapNode.getAttribute("showAllFeatures");
        Boolean showAll = showAllFeatures != null && showAllFeatures.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		if (dataMap != null && dataMap.length() >0) {
			MapInfo.FileMapIdentifier fmi = new MapInfo.FileMapIdentifier(dataMap);
			List mainMaps = new ArrayList();
			mainMaps.add(new MapInfo.MainMap(fmi, key, showAll));
			builder.setMainMaps(mainMaps);
		}
		if (refMap != null && refMap.length() >0) {
			MapInfo.FileMapIdentifier fmi = new MapInfo.FileMapIdentifier(refMap);
			List refMaps = new ArrayList();
			refMaps.add(new MapInfo.ReferenceMap(fmi));
			builder.setReferenceMaps(refMaps);
		}
	}

    /**
     * Normalises backslashes to slashes, asks the builder for the map, and returns its URL text
     * with a leading "+" on Windows. For example, maps\world becomes "maps/world" and, if it
     * resolves, a "+file:/..." URL on Windows. An unresolved map or a failed URL conversion
     * returns the slash-normalised text. Null or empty input is returned unchanged.
     */
    private String getEncodedMapFullPath(String mapLocation, TemplateBuilder builder) {

        String rslt = mapLocation;
        try {
            if(mapLocation != null && mapLocation.length() > 0) {
                rslt = rslt.replaceAll("\\\\", "/");
                URI map = builder.getMap(rslt);
                if (map != null) {
                    rslt = map.toURL().toString();
                    if(OSInfo.getOSType() == OSInfo.OSType.WIN) {
                        // These path names appear as file:/C:/...
                        // so tag them with a generic file marker:
                        //   +file:/C:/...
                        rslt = "+" + rslt;
                    }
                }
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }

        return rslt;
    }

	/*
	 * Builds a VisualizationSpecification from the specified template/mappings
	 */
	private VisualizationSpecification getVisSpecByTemplateBuilder(Element mapNode, Template template
                                                                 , String name, Map slotMap
                                                                 , TemplateBuilder builder
                                                                 , TitlesWrapper titles) throws VisualizationException {

        // The builder sees the slot map through a ConverterSource, which lists every variable in
        // it as a column of one source. The template is selected with that same map before the
        // optional settings are added.
        builder.showSource(new ConverterSource(slotMap));
        builder.setSelectedTemplate(name, slotMap);

		String aesthetics[] = template.getAestheticTypes();
		if (aesthetics != null && aesthetics.length > 0) {
            // Template aesthetic names double as slot keys. Only single source variables are
            // forwarded, and only for color, size, shape, label and transparency, so other
            // aesthetic types and array slots are ignored on this path.
            for (String aesthetic : aesthetics) {
                AestheticType type = AestheticType.get(aesthetic.toLowerCase());
                Object obj = slotMap.get(aesthetic);
                if (obj instanceof SourceVariableSpecification) {
                    if (type == AestheticType.COLOR) {
                        builder.setOptionalAesthetic(TemplateBuilder.COLOR, (SourceVariableSpecification) obj);
                    } else if (type == AestheticType.SIZE) {
                        builder.setOptionalAesthetic(TemplateBuilder.SIZE, (SourceVariableSpecification) obj);
                    } else if (type == AestheticType.SHAPE) {
                        builder.setOptionalAesthetic(TemplateBuilder.SHAPE, (SourceVariableSpecification) obj);
                    } else if (type == AestheticType.LABEL) {
                        builder.setOptionalAesthetic(TemplateBuilder.LABEL, (SourceVariableSpecification) obj);
                    }
                    if(type == AestheticType.TRANSPARENCY) {
                        builder.setOptionalAesthetic(TemplateBuilder.TRANSPARENCY, (SourceVariableSpecification)obj);
                    }
                }
            }			
		}

        // These casts need the paneling slots to hold single source variables or nothing; an
        // absent slot passes null to the builder.
        SourceVariableSpecification across = (SourceVariableSpecification)slotMap.get(PANEL_ACROSS);
        SourceVariableSpecification down = (SourceVariableSpecification)slotMap.get(PANEL_DOWN);
        builder.setPanelingVariables(across, down);

        Object anim = slotMap.get(ANIMATION);
        if (anim instanceof SourceVariableSpecification) {
        	builder.setAnimation((SourceVariableSpecification) anim);
        	
        }
        
        // Applies the first summary type whose name equals the summary slot's column name, and
        // stops there.
        SummaryType types[] = template.getSummaryStatistic();
		if (types != null) {
            for (SummaryType type : types) {
                SourceVariableSpecification summaryVar = (SourceVariableSpecification) slotMap.get(SUMMARY);
                if (summaryVar != null && type.toString().equals(summaryVar.getSourceName())) {
                    builder.setSummaryStatisistic(type);
                    break;
                }
            }
		}
		// Maps are registered after all other settings and before getSpecification builds the
		// result. Only title, subtitle and footnote are passed here, so subsubtitle and
		// subfootnote slots have no effect on this path.
		setVizMap(builder, mapNode);
        builder.setCustomTitles(titles.mTitle, titles.mSubtitle, titles.mFootnote, true);
        VisualizationSpecification spec = builder.getSpecification();
        MapStatisticSpecification[] maps = (MapStatisticSpecification[]) spec.findDescendantsOfType(MapStatisticSpecification.class);
        // Map statistics in the built spec have their source passed through
        // MapTemplateResolver.changeProtocol, unless it already starts with the fixed prefix
        // tested here.
        if (maps.length > 0) {
            for (MapStatisticSpecification map : maps) {
                String maploc = map.getSource();
                if (!maploc.startsWith("xibmsmz")) {
                    map.setSource(MapTemplateResolver.changeProtocol(maploc));
                }
            }
        }
		// Ensure weight variable exists in spec
		VariableSpecification weightVariable = findWeightVariable(slotMap);
		// Adds the weight variable only when the spec has no specification with its id, so it is
		// never added twice.
		if (weightVariable != null && spec.getSpecification(weightVariable.getId()) == null) {
			spec.addVariable(weightVariable);
		}
		return spec;
	}

	/**
	 * Returns the first single variable whose weight is TRUE, in HashMap order, so with several
	 * weighted slots which one wins is not fixed; array slots are skipped. The identity comparison
	 * works for values set by addSourceVariable, because Boolean.valueOf returns the shared
	 * Boolean.TRUE.
	 */
	private VariableSpecification findWeightVariable(Map slotMap) {
		for (Iterator it=slotMap.keySet().iterator(); it.hasNext();) {
			String name = (String)it.next();
			Object vs = slotMap.get(name);
			if (vs instanceof VariableSpecification && ((VariableSpecification)vs).getWeight() == Boolean.TRUE) {
				return (VariableSpecification)vs;
			}
		}
		return null;
	}

	/*
	 * Builds a visualization specification from the specified template and mapping
	 */
	private VisualizationSpecification getVisSpecByTemplate(Template template, Map slotMap, TitlesWrapper titles) throws VisualizationException {

		// The template builds the base spec from the slot map. The steps below then add
		// aesthetics, paneling, animation, summaries and titles, in that order.
		VisualizationSpecification visSpec = template.makeSpecification(slotMap);

		String aesthetics[] = template.getAestheticTypes();
		if (aesthetics != null && aesthetics.length > 0) {
            for (String aesthetic : aesthetics) {
                AestheticType type = AestheticType.get(aesthetic.toLowerCase());
                Object obj = slotMap.get(aesthetic);
                // A count slot, whose column name is "(Count)" or "count", is not a real column.
                // The aesthetic is bound to a constant variable with the count summary instead of
                // to the slot's variable.
                if(obj instanceof SourceVariableSpecification
                && (   ((SourceVariableSpecification)obj).getSourceName().equals("(Count)")
                    || ((SourceVariableSpecification)obj).getSourceName().equals("count"))) {
                    MakeConstantVariableForAction constantAction = new MakeConstantVariableForAction(new SetAestheticAction(type, null, SummaryType.get("count"), true));
                    constantAction.modify(visSpec);
                }
                else if(obj instanceof VariableSpecification) {
                    applyAestheticVariable(type, (VariableSpecification)slotMap.get(aesthetic), visSpec);
                }
            }
		}

        // The casts require the paneling and animation slots to hold single variables or be
        // absent.
        applyPanelingVariables((VariableSpecification)slotMap.get(PANEL_ACROSS)
                             , (VariableSpecification)slotMap.get(PANEL_DOWN), visSpec);

        applyAnimationVariable((VariableSpecification) slotMap.get(ANIMATION), visSpec);
        
        // Unlike the builder path, this loop does not stop at the first match. addSummary removes
        // existing summaries each time, so a later match would replace an earlier one.
        SummaryType types[] = template.getSummaryStatistic();
        if (types != null) {
            for (SummaryType type : types) {
                SourceVariableSpecification summaryVar = (SourceVariableSpecification) slotMap.get(SUMMARY);

                if (summaryVar != null && type.toString().equals(summaryVar.getSourceName())) {
                    addSummary(visSpec, type);
                }
            }
        }

        // All five title slots are applied here, each only when the mapping supplied it.
        if (titles.mTitle != null) {
            (new SetGraphTitleAction(titles.mTitle, LabelPurposeType.TITLE)).modify(visSpec);
        }
        if (titles.mSubtitle != null) {
            (new SetGraphTitleAction(titles.mSubtitle, LabelPurposeType.SUB_TITLE)).modify(visSpec);
		}
        if (titles.mFootnote != null) {
            (new SetGraphTitleAction(titles.mFootnote, LabelPurposeType.FOOTNOTE)).modify(visSpec);
		}
        if (titles.mSubsubtitle != null) {
            (new SetGraphTitleAction(titles.mSubsubtitle, LabelPurposeType.SUB_SUB_TITLE)).modify(visSpec);
		}
        if (titles.mSubfootnote != null) {
            (new SetGraphTitleAction(titles.mSubfootnote, LabelPurposeType.SUB_FOOTNOTE)).modify(visSpec);
		}

		return visSpec;
	}
    
    /**
     * Skips empty slots and unknown aesthetic names, for which AestheticType.get gave null. The
     * aesthetic is bound through the variable's id.
     */
    private void applyAestheticVariable(AestheticType type, VariableSpecification aestheticVar, VisualizationSpecification vis) throws VisualizationException {
        if(type != null && aestheticVar != null) {
            SetAestheticAction action = new SetAestheticAction(type, aestheticVar.getId(), true, true);
            action.modify(vis);
        }
    }
  
	/**
	 * Returns the loaded sheet whose name equals the first styleSheetSpecification's name, or null
	 * when that name is empty or no sheet matches. The loader is built with the repository factory
	 * when one is given.
	 */
	private StyleSheet getStyleSheetFromDoc(Document doc, File homeDir, StyleSheetFactory stf) throws StyleSheetLoaderException {
		StyleSheet templatestyleSheet = null;
        StylesheetLoader loader = null;
        NodeList styleSheetList = doc.getElementsByTagName("styleSheetSpecification");

        if(styleSheetList != null && styleSheetList.getLength() > 0) {
            Element sheetNode = (Element) styleSheetList.item(0);

            String templatestylesheetname = sheetNode.getAttribute("styleSheetName");
            if(templatestylesheetname != null && templatestylesheetname.length() > 0) {
				if(stf!=null){
					loader = new StylesheetLoader(new File(homeDir, "stylesheets"),stf);
				}
				else{
					loader = new StylesheetLoader(new File(homeDir, "stylesheets"));
				}
                for (Iterator it = loader.getAllStyleSheets().iterator(); it.hasNext();) {
                    StyleSheet sheet = (StyleSheet) it.next();
                    if (templatestylesheetname.equals(sheet.getName())) {
                        templatestyleSheet = sheet;
                        break;
                    }//end if 2
                }//end for
            }//end if 1  
        }

		return templatestyleSheet;
	}
	
	/**
	 * Pairs each later source variable with the first one seen under the same source name, and
	 * when exactly one of the pair has a domain, the other receives it. Example: A1 has no domain,
	 * A2 has D, A3 has none; A2 gives D to A1, then A3 copies D from A1. When both domains are
	 * non-null, both are left as they are.
	 */
	private void mergeVariables(VisualizationSpecification vis) {
		ArrayList nameList = new ArrayList();
		HashMap map = new HashMap();
		SourceVariableSpecification[] spec = (SourceVariableSpecification[])vis.findDescendantsOfType(SourceVariableSpecification.class);
        for (SourceVariableSpecification srcVar : spec) {
            if (nameList.contains(srcVar.getSourceName())) {
                SourceVariableSpecification srcVar2 = (SourceVariableSpecification) map.get(srcVar.getSourceName());
                if (srcVar2.getDomain() != null && srcVar.getDomain() == null) {
                    srcVar.setDomain(srcVar2.getDomain());
                }
                else if (srcVar2.getDomain() == null && srcVar.getDomain() != null) {
                    srcVar2.setDomain(srcVar.getDomain());
                }
            }
            else {
                nameList.add(srcVar.getSourceName());
                map.put(srcVar.getSourceName(), srcVar);
            }
        }
	}
	
	/**
	 * Accumulates one slot across mapping elements. Values, categorical flags and label names are
	 * comma-joined and labels separator-joined, one entry per element in order, so the second pass
	 * can split them back by position. mFormatings also holds one entry per element, possibly
	 * null.
	 */
	class MappingItem {
		String mSlotName;
		String mSlotValue;
		String mCategorical;
		String mLabelingVariableName;
		String mSlotLabel;
        String mWeight;
		ArrayList<Formating> mFormatings = new ArrayList<Formating>();
        String mVariableType;
        ArrayList<VariableItem> mVariableList;
        MultipleResponseInfoItem mMultiResponseInfo;
		
		public MappingItem(String slotName, String slotValue, String categorical, String labelingVariableName, String slotLabel, String weight, Formating formating
                , String variableType, MultipleResponseInfoItem mrInfo
                , ArrayList<VariableItem>  variableList
                ) {
			mSlotName = slotName;
			mSlotValue = slotValue;
			mCategorical = categorical;
			mLabelingVariableName = labelingVariableName;
			mSlotLabel = slotLabel;
            mWeight = weight;
			mFormatings.add(formating);
            // These three stay null for a plain slot, and the second pass takes the plain path
            // when mVariableType is null.
            mVariableType =  variableType;
            mMultiResponseInfo = mrInfo;
            mVariableList =variableList;
		}

		void addFormat(Formating formating) {
			mFormatings.add(formating);
		}
	}
	
	/**
	 * Raw attribute strings from one vizml:format element, which the getters convert for
	 * addSourceVariable. Absent attributes arrive as empty strings, which most getters map to a
	 * default or null.
	 */
	class Formating {
        /**
         * dateTime, date, time, elapsedTime
         */
        String baseFormat;
        
        String dayOfMonthPadding;
        
        /**
         * true,false
         */
        String dayPadding;
        
        /**
         * month,year
         */
        String dayType;
        
        String errorCharacter;
        
        String mdyOrder;
        
        /**
         * long,short,number,paddedNumber
         */
        String monthFormat;
        
        String separatorChars;
        
        String showDay;
        
        String showHour;
        
        String showMillis;
        
        String showMinute;
        
        String showMonth;
        
        String showSecond;
        
        String showYear;
        
        String yearAbbreviation;

        String maximumFractionDigits;
        
        String minimumFractionDigits;
        
        String minimumIntegerDigits;

        /**
         * true,false,onlyForSmall,whenNeeded
         */
        String scientific;
        
        String small;
        
        String useGrouping;
        
        String prefix;
        
        String suffix;
        
        /**
         * Null for an empty or unrecognised value, which sends addSourceVariable down the numeric
         * path even if the date attributes were read.
         */
        DateTimeType getBaseFormat() {
            DateTimeType rslt = null;

            if("dateTime".equals(baseFormat)) {
                rslt = DateTimeType.DATETIME;
            }
            else if("date".equals(baseFormat)) {
                rslt = DateTimeType.DATE;
            }
            else if("time".equals(baseFormat)) {
                rslt = DateTimeType.TIME;
            }
            else if("elapsedTime".equals(baseFormat)) {
                rslt = DateTimeType.ELAPSEDTIME;
            }

            return rslt;
        }
        
        /**
         * Only the exact lower-case "true" gives TRUE, so "TRUE" or an empty attribute gives
         * FALSE; the show, year-abbreviation and grouping getters below follow the same rule.
         */
        Boolean getDayPadding() {
            Boolean rslt =  "true".equals(dayPadding)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        /**
         * Any value other than "month", including an empty one, yields YEAR.
         */
        DayRepresentationType getDayType() {
            DayRepresentationType rslt =  "month".equals(dayType)
                                        ? DayRepresentationType.MONTH
                                        : DayRepresentationType.YEAR;

            return rslt;
        }
        
        String getErrorCharacter() {
            return errorCharacter;
        }

        /**
         * Empty or unrecognised values keep MONTH_DAY_YEAR.
         */
        MdyOrderType getMdyOrder() {
            MdyOrderType rslt = MdyOrderType.MONTH_DAY_YEAR;
            
            if("dayMonthYear".equals(mdyOrder)) {
                rslt = MdyOrderType.DAY_MONTH_YEAR;
            }
            else if("dayYearMonth".equals(mdyOrder)) {
                rslt = MdyOrderType.DAY_YEAR_MONTH;
            }
            else if("monthDayYear".equals(mdyOrder)) {
                rslt = MdyOrderType.MONTH_DAY_YEAR;
            }
            else if("monthYearDay".equals(mdyOrder)) {
                rslt = MdyOrderType.MONTH_YEAR_DAY;
            }
            else if("yearDayMonth".equals(mdyOrder)) {
                rslt = MdyOrderType.YEAR_DAY_MONTH;
            }
            else if("yearMonthDay".equals(mdyOrder)) {
                rslt = MdyOrderType.YEAR_MONTH_DAY;
            }

            return rslt;
        }
        
        MonthRepresentationType getMonth() {
            // Empty or unrecognised values keep NUMBER.
            MonthRepresentationType rslt = MonthRepresentationType.NUMBER;

            if("long".equals(monthFormat)) {
                rslt = MonthRepresentationType.LONG_NAME;
            }
            else if("short".equals(monthFormat)) {
                rslt = MonthRepresentationType.SHORT_NAME;
            }
            else if("number".equals(monthFormat)) {
                rslt = MonthRepresentationType.NUMBER;
            }
            else if("paddedNumber".equals(monthFormat)) {
                rslt = MonthRepresentationType.PADDED_NUMBER;
            }

            return rslt;
        }
        
        String getSeparaterCharacters() {
            return separatorChars;
        }
        
        Boolean getShowDay() {
            Boolean rslt =  "true".equals(showDay)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getShowHour() {
            Boolean rslt =  "true".equals(showHour)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getShowMillis() {
            Boolean rslt =  "true".equals(showMillis)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getShowMinute() {
            Boolean rslt =  "true".equals(showMinute)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getShowMonth() {
            Boolean rslt =  "true".equals(showMonth)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getShowSecond() {
            Boolean rslt =  "true".equals(showSecond)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getShowYear() {
            Boolean rslt =  "true".equals(showYear)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        Boolean getYearAbbreviation() {
            Boolean rslt =  "true".equals(yearAbbreviation)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }

        /**
         * Empty gives null. A non-integer such as "2.5" throws NumberFormatException, which ends
         * the whole request in graphBoardConverterToXml's catch; the other integer getters behave
         * the same way.
         */
        Integer getMaximumFractionDigits() {
            Integer rslt  = null;

            if(maximumFractionDigits != null && maximumFractionDigits.length() > 0) {
                rslt  = Integer.valueOf(maximumFractionDigits);
            }

            return rslt;
        }

        Integer getMinimumFractionDigits() {
            Integer rslt  = null;

            if(minimumFractionDigits != null && minimumFractionDigits.length() > 0) {
                rslt  = Integer.valueOf(minimumFractionDigits);
            }

            return rslt;
        }

        Integer getMinimumIntegerDigits() {
            Integer rslt  = null;

            if(minimumIntegerDigits != null && minimumIntegerDigits.length() > 0) {
                rslt  = Integer.valueOf(minimumIntegerDigits);
            }

            return rslt;
        }

        /**
         * Null for any value other than the four recognised ones, including the empty string.
         */
        ScientificType getUseScientific() {
            ScientificType rslt = null;
            if("true".equals(scientific)) {
                rslt = ScientificType.TRUE;
            }
            else if("false".equals(scientific)) {
                rslt = ScientificType.FALSE;
            }
            else if("onlyForSmall".equals(scientific)) {
                rslt = ScientificType.ONLY_FOR_SMALL;
            }
            else if("whenNeeded".equals(scientific)) {
                rslt = ScientificType.WHEN_NEEDED;
            }
            return rslt;
        }

        /**
         * Double.valueOf accepts forms such as "1e-3". Non-numeric text throws and fails the
         * request in the same way as the integer getters.
         */
        Double getSmallValue() {
            Double rslt  = null;

            if(small != null && small.length() > 0) {
                rslt  = Double.valueOf(small);
            }

            return rslt;
        }

        Boolean getUseGrouping() {
            Boolean rslt =  "true".equals(useGrouping)
                          ? Boolean.TRUE
                          : Boolean.FALSE;

            return rslt;
        }
    }
	
	/**
	 * Credentials passed to TemplateBuilder in both roles. Every request to resupply data-source
	 * credentials is answered with false.
	 */
	class CredentialsImplForConvert extends CredentialsImpl
                                    implements CredentialHelper
                                             , VizRepositoryCredentials {
		public boolean resupplyDataSourceCredentials(List<String> idList, Credentials credentials) {
			return false;
		}
	}
	
	/**
	 * Presents the slot map to TemplateBuilder as one data source with one column per variable.
	 * The metadata arrays share index order, built from HashMap value order with arrays and
	 * multiple-response components flattened in place.
	 */
	class ConverterSource implements Source {
		
		private String[] mLabels;
        private String[] mColumnLabels;
		private String[] mVariableNames;
        private VariableType[] mTypes;
		private String mSourceName;
		
		ConverterSource(Map map) {
			ArrayList collection = new ArrayList();
			// Every flattened value is cast to SourceVariableSpecification, so the slot map must
			// hold only source variables, arrays of them, or multiple-response specs over them.
			for (Object obj : map.values()) {
				if (obj instanceof VariableSpecification[]) {
					collection.addAll(Arrays.asList((VariableSpecification[]) obj));
				}
				else if (obj instanceof MultipleResponseVariableSpecification) {
					collection.addAll(Arrays.asList(((MultipleResponseVariableSpecification) obj).getComponents()));
				}
				else {
					collection.add(obj);
				}
			}
			mLabels = new String[collection.size()];
            mColumnLabels = new String[collection.size()];
			mVariableNames = new String[collection.size()];
            mTypes = new VariableType[collection.size()];
            
			int count = 0;
            for (Object obj : collection) {
                SourceVariableSpecification srcVar = (SourceVariableSpecification) obj;
                if (mSourceName == null) {
                    // The source id comes from the first variable; fillVariableMap gives all
                    // variables one shared source, so the id is the same for each.
                    mSourceName = srcVar.getSource().getId();
                }
                mLabels[count] = srcVar.getLabel();
                mVariableNames[count] = srcVar.getSourceName();

                // Categorical variables are listed as SET, and all others, including those with an
                // unknown categorical flag, as NUMBER.
                if (srcVar.getCategorical() != null && srcVar.getCategorical() == Boolean.TRUE) {
                    mTypes[count] = VariableType.SET;
                }
                else {
                    mTypes[count] = VariableType.NUMBER;
                }
                // The column label is the labelling variable's column name, or null when the
                // variable has none.
                VariableSpecification spec = srcVar.getLabelVariable();
                if (spec != null && spec instanceof SourceVariableSpecification) {
                    mColumnLabels[count] = ((SourceVariableSpecification)spec).getSourceName();
                }
                count++;
            }
		}

        /**
         * Returns a fresh default FormatSpecification per column, regardless of any formats set on
         * the variables.
         */
        public FormatSpecification[] getOutputFormats() {
            FormatSpecification[] specs = new FormatSpecification[mVariableNames.length];
            
            for(int inx = 0; inx < specs.length; inx++) {
                specs[inx] = new FormatSpecification();
            }

            return specs;
        }

        public String[] getVariableLabels() {
            return mLabels;
        }

        public String[] getColumnLabels() {
            return mColumnLabels;
        }

		public String[] getVariables() {
			return mVariableNames;
		}

        /**
         * One null entry per column.
         */
        public String[] getDateInputFormats() {
            return new String[mVariableNames.length];
        }

		public String getName() {
			return getID();
		}

		public Iterator iterator(Collection collection) throws VisualizationException {
			return null;
		}

		public String getID() {
			return mSourceName;
		}

		/**
		 * Returns a fixed size of 1; iterator and getMultipleResponseComponents likewise return
		 * fixed nulls.
		 */
		public int size() throws VisualizationException {
			return 1;
		}

		public void freeContents() {		
		}

        public VariableType[] getType() {
            return mTypes;
        }

        public String[][] getMultipleResponseComponents() {
            return null;
        }
    }
	
	/**
	 * Title texts taken from title-type slots. A field stays null when the request lacks that
	 * slot, and getVisSpecByTemplate skips null fields.
	 */
	class TitlesWrapper {
		String mTitle;
		String mSubtitle;
		String mFootnote;
		String mSubsubtitle;
		String mSubfootnote;
	}
	
	/**
	 * Attributes of a slot's first multipleResponseInfo element; the set name becomes the
	 * multiple-response spec's label.
	 */
	class MultipleResponseInfoItem {
		final String mMRSetName;
		final String mEnhancedDichotomy;
		final String mCountedValue;
		
		MultipleResponseInfoItem(String mrSetName, String enhancedDichotomy, String countedValue) {
			mMRSetName = mrSetName;
			mEnhancedDichotomy = enhancedDichotomy;
			mCountedValue = countedValue;
		}
	}
	
	/**
	 * One nested variable element of a multiple-response slot. varName serves as both the slot
	 * name and the column name passed to addSourceVariable.
	 */
	class VariableItem {
		final String mVarName;
		final String mLabelVarName;
		final String mVarLabel;
		
		VariableItem(String varName, String labelVarName, String varLabel) {
			mVarName = varName;
			mLabelVarName = labelVarName;
			mVarLabel = varLabel;
		}
	}
}
