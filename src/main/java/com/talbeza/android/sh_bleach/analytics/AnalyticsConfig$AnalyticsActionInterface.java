/*
 * Empty marker interface with no methods; AnalyticsConfig holds one implementation of it as a
 * constant.
 */
package com.talbeza.android.sh_bleach.analytics;

public interface AnalyticsConfig$AnalyticsActionInterface {
}
