package com.amazon.coral.util.http.uri;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects label values and query map values for a {@link UriPattern} and makes the URI of them
 * (see {@link UriPattern#newBuilder()}).
 */
public final class UriBuilder {
  private final UriPattern pattern;
  private final Map<String, List<String>> labels = new HashMap<>();
  private final List<Map.Entry<String, String>> queryMap = new ArrayList<>();

  UriBuilder(UriPattern pattern) {
    this.pattern = pattern;
  }

  /**
   * Adds a value of a label; a label given several values gets them all, in order.
   */
  public void addLabel(String label, String value) {
    labels.computeIfAbsent(label, k -> new ArrayList<>()).add(value);
  }

  /**
   * Adds a query parameter after those of the pattern.
   */
  public void addQueryMapValue(String key, String value) {
    queryMap.add(new AbstractMap.SimpleEntry<>(key, value));
  }

  /**
   * @return the URI, without a leading '/'
   * @throws IllegalArgumentException if a path label has no value
   */
  public String newUri() {
    return pattern.render(labels, queryMap);
  }
}
