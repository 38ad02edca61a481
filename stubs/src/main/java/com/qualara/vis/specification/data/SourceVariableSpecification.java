// Stand-in: a ViZml variable read from a column of a data source; its id is its source name.
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

public class SourceVariableSpecification extends VariableSpecification {

    private DataSpecification source;
    private VariableSpecification labelVariable;

    public SourceVariableSpecification() {
        super("sourceVariable");
    }

    public SourceVariableSpecification(String sourceName, DataSpecification source, boolean categorical) {
        this();
        this.source = source;
        set("id", sourceName);
        set("source", source.getId());
        set("sourceName", sourceName);
        set("categorical", categorical);
    }

    public String getSourceName() {
        return get("sourceName");
    }

    public DataSpecification getSource() {
        return source != null ? source : (DataSpecification) getRoot().getSpecification(get("source"));
    }

    public Boolean getCategorical() {
        return getBoolean("categorical");
    }

    public void setInputDateFormatPattern(String pattern) {
        set("inputDateFormatPattern", pattern);
    }

    public void setDisplayFormatChild(FormatSpecification format) {
        setChild(format);
    }

    public void setShortLabel(String label) {
        set("shortLabel", label);
    }

    public VariableSpecification getLabelVariable() {
        return labelVariable != null ? labelVariable : (VariableSpecification) getRoot().getSpecification(get("labelVariable"));
    }

    public void setLabelVariable(VariableSpecification variable) {
        labelVariable = variable;
        set("labelVariable", variable.getId());
    }

    public AbstractSpecification getDomain() {
        return getChild("domain");
    }

    public void setDomain(AbstractSpecification domain) {
        setChild(domain.copy());
    }
}
