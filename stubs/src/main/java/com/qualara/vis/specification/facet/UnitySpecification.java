// Stand-in: the ViZml facet unity operand (no paneling in that direction).
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

public class UnitySpecification extends AbstractSpecification {

    public UnitySpecification() {
        super("unity");
    }
}
