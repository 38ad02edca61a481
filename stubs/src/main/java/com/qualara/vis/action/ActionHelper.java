// Stand-in: helpers shared by the actions, which all work on the first graph.
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

public class ActionHelper {

    public static GraphSpecification getGraph(VisualizationSpecification vis) throws VisualizationException {
        GraphSpecification[] graphs = (GraphSpecification[]) vis.findDescendantsOfType(GraphSpecification.class);
        if (graphs.length == 0) {
            throw new VisualizationException("The visualization has no graph");
        }
        return graphs[0];
    }

    public static void ensureFacetLayout(GraphSpecification graph) {
        if (graph.getChild("facetLayout") == null) {
            graph.add(new AbstractSpecification("facetLayout"));
        }
    }
}
