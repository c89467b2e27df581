/*
 * No-op task handed to the FutureTask base of ListByCidExecutor; the executor's own run() is
 * overridden and does not call it.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$ListByCidExecutor$1 implements Runnable
{
    @Override
    public void run()
    {
    }
}
