/*
 * Immutable pairing of a duration with its TimeUnit; neither value is checked, so zero, negative
 * or null units pass through unchanged.
 */
package com.sydador.connector.options;

import com.sydador.common.lang.format.ToStringFormatter;

import java.util.concurrent.TimeUnit;

/**
 * Defining {@link TimeOut} for the conversion itself
 */
public class TimeOut {

  /**
   * Fixed at construction and readable by subclasses.
   */
  protected final long     timeOut;
  protected final TimeUnit unit;

  public TimeOut(long timeOut, TimeUnit unit) {
    this.timeOut = timeOut;
    this.unit = unit;
  }

  public long getTimeOut() {
    return timeOut;
  }

  public TimeUnit getTimeUnit() {
    return unit;
  }

  @Override
  public String toString() {
    return ToStringFormatter.format(getClass(), null, "timeOut", timeOut, "unit", unit);
  }

}
