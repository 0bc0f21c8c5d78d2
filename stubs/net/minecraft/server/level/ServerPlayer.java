// Stand-in for Minecraft's server player: the keys its client last sent, and system messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private Input lastClientInput = Input.EMPTY;
    private final List<Component> systemMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    /** What the client's input packet carries: the keys, which also become the walking input. */
    public void setLastClientInput(Input input) {
        lastClientInput = input;
        zza = input.forward() ? 1 : input.backward() ? -1 : 0;
        xxa = input.left() ? 1 : input.right() ? -1 : 0;
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        System.out.println("[System] [" + getScoreboardName() + "] " + message.getString());
    }

    public List<Component> systemMessages() {
        return systemMessages;
    }
}
