/*
 * Keeps a synchronized map of cache entries keyed by lowercase strings, together with settings
 * such as priority, URL, label, offset, and enabled and visible flags. Instances come only from
 * create(), which sets a one-day time-to-live, a limit of 360, and both flags to true. Reads go
 * through lookup, which lowercases its key before fetching.
 */
package app.player;

import androidx.appcompat.app.f0_2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stats.Stats;

public final class ResourceCache {
    private final Map cache;
    private final Stats stats;
    private int limit;
    private long ttlMillis;
    private boolean enabled;
    private boolean visible;
    private int priority;
    private int sequence;
    private int offset;
    private String label;
    /**
     * volatile, so a URL written by one thread is seen by readers on other threads.
     */
    private volatile String url;

    private ResourceCache(final int priority, final String url) {
        this.stats = new Stats();
        // Each single get or put is synchronized on the wrapper, so concurrent lookups don't
        // corrupt the map.
        this.cache = Collections.synchronizedMap(new HashMap());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int before it is widened to long.
        this.ttlMillis = 24 * 60 * 60 * 1000;
        this.limit = 360;
        this.offset = 0;
        this.enabled = true;
        this.visible = true;
        this.priority = priority;
        this.url = url;
    }

    public static ResourceCache create(int priority, String url) {
        return new ResourceCache(priority, url);
    }

    public cache.CacheEntry lookup(final String key) {
        // A null key throws before the map is read. Lowercasing uses the default locale, so an
        // entry is found only if it was stored under a key lowercased the same way.
        cache.CacheEntry entry = (cache.CacheEntry) this.cache.get(key.toLowerCase());
        f0_2.a(entry);
        return entry;
    }

    public Collection getValues() {
        // Returns a view backed by the map, so later additions and removals show up in it.
        return this.cache.values();
    }

    public int getSequence() {
        return this.sequence;
    }

    public String getLabel() {
        return this.label;
    }

    public int getOffset() {
        return this.offset;
    }

    public stats.Stats getStats() {
        return this.stats;
    }

    public String getUrl() {
        return this.url;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }
}
