// Stand-in: animates the first graph over the variable with a source name, adding that variable when missing.
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;

public class SetAnimationAction {

    private final String sourceName;
    private final AnimationModeType mode;

    public SetAnimationAction(String sourceName, AnimationModeType mode) {
        this.sourceName = sourceName;
        this.mode = mode;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        SourceVariableSpecification variable = null;
        for (SourceVariableSpecification candidate : (SourceVariableSpecification[]) vis.findDescendantsOfType(SourceVariableSpecification.class)) {
            if (variable == null && sourceName.equals(candidate.getSourceName())) {
                variable = candidate;
            }
        }
        if (variable == null) {
            DataSpecification[] sources = (DataSpecification[]) vis.findDescendantsOfType(DataSpecification.class);
            if (sources.length == 0) {
                throw new VisualizationException("No data source for the animation variable " + sourceName);
            }
            variable = new SourceVariableSpecification(sourceName, sources[0], true);
            vis.addVariable(variable);
        }
        AbstractSpecification animation = new AbstractSpecification("animation");
        animation.set("variable", variable.getId());
        animation.set("mode", mode);
        ActionHelper.getGraph(vis).setChild(animation);
    }
}
