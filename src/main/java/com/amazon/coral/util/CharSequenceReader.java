package com.amazon.coral.util;

import java.io.StringReader;

/**
 * Reads the characters of a character sequence.
 */
public class CharSequenceReader extends StringReader {

  public CharSequenceReader(CharSequence cs) {
    super(cs.toString());
  }
}
