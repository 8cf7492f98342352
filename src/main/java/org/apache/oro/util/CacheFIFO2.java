/*
 * Holds up to a fixed number of key/value entries and, once full, evicts with a second-chance
 * FIFO. A hit in getElement, or a re-add of an existing key, flags that slot. The eviction sweep
 * starts at __current, clears flags and passes over flagged slots until it reaches an unflagged
 * one. Slots, the key table and the entry count come from GenericCache.
 */
package org.apache.oro.util;

public final class CacheFIFO2 extends GenericCache {
  private int __current;
  private boolean[] __tryAgain;

  public CacheFIFO2() {
    this(20);
  }

  public CacheFIFO2(int capacity) {
    super(capacity);
    __current = 0;
    __tryAgain = new boolean[_cache.length];
  }

  public final synchronized void addElement(Object id, Object element) {
    /* Check if element already in cache... */
    Object obj = _table.get(id);
    GenericCacheEntry entry;

    if (obj != null) {
      entry = (GenericCacheEntry) obj;
      entry._value = element;
      entry._key = id;
      __tryAgain[entry._index] = true;
    } else {
      int idx;
      if (!isFull()) {
        idx = _numEntries;
        _numEntries++;
      } else {
        idx = __current;
        // If every slot is flagged, the sweep clears each in turn and stops back at its starting
        // slot after one lap, so the loop always ends.
        while (__tryAgain[idx]) {
          __tryAgain[idx] = false;
          idx++;
          if (idx >= __tryAgain.length) {
            idx = 0;
          }
        }
        __current = idx + 1;
        if (__current >= _cache.length) {
          __current = 0;
        }
        _table.remove(_cache[idx]._key);
      }

      _cache[idx]._value = element;
      _cache[idx]._key = id;
      _table.put(id, _cache[idx]);
    }
  }

  public synchronized Object getElement(Object id) {
    Object obj = _table.get(id);
    if (obj != null) {
      GenericCacheEntry entry = (GenericCacheEntry) obj;
      __tryAgain[entry._index] = true;
      return entry._value;
    }
    return null;
  }

}
