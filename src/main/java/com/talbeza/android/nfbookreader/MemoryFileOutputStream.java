/*
 * An OutputStream that writes sequentially into a MemoryFile, with offset holding the next write
 * position in the file. A single-byte write reuses a one-byte buffer and reaches the
 * three-argument write through OutputStream. In that write, i is the source-array offset and j the
 * byte count.
 */
package com.talbeza.android.nfbookreader;

import android.os.MemoryFile;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public final class MemoryFileOutputStream
    extends OutputStream
{

    private byte buffer[];
    private final MemoryFile file;
    private int offset;

    public MemoryFileOutputStream(MemoryFile memoryFile)
    {
        file = Preconditions.checkNotNull(memoryFile);
    }

    public final void write(int i)
        throws IOException
    {
        if(buffer == null)
            buffer = new byte[1];
        buffer[0] = (byte)i;
        write(buffer);
    }

    public final void write(byte data[], int i, int j)
        throws IOException
    {
        file.writeBytes(data, i, offset, j);
        offset = offset + j;
    }
}
