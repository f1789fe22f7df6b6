// Stand-in for malilib's IStringConsumer: receives a feedback string.
package fi.dy.masa.malilib.interfaces;

@FunctionalInterface
public interface IStringConsumer {

    void setString(String string);
}
