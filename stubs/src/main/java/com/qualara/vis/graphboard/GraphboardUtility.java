// Stand-in: makes sure the user folder's maps folder is there.
package com.qualara.vis.graphboard;

import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;

public class GraphboardUtility {

    public static void installDefaultMapResources() {
        BuildGraphboardDirectories.getUserDir();
    }
}
