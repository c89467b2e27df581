/*
 * Listener interface that declares no methods and carries no behavior.
 */
package com.talbeza.android.sh_bleach.common;

interface MGDialogManager$SelectLanguageDlgListener
{
}
