// Stand-in: when a ViZml number format uses scientific notation.
package com.qualara.vis.specification.format;

public enum ScientificType {
    TRUE("true"), FALSE("false"), ONLY_FOR_SMALL("onlyForSmall"), WHEN_NEEDED("whenNeeded");

    private final String value;

    ScientificType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
