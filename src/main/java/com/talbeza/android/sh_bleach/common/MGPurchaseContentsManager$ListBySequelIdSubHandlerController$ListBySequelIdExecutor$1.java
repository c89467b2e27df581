/*
 * No-op task given to the FutureTask base of ListBySequelIdExecutor; that executor's overridden
 * run() does not call it.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$1 implements Runnable
{
    @Override
    public void run()
    {
    }

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$1()
    {
    }
}
