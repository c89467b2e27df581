/*
 * Connection-error dialog listener whose confirm and error callbacks both do nothing.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class NoOpAlertListener implements MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg
{
    @Override
    public void onConfirm()
    {

    }

    @Override
    public void onConnectionError()
    {

    }
}
