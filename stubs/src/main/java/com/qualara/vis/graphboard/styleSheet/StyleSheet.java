// Stand-in: a style sheet, the XML element <styleSheet name="..."> holding <style id="..."/> elements.
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;

import java.io.Reader;

public class StyleSheet extends AbstractSpecification {

    public StyleSheet() {
        super("styleSheet");
    }

    public StyleSheet(Reader in) throws VisualizationException {
        this();
        read(in, this);
    }

    public String getName() {
        return get("name");
    }
}
