// Stand-in for malilib's Message: only the kinds of message a consumer is handed.
package fi.dy.masa.malilib.gui;

public class Message {

    public enum MessageType {
        INFO, SUCCESS, WARNING, ERROR
    }
}
