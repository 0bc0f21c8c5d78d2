/*
 * Keeps per-chunk block patches for each circuit's city exits and writes them when a chunk loads
 * or a track's closed state flips. register loads the plan from a bundled JSON resource into
 * CHUNKS. Each server tick, refreshModes works out which of the eight tracks are closed from rival
 * cars and player scores, schedule queues the affected chunks, and applyPending writes a few
 * loaded chunks within an operation budget. All state is static and is partly reset when the
 * server stops.
 */
package studio.dordetia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.ScoreHolder;

/**
 * Opens and closes the city exit gates of each circuit as the affected chunks
 * load. A track's exits are closed while rival cars or human racers are active
 * on it; otherwise the gates open and the city colors and signs are restored.
 */
public final class CityExitGates {
    /**
     * Gate columns span three layers above the floor and plain ones two; original holds the
     * expected block id for each layer, bottom first.
     */
    private record Wall(int x, int z, boolean gate, boolean red, List<String> original) {}
    private record Paint(int x, int z, boolean city) {}
    private record Sign(int x, int z, int rotation) {}
    /**
     * One chunk's writes: operations is its cost, and exitPriority marks chunks with walls or
     * signs, which are written before paint-only chunks.
     */
    private static final class Patch {
        int track; int floorY; int operations; boolean exitPriority;
        final List<Wall> walls = new ArrayList<>();
        final List<Paint> paint = new ArrayList<>();
        final List<Sign> signs = new ArrayList<>();
    }
    /**
     * Keyed by packed chunk coordinates; the last track to add to a chunk owns it.
     */
    private static final Map<Long, Patch> CHUNKS = new HashMap<>();
    /**
     * Applied state for each track index 0 to 7; true means that track's exits are closed.
     */
    private static final boolean[] CLOSED = new boolean[8];
    private static final String[] SLUGS = new String[8];
    private static final Set<Long> PENDING = new LinkedHashSet<>();
    private static final Set<Long> PENDING_EXITS = new LinkedHashSet<>();
    private static final int[] LAST_REPORTED_RIVALS = new int[8];
    private static final int[] LAST_REPORTED_PLAYERS = new int[8];
    /**
     * Per-tick caps on chunks written, summed operations and queue entries inspected.
     */
    private static final int MAX_CHUNKS = 4, MAX_OPS = 1024, MAX_PROBES = 64;
    private static final int[] SURFACE_Y = new int[8];
    private static int tickOps, tickWrites, tickChunks, tickProbes;
    private static boolean initialized;
    private static long checkedTick = Long.MIN_VALUE;

    /**
     * x fills the high 32 bits and z the low 32, masked so a negative z cannot overwrite x. For
     * example x=-1, z=2 gives 0xFFFFFFFF00000002, and applyPending recovers both with a shift and
     * an int cast.
     */
    private static long key(int x, int z){ return ((long)x << 32) | (z & 0xffff_ffffL); }
    /**
     * The >>4 shift turns block coordinates into chunk coordinates, so block -17 lands in chunk
     * -2; track and floor are reassigned on every call.
     */
    private static Patch patch(int track,int x,int z){ Patch p=CHUNKS.computeIfAbsent(key(x>>4,z>>4),ignored->new Patch()); p.track=track; p.floorY=SURFACE_Y[track]; return p; }
    public static void register() {
        // A missing resource, malformed JSON or absent key throws IllegalStateException before any
        // hook is registered.
        try(InputStream raw = CityExitGates.class.getResourceAsStream("/city-exits.json")){
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(raw), StandardCharsets.UTF_8)).getAsJsonObject();
            for(JsonElement circuitElement:root.getAsJsonArray("circuits")){
                JsonObject circuit=circuitElement.getAsJsonObject(); int track=circuit.get("track").getAsInt(); SLUGS[track]=circuit.get("slug").getAsString(); SURFACE_Y[track]=circuit.get("surface_y").getAsInt();
                // Wall entries are [x, z, gate, red, layer ids], and a flag counts as set only
                // when it equals 1.
                for(JsonElement e:circuit.getAsJsonArray("walls")){JsonArray a=e.getAsJsonArray();int x=a.get(0).getAsInt(),z=a.get(1).getAsInt();List<String> names=new ArrayList<>();for(JsonElement n:a.get(4).getAsJsonArray())names.add(n.getAsString());Patch p=patch(track,x,z);boolean gate=a.get(2).getAsInt()==1;p.walls.add(new Wall(x,z,gate,a.get(3).getAsInt()==1,names));p.exitPriority=true;}
                for(JsonElement e:circuit.getAsJsonArray("paint")){JsonArray a=e.getAsJsonArray();int x=a.get(0).getAsInt(),z=a.get(1).getAsInt();patch(track,x,z).paint.add(new Paint(x,z,a.get(2).getAsInt()==1));}
                // Sign entries are [x, z, rotation]; paint alone never sets exitPriority.
                for(JsonElement e:circuit.getAsJsonArray("signs")){JsonArray a=e.getAsJsonArray();int x=a.get(0).getAsInt(),z=a.get(1).getAsInt();Patch p=patch(track,x,z);p.signs.add(new Sign(x,z,a.get(2).getAsInt()));p.exitPriority=true;}
            }
        }catch(Exception ex){throw new IllegalStateException("Invalid city exit plan",ex);}
        // Cost is 3 per gate, 2 per plain wall, 1 per paint and 2 per sign, so two gates, a wall,
        // four paint and a sign cost 6+2+4+2=14. The cap lets each patch pass the budget when it
        // is the first chunk written in a tick.
        for(Patch p:CHUNKS.values()){p.operations=p.walls.stream().mapToInt(w->w.gate?3:2).sum()+p.paint.size()+p.signs.size()*2;if(p.operations>MAX_OPS)throw new IllegalStateException("Gate patch exceeds tick budget");}
        // Loading only queues the chunk; the tick writes it later, bringing it up to the current
        // state.
        ServerChunkEvents.CHUNK_LOAD.register((level,chunk,generated)->{long k=key(chunk.getPos().x(),chunk.getPos().z());if(level.dimension()==Level.OVERWORLD&&CHUNKS.containsKey(k))schedule(k);});
        // Exit chunks get first claim on the four-chunk limit and road chunks take what remains;
        // the tick's counters and elapsed microseconds are recorded afterwards.
        ServerTickEvents.END_SERVER_TICK.register(server->{ServerLevel level=server.overworld();if(!managed(level))return;long started=System.nanoTime();tickProbes=tickChunks=tickWrites=tickOps=0;refreshModes(level);int done=applyPending(level,PENDING_EXITS,MAX_CHUNKS);if(done<MAX_CHUNKS)applyPending(level,PENDING,MAX_CHUNKS-done);recordQa(level,(System.nanoTime()-started)/1_000L);});
        // With initialized cleared, the next refresh queues every chunk and prints no status, so
        // the gates are repainted from scratch.
        ServerLifecycleEvents.SERVER_STOPPED.register(server->{initialized=false;checkedTick=Long.MIN_VALUE;Arrays.fill(CLOSED,false);PENDING.clear();PENDING_EXITS.clear();});
    }
    /**
     * A priority chunk moves from the road queue to the exit queue. Re-adding a key that is
     * already queued keeps its place in the order.
     */
    private static void schedule(long key){Patch p=CHUNKS.get(key);if(p==null)return;if(p.exitPriority){PENDING.remove(key);PENDING_EXITS.add(key);}else if(!PENDING_EXITS.contains(key))PENDING.add(key);}
    /**
     * Iterates a copy so entries can be removed during the loop. An unloaded chunk leaves the
     * queue, as loading queues it again, so it spends no probes on later ticks; a patch larger
     * than the remaining operations stays put while later ones are tried. Returns the number of
     * chunks written.
     */
    private static int applyPending(ServerLevel level,Set<Long> pending,int maximum){int count=0;for(long key:new ArrayList<>(pending)){if(count>=maximum||tickChunks>=MAX_CHUNKS||tickProbes>=MAX_PROBES)break;tickProbes++;LevelChunk c=level.getChunkSource().getChunkNow((int)(key>>32),(int)key);if(c==null){pending.remove(key);continue;}Patch p=CHUNKS.get(key);if(tickOps+p.operations>MAX_OPS)continue;pending.remove(key);tickOps+=p.operations;apply(level,c,p,CLOSED[p.track]);count++;tickChunks++;}return count;}
    /**
     * Without both objectives the tick does nothing, and queued chunks wait.
     */
    private static boolean managed(ServerLevel level){ServerScoreboard board=level.getScoreboard();return level.dimension()==Level.OVERWORLD&&board.getObjective("apex_seen")!=null&&board.getObjective("apex_track")!=null;}
    /**
     * A missing objective or entry reads as 0, so an unscored player falls on track 0.
     */
    private static int score(ServerLevel level,ScoreHolder holder,String objective){ServerScoreboard board=level.getScoreboard();Objective o=board.getObjective(objective);if(o==null)return 0;ReadOnlyScoreInfo info=board.getPlayerScoreInfo(holder,o);return info==null?0:info.value();}
    /**
     * Cars from the racing registry and from the level are merged by UUID so none counts twice. A
     * rival must be in this level, tagged bm_ai_running, and not removed except by unloading with
     * its chunk; its track is the highest index 1 to 7 whose circuit tag it carries, else 0. A
     * track with free explorers and no racing players opens even while rivals run. The first pass
     * queues every chunk, and later passes queue only chunks of tracks that flip.
     */
    private static void refreshModes(ServerLevel level){long now=level.getGameTime();if(initialized&&checkedTick==now)return;checkedTick=now;boolean[] next=new boolean[8];int[] rivals=new int[8],players=new int[8],free=new int[8];Map<UUID,RaceCar> cars=new LinkedHashMap<>();for(RaceCar car:ApexRacing.activeCars())cars.put(car.getUUID(),car);for(Entity e:level.getAllEntities())if(e instanceof RaceCar car)cars.put(car.getUUID(),car);for(RaceCar car:cars.values()){Entity.RemovalReason reason=car.getRemovalReason();if(car.level()==level&&car.entityTags().contains("bm_ai_running")&&(reason==null||reason==Entity.RemovalReason.UNLOADED_TO_CHUNK)){int track=0;for(int i=1;i<8;i++)if(car.entityTags().contains("bm_circuit_"+SLUGS[i]))track=i;next[track]=true;rivals[track]++;}}for(ServerPlayer player:level.players()){int track=score(level,player,"apex_track");if(track<0||track>=8)continue;if(score(level,player,"race_active")>0||score(level,player,"bm_countdown")>0||player.entityTags().contains("apex_preparing_grid")||player.entityTags().contains("apex_waiting_grid")){next[track]=true;players[track]++;}else if(score(level,player,"apex_free")>0)free[track]++;}for(int i=0;i<8;i++)if(free[i]>0&&players[i]==0)next[i]=false;int[] priority=new int[8];for(Map.Entry<Long,Patch> e:CHUNKS.entrySet()){Patch p=e.getValue();if(!initialized||next[p.track]!=CLOSED[p.track]){schedule(e.getKey());if(p.exitPriority)priority[p.track]++;}}
        // next is copied into CLOSED last, so a flip is queued once and later refreshes treat it
        // as applied.
        if(initialized)for(int i=0;i<8;i++)if(next[i]!=CLOSED[i]||rivals[i]!=LAST_REPORTED_RIVALS[i]||players[i]!=LAST_REPORTED_PLAYERS[i])System.out.printf("APEX city gates: %s %s; active rivals=%d, racing players=%d, scheduled priority chunks=%d, queued priority chunks=%d, queued road chunks=%d%n",SLUGS[i],next[i]?"closed":"open",rivals[i],players[i],priority[i],PENDING_EXITS.size(),PENDING.size());System.arraycopy(rivals,0,LAST_REPORTED_RIVALS,0,8);System.arraycopy(players,0,LAST_REPORTED_PLAYERS,0,8);System.arraycopy(next,0,CLOSED,0,8);initialized=true;}
    /**
     * Only blocks that differ from the target are written, so repeating a patch costs reads but
     * few writes.
     */
    private static void apply(ServerLevel level,LevelChunk chunk,Patch patch,boolean closed){
        // An open gate clears all three layers; a closed gate fills y=0 and 1 with concrete and
        // leaves y=2 as air, while plain walls are always concrete. Only the layer's recorded
        // original, red or white concrete, or air is replaced, so other blocks are left alone.
        // Flag 18 notifies clients without neighbour shape updates.
        for(Wall w:patch.walls){int height=w.gate?3:2;for(int y=0;y<height;y++){BlockPos pos=new BlockPos(w.x,patch.floorY+1+y,w.z);BlockState current=chunk.getBlockState(pos);BlockState target=w.gate&&(!closed||y==2)?Blocks.AIR.defaultBlockState():(w.red?Blocks.CONCRETE.red():Blocks.CONCRETE.white()).defaultBlockState();if(current.equals(target))continue;boolean familiar=BuiltInRegistries.BLOCK.getKey(current.getBlock()).toString().equals(w.original.get(y))||current.is(Blocks.CONCRETE.red())||current.is(Blocks.CONCRETE.white())||current.isAir();if(familiar){level.setBlock(pos,target,18);tickWrites++;}}}
        // Only gray concrete is recolored, so paint is applied once and is not reverted when the
        // track closes.
        for(Paint p:patch.paint){BlockPos pos=new BlockPos(p.x,patch.floorY,p.z);if(chunk.getBlockState(pos).is(Blocks.CONCRETE.gray())){level.setBlock(pos,(p.city?Blocks.CONCRETE.cyan():Blocks.CONCRETE.white()).defaultBlockState(),18);tickWrites++;}}
        // A sign is placed only on air. An existing sign is rewritten only if its first front line
        // reads APEX CITY and its second differs from the wanted state. Both sides get the same
        // glowing text and are waxed, and sendBlockUpdated sends the change to clients.
        for(Sign sign:patch.signs){BlockPos pos=new BlockPos(sign.x,patch.floorY+3,sign.z);boolean created=chunk.getBlockState(pos).isAir();if(created){level.setBlock(pos,Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION,sign.rotation),18);tickWrites++;}if(chunk.getBlockEntity(pos) instanceof SignBlockEntity entity&&(created||entity.getText(SignTextSlot.FRONT).getMessages(false).getFirst().getString().equals("APEX CITY"))&&(created||!entity.getText(SignTextSlot.FRONT).getMessages(false).get(1).getString().equals(closed?"RACE CLOSED":"CITY EXIT"))){List<Component> lines=List.of(Component.literal("APEX CITY"),Component.literal(closed?"RACE CLOSED":"CITY EXIT"),Component.literal(closed?"Follow arrows":"Explore freely"),Component.literal("G > EXPLORE"));SignText text=new SignText(lines,lines,closed?DyeColor.RED:DyeColor.CYAN,true);entity.setText(text,SignTextSlot.FRONT);entity.setText(text,SignTextSlot.BACK);entity.setWaxed(true);entity.setChanged();level.sendBlockUpdated(pos,chunk.getBlockState(pos),chunk.getBlockState(pos),2);tickWrites++;}}
    }
    /**
     * Fixed holders keep high-water marks of the tick's counters, with microseconds clamped to int
     * range, while #pending and #closed_0 to #closed_7 show current values. Nothing is written
     * without the apex_gate_qa objective.
     */
    private static void recordQa(ServerLevel level,long micros){ServerScoreboard board=level.getScoreboard();Objective o=board.getObjective("apex_gate_qa");if(o==null)return;for(Map.Entry<String,Integer> e:Map.of("#ops",tickOps,"#writes",tickWrites,"#chunks",tickChunks,"#probes",tickProbes,"#micros",(int)Math.min(Integer.MAX_VALUE,micros),"#max_pending",PENDING_EXITS.size()+PENDING.size()).entrySet()){ScoreHolder holder=ScoreHolder.forNameOnly(e.getKey());ReadOnlyScoreInfo old=board.getPlayerScoreInfo(holder,o);board.getOrCreatePlayerScore(holder,o).set(Math.max(old==null?0:old.value(),e.getValue()));}board.getOrCreatePlayerScore(ScoreHolder.forNameOnly("#pending"),o).set(PENDING_EXITS.size()+PENDING.size());for(int i=0;i<8;i++)board.getOrCreatePlayerScore(ScoreHolder.forNameOnly("#closed_"+i),o).set(CLOSED[i]?1:0);}
}
