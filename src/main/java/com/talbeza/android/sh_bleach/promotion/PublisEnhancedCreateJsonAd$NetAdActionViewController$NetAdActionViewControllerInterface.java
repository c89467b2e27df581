/*
 * Callback through which the view controller hands detail actions to whatever registered it.
 */
package com.talbeza.android.sh_bleach.promotion;

public interface PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface {
    public void onAction(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action);
}
