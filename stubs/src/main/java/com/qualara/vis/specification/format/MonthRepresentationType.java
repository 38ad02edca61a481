// Stand-in: how a ViZml date format shows months.
package com.qualara.vis.specification.format;

public enum MonthRepresentationType {
    LONG_NAME("long"), SHORT_NAME("short"), NUMBER("number"), PADDED_NUMBER("paddedNumber");

    private final String value;

    MonthRepresentationType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
