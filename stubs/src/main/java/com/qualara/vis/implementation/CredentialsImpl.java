// Stand-in: plain credentials.
package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;

public class CredentialsImpl implements Credentials {
}
