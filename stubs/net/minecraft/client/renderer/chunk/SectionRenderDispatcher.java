// Stand-in for Minecraft's section render dispatcher: nothing is compiled here, so its stats are all zero.
package net.minecraft.client.renderer.chunk;

public class SectionRenderDispatcher {
    public String getStats() {
        return "pendingTasks: 0, pendingUploads: 0, freeBuffers: 0";
    }
}
