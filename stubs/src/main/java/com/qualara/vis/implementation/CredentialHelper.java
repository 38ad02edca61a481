// Stand-in: marks a helper that can supply credentials.
package com.qualara.vis.implementation;

public interface CredentialHelper {
}
