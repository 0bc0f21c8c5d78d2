// Stand-in for Minecraft's blocks: only the ones the mod and the flat world use, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false, false));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(true, false));
    public static final Block WATER = register("water", new Block(false, true));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock());
    public static final Colored CONCRETE = new Colored(register("red_concrete", new Block(true, false)),
            register("white_concrete", new Block(true, false)), register("gray_concrete", new Block(true, false)),
            register("cyan_concrete", new Block(true, false)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    /** One block in each of the colours the mod uses. */
    public record Colored(Block red, Block white, Block gray, Block cyan) {
    }
}
