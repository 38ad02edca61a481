// Stand-in: a ViZml group of descriptions of a target variable.
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

public class DescriptionGroupSpecification extends AbstractSpecification {

    public DescriptionGroupSpecification() {
        super("descriptionGroup");
    }

    public void addDescription(DescriptionSpecification description) {
        add(description);
    }

    public void setTarget(VariableSpecification target) {
        set("target", target.getId());
    }
}
