// Stand-in: base of the ViZml data sources.
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

public abstract class DataSpecification extends AbstractSpecification {

    protected DataSpecification(String tag) {
        super(tag);
    }
}
