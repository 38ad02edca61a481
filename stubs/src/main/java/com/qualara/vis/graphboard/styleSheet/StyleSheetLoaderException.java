// Stand-in: the library's exception for a style sheet that can't be read.
package com.qualara.vis.graphboard.styleSheet;

public class StyleSheetLoaderException extends Exception {

    public StyleSheetLoaderException(String message) {
        super(message);
    }
}
