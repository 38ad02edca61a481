// Stand-in for the repository server: the folder named by the system property pes.repository, or null when none is connected.
package com.qualara.pes.jaxws;

import java.io.File;

public class PESBrowser {

    public static File getRepository() {
        String path = System.getProperty("pes.repository");
        return path == null ? null : new File(path);
    }
}
