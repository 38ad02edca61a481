// Stand-in: the ViZml date and time base formats.
package com.qualara.vis.specification.format;

public enum DateTimeType {
    DATETIME("dateTime"), DATE("date"), TIME("time"), ELAPSEDTIME("elapsedTime");

    private final String value;

    DateTimeType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
