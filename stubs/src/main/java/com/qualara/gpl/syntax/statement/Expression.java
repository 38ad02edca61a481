// Stand-in: a node of a parsed GPL expression (call, name, string, number or algebra operator), written back as GPL text.
package com.qualara.gpl.syntax.statement;

import java.util.List;
import java.util.stream.Collectors;

public record Expression(Kind kind, String value, List<Expression> arguments) {

    public enum Kind { CALL, NAME, STRING, NUMBER, OPERATOR }

    private static final String OPERATORS = "+*/";

    public Expression argument(String function) {
        for (Expression argument : arguments) {
            if (argument.kind == Kind.CALL && argument.value.equals(function)) {
                return argument;
            }
        }
        return null;
    }

    public String toString() {
        switch (kind) {
            case CALL:
                return value + arguments.stream().map(Expression::toString).collect(Collectors.joining(",", "(", ")"));
            case STRING:
                return '"' + value + '"';
            case OPERATOR:
                return operand(0) + value + operand(1);
            default:
                return value;
        }
    }

    private String operand(int index) {
        Expression operand = arguments.get(index);
        int difference = operand.kind == Kind.OPERATOR ? OPERATORS.indexOf(operand.value) - OPERATORS.indexOf(value) : 1;
        return difference < index ? "(" + operand + ")" : operand.toString();
    }
}
