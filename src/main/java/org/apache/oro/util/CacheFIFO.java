package org.apache.oro.util;

/**
 * Entries are evicted in slot order 0, 1, 2, ... and wrap around, however often they are read.
 * Re-adding an existing key only replaces its value in place.
 */
public final class CacheFIFO extends GenericCache {
  /** Index into cache array of current FIFO entry. */
  private int __curent;

  /**
   * Construct a FIFO cache with a default size.
   */
  public CacheFIFO() {
    this(20);
  }

  /**
   * Construct a FIFO cache with a given size.
   *
   * @param capacity The maxumim number of elements to maintain in the cache.
   */
  public CacheFIFO(int capacity) {
    super(capacity);
    __curent = 0;
  }

  /**
   * Add a new element to the cache.  If this new element is already in the
   * cache, then it's value is just replaced and it is not marked as the
   * most recently used.
   *
   * @param element element to add to cache.
   */
  public final synchronized void addElement(Object id, Object element) {
    /* Check if element already in cache... */
    Object obj = _table.get(id);
    GenericCacheEntry entry;

    if (obj != null) {
      entry = (GenericCacheEntry) obj;
      entry._value = element;
      entry._key = id;
    } else {
      int idx;

      if (!isFull()) {
        /* If cache isn't full we just put the new element in the
         * next free index.
         */
        idx = _numEntries;
        _numEntries++;
      } else {
        /* If full, cycle through the list and remove the oldest
         * element. */
        idx = __curent;

        // The position advances once per eviction and wraps. For example, with a cache array of
        // length 3 the evicted slots are 0, 1, 2, 0, ...
        if (++__curent >= _cache.length) {
          __curent = 0;
        }

        /* Remove the old one from the hash table. */
        _table.remove(_cache[idx]._key);
      }

      /* Set the new entry in the cache. */
      _cache[idx]._value = element;
      _cache[idx]._key = id;
      _table.put(id, _cache[idx]);
    }
  }
}
