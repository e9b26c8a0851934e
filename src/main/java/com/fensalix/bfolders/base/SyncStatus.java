package com.fensalix.bfolders.base;

/**
 * Stages of one sync run, as reported to the progress window.
 */
public enum SyncStatus
{
  STARTED, SYNCHRONIZING, COMPLETED, FAILED
}
