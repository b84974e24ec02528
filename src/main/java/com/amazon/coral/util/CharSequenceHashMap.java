/*
 * Keeps each entry in a LinkedHashMap keyed by a wrapper whose hash and equality come from the
 * functor, while the stored entry holds the caller's own key object. Every lookup wraps its
 * argument the same way, so reads and writes agree on which sequences are one key.
 */
package com.amazon.coral.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys are compared by content through a {@link CharSequenceHashFunctor}. Keys are
 * kept as first inserted, in insertion order.
 */
public class CharSequenceHashMap<V> extends AbstractMap<CharSequence, V> {

  private final CharSequenceHashFunctor functor;
  private final Map<Key, Map.Entry<CharSequence, V>> m = new LinkedHashMap<Key, Map.Entry<CharSequence, V>>();

  public CharSequenceHashMap(CharSequenceHashFunctor functor) {
    this.functor = functor;
  }

  private final class Key {
    private final CharSequence cs;

    Key(CharSequence cs) {
      this.cs = cs;
    }

    @Override
    public int hashCode() {
      return functor.hashCode(cs);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof CharSequenceHashMap.Key && functor.equals(cs, ((CharSequenceHashMap<?>.Key) o).cs);
    }
  }

  /**
   * Anything other than a CharSequence becomes a null key, which never matches a stored wrapper,
   * so get, containsKey and remove just miss.
   */
  private Key key(Object k) {
    return k instanceof CharSequence ? new Key((CharSequence) k) : null;
  }

  @Override
  public V get(Object k) {
    Map.Entry<CharSequence, V> e = m.get(key(k));
    return e == null ? null : e.getValue();
  }

  @Override
  public boolean containsKey(Object k) {
    return m.containsKey(key(k));
  }

  @Override
  public V put(CharSequence k, V v) {
    Map.Entry<CharSequence, V> e = m.get(key(k));
    if (e != null) {
      // With case-insensitive keys, putting "A" after "a" replaces only the value; the stored key
      // stays "a".
      return e.setValue(v);
    }
    m.put(new Key(k), new SimpleEntry<CharSequence, V>(k, v));
    return null;
  }

  @Override
  public V remove(Object k) {
    Map.Entry<CharSequence, V> e = m.remove(key(k));
    return e == null ? null : e.getValue();
  }

  @Override
  public Set<Map.Entry<CharSequence, V>> entrySet() {
    return new AbstractSet<Map.Entry<CharSequence, V>>() {
      @Override
      public Iterator<Map.Entry<CharSequence, V>> iterator() {
        // Iterating the stored entries directly means setValue on them, and remove through the
        // iterator, change the backing map.
        return m.values().iterator();
      }

      @Override
      public int size() {
        return m.size();
      }
    };
  }
}
