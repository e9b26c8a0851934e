/*
 * Sink for error, info, warning and debug messages; errors carry a throwable.
 */
package com.fensalix.bfolders.base;

public interface Logger
{
  public void error(String message, Throwable ex);

  public void info(String message);

  public void warn(String message);

  public void debug(String message);

}
