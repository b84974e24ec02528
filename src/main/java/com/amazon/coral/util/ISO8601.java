package com.amazon.coral.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * Reads ISO 8601 dates and times, such as 2020-01-02, 2020-01-02T03:04:05.678Z and
 * 2020-01-02T03:04+01:00. Without an offset the time is taken as UTC.
 */
public final class ISO8601 {

  private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
      .append(DateTimeFormatter.ISO_LOCAL_DATE)
      .optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME)
      .appendPattern("[XXX][XX][X]")
      .toFormatter().withResolverStyle(ResolverStyle.STRICT);

  private ISO8601() {
  }

  /**
   * @return the date, or {@code null} if the text is not ISO 8601
   */
  public static Date getDate(String s) {
    TemporalAccessor t;
    try {
      t = FORMAT.parseBest(s, OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
    } catch (DateTimeParseException e) {
      return null;
    }
    if (t instanceof OffsetDateTime) {
      return Date.from(((OffsetDateTime) t).toInstant());
    }
    if (t instanceof LocalDateTime) {
      return Date.from(((LocalDateTime) t).toInstant(ZoneOffset.UTC));
    }
    return Date.from(((LocalDate) t).atStartOfDay(ZoneOffset.UTC).toInstant());
  }
}
