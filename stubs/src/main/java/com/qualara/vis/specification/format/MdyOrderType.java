// Stand-in: the ViZml orders of day, month and year.
package com.qualara.vis.specification.format;

public enum MdyOrderType {
    DAY_MONTH_YEAR("dayMonthYear"), DAY_YEAR_MONTH("dayYearMonth"), MONTH_DAY_YEAR("monthDayYear"),
    MONTH_YEAR_DAY("monthYearDay"), YEAR_DAY_MONTH("yearDayMonth"), YEAR_MONTH_DAY("yearMonthDay");

    private final String value;

    MdyOrderType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
