// Stand-in: base of the ViZml variables.
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

public class VariableSpecification extends AbstractSpecification {

    public VariableSpecification(String tag) {
        super(tag);
    }

    public String getLabel() {
        return get("label");
    }

    public void setLabel(String label) {
        set("label", label);
    }

    public Boolean getWeight() {
        return getBoolean("weight");
    }

    public void setWeight(Boolean weight) {
        set("weight", weight);
    }
}
