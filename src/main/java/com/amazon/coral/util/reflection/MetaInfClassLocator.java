package com.amazon.coral.util.reflection;

import com.amazon.coral.model.reflect.ServiceLoaderClassLocatorProvider;

/**
 * Finds the classes listed, one a line, in every copy of a META-INF resource named after a type.
 * The classes are loaded but not instantiated.
 */
public enum MetaInfClassLocator {
  /** Reads META-INF/classes/&lt;type&gt;. */
  CLASSES("META-INF/classes/"),
  /** Reads META-INF/services/&lt;type&gt;. */
  SERVICES("META-INF/services/");

  private final String prefix;

  MetaInfClassLocator(String prefix) {
    this.prefix = prefix;
  }

  public <T> Iterable<Class<? extends T>> get(Class<T> type) {
    return ServiceLoaderClassLocatorProvider.readClassesFromMetaInfo(
        prefix + type.getName(), type, MetaInfClassLocator.class.getClassLoader());
  }
}
