package com.google.android.gms.games.snapshot;

/**
 * Plain stand-in for Play Games Services v2's SnapshotMetadata: a snapshot's name and its last
 * committed change (progress, played time, description; null for a new snapshot).
 */
public class SnapshotMetadata
{
    /**
     * Play Games gives the name through getUniqueName() instead.
     */
    public final String uniqueName;
    final SnapshotMetadataChange change;

    /** For the stand-in's SnapshotsClient. */
    public SnapshotMetadata(String uniqueName, SnapshotMetadataChange change)
    {
        this.uniqueName = uniqueName;
        this.change = change;
    }
}
