package com.prototype.core;

/**
 * Constants shared by every feature.
 */
public final class Core {
  /** Schema version. */
  public static final int SCHEMA = 1;

  /**
   * Holds constants only and is never instantiated.
   */
  private Core() {}
}
