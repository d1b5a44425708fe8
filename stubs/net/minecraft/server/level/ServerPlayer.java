// Stand-in of Minecraft's ServerPlayer, for building and running Spawner Plus here; not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /**
     * Overlay ignored, unlike the game's action bar.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    // The messages received so far, for the host to show.
    public List<Component> getMessages() {
        return messages;
    }
}
