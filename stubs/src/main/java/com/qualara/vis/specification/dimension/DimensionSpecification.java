// Stand-in: a ViZml dimension of the coordinates, holding its axis.
package com.qualara.vis.specification.dimension;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;

public class DimensionSpecification extends AbstractSpecification {

    public DimensionSpecification() {
        super("dimension");
    }

    public AxisSpecification[] getAxisSpecifications() {
        return getChildren(AxisSpecification.class);
    }
}
