// Stand-in for Minecraft's LocalPlayer: the client player, sharing inventory and abilities with its server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level, GameProfile profile, Inventory inventory, Abilities abilities, FoodData foodData) {
        super(level, profile, inventory, abilities, foodData);
    }

    public void setGameModeForPlayer(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    @Override
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.hud.setOverlayMessage(message, false);
    }

    @Override
    public void closeContainer() {
        // Here closing a menu reaches the server directly: it closes the integrated server's
        // player with the same UUID, and skips that when there is none. Minecraft's LocalPlayer
        // sends a close packet instead.
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (serverPlayer != null) {
            serverPlayer.closeContainer();
        }
        // The client menu's removed() runs from the screen's removed(), as in vanilla.
        containerMenu = null;
    }
}
