// Stand-in for ENOVIA: string translation; the stand-in holds no translations and returns the key.
package com.matrixone.apps.domain.util;

public class i18nNow {
    public static String getBasicI18NString(String key, String language) {
        return key;
    }
}
