// Stand-in: the names of ViZml label descriptions.
package com.qualara.vis.specification.label;

public enum DescriptionNameType {
    LABEL("label");

    private final String value;

    DescriptionNameType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
