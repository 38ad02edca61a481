// Stand-in: a ViZml description, naming what of its target it shows.
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;

public class DescriptionSpecification extends AbstractSpecification {

    public DescriptionSpecification() {
        super("description");
    }

    public DescriptionSpecification(DescriptionNameType name) {
        this();
        set("name", name);
    }
}
