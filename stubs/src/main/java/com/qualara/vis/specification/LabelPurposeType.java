// Stand-in: the purposes of a ViZml label.
package com.qualara.vis.specification;

public enum LabelPurposeType {
    AUTO("auto"), TITLE("title"), SUB_TITLE("subtitle"), SUB_SUB_TITLE("subsubtitle"),
    FOOTNOTE("footnote"), SUB_FOOTNOTE("subfootnote");

    private final String value;

    LabelPurposeType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
