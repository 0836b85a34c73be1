package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Plain stand-in for Play Games Services v2's SnapshotContents: the bytes of an open snapshot.
 */
public class SnapshotContents
{
    byte[] data;

    SnapshotContents(byte[] data)
    {
        this.data = data;
    }

    public void writeBytes(byte[] content)
    {
        // Void here; Play Games' writeBytes returns a boolean.
        data = content.clone();
    }

    public byte[] readFully() throws IOException
    {
        return data.clone();
    }
}
