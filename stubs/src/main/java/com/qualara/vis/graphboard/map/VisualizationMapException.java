// Stand-in: the library's exception for a map that can't be used.
package com.qualara.vis.graphboard.map;

import com.qualara.vis.exception.VisualizationException;

public class VisualizationMapException extends VisualizationException {

    public VisualizationMapException(String message) {
        super(message);
    }
}
