package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement of Play Games Services v2's saved games: the snapshots committed live
 * in this process. There are never conflicts, so the conflict policy is unused.
 */
public class SnapshotsClient
{
    /** Play Games' status code for a snapshot that does not exist. */
    private static final int SNAPSHOT_NOT_FOUND = 26570;

    /** Conflict policies that open takes. */
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    /**
     * Snapshots live only in this static map for the process, unlike Play Games, which stores them
     * on its servers.
     */
    private static final Map<String, Snapshot> saved = new HashMap<>();

    public static class DataOrConflict<T>
    {
        private final T data;

        DataOrConflict(T data)
        {
            this.data = data;
        }

        public T getData()
        {
            return data;
        }
    }

    /** Opens a copy of the stored snapshot, or a new empty one when absent and create is true. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean create, int policy)
    {
        // The policy argument is ignored here; Play Games uses it to resolve conflicts, which this
        // stub never reports.
        Snapshot stored = saved.get(name);
        if (stored == null && !create) {
            return PlayGames.later(null, SNAPSHOT_NOT_FOUND);
        }
        SnapshotMetadata metadata = stored != null ? stored.getMetadata() : new SnapshotMetadata(name, null);
        return PlayGames.later(new DataOrConflict<>(new Snapshot(metadata, stored)), 0);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
    {
        String name = snapshot.getMetadata().uniqueName;
        Snapshot stored = new Snapshot(new SnapshotMetadata(name, change), snapshot);
        saved.put(name, stored);
        return PlayGames.later(stored.getMetadata(), 0);
    }

    /** Closes a snapshot without keeping changes: the stored one stays as it was. */
    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        // The snapshot argument is ignored in this stub.
        return PlayGames.later(null, 0);
    }

    public Task<String> delete(SnapshotMetadata metadata)
    {
        Task<String> deleted = PlayGames.later(metadata.uniqueName, 0);
        // A failed delete keeps the snapshot.
        deleted.addOnSuccessListener(saved::remove);
        return deleted;
    }
}
