// Stand-in: replaces the first graph's label of a purpose by one holding the text.
package com.qualara.vis.action.guide;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

public class SetGraphTitleAction {

    private final String title;
    private final LabelPurposeType purpose;

    public SetGraphTitleAction(String title, LabelPurposeType purpose) {
        this.title = title;
        this.purpose = purpose;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        GraphSpecification graph = ActionHelper.getGraph(vis);
        for (Specification child : graph.getChildren()) {
            if (child instanceof LabelSpecification && purpose.toString().equals(((LabelSpecification) child).get("purpose"))) {
                graph.remove(child);
            }
        }
        LabelSpecification label = new LabelSpecification();
        label.setLabelPurpose(purpose);
        AbstractSpecification text = new AbstractSpecification("text");
        text.setText(title);
        label.add(text);
        graph.add(label);
    }
}
