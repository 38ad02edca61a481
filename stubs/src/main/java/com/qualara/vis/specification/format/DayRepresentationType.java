// Stand-in: how a ViZml date format counts days.
package com.qualara.vis.specification.format;

public enum DayRepresentationType {
    MONTH("month"), YEAR("year");

    private final String value;

    DayRepresentationType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
