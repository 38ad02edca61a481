// Stand-in: a ViZml reference to a variable by its id.
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

public class VariableReferenceSpecification extends AbstractSpecification {

    public VariableReferenceSpecification() {
        super("variableReference");
    }

    public VariableReferenceSpecification(VariableSpecification variable) {
        this();
        set("variable", variable.getId());
    }
}
