// Stand-in: a ViZml graph, holding coordinates, elements, labels and faceting.
package com.qualara.vis.specification;

import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

public class GraphSpecification extends AbstractSpecification {

    public GraphSpecification() {
        super("graph");
    }

    public ElementSpecification[] getElementSpecifications() {
        return getChildren(ElementSpecification.class);
    }

    public void setFacetingChild(FacetingSpecification faceting) {
        setChild(faceting);
    }
}
