// Stand-in for Minecraft's entity fluid look-up: whether any block of the span holds a fluid.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class EntityFluidInteraction {
    private EntityFluidInteraction() {
    }

    public static boolean hasFluidAndLoaded(Level level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) return true;
        return false;
    }
}
