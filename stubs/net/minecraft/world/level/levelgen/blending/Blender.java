// Stand-in for Minecraft's world-generation blender: of() gives a blender for the region's level.
package net.minecraft.world.level.levelgen.blending;

import net.minecraft.server.level.WorldGenRegion;

public class Blender {
    private static final Blender EMPTY = new Blender();

    protected Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }

    /** The game's blender: one that blends this region with the old terrain around it. */
    public static Blender of(WorldGenRegion region) {
        return new Blender();
    }
}
