// Stand-in for Minecraft's level renderer: only the section dispatcher, there while the client has a level.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final SectionRenderDispatcher dispatcher = new SectionRenderDispatcher();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The dispatcher, or null while no level is loaded. */
    public SectionRenderDispatcher sectionRenderDispatcher() {
        return minecraft.level == null ? null : dispatcher;
    }
}
