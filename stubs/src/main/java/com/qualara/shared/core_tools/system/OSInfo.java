// Stand-in: tells the operating system from the os.name system property.
package com.qualara.shared.core_tools.system;

public class OSInfo {

    public enum OSType {
        WIN, OTHER
    }

    public static OSType getOSType() {
        return System.getProperty("os.name", "").startsWith("Windows") ? OSType.WIN : OSType.OTHER;
    }
}
