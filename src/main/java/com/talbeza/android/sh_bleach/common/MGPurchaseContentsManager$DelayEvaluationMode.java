/*
 * Three-valued mode: NONE or one of two delay-evaluation levels.
 */
package com.talbeza.android.sh_bleach.common;

enum MGPurchaseContentsManager$DelayEvaluationMode
{
    NONE,
    DELAY_EVALUATION_PRE,
    DELAY_EVALUATION_FULL,
}
