// Stand-in: the library's checked exception for a visualization that can't be read, built or changed.
package com.qualara.vis.exception;

public class VisualizationException extends Exception {

    public VisualizationException(String message) {
        super(message);
    }
}
