// Stand-in: reads the style sheets of a folder of the repository stand-in.
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;

import java.io.File;
import java.util.List;

public class StyleSheetFactory {

    private final File folder;

    private StyleSheetFactory(File folder) {
        this.folder = folder;
    }

    public static StyleSheetFactory getRepositoryInstance(File repository, String folder, String user, String password)
            throws StyleSheetLoaderException {
        if (repository == null) {
            throw new StyleSheetLoaderException("No repository is connected");
        }
        return new StyleSheetFactory(new File(repository, folder));
    }

    List<StyleSheet> getStyleSheets() throws VisualizationException {
        return AbstractSpecification.readFolder(folder, StyleSheet.class);
    }
}
