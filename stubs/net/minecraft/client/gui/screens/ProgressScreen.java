// Stand-in for Minecraft's progress screen: header, stage and percentage set by the work in progress; once
// stopped it draws nothing. Only what the mod and the host call.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Holds the header, stage and percentage the work sets, and draws them until stopped.
 */
public class ProgressScreen extends Screen {
    private Component header;
    private Component stage;
    private int progress;
    private boolean stop;

    /**
     * The flag is ignored: unlike Minecraft, stopping never closes the screen.
     */
    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.literal(""));
    }

    public void progressStart(Component header) {
        this.header = header;
        progressStage(Component.literal("Working..."));
    }

    public void progressStage(Component stage) {
        this.stage = stage;
        progressStagePercentage(0);
    }

    public void progressStagePercentage(int progress) {
        this.progress = progress;
    }

    public void stop() {
        this.stop = true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!stop) {
            graphics.fill(0, 0, width, height, 0xFF202020);
            if (header != null) graphics.text(font, header.getString(), (width - font.width(header.getString())) / 2, 70, 0xFFFFFFFF, true);
            if (stage != null && progress != 0) {
                String line = stage.getString() + " " + progress + "%";
                graphics.text(font, line, (width - font.width(line)) / 2, 90, 0xFFFFFFFF, true);
            }
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
