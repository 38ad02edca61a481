// Stand-in: the ViZml faceting of a graph, holding one facet expression.
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

public class FacetingSpecification extends AbstractSpecification {

    public FacetingSpecification() {
        super("faceting");
    }

    public FacetingSpecification(AbstractSpecification expression) {
        this();
        add(expression);
    }

    public void setExpressionChild(AbstractSpecification expression) {
        for (Specification child : getChildren()) {
            remove(child);
        }
        add(expression);
    }
}
