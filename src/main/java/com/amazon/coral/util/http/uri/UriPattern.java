package com.amazon.coral.util.http.uri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP URI pattern such as {@code /things/{id}/files/{path+}?mode=full&page={page}&verbose}.
 * The path is a list of segments, each a literal or a label {@code {name}}; a greedy label
 * {@code {name+}} takes one or more segments and may only come last. The query holds parameters
 * with a literal value, a label, or no value (the key must be present). Label names are unique.
 * <p>
 * Two patterns conflict when some URI matches both. A pattern made by
 * {@link #forSpecificityRouting} also routes on literal query values, so two such patterns that
 * require different values for one key do not conflict.
 */
public final class UriPattern {

  /**
   * How two patterns overlap: not at all, with one more specific than the other (or both
   * specific in different places), or with the same shape (the same URIs match both).
   */
  public enum ConflictType {
    NO_CONFLICT,
    SPECIFICITY_CONFLICT,
    EQUIVALENT_CONFLICT
  }

  /**
   * A literal segment or query value, or a label.
   */
  private static final class Part {
    private final String text;
    private final boolean label;
    private final boolean greedy;

    private Part(String text, boolean label, boolean greedy) {
      this.text = text;
      this.label = label;
      this.greedy = greedy;
    }

    /**
     * Labels compare by kind only, literals by text; a literal cannot contain braces.
     */
    private String shape() {
      return label ? (greedy ? "{+}" : "{}") : text;
    }
  }

  private final String pattern;
  private final boolean specificity;
  private final List<Part> path = new ArrayList<>();
  /** Key to value; null for a key without value. */
  private final Map<String, Part> query = new TreeMap<>();
  private final List<String> pathLabels = new ArrayList<>();
  private final List<String> queryLabels = new ArrayList<>();

  /**
   * @throws InvalidPatternException if the pattern is null or malformed
   */
  public UriPattern(String pattern) {
    this(pattern, false);
  }

  /**
   * A pattern for a service that routes by specificity.
   *
   * @throws InvalidPatternException if the pattern is null or malformed
   */
  public static UriPattern forSpecificityRouting(String pattern) {
    return new UriPattern(pattern, true);
  }

  private UriPattern(String pattern, boolean specificity) {
    if (pattern == null) {
      throw new InvalidPatternException("A URI pattern is required");
    }
    this.pattern = pattern;
    this.specificity = specificity;
    final int q = pattern.indexOf('?');
    String p = q < 0 ? pattern : pattern.substring(0, q);
    p = p.startsWith("/") ? p.substring(1) : p;
    if (!p.isEmpty()) {
      for (String segment : p.split("/", -1)) {
        if (!path.isEmpty() && path.get(path.size() - 1).greedy) {
          throw invalid("a greedy label must be the last path segment");
        }
        path.add(parse(segment, pathLabels, true));
      }
    }
    if (q >= 0) {
      for (String param : pattern.substring(q + 1).split("&")) {
        if (param.isEmpty()) {
          continue;
        }
        final int eq = param.indexOf('=');
        final String key = eq < 0 ? param : param.substring(0, eq);
        if (key.isEmpty() || key.contains("{") || key.contains("}") || query.containsKey(key)) {
          throw invalid("bad or repeated query parameter '" + param + "'");
        }
        query.put(key, eq < 0 ? null : parse(param.substring(eq + 1), queryLabels, false));
      }
    }
  }

  private Part parse(String text, List<String> labels, boolean greedyAllowed) {
    if (text.startsWith("{") && text.endsWith("}") && text.length() > 1) {
      String name = text.substring(1, text.length() - 1);
      final boolean greedy = greedyAllowed && name.endsWith("+");
      name = greedy ? name.substring(0, name.length() - 1) : name;
      if (name.isEmpty() || name.contains("{") || name.contains("}") || name.contains("+")) {
        throw invalid("bad label '" + text + "'");
      }
      if (pathLabels.contains(name) || queryLabels.contains(name)) {
        throw invalid("label '" + name + "' is used twice");
      }
      labels.add(name);
      return new Part(name, true, greedy);
    }
    if (text.contains("{") || text.contains("}")) {
      throw invalid("a label must fill a whole path segment or query value: '" + text + "'");
    }
    return new Part(text, false, false);
  }

  private InvalidPatternException invalid(String reason) {
    return new InvalidPatternException("Invalid URI pattern '" + pattern + "': " + reason + ".");
  }

  /**
   * The path labels, then the query labels, each in pattern order.
   */
  public Iterable<String> getLabels() {
    final List<String> labels = new ArrayList<>(pathLabels);
    labels.addAll(queryLabels);
    return labels;
  }

  public Iterable<String> getPathPatternLabels() {
    return Collections.unmodifiableList(pathLabels);
  }

  public Iterable<String> getQueryPatternLabels() {
    return Collections.unmodifiableList(queryLabels);
  }

  public ConflictType conflictType(UriPattern other) {
    final boolean byQuery = specificity && other.specificity;
    if (!overlap(0, other, 0) || (byQuery && queryDisjoint(other))) {
      return ConflictType.NO_CONFLICT;
    }
    return shape(byQuery).equals(other.shape(byQuery))
        ? ConflictType.EQUIVALENT_CONFLICT
        : ConflictType.SPECIFICITY_CONFLICT;
  }

  /**
   * True when some URI matches both patterns.
   */
  public boolean conflictsWith(UriPattern other) {
    return conflictType(other) != ConflictType.NO_CONFLICT;
  }

  /**
   * Whether the path from segment i on and the other's from segment j on match a common path. A
   * greedy label matches any one or more segments.
   */
  private boolean overlap(int i, UriPattern other, int j) {
    final Part a = i < path.size() ? path.get(i) : null;
    final Part b = j < other.path.size() ? other.path.get(j) : null;
    if (a == null || b == null) {
      return a == b;
    }
    if (a.greedy || b.greedy) {
      return true;
    }
    return (a.label || b.label || a.text.equals(b.text)) && overlap(i + 1, other, j + 1);
  }

  /**
   * True when both require different literal values for one key.
   */
  private boolean queryDisjoint(UriPattern other) {
    for (Map.Entry<String, Part> e : query.entrySet()) {
      final Part a = e.getValue();
      final Part b = other.query.get(e.getKey());
      if (a != null && b != null && !a.label && !b.label && !a.text.equals(b.text)) {
        return true;
      }
    }
    return false;
  }

  private String shape(boolean withQuery) {
    final StringBuilder sb = new StringBuilder();
    for (Part part : path) {
      sb.append('/').append(part.shape());
    }
    if (withQuery) {
      for (Map.Entry<String, Part> e : query.entrySet()) {
        sb.append('&').append(e.getKey()).append(e.getValue() == null ? "" : "=" + e.getValue().shape());
      }
    }
    return sb.toString();
  }

  /**
   * @return a builder that fills this pattern's labels to make a URI
   */
  public UriBuilder newBuilder() {
    return new UriBuilder(this);
  }

  /**
   * The URI of this pattern with the given label values, without a leading '/': each value
   * percent-encoded (a greedy label keeps its '/'), several values of a label joined by '/' for a
   * greedy label and by ',' otherwise; a query label without value is left out, and the query map
   * values follow the pattern's parameters.
   *
   * @throws IllegalArgumentException if a path label has no value
   */
  String render(Map<String, List<String>> labels, List<Map.Entry<String, String>> queryMap) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < path.size(); i++) {
      final Part part = path.get(i);
      if (i > 0) {
        sb.append('/');
      }
      if (!part.label) {
        sb.append(part.text);
      } else if (labels.containsKey(part.text)) {
        sb.append(join(labels.get(part.text), part.greedy));
      } else {
        throw new IllegalArgumentException("No value for label '" + part.text + "' of " + pattern);
      }
    }
    final List<String> params = new ArrayList<>();
    for (Map.Entry<String, Part> e : query.entrySet()) {
      final Part value = e.getValue();
      if (value == null) {
        params.add(encode(e.getKey()));
      } else if (!value.label) {
        params.add(encode(e.getKey()) + "=" + encode(value.text));
      } else if (labels.containsKey(value.text)) {
        for (String v : labels.get(value.text)) {
          params.add(encode(e.getKey()) + "=" + encode(v));
        }
      }
    }
    for (Map.Entry<String, String> e : queryMap) {
      params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
    }
    return params.isEmpty() ? sb.toString() : sb + "?" + String.join("&", params);
  }

  private static String join(List<String> values, boolean greedy) {
    final List<String> encoded = new ArrayList<>();
    for (String value : values) {
      final List<String> segments = new ArrayList<>();
      for (String segment : greedy ? value.split("/", -1) : new String[] {value}) {
        segments.add(encode(segment));
      }
      encoded.add(String.join("/", segments));
    }
    return String.join(greedy ? "/" : ",", encoded);
  }

  private static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
