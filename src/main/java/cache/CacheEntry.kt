/*
 * An empty class with no state or behaviour of its own.
 */
package cache

class CacheEntry
