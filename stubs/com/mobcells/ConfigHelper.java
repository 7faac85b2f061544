// Stand-in for the Mobcells SDK's ConfigHelper: no remote configuration here, so every key
// answers its default.
package com.mobcells;

import android.content.Context;

public class ConfigHelper {
    private ConfigHelper() {
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return defaultValue;
    }
}
