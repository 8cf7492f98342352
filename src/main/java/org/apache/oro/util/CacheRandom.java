package org.apache.oro.util;

import java.util.Random;

/**
 * When full, a new key replaces a randomly chosen slot. The generator is seeded with the clock, so
 * the eviction order differs between runs.
 */
public final class CacheRandom extends GenericCache {
  private Random __random;

  public CacheRandom() {
    this(20);
  }

  public CacheRandom(int capacity) {
    super(capacity);
    __random = new Random(System.currentTimeMillis());
  }

  public final synchronized void addElement(Object id, Object element) {
    /* Check if element already in cache... */
    int idx;
    Object obj = _table.get(id);
    GenericCacheEntry entry;

    // A key already present keeps its slot and only its value changes.
    if (obj != null) {
      entry = (GenericCacheEntry) obj;
      entry._value = element;
      entry._key = id;
    } else {
      if (!isFull()) {
        /* If cache isn't full we just put the new element in the
         * next free index.
         */
        idx = _numEntries;
        _numEntries++;
      } else {
        /* If full, pick a random element to replace. */
        idx = (int)(_cache.length * __random.nextFloat());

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
