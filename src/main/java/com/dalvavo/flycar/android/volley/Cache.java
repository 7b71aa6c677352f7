package com.dalvavo.flycar.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {

    /**
     * Retrieves an entry from the cache.
     *
     * @param key Cache key
     * @return An {@link Entry} or null in the event of a cache miss.
     */
    public Entry get(String key);

    /**
     * 将缓存添加到磁盘并在内存中更新。
     *
     * @param key   Cache key
     * @param entry 需要缓存的数据体
     */
    public void put(String key, Entry entry);

    /**
     * 仅在磁盘上执行缓存的初始化。
     */
    public void initialize();

    /**
     * 使缓存中的指定条目失效。
     *
     * @param key      Cache key
     * @param fullExpire True to fully expire the entry, false to soft expire
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 从缓存中清除特定条目。
     *
     * @param key Cache key
     */
    public void remove(String key);

    /**
     * 清空缓存。
     */
    public void clear();

    /**
     * 数据和元数据在缓存中作为条目。
     */
    public static class Entry {
        /**
         * 响应数据体。
         */
        public byte[] data;

        /**
         * Cache-specific 携带的用于验证的数据.
         */
        public String etag;

        /**
         * Date of this response as reported by the server.
         */
        public long serverDate;

        /**
         * TTL for this record.
         */
        public long ttl;

        /**
         * Soft TTL for this record.
         */
        public long softTtl;

        /**
         * Immutable response headers as received from server; must be non-null.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * True if the entry is expired.
         */
        public boolean isExpired() {
            // ttl is an absolute wall-clock deadline in epoch milliseconds, not a duration. An
            // entry left at the default 0 is always expired, and moving the device clock shifts
            // the result.
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * True if a refresh is needed from the original data source.
         */
        public boolean refreshNeeded() {
            // Compared the same way as ttl. When softTtl is earlier than ttl, an entry can need a
            // refresh while isExpired() is still false.
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
