// Stand-in: the type of every node of the ViZml model.
package com.qualara.vis.specification;

public interface Specification {

    String getId();
}
