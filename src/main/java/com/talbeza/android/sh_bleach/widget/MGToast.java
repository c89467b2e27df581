/*
 * Declares a class that holds one private Toast field, initialised to null.
 */
package com.talbeza.android.sh_bleach.widget;

import android.widget.Toast;

/**
 * Toastの取り扱いを組み込むためのしかけ。つーか雛型
 */
public class MGToast {
   
   private Toast toast = null;
   
}
