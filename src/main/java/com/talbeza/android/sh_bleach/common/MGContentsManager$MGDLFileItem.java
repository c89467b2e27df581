/*
 * Serializable record of a file path and its length.
 */
package com.talbeza.android.sh_bleach.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MGContentsManager$MGDLFileItem implements Serializable {
    /**
     * Fixed at 1 so that streams written earlier still deserialize while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    volatile  long            length;
    public volatile  String           path;
    /**
     * After the default fields, the path and then the length are read. This must match
     * writeObject's order exactly, so changing one method without the other breaks stored data.
     */
    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        this.path = (String)objectInputStream.readObject();
        this.length = objectInputStream.readLong();
    }

    private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(this.path);
        objectOutputStream.writeLong(this.length);
    }

    public MGContentsManager$MGDLFileItem(final String path, final long length) {
        this.path = path;
        this.length = length;
    }
}
