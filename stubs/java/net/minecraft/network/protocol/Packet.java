// Stand-in for Minecraft's Packet: a vanilla packet the server sends; here only a record of what
// was sent, since client and server share one process.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
