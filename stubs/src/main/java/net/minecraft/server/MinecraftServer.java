// Stand-in for Minecraft's MinecraftServer: owns the levels and players and runs server ticks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final boolean dedicated;
    private int tickCount;

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels) {
            level.setGameTime(level.getGameTime() + 1);
            level.tickEntities();
            level.tickBlockEntities();
        }
        // Only the Post event is posted; NeoForge also fires ServerTickEvent.Pre before the server
        // ticks.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
    }
}
