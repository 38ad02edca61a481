// Stand-in: reads templates from a stream, a folder, or a folder of the repository stand-in.
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TemplateFactory {

    private final File folder;

    private TemplateFactory(File folder) {
        this.folder = folder;
    }

    public static Template readTemplate(InputStream in) throws VisualizationException {
        return new Template(new VisualizationSpecification(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }

    public static TemplateFactory getRepositoryInstance(File repository, String folder, String user, String password)
            throws VisualizationException {
        if (repository == null) {
            throw new VisualizationException("No repository is connected");
        }
        return new TemplateFactory(new File(repository, folder));
    }

    public List<Template> getTemplates() throws VisualizationException {
        return readTemplates(folder);
    }

    public static List<Template> readTemplates(File folder) throws VisualizationException {
        List<Template> templates = new ArrayList<>();
        for (VisualizationSpecification vis : AbstractSpecification.readFolder(folder, VisualizationSpecification.class)) {
            if (vis.getChild("template") != null) {
                templates.add(new Template(vis));
            }
        }
        return templates;
    }
}
