package com.amazon.coral.service;

/**
 * Immutable once built, since both fields are final.
 */
public class TransmutingProxyOptions {
  
  private final boolean handleUnknownEvents;
  
  private final int maxMapEntries;
  
  /**
   * Convenience constructor which provides defaults for missing parameters.
   * maxMapEntries defaults to -1; -1 indicates no limit
   * 
   * @param handleUnknownEvents
   *          {@link TransmutingProxyOptions#getHandleUnknownEvents()}
   */
  public TransmutingProxyOptions(boolean handleUnknownEvents) {
    // Delegating sends the -1 default through the same range check.
    this(handleUnknownEvents, -1);
  }
  
  /**
   * Constructor which takes all options.
   * 
   * @param handleUnknownEvents
   *          {@link TransmutingProxyOptions#getHandleUnknownEvents()}
   * @param maxMapEntries
   *          {@link TransmutingProxyOptions#getMaxMapEntries()}
   */
  public TransmutingProxyOptions(boolean handleUnknownEvents, int maxMapEntries) {
    // -1 is the only negative value accepted and means no limit. For example, -2 throws, while 0
    // is kept as a real limit.
    if (maxMapEntries < 0 && maxMapEntries != -1) {
      throw new IllegalArgumentException();
    }
    this.maxMapEntries = maxMapEntries;
    this.handleUnknownEvents = handleUnknownEvents;
  }
  
  /**
   * @return true if the proxied client should handle unknown events
   */
  public boolean getHandleUnknownEvents() {
    return handleUnknownEvents;
  }
  
  /**
   * @return the maximum number of map entries permitted or -1 if there is no limit
   */
  public int getMaxMapEntries() {
    return maxMapEntries;
  }
}
