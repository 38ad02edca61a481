// Stand-in: a ViZml label of some purpose, holding text or description groups.
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.LabelPurposeType;

public class LabelSpecification extends AbstractSpecification {

    public LabelSpecification() {
        super("label");
    }

    public void addDescriptionGroup(DescriptionGroupSpecification group) {
        add(group);
    }

    public void setLabelPurpose(LabelPurposeType purpose) {
        set("purpose", purpose);
    }
}
