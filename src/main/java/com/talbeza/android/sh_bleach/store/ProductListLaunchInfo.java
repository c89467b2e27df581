/*
 * Holds a process-wide launch type for the product list, set at class load from StoreConfig's
 * type-to-id pairs and changeable through setLaunchType. findLaunchTypeIndex maps the current type
 * back to its id, or -1 if no pair holds it.
 */
package com.talbeza.android.sh_bleach.store;

import android.util.Pair;

public class ProductListLaunchInfo {
    private static StoreConfig$LaunchType launchType;

    static {
        StoreConfig.getDefaultScreenId();
        // Default to the launch type registered under id 1008
        for (final Pair pair : StoreConfig.launchTypeIds) {
            if (((Integer) pair.second).intValue() == 1008) {
                // The loop does not stop at a match, so if several pairs carry that id, the last
                // one wins.
                launchType = (StoreConfig$LaunchType) pair.first;
            }
        }
    }

    public static StoreConfig$LaunchType getLaunchType() {
        return launchType;
    }

    public static void setLaunchType(final StoreConfig$LaunchType launchType) {
        ProductListLaunchInfo.launchType = launchType;
    }

    static int findLaunchTypeIndex() {
        for (final Pair pair : StoreConfig.launchTypeIds) {
            // Compares types by identity and returns the id of the first matching pair.
            if (pair.first == launchType) {
                return (Integer) pair.second;
            }
        }
        return -1;
    }
}
