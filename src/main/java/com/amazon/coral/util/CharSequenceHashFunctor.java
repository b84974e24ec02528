/*
 * Gives one hash and equality rule for character sequences, chosen by the constant, for use in
 * hashed collections.
 */
package com.amazon.coral.util;

/**
 * Hashes and compares character sequences by content, with or without regard to case.
 */
public enum CharSequenceHashFunctor {
  CASE_SENSITIVE,
  CASE_INSENSITIVE;

  private char fold(char c) {
    // Upper-casing and then lower-casing folds both cases to one form, so 'A' and 'a' both become
    // 'a'.
    return this == CASE_SENSITIVE ? c : Character.toLowerCase(Character.toUpperCase(c));
  }

  public int hashCode(CharSequence s) {
    int h = 0;
    for (int i = 0; i < s.length(); i++) {
      // Folding before hashing keeps the hash consistent with equals: in case-insensitive mode
      // "AB" and "ab" both hash to 31*97+98 = 3105.
      h = 31 * h + fold(s.charAt(i));
    }
    return h;
  }

  public boolean equals(CharSequence a, CharSequence b) {
    if (a.length() != b.length()) {
      return false;
    }
    for (int i = 0; i < a.length(); i++) {
      if (fold(a.charAt(i)) != fold(b.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
