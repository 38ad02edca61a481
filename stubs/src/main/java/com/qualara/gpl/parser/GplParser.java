// Stand-in: parses GPL text into statements of function calls, names, strings, numbers and algebra (/ before * before +).
package com.qualara.gpl.parser;

import com.qualara.gpl.syntax.statement.Expression;
import com.qualara.gpl.syntax.statement.Expression.Kind;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GplParser {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][\\w.]*");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?[A-Za-z%]*");
    private static final String OPERATORS = "+*/";
    private static final Set<String> FUNCTIONS = Set.of("userSource", "id", "col", "source", "name", "unit.category",
            "notIn", "interval", "point", "line", "area", "path", "edge", "polygon", "schema", "position",
            "summary.count", "summary.sum", "summary.mean", "summary.median", "summary.mode", "summary.minimum",
            "summary.maximum", "summary.percent", "color", "color.interior", "shape", "shape.interior", "size",
            "transparency", "label", "axis", "dim", "text.title", "text.subtitle", "text.footnote", "legend",
            "aesthetic", "linear", "log", "cat", "time", "include", "min", "max", "rect", "polar", "transpose",
            "begin", "end", "scale");

    private String text;
    private int pos;

    public Specification parse(String gpl) throws GplParsingException, InternalParserException {
        try {
            List<Statement> statements = new ArrayList<>();
            for (String statement : gpl.split("\\R(?=\\s*[A-Za-z]+\\s*:)")) {
                if (!statement.isBlank()) {
                    statements.add(statement(statement.trim()));
                }
            }
            return new Specification(statements);
        } catch (RuntimeException e) {
            throw new InternalParserException(e);
        }
    }

    private Statement statement(String statement) throws GplParsingException {
        text = statement;
        pos = 0;
        String keyword = match(NAME);
        if (keyword == null) {
            throw expected("a statement keyword");
        }
        expect(':');
        int start = pos;
        String name = match(NAME);
        if (name == null || !next('=')) {
            pos = start;
            name = null;
        }
        Expression expression = operation(0);
        if (pos < text.length()) {
            throw expected("end of statement");
        }
        return new Statement(keyword, name, expression, text);
    }

    private Expression operation(int level) throws GplParsingException {
        if (level == OPERATORS.length()) {
            return primary();
        }
        Expression left = operation(level + 1);
        while (next(OPERATORS.charAt(level))) {
            left = new Expression(Kind.OPERATOR, OPERATORS.substring(level, level + 1), List.of(left, operation(level + 1)));
        }
        return left;
    }

    private Expression primary() throws GplParsingException {
        if (next('(')) {
            Expression inner = operation(0);
            expect(')');
            return inner;
        }
        if (next('"')) {
            StringBuilder value = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != '"') {
                value.append(text.charAt(pos++));
            }
            expect('"');
            return new Expression(Kind.STRING, value.toString(), List.of());
        }
        String number = match(NUMBER);
        if (number != null) {
            return new Expression(Kind.NUMBER, number, List.of());
        }
        skipSpace();
        int start = pos;
        String name = match(NAME);
        if (name == null) {
            throw expected("an expression");
        }
        if (!next('(')) {
            return new Expression(Kind.NAME, name, List.of());
        }
        if (!FUNCTIONS.contains(name)) {
            throw error("Unknown function com.qualara.gpl.syntax.function." + name + " at column " + (start + 1));
        }
        List<Expression> arguments = new ArrayList<>();
        while (!next(')')) {
            if (!arguments.isEmpty() && !next(',')) {
                throw expected("',' or ')'");
            }
            arguments.add(operation(0));
        }
        return new Expression(Kind.CALL, name, arguments);
    }

    private String match(Pattern pattern) {
        skipSpace();
        Matcher matcher = pattern.matcher(text).region(pos, text.length());
        if (!matcher.lookingAt()) {
            return null;
        }
        pos = matcher.end();
        return matcher.group();
    }

    private boolean next(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws GplParsingException {
        if (!next(c)) {
            throw expected("'" + c + "'");
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private GplParsingException expected(String what) {
        String found = pos < text.length() ? "'" + text.charAt(pos) + "'" : "end of statement";
        return error("Expected " + what + " at column " + (pos + 1) + " but found " + found);
    }

    private GplParsingException error(String message) {
        return new GplParsingException(text, new Exception(message));
    }
}
