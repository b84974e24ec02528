package com.amazon.coral.service.http;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.util.ISO8601;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to perform common conversion needs that are encountered for {@link SimpleModel} model types, such
 * as integers and strings, that may be bound to a payload, query, or label.
 */
public class SimpleConversionHelper {
  private static final Logger LOG = LogManager.getLogger(SimpleConversionHelper.class);

  /**
   * Default conversion helper.
   */
  public static final class Default {
    /**
     * Built once and shared by every caller of get(). The converters hold no fields, so one
     * instance of each serves concurrent calls.
     */
    private static final SimpleConversionHelper INSTANCE = new SimpleConversionHelper(
        new HashMap<Class<? extends SimpleModel>, Converter<?>>() {{
          put(BigDecimalModel.class, new BigDecimalConverter());
          put(BigIntegerModel.class, new BigIntegerConverter());
          put(BooleanModel.class, new BooleanConverter());
          put(ByteModel.class, new ByteConverter());
          // Timestamp models use the Date converter. This is the one key whose name differs from
          // its converter's.
          put(TimestampModel.class, new DateConverter());
          put(CharacterModel.class, new CharacterConverter());
          put(DoubleModel.class, new DoubleConverter());
          put(FloatModel.class, new FloatConverter());
          put(IntegerModel.class, new IntegerConverter());
          put(LongModel.class, new LongConverter());
          put(ShortModel.class, new ShortConverter());
          put(StringModel.class, new StringConverter());
        }}
    );

    /**
     * @return the default conversion helper
     */
    public static final SimpleConversionHelper get() {
      return INSTANCE;
    }
  }

  private final Map<Class<? extends SimpleModel>, Converter<?>> converters;

  /**
   * Instantiate with the available converters.
   *
   * @param converters The converters to use for different model types.
   *
   * @throws IllegalArgumentException if converters is null
   */
  public SimpleConversionHelper(final Map<Class<? extends SimpleModel>, Converter<?>> converters)
  throws IllegalArgumentException {
    if (converters == null) {
      throw new IllegalArgumentException("converters is required");
    }
    // The map is stored as given, not copied, so later changes to it are seen by this helper.
    this.converters = converters;
  }

  /**
   * Convert a string, boolean, etc to an CharSequence or Boolean, etc for the self-describing binding to a
   * payload value for the given Simple model. The value is validated before serializing to the wire.
   *
   * @param value The given value that should be converted
   * @param model The transmute model for the target field to which the value will be bound
   *
   * @return The converted value ready for serialization.
   *
   * @throws SerializationException on any type conversion or data validation error
   * @throws RuntimeException       on unexpected SimpleModel subclasses
   */
  public final Object convertTo(
      final Object value,
      final SimpleModel model
  ) throws SerializationException, RuntimeException {
    try {
      // The converter is looked up with getModelType() as the map key. A type with no entry raises
      // RuntimeException, not SerializationException.
      final Converter<?> converter = converters.get(model.getModelType());
      if (converter == null) {
        throw new RuntimeException("Unexpected model type bound to label: " + model);
      }
      return converter.convertTo(value);
    } catch (final RuntimeException e) {
      // The guard avoids building the message when trace is off. The exception is rethrown
      // unchanged, so logging never changes what callers catch.
      if (LOG.isTraceEnabled()) {
        LOG.trace("Conversion failed for '" + model + "': " + e.getMessage(), e);
      }
      throw e;
    }
  }

  /**
   * Convert a value of the model's java type to an CharSequence for the self-describing binding to a payload value for
   * the given Simple model.
   *
   * @param value The given value that should be converted
   * @param model The transmute model for the target field to which the value will be bound
   *
   * @return The converted value ready for serialization.
   *
   * @throws SerializationException on any type conversion or data validation error
   * @throws RuntimeException       on unexpected SimpleModel subclasses
   */
  public final CharSequence convertToString(
      final Object value,
      final SimpleModel model
  ) throws SerializationException, RuntimeException {
    try {
      // Same lookup and failure rule as convertTo; only the converter method differs.
      final Converter<?> converter = converters.get(model.getModelType());
      if (converter == null) {
        throw new RuntimeException("Unexpected model type bound to label: " + model);
      }
      return converter.convertToString(value);
    } catch (final RuntimeException e) {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Conversion failed for '" + model + "': " + e.getMessage(), e);
      }
      throw e;
    }
  }

  /**
   * Perform type conversion.
   *
   * @param <O> target java object type.
   */
  public interface Converter<O> {
    /**
     * Convert a string, boolean, etc to an java object for the self-describing binding to a payload value. The value is
     * validated before serializing to the wire.
     *
     * @param value value to convert
     *
     * @return converted value
     *
     * @throws SerializationException on conversion failure
     */
    O convertTo(final Object value) throws SerializationException;

    /**
     * Convert a java object of the converter's type to its string form for the self-describing binding to a payload
     * value.
     *
     * @param value value to convert
     *
     * @return converted value
     *
     * @throws SerializationException on conversion failure
     */
    CharSequence convertToString(final Object value) throws SerializationException;
  }

  /**
   * Converter for {@link BigDecimal BigDecimals} and {@link Number Numbers}.
   */
  public static class BigDecimalConverter implements Converter<BigDecimal> {
    @Override
    public BigDecimal convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof BigDecimal) {
        return (BigDecimal) value;
      } else if (value instanceof Number) {
        try {
          // Going through toString keeps the decimal form the Number prints. A Double 0.1 becomes
          // exactly 0.1, not the long binary expansion of the double. NaN and Infinity have no
          // decimal form and end as SerializationException.
          return new BigDecimal(value.toString());
        } catch (final NumberFormatException e) {
          throw new SerializationException(value.getClass().getSimpleName() +
              " '" + value + "' can not be converted to BigDecimal", e);
        }
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        // An empty string means "no value" and maps to null instead of failing. Every converter
        // here except StringConverter follows this rule.
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          return new BigDecimal(charSequence.toString());
        } catch (final NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to BigDecimal", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to BigDecimal");
    }

    /**
     * This direction does no coercion. Only a BigDecimal is accepted, and a Double or a numeric
     * string throws. Every converter's convertToString keeps this exact-type rule.
     */
    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof BigDecimal) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from BigDecimal");
    }
  }

  /**
   * Converter for {@link BigInteger BigIntegers} and {@link Number Numbers}.
   */
  public static class BigIntegerConverter implements Converter<BigInteger> {
    @Override
    public BigInteger convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof BigInteger) {
        return (BigInteger) value;
      } else if (value instanceof Number) {
        String s = value.toString();
        // A fractional Number takes the BigDecimal route and is truncated toward zero: 2.9 gives 2
        // and -2.9 gives -2. Double prints large values with a dot too, so 1.0E10 becomes
        // 10000000000.
        if (s.contains(".")) {
          // likely a floating point number we can parse with BigDecimal
          try {
            return new BigDecimal(s).toBigInteger();
          } catch (final NumberFormatException e) {
            throw new SerializationException(value.getClass().getSimpleName() +
                " '" + value + "' can not be converted to BigInteger", e);
          }
        } else {
          // likely an integer that couldn't fit in a long but that BigInteger can handle
          try {
            // NaN and Infinity contain no dot and land here. The parse fails and is reported as
            // SerializationException.
            return new BigInteger(s);
          } catch (final NumberFormatException e) {
            throw new SerializationException(value.getClass().getSimpleName() +
                " '" + value + "' can not be converted to BigInteger", e);
          }
        }
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          return new BigInteger(charSequence.toString());
        } catch (final NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to BigInteger", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to BigInteger");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof BigInteger) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from BigInteger");
    }
  }

  /**
   * Converter for {@link Boolean Booleans}.
   */
  public static class BooleanConverter implements Converter<Boolean> {
    @Override
    public Boolean convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Boolean) {
        return (Boolean) value;
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        // Only strings of at most five characters can match, which is the length of "FALSE", the
        // longest token. Anything longer, and any short token not listed, throws. Case is ignored,
        // so "Yes", "t" and "0" are accepted and "on" fails.
        if (charSequence.length() <= 5) {
          String s = charSequence.subSequence(0, Math.min(charSequence.length(), 5)).toString();
          if ("T".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
          } else if ("Y".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
          } else if ("1".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
          } else if ("TRUE".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
          } else if ("YES".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
          } else if ("F".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
          } else if ("N".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
          } else if ("0".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
          } else if ("FALSE".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
          } else if ("NO".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
          }
        }
        throw new SerializationException("'" + value + "' can not be converted to Boolean");
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Boolean");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Boolean) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Boolean");
    }
  }

  /**
   * Converter for {@link Byte Bytes}.
   */
  public static class ByteConverter implements Converter<Byte> {
    @Override
    public Byte convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Byte) {
        return (Byte) value;
      } else if (value instanceof Number) {
        // narrows in case it's larger than a byte
        return ((Number) value).byteValue();
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          // Strings are range-checked, unlike Numbers above: "300" throws here, while the Integer
          // 300 narrows to 44 without error.
          return Byte.parseByte(charSequence.toString());
        } catch (final NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to Byte", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Byte");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Byte) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Byte");
    }
  }

  /**
   * Converter for {@link Character Characters}.
   */
  public static class CharacterConverter implements Converter<Character> {
    @Override
    public Character convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Character) {
        return (Character) value;
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }
        // Exactly one char is accepted, and "ab" throws. There is no Number branch, so 65 fails
        // instead of becoming 'A'.
        if (charSequence.length() == 1) {
          return charSequence.charAt(0);
        }
        throw new SerializationException("'" + value + "' can not be converted to Character");
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Character");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Character) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Character");
    }
  }

  /**
   * Converter for {@link Date dates}.
   */
  public static class DateConverter implements Converter<Date> {
    @Override
    public Date convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Date) {
        return (Date) value;
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        String s = charSequence.toString();
        // Numeric strings are checked before ISO 8601, so an all-digit value such as a compact
        // date is read as epoch seconds. The pattern needs a digit after any dot: "1.5" and "1e3"
        // match, while "1." falls through to the later parsers.
        if (s.matches("^[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?$")) {
          double milliseconds;
          try {
            milliseconds = Double.valueOf(s);
          } catch (final NumberFormatException e) {
            throw new SerializationException("'" + value + "' can not be converted to Date", e);
          }
          // numeric values are epoch seconds
          milliseconds *= 1000;
          return new Date((long) milliseconds);
        }

        // A null result only means "not ISO 8601", so the string goes on to the last parser.
        Date d = ISO8601.getDate(s);
        if (d != null) {
          return d;
        }

        // Date.parse reports failure with IllegalArgumentException. Wrapping it means every
        // unparseable string ends as SerializationException.
        try {
          return new Date(Date.parse(s));
        } catch (final IllegalArgumentException e) {
          throw new SerializationException("'" + value + "' can not be converted to Date", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Date");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Date) {
        // SimpleDateFormat keeps mutable state, so each call builds its own instead of sharing one
        // between threads. The output uses the RFC 1123 layout, with English day and month names,
        // and is always in GMT, whatever the JVM zone and locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format((Date) value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Date");
    }
  }

  /**
   * Converter for {@link Double doubles}.
   */
  public static class DoubleConverter implements Converter<Double> {
    @Override
    public Double convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Double) {
        return (Double) value;
      } else if (value instanceof Number) {
        return ((Number) value).doubleValue();
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          // Besides decimal and exponent forms, this accepts "NaN", "Infinity" and a trailing d or
          // f, and it ignores surrounding whitespace.
          return Double.parseDouble(charSequence.toString());
        } catch (NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to Double", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Double");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Double) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Double");
    }
  }

  /**
   * Converter for {@link Float Floats}.
   */
  public static class FloatConverter implements Converter<Float> {
    @Override
    public Float convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Float) {
        return (Float) value;
      } else if (value instanceof Number) {
        // narrows in case it's larger than a float
        return ((Number) value).floatValue();
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          // A Double above narrows to the nearest float, so 1e40 becomes Infinity. parseFloat also
          // turns out-of-range text into Infinity instead of throwing.
          return Float.parseFloat(charSequence.toString());
        } catch (NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to Float", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Float");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Float) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Float");
    }
  }

  /**
   * Converter for {@link Integer Integers}.
   */
  public static class IntegerConverter implements Converter<Integer> {
    @Override
    public Integer convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Integer) {
        return (Integer) value;
      } else if (value instanceof Number) {
        // narrows in case it's larger than an integer
        return ((Number) value).intValue();
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          // Numbers above are cut to 32 bits, so the Long 2147483648 becomes -2147483648 and 3.9
          // becomes 3. The string "2147483648" throws here instead.
          return Integer.parseInt(charSequence.toString());
        } catch (NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to Integer", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Integer");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Integer) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Integer");
    }
  }

  /**
   * Converter for {@link Long Longs}.
   */
  public static class LongConverter implements Converter<Long> {
    @Override
    public Long convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Long) {
        return (Long) value;
      } else if (value instanceof Number) {
        // narrows in case it's larger than a long
        return ((Number) value).longValue();
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          // Numbers above keep only their low 64 bits, so a BigInteger of 2^64 + 1 gives 1.
          // Out-of-range text throws here.
          return Long.parseLong(charSequence.toString());
        } catch (NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to Long", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Long");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Long) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Long");
    }
  }

  /**
   * Converter for {@link Short Shorts}.
   */
  public static class ShortConverter implements Converter<Short> {
    @Override
    public Short convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Short) {
        return (Short) value;
      } else if (value instanceof Number) {
        // narrows in case it's larger than a short
        return ((Number) value).shortValue();
      } else if (value instanceof CharSequence) {
        CharSequence charSequence = ((CharSequence) value);
        if (charSequence.length() == 0) {
          return null;
        }

        try {
          // Numbers above wrap to 16 bits, so 40000 becomes -25536. Out-of-range text throws here.
          return Short.parseShort(charSequence.toString());
        } catch (final NumberFormatException e) {
          throw new SerializationException("'" + value + "' can not be converted to Short", e);
        }
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to Short");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof Short) {
        return String.valueOf(value);
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from Short");
    }
  }

  /**
   * Converter for {@link String Strings}.
   */
  public static class StringConverter implements Converter<String> {
    @Override
    public String convertTo(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof String) {
        // Empty strings stay empty. This is the one converter that does not map "" to null.
        return (String) value;
      } else if (value instanceof CharSequence) {
        return ((CharSequence) value).toString();
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted to String");
    }

    @Override
    public CharSequence convertToString(final Object value) throws SerializationException {
      if (value == null) {
        return null;
      } else if (value instanceof String) {
        return (String) value;
      }
      throw new SerializationException(value.getClass().getSimpleName() +
          " '" + value + "' can not be converted from String");
    }
  }
}
