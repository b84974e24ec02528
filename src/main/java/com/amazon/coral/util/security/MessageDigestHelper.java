package com.amazon.coral.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Computes and compares message digests. Thread-safe: every call uses its own MessageDigest.
 * The only text encoding is "BASE64".
 */
public class MessageDigestHelper {

  private static final String BASE64 = "BASE64";

  private final String algorithm;

  public MessageDigestHelper(String algorithm) {
    this.algorithm = algorithm;
  }

  public byte[] computeHash(byte[] bytes) {
    try {
      return MessageDigest.getInstance(algorithm).digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public String computeHash(byte[] bytes, String encoding) {
    checkEncoding(encoding);
    return Base64.getEncoder().encodeToString(computeHash(bytes));
  }

  /**
   * @return whether the encoded digest decodes to the raw digest; false if it does not decode
   */
  public static boolean compare(CharSequence encoded, byte[] raw, String encoding) {
    byte[] decoded = decode(encoded, encoding);
    return decoded != null && MessageDigest.isEqual(decoded, raw);
  }

  /**
   * @return whether both encoded digests decode to the same bytes
   */
  public static boolean compare(CharSequence encoded, CharSequence otherEncoded, String encoding) {
    byte[] other = decode(otherEncoded, encoding);
    return other != null && compare(encoded, other, encoding);
  }

  private static byte[] decode(CharSequence encoded, String encoding) {
    checkEncoding(encoding);
    try {
      return Base64.getDecoder().decode(encoded.toString());
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static void checkEncoding(String encoding) {
    if (!BASE64.equalsIgnoreCase(encoding)) {
      throw new IllegalArgumentException("Unsupported digest encoding: " + encoding);
    }
  }
}
