/*
 * Declares two public constant arrays, codes and names, both empty.
 */
package com.talbeza.android.sh_bleach.common;

public class CombinedDelivery {
	public static final int[] codes = {};
	public static final String[] names = {};
}
