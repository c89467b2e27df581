/*
 * Two list creation types, NORMAL and SERIES.
 */
package com.talbeza.android.sh_bleach.store;

public enum StoreListViewAdapter$CreateListType
{
  NORMAL,  SERIES;
}
