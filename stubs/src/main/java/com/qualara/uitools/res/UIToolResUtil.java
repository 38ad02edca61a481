// Stand-in: reads the user interface's message strings from the messages bundle.
package com.qualara.uitools.res;

import java.util.ResourceBundle;

public class UIToolResUtil {

    public static String getString(String key) {
        return ResourceBundle.getBundle("com.qualara.uitools.res.messages").getString(key);
    }
}
