// Stand-in for Minecraft's client level: the client's copy of a level. Blocks are read from the source the host
// gives (as chunk packets would bring them); the host adds and removes the client copies of entities.
package net.minecraft.client.multiplayer;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Function<BlockPos, BlockState> blocks;
    private final ClientLevelData levelData;

    public ClientLevel(ResourceKey<Level> dimension, boolean flat, Function<BlockPos, BlockState> blocks) {
        super(true, dimension);
        this.blocks = blocks;
        this.levelData = new ClientLevelData(flat);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.apply(pos);
    }

    /** The entities the client draws: every one not removed. */
    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        entity.remove(reason);
    }

    /** Sets the game time the server last sent. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public ClientLevelData getLevelData() {
        return levelData;
    }

    public String gatherChunkSourceStats() {
        return "Client Chunk Cache: entities " + getAllEntities().size();
    }

    public static final class ClientLevelData {
        private final boolean flat;

        public ClientLevelData(boolean flat) {
            this.flat = flat;
        }

        /** Where the sky meets the ground: the bottom of a flat world, sea level otherwise. */
        public double getHorizonHeight(ClientLevel level) {
            return flat ? level.getMinY() : 63.0;
        }

        /** How far below the horizon the void darkens: quickly in a flat world. */
        public float voidDarknessOnsetRange() {
            return flat ? 1.0f : 32.0f;
        }
    }
}
