// Stand-in for malilib's IMessageConsumer: receives the messages an action reports.
package fi.dy.masa.malilib.gui.interfaces;

import fi.dy.masa.malilib.gui.Message;

public interface IMessageConsumer {

    void addMessage(Message.MessageType type, String messageKey, Object... args);

    void addMessage(Message.MessageType type, int lifeTime, String messageKey, Object... args);
}
