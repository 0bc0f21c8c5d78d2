// Stand-in for Minecraft's (integrated) server: a flat overworld, a scoreboard, the player list and
// the tick: START_SERVER_TICK, the levels' ticks, END_SERVER_TICK.
package net.minecraft.server;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.FlatLevelSource;

public class MinecraftServer {
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, new FlatLevelSource());
    private final PlayerList playerList = new PlayerList(this);
    private volatile boolean running = true;

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Only the overworld, while Minecraft's server also runs the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public boolean isRunning() {
        return running;
    }

    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : getAllLevels()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Only removes the players, marks the server stopped and fires SERVER_STOPPED; Minecraft's
     * stop also saves and closes the levels.
     */
    public void stopServer() {
        for (var player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
