// Stand-in: a required slot of a template, the element <templateVariable name="..."/>.
package com.qualara.vis.template;

import com.qualara.vis.specification.AbstractSpecification;

public class TemplateVariable extends AbstractSpecification {

    public TemplateVariable() {
        super("templateVariable");
    }

    public String getName() {
        return get("name");
    }
}
