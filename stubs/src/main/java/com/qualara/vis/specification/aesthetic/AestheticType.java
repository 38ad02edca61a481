// Stand-in: the ViZml aesthetics; the label aesthetic is written as a labeling element.
package com.qualara.vis.specification.aesthetic;

public enum AestheticType {
    COLOR("color"), SIZE("size"), SHAPE("shape"), LABEL("label"), TRANSPARENCY("transparency");

    private final String value;

    AestheticType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public String getTag() {
        return this == LABEL ? "labeling" : value;
    }

    public static AestheticType get(String value) {
        for (AestheticType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
