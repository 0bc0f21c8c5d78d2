// The example start of the stand-in host: the host's part only. It starts the mod's entrypoints on
// an integrated server with a flat overworld, joins one player with the map's objectives set, runs
// past the welcome delay so the garage showroom opens, saves the screen as a PNG and ends.
package standin;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.scores.Objective;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path picture = Path.of("target/garage-showroom.png");
        IntegratedHost host = new IntegratedHost();
        Objective seen = host.server.getScoreboard().addObjective("apex_seen");
        host.server.getScoreboard().addObjective("apex_menu");
        var player = host.join("Driver", 552.5, 528.5);
        host.server.getScoreboard().getOrCreatePlayerScore(player, seen).set(1);
        System.out.println("Player " + player.getScoreboardName() + " joined at " + player.position());
        for (int tick = 1; tick <= 60; tick++) host.tick();
        System.out.println("Ran 60 ticks; open screen: " + host.client.gui.screen());
        var screen = host.client.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, screen.height);
            screen.extractRenderState(graphics, -1, -1, 0f);
            graphics.savePng(picture);
            System.out.println("Saved the screen to " + picture.toAbsolutePath());
        }
        host.server.stopServer();
    }
}
