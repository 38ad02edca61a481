// Stand-in: the ViZml animation modes.
package com.qualara.vis.specification.interaction;

public enum AnimationModeType {
    FULL_ANIMATION("fullAnimation");

    private final String value;

    AnimationModeType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
