// Stand-in for Minecraft's chunk ticket type: a timeout and flags.
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
}
