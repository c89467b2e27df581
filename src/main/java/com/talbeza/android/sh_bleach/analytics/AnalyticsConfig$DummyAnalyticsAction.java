/*
 * Package-private implementation of the empty action interface that adds no behavior and is
 * created by AnalyticsConfig.
 */
package com.talbeza.android.sh_bleach.analytics;

class AnalyticsConfig$DummyAnalyticsAction implements AnalyticsConfig$AnalyticsActionInterface {
}
