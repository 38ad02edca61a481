// Stand-in: a parsed GPL program, the list of its statements in source order.
package com.qualara.gpl.syntax.statement;

import java.util.List;

public record Specification(List<Statement> statements) {
}
