// Stand-in: the ViZml root element; reading it upgrades it to the stand-in's current version and namespace.
package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

public class VisualizationSpecification extends AbstractSpecification {

    public static final String NAMESPACE = "http://qualara.com/vizml";
    public static final String VERSION = "3.0";

    public VisualizationSpecification() {
        super("visualization");
        upgrade();
    }

    public VisualizationSpecification(Reader in) throws VisualizationException {
        this();
        read(in, this);
        upgrade();
    }

    private void upgrade() {
        set("xmlns", NAMESPACE);
        set("version", VERSION);
    }

    public AbstractSpecification copy() {
        VisualizationSpecification copy = (VisualizationSpecification) super.copy();
        copy.upgrade();
        return copy;
    }

    public void setLocale(Locale locale) {
        set("locale", locale);
    }

    public VariableSpecification[] getVariableSpecifications() {
        return getChildren(VariableSpecification.class);
    }

    /** Adds the variable, with its data source, label variable and components when missing, before the first graph. */
    public void addVariable(VariableSpecification variable) {
        if (getSpecification(variable.getId()) != null) {
            return;
        }
        if (variable instanceof SourceVariableSpecification) {
            SourceVariableSpecification source = (SourceVariableSpecification) variable;
            if (source.getSource() != null && getSpecification(source.getSource().getId()) == null) {
                insert(source.getSource());
            }
            if (source.getLabelVariable() != null) {
                addVariable(source.getLabelVariable());
            }
        }
        if (variable instanceof MultipleResponseVariableSpecification) {
            for (SourceVariableSpecification component : ((MultipleResponseVariableSpecification) variable).getComponents()) {
                addVariable(component);
            }
        }
        insert(variable);
    }

    private void insert(AbstractSpecification spec) {
        Specification[] children = getChildren();
        int index = 0;
        while (index < children.length && !(children[index] instanceof GraphSpecification)) {
            index++;
        }
        add(index, spec);
    }

    public void writeXml(Writer out) throws IOException {
        out.write(toXml());
        out.flush();
    }
}
