// Stand-in: builds a visualization from a template chosen by name, with the chosen aesthetics, paneling, animation, summary, titles and maps.
package com.qualara.vis.graphboard.template;

import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TemplateBuilder {

    public static final AestheticType COLOR = AestheticType.COLOR;
    public static final AestheticType SIZE = AestheticType.SIZE;
    public static final AestheticType SHAPE = AestheticType.SHAPE;
    public static final AestheticType LABEL = AestheticType.LABEL;
    public static final AestheticType TRANSPARENCY = AestheticType.TRANSPARENCY;

    private final File templatesDir;
    private final File mapsDir;
    private TemplateFactory userTemplateFactory;
    private Source source;
    private Template template;
    private Map slotMap;
    private final Map<AestheticType, SourceVariableSpecification> aesthetics = new LinkedHashMap<>();
    private SourceVariableSpecification across;
    private SourceVariableSpecification down;
    private SourceVariableSpecification animation;
    private SummaryType summary;
    private List mainMaps = new ArrayList();
    private List referenceMaps = new ArrayList();
    private final String[] titles = new String[3];

    public TemplateBuilder(File templatesDir, File mapsDir, CredentialHelper helper, VizRepositoryCredentials credentials,
            Locale locale) {
        this.templatesDir = templatesDir;
        this.mapsDir = mapsDir;
    }

    public void setUserTemplateFactory(TemplateFactory factory) {
        userTemplateFactory = factory;
    }

    public List<Template> getTemplates() throws VisualizationException {
        return userTemplateFactory != null ? userTemplateFactory.getTemplates() : TemplateFactory.readTemplates(templatesDir);
    }

    public URI getMap(String reference) {
        File map = new File(mapsDir, reference);
        return map.isFile() ? map.toURI() : null;
    }

    public void showSource(Source source) {
        this.source = source;
    }

    public void setSelectedTemplate(String name, Map slotMap) throws VisualizationException {
        for (Template candidate : getTemplates()) {
            if (candidate.getName().equals(name)) {
                template = candidate;
                this.slotMap = slotMap;
                return;
            }
        }
        throw new VisualizationException("Unknown template: " + name);
    }

    public void setOptionalAesthetic(AestheticType type, SourceVariableSpecification variable) {
        aesthetics.put(type, variable);
    }

    public void setPanelingVariables(SourceVariableSpecification across, SourceVariableSpecification down) {
        this.across = across;
        this.down = down;
    }

    public void setAnimation(SourceVariableSpecification variable) {
        animation = variable;
    }

    public void setSummaryStatisistic(SummaryType type) {
        summary = type;
    }

    public void setMainMaps(List maps) {
        mainMaps = maps;
    }

    public void setReferenceMaps(List maps) {
        referenceMaps = maps;
    }

    public void setCustomTitles(String title, String subtitle, String footnote, boolean custom) {
        titles[0] = title;
        titles[1] = subtitle;
        titles[2] = footnote;
    }

    public VisualizationSpecification getSpecification() throws VisualizationException {
        if (template == null || source == null) {
            throw new VisualizationException("No template is selected for a shown source");
        }
        VisualizationSpecification vis = template.makeSpecification(slotMap);
        for (Map.Entry<AestheticType, SourceVariableSpecification> aesthetic : aesthetics.entrySet()) {
            vis.addVariable(aesthetic.getValue());
            new SetAestheticAction(aesthetic.getKey(), aesthetic.getValue().getId(), true, true).modify(vis);
        }
        for (SourceVariableSpecification panel : new SourceVariableSpecification[] {down, across}) {
            if (panel != null) {
                vis.addVariable(panel);
                new PanelByVariableAction(panel.getId()).modify(vis);
            }
        }
        if (animation != null) {
            new SetAnimationAction(animation.getSourceName(), AnimationModeType.FULL_ANIMATION).modify(vis);
        }
        LabelPurposeType[] purposes = {LabelPurposeType.TITLE, LabelPurposeType.SUB_TITLE, LabelPurposeType.FOOTNOTE};
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] != null) {
                new SetGraphTitleAction(titles[i], purposes[i]).modify(vis);
            }
        }
        ElementSpecification element = ActionHelper.getGraph(vis).getElementSpecifications()[0];
        if (summary != null) {
            for (Specification statistic : element.findDescendantsOfType(SummaryStatisticSpecification.class)) {
                element.remove(statistic);
            }
            element.addStatistic(new SummaryStatisticSpecification(summary));
        }
        for (Object map : mainMaps) {
            MapStatisticSpecification statistic = mapStatistic(((MapInfo.MainMap) map).map, element);
            statistic.set("key", ((MapInfo.MainMap) map).key);
            statistic.set("showAllFeatures", ((MapInfo.MainMap) map).showAllFeatures);
        }
        for (Object map : referenceMaps) {
            mapStatistic(((MapInfo.ReferenceMap) map).map, element);
        }
        return vis;
    }

    private static MapStatisticSpecification mapStatistic(MapInfo.FileMapIdentifier map, ElementSpecification element) {
        MapStatisticSpecification statistic = new MapStatisticSpecification();
        statistic.setSource(map.location);
        element.addStatistic(statistic);
        return statistic;
    }
}
