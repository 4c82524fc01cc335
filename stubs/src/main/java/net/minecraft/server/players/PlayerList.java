// Stand-in for Minecraft's PlayerList: the online players and the operator list.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Looks only at stored ids, whereas the game also counts a singleplayer owner with commands
     * allowed.
     */
    public boolean isOp(NameAndId who) {
        return ops.contains(who.id());
    }

    public void op(NameAndId who) {
        ops.add(who.id());
    }

    public void deop(NameAndId who) {
        ops.remove(who.id());
    }
}
