/*
 * Shows a short toast saying the page size was reduced. An out-of-memory error, null pointer,
 * missing resource or inflate failure while the toast is built or shown is printed and handed to
 * handleOutOfMemory, so none of these four escapes the runnable. Any other exception is not caught
 * here.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;
import com.talbeza.android.sh_bleach.R;

class ReaderActivity$LowResolutionModeListener$1 implements Runnable {
    final ReaderActivity$LowResolutionModeListener listener;

    ReaderActivity$LowResolutionModeListener$1(ReaderActivity$LowResolutionModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(listener.activity.context, listener.activity.getString(R.string.page_size_reduced), Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.printStackTrace();
            listener.activity.handleOutOfMemory();
        } catch (NullPointerException nullpointerexception) {
            nullpointerexception.printStackTrace();
            listener.activity.handleOutOfMemory();
        } catch (Resources.NotFoundException notfoundexception) {
            notfoundexception.printStackTrace();
            listener.activity.handleOutOfMemory();
        } catch (InflateException inflateexception) {
            inflateexception.printStackTrace();
            listener.activity.handleOutOfMemory();
        }
    }
}
