package com.amazon.coral.util;

import java.util.Set;
import java.util.TreeSet;

/**
 * Helpers for writing JSON text.
 */
public final class JsonUtils {

  private JsonUtils() {
  }

  /**
   * Escapes the characters that a JSON string may not hold as they are: quote, backslash and
   * control characters. No quotes are added around the result.
   */
  public static String escapeJson(CharSequence s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Returns the characters of s that a JSON string must escape, in order.
   */
  public static Set<Character> getInvalidChars(String s) {
    Set<Character> invalid = new TreeSet<>();
    for (char c : s.toCharArray()) {
      if (c < 0x20 || c == '"' || c == '\\') {
        invalid.add(c);
      }
    }
    return invalid;
  }
}
