// Stand-in: a ViZml facet cross of its operands.
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

public class CrossSpecification extends AbstractSpecification {

    public CrossSpecification() {
        super("cross");
    }
}
