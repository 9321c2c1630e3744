// Stand-in for ENOVIA: reads a setting from the Java system properties, then the process environment.
package com.matrixone.jsystem.util;

public class Sys {
    public static String getEnvEx(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
