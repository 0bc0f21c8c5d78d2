// Stand-in for Minecraft's player key input as the client last sent it.
package net.minecraft.world.entity.player;

public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump) {
    public static final Input EMPTY = new Input(false, false, false, false, false);
}
