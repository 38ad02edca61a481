// Stand-in: a chart template, a ViZml visualization with a <template> child naming its slots, aesthetics and summaries.
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

    private static final Pattern TOKEN = Pattern.compile("[^*/+()\\s]+");

    private final VisualizationSpecification vis;
    private final AbstractSpecification template;

    public Template(VisualizationSpecification vis) throws VisualizationException {
        this.vis = vis;
        template = vis.getChild("template");
        if (template == null) {
            throw new VisualizationException("Not a template: the visualization has no template element");
        }
    }

    public String getName() {
        return template.get("name");
    }

    public TemplateVariable[] getRequiredVariables() {
        return (TemplateVariable[]) template.findDescendantsOfType(TemplateVariable.class);
    }

    public String[] getAestheticTypes() {
        return split(template.get("aesthetics"));
    }

    public SummaryType[] getSummaryStatistic() {
        return Arrays.stream(split(template.get("summaryStatistics"))).map(SummaryType::get)
                .filter(Objects::nonNull).toArray(SummaryType[]::new);
    }

    private static String[] split(String list) {
        return list == null || list.isBlank() ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    /** Copies the template with the variables of its required and aesthetic slots, renaming slot references to their ids. */
    public VisualizationSpecification makeSpecification(Map slotMap) throws VisualizationException {
        VisualizationSpecification spec = (VisualizationSpecification) vis.copy();
        spec.remove(spec.getChild("template"));
        List<String> slots = new ArrayList<>();
        for (TemplateVariable slot : getRequiredVariables()) {
            if (slotMap.get(slot.getName()) == null) {
                throw new VisualizationException("The template slot " + slot.getName() + " is not mapped");
            }
            slots.add(slot.getName());
        }
        slots.addAll(Arrays.asList(getAestheticTypes()));
        Map<String, VariableSpecification[]> mapped = new HashMap<>();
        for (String slot : slots) {
            Object value = slotMap.get(slot);
            VariableSpecification[] variables = value instanceof VariableSpecification[] ? (VariableSpecification[]) value
                    : value instanceof VariableSpecification ? new VariableSpecification[] {(VariableSpecification) value}
                    : new VariableSpecification[0];
            for (VariableSpecification variable : variables) {
                spec.addVariable(variable);
            }
            if (variables.length > 0) {
                mapped.put(slot, variables);
            }
        }
        for (Specification node : spec.findDescendantsOfType(AbstractSpecification.class)) {
            AbstractSpecification element = (AbstractSpecification) node;
            for (String name : new String[] {"variable", "target"}) {
                VariableSpecification[] variables = mapped.get(element.get(name));
                if (variables != null) {
                    element.set(name, variables[0].getId());
                }
            }
            if (element.get("position") != null) {
                element.set("position", TOKEN.matcher(element.get("position")).replaceAll(token -> Matcher.quoteReplacement(
                        mapped.containsKey(token.group()) ? blend(mapped.get(token.group())) : token.group())));
            }
        }
        return spec;
    }

    private static String blend(VariableSpecification[] variables) {
        StringJoiner blend = variables.length > 1 ? new StringJoiner("+", "(", ")") : new StringJoiner("+");
        for (VariableSpecification variable : variables) {
            blend.add(variable.getId());
        }
        return blend.toString();
    }
}
