// Stand-in: the ViZml summary statistics.
package com.qualara.vis.specification.statistic;

public enum SummaryType {
    COUNT("count"), SUM("sum"), MEAN("mean"), MEDIAN("median"), MODE("mode"),
    MINIMUM("minimum"), MAXIMUM("maximum"), PERCENT("percent");

    private final String value;

    SummaryType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public static SummaryType get(String value) {
        for (SummaryType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
