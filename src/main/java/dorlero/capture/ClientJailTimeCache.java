/*
 * Keeps each entity's remaining jail time, in seconds, in a static map keyed by entity id, and
 * stamps each value with the wall-clock time it was set. A value counts as gone once it is more
 * than 4500 ms old: getRemaining drops a stale entry and returns -1, and pruneStale sweeps every
 * stale entry at once. Zero or negative seconds remove the entry, and entity ids at or below zero
 * are ignored by every method.
 */
package dorlero.capture;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ClientJailTimeCache {
    private ClientJailTimeCache() {}

    /**
     * One cached reading: the seconds last reported and the time they arrived, used only for the
     * staleness check.
     */
    private static final class Entry {
        int seconds;
        long lastUpdateMs;
        Entry(int seconds, long lastUpdateMs) {
            this.seconds = seconds;
            this.lastUpdateMs = lastUpdateMs;
        }
    }

    private static final Map<Integer, Entry> BY_ENTITY = new HashMap<>();
    /**
     * Lifetime of an entry after its last setRemaining call; the stored seconds are never counted
     * down here.
     */
    private static final long STALE_MS = 4500L;

    public static void setRemaining(int entityId, int seconds) {
        if (entityId <= 0) return;
        // A non-positive count means no jail time, so any old entry is dropped rather than kept
        // with zero.
        if (seconds <= 0) {
            BY_ENTITY.remove(entityId);
            return;
        }
        BY_ENTITY.put(entityId, new Entry(seconds, System.currentTimeMillis()));
    }

    public static void clear(int entityId) {
        if (entityId <= 0) return;
        BY_ENTITY.remove(entityId);
    }

    public static int getRemaining(int entityId) {
        // -1 is the "unknown" result for a bad id, a missing entry or a stale one.
        if (entityId <= 0) return -1;
        Entry e = BY_ENTITY.get(entityId);
        if (e == null) return -1;
        long now = System.currentTimeMillis();
        // Example: set at t=1000 ms, a read at t=5500 still returns the value (4500 is not greater
        // than 4500); a read at t=5501 removes it and returns -1.
        if (now - e.lastUpdateMs > STALE_MS) {
            BY_ENTITY.remove(entityId);
            return -1;
        }
        return e.seconds;
    }

    public static void pruneStale() {
        long now = System.currentTimeMillis();
        // The iterator's own remove is used so entries can be deleted while the map is walked.
        Iterator<Map.Entry<Integer, Entry>> it = BY_ENTITY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> en = it.next();
            if (now - en.getValue().lastUpdateMs > STALE_MS) {
                it.remove();
            }
        }
    }
}
