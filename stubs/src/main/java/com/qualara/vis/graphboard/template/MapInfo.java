// Stand-in: the main and reference maps a template builder puts on its visualization.
package com.qualara.vis.graphboard.template;

public class MapInfo {

    public static class FileMapIdentifier {
        final String location;

        public FileMapIdentifier(String location) {
            this.location = location;
        }
    }

    public static class MainMap {
        final FileMapIdentifier map;
        final String key;
        final Boolean showAllFeatures;

        public MainMap(FileMapIdentifier map, String key, Boolean showAllFeatures) {
            this.map = map;
            this.key = key;
            this.showAllFeatures = showAllFeatures;
        }
    }

    public static class ReferenceMap {
        final FileMapIdentifier map;

        public ReferenceMap(FileMapIdentifier map) {
            this.map = map;
        }
    }
}
