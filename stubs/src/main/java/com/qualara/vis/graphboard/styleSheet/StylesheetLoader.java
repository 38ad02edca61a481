// Stand-in: loads the built-in Traditional style sheet, the style sheets of a folder and those of a factory.
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StylesheetLoader {

    private final File folder;
    private final StyleSheetFactory factory;

    public StylesheetLoader(File folder) {
        this(folder, null);
    }

    public StylesheetLoader(File folder, StyleSheetFactory factory) {
        this.folder = folder;
        this.factory = factory;
    }

    public Collection getAllStyleSheets() throws StyleSheetLoaderException {
        List<StyleSheet> sheets = new ArrayList<>();
        try (Reader in = new InputStreamReader(StylesheetLoader.class.getResourceAsStream("Traditional.xml"), StandardCharsets.UTF_8)) {
            sheets.add(new StyleSheet(in));
            sheets.addAll(AbstractSpecification.readFolder(folder, StyleSheet.class));
            if (factory != null) {
                sheets.addAll(factory.getStyleSheets());
            }
        } catch (IOException | VisualizationException e) {
            throw new StyleSheetLoaderException(e.getMessage());
        }
        return sheets;
    }
}
