// Stand-in: a ViZml axis, with an optional label.
package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

public class AxisSpecification extends AbstractSpecification {

    public AxisSpecification() {
        super("axis");
    }

    public LabelSpecification getLabel() {
        return (LabelSpecification) getChild("label");
    }

    public void setLabel(LabelSpecification label) {
        setChild(label);
    }
}
