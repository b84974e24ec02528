package com.amazon.coral.util.http.uri;

/**
 * Thrown when a URI pattern cannot be parsed.
 */
public class InvalidPatternException extends IllegalArgumentException {
  private static final long serialVersionUID = 1L;

  public InvalidPatternException(String message) {
    super(message);
  }
}
