// Stand-in: a ViZml summary statistic of an element or aesthetic.
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.AbstractSpecification;

public class SummaryStatisticSpecification extends AbstractSpecification {

    public SummaryStatisticSpecification() {
        super("summaryStatistic");
    }

    public SummaryStatisticSpecification(SummaryType method) {
        this();
        set("method", method);
    }
}
