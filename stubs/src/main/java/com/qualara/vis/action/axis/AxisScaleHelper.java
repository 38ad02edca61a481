// Stand-in: keeps the first graph's coordinates at one dimension, with an axis, per crossed factor of the first element's position.
package com.qualara.vis.action.axis;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class AxisScaleHelper {

    public AxisScaleHelper(VisualizationSpecification vis) {
    }

    public void fixForPossibleDimensionChange(VisualizationSpecification vis) throws VisualizationException {
        GraphSpecification graph = ActionHelper.getGraph(vis);
        ElementSpecification[] elements = graph.getElementSpecifications();
        if (elements.length == 0 || elements[0].get("position") == null) {
            throw new VisualizationException("The graph has no element with a position");
        }
        int factors = 1;
        int depth = 0;
        for (char c : elements[0].get("position").toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            factors += c == '*' && depth == 0 ? 1 : 0;
        }
        AbstractSpecification coordinates = graph.getChild("coordinates");
        if (coordinates == null) {
            coordinates = new AbstractSpecification("coordinates");
            graph.add(0, coordinates);
        }
        DimensionSpecification[] dimensions = (DimensionSpecification[]) coordinates.findDescendantsOfType(DimensionSpecification.class);
        for (int i = dimensions.length; i < factors; i++) {
            DimensionSpecification dimension = new DimensionSpecification();
            dimension.add(new AxisSpecification());
            coordinates.add(dimension);
        }
        for (int i = factors; i < dimensions.length; i++) {
            coordinates.remove(dimensions[i]);
        }
    }
}
