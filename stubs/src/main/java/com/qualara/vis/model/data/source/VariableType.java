// Stand-in: the measurement types of a source's variables.
package com.qualara.vis.model.data.source;

public enum VariableType {
    SET, NUMBER
}
