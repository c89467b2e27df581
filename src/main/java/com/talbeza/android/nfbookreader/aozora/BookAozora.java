/*
 * Adapts a RendererAozora to the IBunkoBook interface: the constructor builds the renderer with no
 * file path or name, isOpen loads the book by its key, canPaginate runs the renderer's analysis
 * with the task broker, and the index and position methods read or convert data held by the
 * renderer. Positions arrive as strings or int arrays and intValueOf turns them into int
 * positions, with Integer.MIN_VALUE meaning not found; boxPosition produces the serialized form of
 * an int position.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.content.Context;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;

import java.io.IOException;
import java.io.Serializable;

public final class BookAozora extends IBunkoBook<RendererAozora> {

    public BookAozora(Context context, String bookKey) {
        super(bookKey);
        this.filePath = null;
        this.fileName = null;
        this.renderer = new RendererAozora(this, context);
    }

    @Override
    public final int intValueOf(Serializable serializable) {
        if(serializable instanceof String) {
            String sz = (String)serializable;
            // The prefix is exactly 13 characters, so substring(13) leaves the index id:
            // "aozora-index:ch2" gives key "ch2".
            if (sz.startsWith("aozora-index:")) {
                String key = sz.substring(13);
                RendererAozora ar = renderer;
                int nIndex = (ar.indexes == null) ? 0 : ar.indexes.size();
                for (int i = 0; i < nIndex; i++) {
                    RendererAozora$AozoraIndex ai = (RendererAozora$AozoraIndex)((ar.indexes == null) ? null : ar.indexes.get(i));
                    // Only an entry whose id matches and whose indented flag is set counts; the
                    // first such entry's position is returned.
                    if (ai.id.equals(key) && ai.indented) {
                        return ai.position;
                    }
                }
                return Integer.MIN_VALUE;
            } else {
                return renderer.findPosition((String) serializable);
            }
        } else if (serializable instanceof int[]) {
            int[] a = (int[])serializable;
            if (a.length < 2) {
                return Integer.MIN_VALUE;
            }
            int lineNo = a[0];
            int x = a[1];
            int y = (a.length > 2) ? a[2] : 0;
            return renderer.findPosition(lineNo, x, y);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public final void setPath(String path) {
        RendererAozora r = renderer;
        // An empty string is stored as null, the same as no path.
        r.basePath = (path != null && !path.equals("")) ? path : null;
    }

    @Override
    public final boolean isOpen() {
        try {
            // Each call invokes renderer.load; a false return and an IOException are both logged
            // and yield false.
            if (!renderer.load(bookKey)) {
                Log.error("aozora book load failed");
                return false;
            }
            return true;
        } catch (IOException e) {
            Log.error("aozora book load failed", e);
        }
        return false;
    }

    @Override
    public final boolean canPaginate(TaskBroker<Serializable, ?> broker){
        boolean ret = false;
        // The result is whether the renderer's analysis succeeded; a failure is only logged.
        if (!renderer.analyze(broker)){
            Log.error("aozora book analyze failed");
        }
        else{
             ret = true;
        }
        return ret;
    }

    @Override
    public final void close() {
        // 解放するリソースはない
    }

    @Override
    public final Index[] getIndexes() {
        // Copies the renderer's index list into a new array of the same size.
        Index[] idxs = new Index[renderer.indexes.size()];
        renderer.indexes.toArray(idxs);
        return idxs;
    }

    @Override
    public final Serializable boxPosition(int p) {
        return renderer.serializePosition(p);
    }
}
