/*
 * Backs the set with a CharSequenceHashMap whose values are all Boolean.TRUE, so membership
 * follows the functor and iteration yields the first-added spelling of each member.
 */
package com.amazon.coral.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A set of character sequences compared by content through a {@link CharSequenceHashFunctor}.
 */
public class CharSequenceHashSet extends AbstractSet<CharSequence> {

  private final Map<CharSequence, Boolean> m;

  public CharSequenceHashSet(CharSequenceHashFunctor functor) {
    this.m = new CharSequenceHashMap<Boolean>(functor);
  }

  @Override
  public boolean add(CharSequence cs) {
    // The stored value is never null, so a null return from put means the sequence was not yet
    // present.
    return m.put(cs, Boolean.TRUE) == null;
  }

  @Override
  public boolean contains(Object o) {
    return m.containsKey(o);
  }

  @Override
  public boolean remove(Object o) {
    // A non-null removed value means the member was present.
    return m.remove(o) != null;
  }

  @Override
  public Iterator<CharSequence> iterator() {
    return m.keySet().iterator();
  }

  @Override
  public int size() {
    return m.size();
  }
}
