// Stand-in for Minecraft's server chunk source: chunks load only by tickets, futures or the host,
// at once, generated through Blender.of, and each load fires ServerChunkEvents.CHUNK_LOAD.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();
    private final Set<ChunkPos> generated = new HashSet<>();

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    public void addTicketWithRadius(TicketType type, ChunkPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) load(center.x() + dx, center.z() + dz);
    }

    public CompletableFuture<LevelChunk> getChunkFuture(int x, int z, ChunkStatus status, boolean create) {
        return CompletableFuture.completedFuture(create ? load(x, z) : getChunkNow(x, z));
    }

    /** Loads the chunk now if it is not loaded; the first load generates it. */
    public LevelChunk load(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = loaded.get(pos);
        if (chunk != null) return chunk;
        boolean fresh = generated.add(pos);
        chunk = new LevelChunk(level, pos, Blender.of(new WorldGenRegion(level)));
        loaded.put(pos, chunk);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, fresh);
        return chunk;
    }

    /** Unloads the chunk; its entities are removed with it, except players. */
    public void unload(int x, int z) {
        if (loaded.remove(new ChunkPos(x, z)) == null) return;
        for (Entity entity : level.getAllEntities())
            if (!(entity instanceof ServerPlayer) && entity.chunkPosition().equals(new ChunkPos(x, z)))
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }
}
