/*
 * Values that a refused action hands back; report in PrototypeCommand turns the lowercased
 * constant name into a prototype.reason. translation key, so renaming a constant also changes the
 * message key it needs.
 */
package com.prototype.core;

/**
 * Reason codes shown to players when something is refused.
 */
public enum ReasonCode {
  NO_SUCH_PLOT,
  PLOT_NOT_READY,
  PLOT_OCCUPIED,
  ALREADY_VISITING,
  NOT_VISITING,
  NOT_NOW,
  FAKE_PLAYER,
  HANDS_NOT_FREE,
  SNAPSHOT_UNREADABLE,
  TELEPORT_REFUSED,
  FENCE_UNSAFE,
  OUT_OF_PLOT,
  NOT_AT_BENCH,
  NOT_ALLOWED,
  PLOTS_UNREADABLE,
  NO_SELECTION,
  TOO_BIG,
  NO_SUCH_TEMPLATE,
  BAD_NAME,
  BUSY,
  TEMPLATE_IO,
  TOO_FAR,
  NO_SUCH_PLACEMENT,
  IN_WORKSHOP,
  NO_DESIGN_SPOT,
  IMPORT_UNREADABLE,
  IMPORT_TOO_BIG,
  IMPORT_BUSY,
  HAS_SQUARE,
  MERGE_NEEDS_TWO,
  NO_PASTES
}
