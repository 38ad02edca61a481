// Stand-in: translates parsed GPL into a ViZml visualization with its sources, variables and one graph.
package com.qualara.gpl.translator;

import com.qualara.gpl.syntax.statement.Expression;
import com.qualara.gpl.syntax.statement.Expression.Kind;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GplTranslator {

    private static final List<String> KEYWORDS = List.of("SOURCE", "DATA", "ELEMENT", "COORD", "SCALE", "GUIDE", "PAGE");
    private static final Map<String, List<String>> FUNCTIONS = Map.of("SOURCE", List.of("userSource"),
            "DATA", List.of("col"), "ELEMENT", List.of("interval", "point", "line", "area", "path", "edge", "polygon", "schema"),
            "COORD", List.of("rect", "polar"), "SCALE", List.of("linear", "log", "cat", "time"),
            "GUIDE", List.of("axis", "legend", "text.title", "text.subtitle", "text.footnote"), "PAGE", List.of("begin", "end"));
    private static final Map<String, LabelPurposeType> PURPOSES = Map.of("text.title", LabelPurposeType.TITLE,
            "text.subtitle", LabelPurposeType.SUB_TITLE, "text.footnote", LabelPurposeType.FOOTNOTE);

    private final Map<String, UserSourceSpecification> sources = new HashMap<>();
    private final Map<String, SourceVariableSpecification> variables = new HashMap<>();
    private VisualizationSpecification vis;
    private GraphSpecification graph;
    private AbstractSpecification coordinates;

    public VisualizationSpecification getVisualizationSpecification(Specification spec) throws GplTranslationException {
        sources.clear();
        variables.clear();
        vis = new VisualizationSpecification();
        graph = new GraphSpecification();
        coordinates = new AbstractSpecification("coordinates");
        graph.add(coordinates);
        vis.add(graph);
        List<Statement> statements = new ArrayList<>(spec.statements());
        statements.sort(Comparator.comparingInt(statement -> KEYWORDS.indexOf(statement.keyword())));
        for (Statement statement : statements) {
            translate(statement);
        }
        return vis;
    }

    private void translate(Statement statement) throws GplTranslationException {
        String keyword = statement.keyword();
        Expression call = statement.expression();
        if (!KEYWORDS.contains(keyword)) {
            throw new GplTranslationException("Unsupported statement: " + keyword);
        }
        if (call.kind() != Kind.CALL || !FUNCTIONS.get(keyword).contains(call.value())) {
            throw unsupported(keyword, call);
        }
        switch (keyword) {
            case "SOURCE": source(statement.name(), call); break;
            case "DATA": data(statement.name(), call); break;
            case "ELEMENT": element(call); break;
            case "COORD": coord(call); break;
            case "SCALE": scale(call); break;
            case "GUIDE": guide(call); break;
        }
    }

    private void source(String name, Expression call) throws GplTranslationException {
        sources.put(name, new UserSourceSpecification(values(required(call, "id"))));
    }

    private void data(String name, Expression call) throws GplTranslationException {
        String sourceName = values(required(call, "source"));
        if (!sources.containsKey(sourceName)) {
            throw new GplTranslationException("Undefined source: " + sourceName);
        }
        SourceVariableSpecification variable = new SourceVariableSpecification(values(required(call, "name")),
                sources.get(sourceName), call.argument("unit.category") != null);
        variable.set("id", name);
        Expression notIn = call.argument("notIn");
        if (notIn != null) {
            AbstractSpecification domain = new AbstractSpecification("domain");
            for (Expression value : notIn.arguments()) {
                AbstractSpecification exclude = new AbstractSpecification("exclude");
                exclude.set("value", value.value());
                domain.add(exclude);
            }
            variable.setDomain(domain);
        }
        variables.put(name, variable);
        vis.addVariable(variable);
    }

    private void element(Expression call) throws GplTranslationException {
        ElementSpecification element = new ElementSpecification(call.value());
        Expression algebra = first(required(call, "position"));
        if (algebra.kind() == Kind.CALL && algebra.value().startsWith("summary.")) {
            element.addStatistic(new SummaryStatisticSpecification(SummaryType.get(algebra.value().substring(8))));
            algebra = first(algebra);
        }
        check(algebra);
        element.set("position", algebra);
        if (graph.getElementSpecifications().length == 0) {
            dimension(factors(algebra));
        }
        for (Expression argument : call.arguments()) {
            if (!argument.value().equals("position")) {
                element.add(aesthetic(argument));
            }
        }
        graph.add(element);
    }

    private AbstractSpecification aesthetic(Expression call) throws GplTranslationException {
        AestheticType type = AestheticType.get(call.value().replace(".interior", ""));
        if (type == null || call.kind() != Kind.CALL || first(call).kind() != Kind.NAME) {
            throw unsupported("aesthetic", call);
        }
        check(first(call));
        AbstractSpecification aesthetic = new AbstractSpecification(type.getTag());
        aesthetic.set("variable", first(call));
        return aesthetic;
    }

    private void coord(Expression call) throws GplTranslationException {
        if (call.value().equals("polar")) {
            coordinates.set("type", "polar");
        }
        Expression dims = call.argument("dim");
        for (Expression n : dims == null ? List.<Expression>of() : dims.arguments()) {
            dimension(number(n));
        }
        if (call.argument("transpose") != null) {
            coordinates.set("transpose", true);
        }
    }

    private void scale(Expression call) throws GplTranslationException {
        AbstractSpecification scale = new AbstractSpecification("scale");
        scale.set("type", call.value());
        for (String limit : List.of("min", "max", "include")) {
            Expression argument = call.argument(limit);
            if (argument != null) {
                scale.set(limit, values(argument));
            }
        }
        dimension(number(first(required(call, "dim")))).setChild(scale);
    }

    private void guide(Expression call) throws GplTranslationException {
        String function = call.value();
        LabelSpecification label = label(call);
        if (function.equals("axis")) {
            AxisSpecification axis = dimension(number(first(required(call, "dim")))).getAxisSpecifications()[0];
            if (label != null) {
                axis.setLabel(label);
            }
        } else if (PURPOSES.containsKey(function)) {
            if (label != null) {
                label.setLabelPurpose(PURPOSES.get(function));
                graph.add(label);
            }
        } else {
            AbstractSpecification legend = new AbstractSpecification("legend");
            legend.set("aesthetic", AestheticType.get(first(required(call, "aesthetic")).value().replaceAll("^aesthetic\\.|\\.interior$", "")));
            if (label != null) {
                legend.add(label);
            }
            graph.add(legend);
        }
    }

    private void check(Expression algebra) throws GplTranslationException {
        if (algebra.kind() == Kind.OPERATOR) {
            for (Expression operand : algebra.arguments()) {
                check(operand);
            }
        } else if (algebra.kind() != Kind.NAME) {
            throw unsupported("variable", algebra);
        } else if (!variables.containsKey(algebra.value())) {
            throw new GplTranslationException("Undefined variable: " + algebra.value());
        }
    }

    private DimensionSpecification dimension(int n) {
        while (coordinates.getChildren().length < n) {
            DimensionSpecification dimension = new DimensionSpecification();
            dimension.add(new AxisSpecification());
            coordinates.add(dimension);
        }
        return (DimensionSpecification) coordinates.getChildren()[n - 1];
    }

    private static int factors(Expression algebra) {
        if (algebra.kind() == Kind.OPERATOR && algebra.value().equals("*")) {
            return factors(algebra.arguments().get(0)) + factors(algebra.arguments().get(1));
        }
        return 1;
    }

    private static int number(Expression dim) throws GplTranslationException {
        if (dim.kind() != Kind.NUMBER || !dim.value().matches("[1-9]\\d{0,2}")) {
            throw unsupported("dimension", dim);
        }
        return Integer.parseInt(dim.value());
    }

    private static LabelSpecification label(Expression call) {
        Expression argument = call.argument("label");
        if (argument == null) {
            return null;
        }
        AbstractSpecification text = new AbstractSpecification("text");
        text.setText(values(argument));
        LabelSpecification label = new LabelSpecification();
        label.add(text);
        return label;
    }

    private static Expression required(Expression call, String function) throws GplTranslationException {
        Expression argument = call.argument(function);
        if (argument == null) {
            throw new GplTranslationException("Missing " + function + " in " + call);
        }
        return argument;
    }

    private static Expression first(Expression call) throws GplTranslationException {
        if (call.arguments().isEmpty()) {
            throw new GplTranslationException("Missing argument in " + call);
        }
        return call.arguments().get(0);
    }

    private static String values(Expression call) {
        return call.arguments().stream().map(Expression::value).collect(Collectors.joining(","));
    }

    private static GplTranslationException unsupported(String what, Expression expression) {
        return new GplTranslationException("Unsupported " + what + ": " + expression);
    }
}
