// Stand-in: joins ViZml model nodes.
package com.qualara.vis.specification;

public class SpecificationConverter {

    public static void add(AbstractSpecification parent, AbstractSpecification child) {
        parent.add(child);
    }
}
