// Stand-in: the user folder, named by the system property graphboard.userdir or .graphboard in the home folder, with its sub-folders.
package com.qualara.vis.graphboard.util;

import java.io.File;

public class BuildGraphboardDirectories {

    public static File getUserDir() {
        String path = System.getProperty("graphboard.userdir");
        File dir = path != null ? new File(path) : new File(System.getProperty("user.home"), ".graphboard");
        for (String folder : new String[] {"templates", "maps", "stylesheets"}) {
            new File(dir, folder).mkdirs();
        }
        return dir;
    }
}
