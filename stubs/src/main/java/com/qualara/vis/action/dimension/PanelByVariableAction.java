// Stand-in: panels the first graph by a variable, putting it first in the faceting's cross.
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

public class PanelByVariableAction {

    private final String variableId;

    public PanelByVariableAction(String variableId) {
        this.variableId = variableId;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        AbstractSpecification variable = vis.getSpecification(variableId);
        if (!(variable instanceof VariableSpecification)) {
            throw new VisualizationException("No variable " + variableId + " to panel by");
        }
        GraphSpecification graph = ActionHelper.getGraph(vis);
        FacetingSpecification faceting = (FacetingSpecification) graph.getChild("faceting");
        if (faceting == null) {
            faceting = new FacetingSpecification(new CrossSpecification());
            graph.setFacetingChild(faceting);
        }
        AbstractSpecification expression = (AbstractSpecification) faceting.getChildren()[0];
        if (!(expression instanceof CrossSpecification)) {
            CrossSpecification cross = new CrossSpecification();
            faceting.setExpressionChild(cross);
            cross.add(expression);
            expression = cross;
        }
        expression.add(0, new VariableReferenceSpecification((VariableSpecification) variable));
        ActionHelper.ensureFacetLayout(graph);
    }
}
