package com.amazon.coral.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A normalised path: it starts with '/', has no empty, "." or ".." segments (".." never climbs
 * above '/'), and keeps a trailing '/' that marks a directory. Equal by content.
 */
public final class PathSequence implements CharSequence {

  private final String path;

  private PathSequence(String path) {
    this.path = path;
  }

  /**
   * Returns the normalised form of the given path; a PathSequence is returned as is.
   */
  public static PathSequence newInstance(CharSequence path) {
    if (path instanceof PathSequence) {
      return (PathSequence) path;
    }
    List<String> segments = new ArrayList<String>();
    String last = "";
    for (String s : path.toString().split("/", -1)) {
      last = s;
      if (s.equals("..")) {
        if (!segments.isEmpty()) {
          segments.remove(segments.size() - 1);
        }
      } else if (!s.isEmpty() && !s.equals(".")) {
        segments.add(s);
      }
    }
    StringBuilder b = new StringBuilder();
    for (String s : segments) {
      b.append('/').append(s);
    }
    if (b.length() == 0 || last.isEmpty() || last.equals(".") || last.equals("..")) {
      b.append('/');
    }
    return new PathSequence(b.toString());
  }

  public int length() {
    return path.length();
  }

  public char charAt(int index) {
    return path.charAt(index);
  }

  public CharSequence subSequence(int start, int end) {
    return path.subSequence(start, end);
  }

  @Override
  public String toString() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PathSequence && path.equals(((PathSequence) o).path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }
}
