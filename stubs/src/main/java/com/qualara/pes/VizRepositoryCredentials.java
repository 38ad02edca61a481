// Stand-in: marks credentials for the repository.
package com.qualara.pes;

public interface VizRepositoryCredentials {
}
