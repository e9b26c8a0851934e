package com.fensalix.bfolders.base;

/**
 * A logging sink with four levels; only error takes a throwable.
 */
public interface Logger2
{
  public void error(String hash, Throwable ex);

  public void info(String hash);

  public void warn(String hash);

  public void debug(String hash);

}
