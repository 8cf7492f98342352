/*
 * Holds up to a fixed number of key/value entries and evicts the least recently used one. Recency
 * is a doubly linked list over slot indices in __next and __prev, with -1 meaning no neighbour.
 * __head is the most recent slot and __tail the next to evict, and both addElement and getElement
 * move the touched slot to the head.
 */
package org.apache.oro.util;

public final class CacheLRU extends GenericCache {
  private int __head;
  private int __tail;
  private int[] __next;
  private int[] __prev;

  public CacheLRU() {
    this(20);
  }

  public CacheLRU(int capacity) {
    super(capacity);
    __head = 0;
    __tail = 0;
    __next = new int[_cache.length];
    __prev = new int[_cache.length];
    for (int idx = 0; idx < __next.length; idx++) {
      __prev[idx] = -1; __next[idx] = -1;
    }
  }

  /**
   * Unlinks a slot and relinks it at __head. A slot other than the head must have a predecessor,
   * since __prev[entry] is used as an index. A slot with no successor was the tail, so __tail
   * moves back to its predecessor.
   */
  private void __moveToFront(int entry) {
    if (__head != entry) {
      int nidx = __next[entry];
      int pidx = __prev[entry];
      __next[pidx] = nidx;

      if (nidx >= 0) {
        __prev[nidx] = pidx;
      } else {
        __tail = pidx;
      }

      __prev[entry] = -1;
      __next[entry] = __head;
      __prev[__head] = entry;
      __head = entry;
    }
  }

  public final synchronized void addElement(Object id, Object element) {
    /* Check if element already in cache... */
    Object obj = _table.get(id);
    GenericCacheEntry entry;

    if (obj != null) {
      entry = (GenericCacheEntry) obj;
      entry._value = element;
      entry._key = id;
      __moveToFront(entry._index);
    } else {
      if (!isFull()) {
        // Slot 0 starts as both head and tail, so the first entry needs no linking. For a second
        // entry, slot 1 is hung after tail 0; moving it to the front gives head 1, next[1] = 0,
        // prev[0] = 1 and tail 0.
        if (_numEntries > 0) {
          __prev[_numEntries] = __tail;
          __next[_numEntries] = -1;
          __moveToFront(_numEntries);
        }
        _numEntries++;
      } else {
        /* Remove the old one from the hash table. */
        _table.remove(_cache[__tail]._key);
        // The evicted tail slot is reused: it moves to the head and is overwritten below.
        __moveToFront(__tail);
      }

      /* Set the new entry in the cache. */
      _cache[__head]._value = element;
      _cache[__head]._key = id;
      _table.put(id, _cache[__head]);
    }
  }

  public synchronized Object getElement(Object id) {
    Object obj = _table.get(id);
    if (obj != null) {
      GenericCacheEntry entry = (GenericCacheEntry) obj;
      __moveToFront(entry._index);
      return entry._value;
    }
    return null;
  }
}
