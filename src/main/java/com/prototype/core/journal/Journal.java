package com.prototype.core.journal;

import java.util.function.Consumer;

/**
 * Structured event log.
 */
public interface Journal {
  /**
   * Append one event.
   *
   * @param event dotted feature.event name, e.g. {@code "visit.rescue"}.
   * @param fields callback populating fields onto a {@link JsonLine}.
   */
  void emit(String event, Consumer<JsonLine> fields);

  /**
   * Discards every event and never invokes the fields callback.
   */
  Journal NOOP = (event, fields) -> {};
}
