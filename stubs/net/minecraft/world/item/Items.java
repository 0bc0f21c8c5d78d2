// Stand-in for Minecraft's items: only the ones the mod and its host use.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = new Item(Identifier.withDefaultNamespace("air"));
    public static final Item PAPER = new Item(Identifier.withDefaultNamespace("paper"));

    private Items() {
    }
}
