// Stand-in: the visualization model, a base ViZml with a style sheet applied to it.
package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

public class NviznModel {

    private String base;
    private InputStream styleSheet;

    public void setBase(String vizml, boolean notify) {
        base = vizml;
    }

    public void setBaseStyleSheet(InputStream in, boolean notify) {
        styleSheet = in;
    }

    /** The sheet's styles replace the ViZml's styles of the same id, the others are added, and the sheet is named. */
    public VisualizationSpecification getVisualizationSpecification() throws VisualizationException {
        VisualizationSpecification vis = new VisualizationSpecification(new StringReader(base));
        StyleSheet sheet = new StyleSheet(new InputStreamReader(styleSheet, StandardCharsets.UTF_8));
        for (Specification child : sheet.getChildren()) {
            AbstractSpecification style = ((AbstractSpecification) child).copy();
            AbstractSpecification old = null;
            for (Specification node : vis.findDescendantsOfType(AbstractSpecification.class)) {
                if ("style".equals(((AbstractSpecification) node).getTag()) && style.getId() != null && style.getId().equals(node.getId())) {
                    old = (AbstractSpecification) node;
                }
            }
            if (old == null) {
                vis.add(style);
            } else {
                vis.replace(old, style);
            }
        }
        vis.set("styleSheet", sheet.getName());
        return vis;
    }
}
