// Stand-in for Minecraft's fluid state: empty or not.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
