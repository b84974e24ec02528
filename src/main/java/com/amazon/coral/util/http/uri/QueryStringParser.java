package com.amazon.coral.util.http.uri;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the query string of a URI.
 */
public final class QueryStringParser {

  private QueryStringParser() {
  }

  /**
   * @return the text after the first '?', or {@code null} if there is none
   */
  public static CharSequence getQuery(CharSequence uri) {
    String s = uri.toString();
    int i = s.indexOf('?');
    return i < 0 ? null : s.substring(i + 1);
  }

  /**
   * Splits "k=v&amp;k2=v2" into decoded keys, each with its decoded values in order. A key with
   * no '=' gets an empty value.
   */
  public static Map<String, List<String>> toMapOfLists(CharSequence queryString) {
    Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
    for (String pair : queryString.toString().split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = decode(eq < 0 ? pair : pair.substring(0, eq));
      String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
      map.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
    }
    return map;
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }
}
