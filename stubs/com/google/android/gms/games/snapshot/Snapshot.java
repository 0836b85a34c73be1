package com.google.android.gms.games.snapshot;

/**
 * Plain stand-in for Play Games Services v2's Snapshot: metadata and contents of one saved game.
 */
public class Snapshot
{
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    /** For the stand-in's SnapshotsClient: a copy of from's contents, empty when from is null. */
    public Snapshot(SnapshotMetadata metadata, Snapshot from)
    {
        // Play Games' Snapshot is an interface with no such constructor.
        this.metadata = metadata;
        contents = new SnapshotContents(from == null ? new byte[0] : from.contents.data.clone());
    }

    public SnapshotContents getSnapshotContents()
    {
        return contents;
    }

    public SnapshotMetadata getMetadata()
    {
        return metadata;
    }
}
