// Stand-in: a ViZml graphic element (interval, point, line, ...) whose position holds the algebra over variable ids.
package com.qualara.vis.specification.element;

import com.qualara.vis.specification.AbstractSpecification;

public class ElementSpecification extends AbstractSpecification {

    public ElementSpecification(String tag) {
        super(tag);
    }

    public void addStatistic(AbstractSpecification statistic) {
        add(statistic);
    }
}
