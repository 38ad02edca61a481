/*
 * Builds the reply to a template request as one XML string from up to three parts, each set on its
 * own. The ViZml and style sheet parts both go through createPart, so each records a success flag
 * and an error and may hold content. The map part has no success flag; it holds the data map, the
 * reference map and an error.
 */
package com.qualara.vizconverter;

import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * The result of a template request: its ViZml, map and style sheet parts, each with its success
 * and error, written as one vizTemplate document. A later call for a part replaces the earlier.
 */
public class VizTemplate {

    private AbstractSpecification mViZml;
    private AbstractSpecification mMap;
    private AbstractSpecification mStyleSheet;

    public void addViZmlData(VisualizationSpecification vis, boolean success, String error) {
        mViZml = createPart("vizml", vis, success, error);
    }

    public void addMapData(String dataMap, String referenceMap, String error) {
        mMap = new AbstractSpecification("map");
        mMap.set("dataMap", dataMap);
        mMap.set("referenceMap", referenceMap);
        mMap.set("error", error);
    }

    public void addStyleSheetData(StyleSheet sheet, boolean success, String error) {
        mStyleSheet = createPart("styleSheet", sheet, success, error);
    }

    public String getResultMessage() {
        AbstractSpecification result = new AbstractSpecification("vizTemplate");
        // Parts are always written in the order ViZml, map, style sheet, whatever order the add
        // calls came in. A part that was never added is left out rather than written empty.
        for (AbstractSpecification part : new AbstractSpecification[] {mViZml, mMap, mStyleSheet}) {
            if (part != null) {
                result.add(part);
            }
        }
        return result.toXml();
    }

    private AbstractSpecification createPart(String tag, AbstractSpecification content, boolean success, String error) {
        AbstractSpecification part = new AbstractSpecification(tag);
        part.set("success", success);
        part.set("error", error);
        // A null content still gives a part carrying its success flag and error, which is how a
        // failed request is reported.
        if (content != null) {
            part.add(content.copy());
        }
        return part;
    }
}
