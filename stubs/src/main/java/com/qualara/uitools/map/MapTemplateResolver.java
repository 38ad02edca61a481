// Stand-in: gives a map file URL the map protocol, so file:/a/b.smz becomes xibmsmz:/a/b.smz.
package com.qualara.uitools.map;

public class MapTemplateResolver {

    public static String changeProtocol(String location) {
        return "xibmsmz" + location.substring(location.indexOf(':'));
    }
}
