/*
 * One row of the store list: an index header showing indexName when isIndex is true, otherwise an
 * item whose contentId is looked up.
 */
package com.talbeza.android.sh_bleach.store;

class StoreListViewAdapter$ContentIdWithIndex
{
  final boolean isIndex;
  final String indexName;
  final String extraId;
  final String contentId;
  
  StoreListViewAdapter$ContentIdWithIndex(boolean isIndex, String indexName, String extraId, String contentId)
  {
    this.isIndex = isIndex;
    this.indexName = indexName;
    this.extraId = extraId;
    this.contentId = contentId;
  }
}
