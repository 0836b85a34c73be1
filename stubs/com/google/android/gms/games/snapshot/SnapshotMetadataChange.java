package com.google.android.gms.games.snapshot;

/**
 * Plain stand-in for Play Games Services v2's SnapshotMetadataChange: what a commit stores beside
 * the bytes.
 */
public class SnapshotMetadataChange
{
    long progressValue;
    long playedTimeMillis;
    String description;

    private SnapshotMetadataChange()
    {
    }

    public static class Builder
    {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setProgressValue(long progressValue)
        {
            change.progressValue = progressValue;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            change.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setDescription(String description)
        {
            change.description = description;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            // Hands out the builder's one object, so later setters still change it; Play Games
            // builds a new one.
            return change;
        }
    }
}
