/*
 * Parses a dotted version string into major, minor and micro integers.
 */
package com.talbeza.android.sh_bleach.common;

public class MGContentsManager$MGVersion {
    final int major;
    final int micro;
    final int minor;

    MGContentsManager$MGVersion(String version) {
        String[] nums;
        if (version == null) {
            version = "";
        }
        nums = version.split("\\.");
        if (nums.length >= 3) {
            this.major = Integer.valueOf(nums[0]);
            this.minor = Integer.valueOf(nums[1]);
            this.micro = Integer.valueOf(nums[2]);
        } else {
            this.minor = 0;
            this.major = 0;
            this.micro = 0;
        }
    }
}
