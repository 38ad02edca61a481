// Stand-in: one parsed GPL statement, its keyword, optional name, expression and source text.
package com.qualara.gpl.syntax.statement;

public record Statement(String keyword, String name, Expression expression, String text) {
}
