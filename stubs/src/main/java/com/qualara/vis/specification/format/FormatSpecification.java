// Stand-in: a ViZml display format, whose attributes are named as in a request's vizml:format.
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;

public class FormatSpecification extends AbstractSpecification {

    public FormatSpecification() {
        super("format");
    }

    public void setBaseFormat(DateTimeType value) { set("baseFormat", value); }
    public void setDayPadding(Boolean value) { set("dayPadding", value); }
    public void setDayType(DayRepresentationType value) { set("dayType", value); }
    public void setErrorCharacter(String value) { set("errorCharacter", value); }
    public void setMdyOrder(MdyOrderType value) { set("mdyOrder", value); }
    public void setMonth(MonthRepresentationType value) { set("monthFormat", value); }
    public void setSeparaterCharacters(String value) { set("separatorChars", value); }
    public void setShowDay(Boolean value) { set("showDay", value); }
    public void setShowHour(Boolean value) { set("showHour", value); }
    public void setShowMillis(Boolean value) { set("showMillis", value); }
    public void setShowMinute(Boolean value) { set("showMinute", value); }
    public void setShowMonth(Boolean value) { set("showMonth", value); }
    public void setShowSecond(Boolean value) { set("showSecond", value); }
    public void setShowYear(Boolean value) { set("showYear", value); }
    public void setYearAbbreviation(Boolean value) { set("yearAbbreviation", value); }
    public void setPrefix(String value) { set("prefix", value); }
    public void setSuffix(String value) { set("suffix", value); }
    public void setMaximumFractionDigits(Integer value) { set("maximumFractionDigits", value); }
    public void setMinimumFractionDigits(Integer value) { set("minimumFractionDigits", value); }
    public void setMinimumIntegerDigits(Integer value) { set("minimumIntegerDigits", value); }
    public void setUseScientific(ScientificType value) { set("scientific", value); }
    public void setSmallValue(Double value) { set("small", value); }
    public void setUseGrouping(Boolean value) { set("useGrouping", value); }
}
