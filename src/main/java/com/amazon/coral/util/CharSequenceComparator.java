package com.amazon.coral.util;

import java.util.Comparator;

/**
 * Orders character sequences by their characters, with or without case.
 */
public enum CharSequenceComparator implements Comparator<CharSequence> {
  CASE_SENSITIVE_ORDER {
    @Override
    public int compare(CharSequence a, CharSequence b) {
      return CharSequence.compare(a, b);
    }
  },
  CASE_INSENSITIVE_ORDER {
    @Override
    public int compare(CharSequence a, CharSequence b) {
      return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
    }
  };
}
