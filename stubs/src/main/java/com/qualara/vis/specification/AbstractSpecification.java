// Stand-in: base of the ViZml model, an element with a tag, attributes in insertion order, text and children, read from and written as XML.
package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.specification.axis.AxisSpecification;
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
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.template.TemplateVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AbstractSpecification implements Specification {

    private final String tag;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<AbstractSpecification> children = new ArrayList<>();
    private String text;
    private AbstractSpecification parent;

    public AbstractSpecification(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getId() {
        return get("id");
    }

    public String get(String name) {
        return attributes.get(name);
    }

    public void set(String name, Object value) {
        if (value != null) {
            attributes.put(name, value.toString());
        }
    }

    protected Boolean getBoolean(String name) {
        String value = get(name);
        return value == null ? null : Boolean.valueOf(value);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Specification[] getChildren() {
        return children.toArray(new Specification[0]);
    }

    @SuppressWarnings("unchecked")
    protected <T> T[] getChildren(Class<T> type) {
        return children.stream().filter(type::isInstance).toArray(n -> (T[]) Array.newInstance(type, n));
    }

    public AbstractSpecification getChild(String childTag) {
        for (AbstractSpecification child : children) {
            if (child.tag.equals(childTag)) {
                return child;
            }
        }
        return null;
    }

    public void add(AbstractSpecification child) {
        add(children.size(), child);
    }

    public void add(int index, AbstractSpecification child) {
        child.parent = this;
        children.add(index, child);
    }

    /** Replaces the children with the new child's tag by the new child, in the place of the first of them. */
    public void setChild(AbstractSpecification child) {
        int index = children.indexOf(getChild(child.tag));
        children.removeIf(c -> c.tag.equals(child.tag));
        add(index < 0 ? children.size() : index, child);
    }

    public void replace(Specification old, AbstractSpecification replacement) {
        int index = children.indexOf(old);
        if (index < 0) {
            for (AbstractSpecification child : children) {
                child.replace(old, replacement);
            }
        } else {
            replacement.parent = this;
            children.set(index, replacement);
        }
    }

    public void remove(Specification spec) {
        if (!children.remove(spec)) {
            for (AbstractSpecification child : children) {
                child.remove(spec);
            }
        }
    }

    protected AbstractSpecification getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    public AbstractSpecification getSpecification(String id) {
        for (Specification spec : findDescendantsOfType(AbstractSpecification.class)) {
            if (id != null && id.equals(spec.getId())) {
                return (AbstractSpecification) spec;
            }
        }
        return null;
    }

    public Specification[] findDescendantsOfType(Class<?> type) {
        List<Specification> found = new ArrayList<>();
        collect(type, found);
        return found.toArray((Specification[]) Array.newInstance(type, 0));
    }

    private void collect(Class<?> type, List<Specification> found) {
        for (AbstractSpecification child : children) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            child.collect(type, found);
        }
    }

    public AbstractSpecification copy() {
        AbstractSpecification copy = create(tag);
        copy.attributes.putAll(attributes);
        copy.text = text;
        for (AbstractSpecification child : children) {
            copy.add(child.copy());
        }
        return copy;
    }

    public String toXml() {
        StringBuilder out = new StringBuilder();
        write(out, "");
        return out.toString();
    }

    private void write(StringBuilder out, String indent) {
        out.append(indent).append('<').append(tag);
        attributes.forEach((name, value) -> out.append(' ').append(name).append("=\"")
                .append(escape(value).replace("\"", "&quot;").replace("\n", "&#10;")).append('"'));
        if (children.isEmpty() && text == null) {
            out.append("/>");
            return;
        }
        out.append('>');
        if (text != null) {
            out.append(escape(text));
        }
        for (AbstractSpecification child : children) {
            out.append('\n');
            child.write(out, indent + "  ");
        }
        if (!children.isEmpty()) {
            out.append('\n').append(indent);
        }
        out.append("</").append(tag).append('>');
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static AbstractSpecification parse(Reader in) throws VisualizationException {
        return read(in, null);
    }

    /** Reads every *.xml file of the folder, in name order, and keeps those whose root element is of the type. */
    public static <T> List<T> readFolder(File folder, Class<T> type) throws VisualizationException {
        List<T> found = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
                    AbstractSpecification spec = parse(in);
                    if (type.isInstance(spec)) {
                        found.add(type.cast(spec));
                    }
                } catch (IOException | VisualizationException e) {
                    throw new VisualizationException(file + " can't be read: " + e.getMessage());
                }
            }
        }
        return found;
    }

    /** Reads XML into typed specifications; a given root must match the document's root element and receives it. */
    protected static AbstractSpecification read(Reader in, AbstractSpecification root) throws VisualizationException {
        Deque<AbstractSpecification> open = new ArrayDeque<>();
        AbstractSpecification[] top = {null};
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), new DefaultHandler() {
                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                    AbstractSpecification spec = open.isEmpty() && root != null ? root : create(qName);
                    if (open.isEmpty()) {
                        if (!spec.tag.equals(qName)) {
                            throw new SAXException("Not a " + root.tag + " document: the root element is " + qName
                                    + ", expected " + root.tag);
                        }
                        top[0] = spec;
                    } else {
                        open.peek().add(spec);
                    }
                    for (int i = 0; i < atts.getLength(); i++) {
                        spec.attributes.put(atts.getQName(i), atts.getValue(i));
                    }
                    open.push(spec);
                }

                public void characters(char[] ch, int start, int length) {
                    AbstractSpecification spec = open.peek();
                    spec.text = (spec.text == null ? "" : spec.text) + new String(ch, start, length);
                }

                public void endElement(String uri, String localName, String qName) {
                    AbstractSpecification spec = open.pop();
                    if (spec.text != null && spec.text.isBlank()) {
                        spec.text = null;
                    }
                }
            });
        } catch (Exception e) {
            throw new VisualizationException(e.getMessage());
        }
        return top[0];
    }

    static AbstractSpecification create(String tag) {
        switch (tag) {
            case "visualization": return new VisualizationSpecification();
            case "userSource": return new UserSourceSpecification();
            case "sourceVariable": return new SourceVariableSpecification();
            case "multipleResponseVariable": return new MultipleResponseVariableSpecification();
            case "constantVariable": return new VariableSpecification(tag);
            case "graph": return new GraphSpecification();
            case "dimension": return new DimensionSpecification();
            case "axis": return new AxisSpecification();
            case "label": return new LabelSpecification();
            case "descriptionGroup": return new DescriptionGroupSpecification();
            case "description": return new DescriptionSpecification();
            case "interval": case "point": case "line": case "area":
            case "path": case "edge": case "polygon": case "schema": return new ElementSpecification(tag);
            case "summaryStatistic": return new SummaryStatisticSpecification();
            case "mapStatistic": return new MapStatisticSpecification();
            case "faceting": return new FacetingSpecification();
            case "cross": return new CrossSpecification();
            case "unity": return new UnitySpecification();
            case "variableReference": return new VariableReferenceSpecification();
            case "format": return new FormatSpecification();
            case "styleSheet": return new StyleSheet();
            case "templateVariable": return new TemplateVariable();
            default: return new AbstractSpecification(tag);
        }
    }
}
