// Stand-in: marks credentials for a data source.
package com.qualara.vis;

public interface Credentials {
}
