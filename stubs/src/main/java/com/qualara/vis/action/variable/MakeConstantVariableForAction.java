// Stand-in: adds a constant variable to the visualization and runs the wrapped aesthetic action on it.
package com.qualara.vis.action.variable;

import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

public class MakeConstantVariableForAction {

    private final SetAestheticAction action;

    public MakeConstantVariableForAction(SetAestheticAction action) {
        this.action = action;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        VariableSpecification constant = new VariableSpecification("constantVariable");
        int n = 1;
        while (vis.getSpecification("constant" + n) != null) {
            n++;
        }
        constant.set("id", "constant" + n);
        constant.set("value", 1);
        vis.addVariable(constant);
        action.setVariableId(constant.getId());
        action.modify(vis);
    }
}
