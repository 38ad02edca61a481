// Stand-in: preferences kept in preferences.properties in the user folder.
package com.qualara.vis.graphboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class GraphboardPreferences {

    public static void setString(String key, String value) throws IOException {
        File file = new File(BuildGraphboardDirectories.getUserDir(), "preferences.properties");
        Properties preferences = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                preferences.load(in);
            }
        }
        preferences.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            preferences.store(out, null);
        }
    }
}
