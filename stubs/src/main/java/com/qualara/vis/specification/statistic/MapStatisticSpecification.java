// Stand-in: a ViZml map statistic, naming the map file and the key that joins it to the data.
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.AbstractSpecification;

public class MapStatisticSpecification extends AbstractSpecification {

    public MapStatisticSpecification() {
        super("mapStatistic");
    }

    public String getSource() {
        return get("source");
    }

    public void setSource(String source) {
        set("source", source);
    }
}
