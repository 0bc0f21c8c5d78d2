// Stand-in for Minecraft's client: the player, level, open screen, font, renderers, sounds, textures and a
// task queue; start-up registers the loading overlay's textures. The host runs tick() once per client tick: queued tasks, the sound manager, then the end-of-tick
// event. Only what the mod and the host call.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Gui gui;
    public final Font font = new Font();
    public final LevelRenderer levelRenderer;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private ResourceManager resourceManager = new MultiPackResourceManager(List.of());
    private final TextureManager textureManager = new TextureManager(() -> resourceManager.listPacks());
    private Path resourcePackDirectory = Path.of("resourcepacks");

    /** Start-up: the GUI, the level renderer and the loading overlay's textures. */
    private Minecraft() {
        gui = new Gui(this);
        levelRenderer = new LevelRenderer(this);
        LoadingOverlay.registerTextures(textureManager);
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Queues the task for the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, the sound manager, then END_CLIENT_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The active resource packs. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public Path getResourcePackDirectory() {
        return resourcePackDirectory;
    }

    public void setResourcePackDirectory(Path directory) {
        this.resourcePackDirectory = directory;
    }
}
