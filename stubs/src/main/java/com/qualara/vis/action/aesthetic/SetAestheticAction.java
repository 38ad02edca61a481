// Stand-in: gives every element of the first graph an aesthetic naming a variable, optionally summarized.
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

public class SetAestheticAction {

    private final AestheticType type;
    private String variableId;
    private SummaryType summary;

    public SetAestheticAction(AestheticType type, String variableId, boolean replace, boolean update) {
        this.type = type;
        this.variableId = variableId;
    }

    public SetAestheticAction(AestheticType type, String variableId, SummaryType summary, boolean update) {
        this(type, variableId, true, update);
        this.summary = summary;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        if (vis.getSpecification(variableId) == null) {
            throw new VisualizationException("No variable " + variableId + " for the " + type + " aesthetic");
        }
        for (ElementSpecification element : ActionHelper.getGraph(vis).getElementSpecifications()) {
            AbstractSpecification aesthetic = new AbstractSpecification(type.getTag());
            aesthetic.set("variable", variableId);
            if (summary != null) {
                aesthetic.add(new SummaryStatisticSpecification(summary));
            }
            element.setChild(aesthetic);
        }
    }
}
