/*
 * Holds a no-op action instance and two string keys, both null.
 */
package com.talbeza.android.sh_bleach.analytics;

/**
 * アナリティクス共通の定数不変クラス
 */
public final class AnalyticsConfig {
    private static final AnalyticsConfig$AnalyticsActionInterface action = new AnalyticsConfig$DummyAnalyticsAction();

    /**
     * Both keys are null, so code that reads them must handle null.
     */
    static final String firstKey = null;
    static final String secondKey = null;
}
