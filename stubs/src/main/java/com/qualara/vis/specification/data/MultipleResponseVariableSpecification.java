// Stand-in: a ViZml multiple-response set, referring to its component variables.
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.facet.VariableReferenceSpecification;

public class MultipleResponseVariableSpecification extends VariableSpecification {

    private SourceVariableSpecification[] components = {};

    public MultipleResponseVariableSpecification() {
        super("multipleResponseVariable");
    }

    public MultipleResponseVariableSpecification(SourceVariableSpecification[] components) {
        this();
        this.components = components;
        StringBuilder id = new StringBuilder("mr");
        for (SourceVariableSpecification component : components) {
            id.append('_').append(component.getId());
            add(new VariableReferenceSpecification(component));
        }
        set("id", id);
    }

    public SourceVariableSpecification[] getComponents() {
        return components;
    }

    public void setCategoryComponents(Boolean categoryComponents) {
        set("categoryComponents", categoryComponents);
    }
}
