/*
 * One unit of work run with a library instance passed in.
 */
package com.talbeza.android.nfbookreader;

import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;

public interface FoxitThread$FoxitTask<V>
{

    public abstract V run(Foxit foxit)
        throws FoxitException;
}
