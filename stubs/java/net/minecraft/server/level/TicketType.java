// Stand-in for Minecraft's TicketType: a kind of chunk ticket (timeout in ticks, flags).
package net.minecraft.server.level;

public final class TicketType {
    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }
}
