// Stand-in for Minecraft's server level: blocks from the generator unless code set them (a sign gets
// its block entity), chunks in a ServerChunkCache, the server's scoreboard, and the entity tick.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(false, dimension);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public ServerScoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : chunkSource.getGenerator().getBaseBlock(pos.getY());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        if (state.getBlock() instanceof StandingSignBlock) blockEntities.put(pos, new SignBlockEntity(pos, state));
        else blockEntities.remove(pos);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Tells the clients a block changed; the stand-in client keeps no blocks, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** One game tick: the clock, then every entity that does not ride, then its riders. */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickEntity(entity);
        }
    }

    private void tickEntity(Entity entity) {
        entity.tickCount++;
        entity.yRotO = entity.getYRot();
        entity.tick();
        for (Entity passenger : entity.getPassengers()) {
            if (passenger.isRemoved()) continue;
            tickEntity(passenger);
            entity.positionRider(passenger);
        }
    }
}
