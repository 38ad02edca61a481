// Stand-in: a data source shown to the template builder.
package com.qualara.vis;

public interface Source {
}
