// Stand-in for NeoForge's ClientPacketDistributor: sends payloads from the client to the integrated server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /**
     * Runs the server handlers at once for the integrated server's first player, where NeoForge
     * sends the payloads over the client's connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
        PayloadRegistrar.deliver(PayloadRegistrar.serverHandlers, payload, player);
        for (CustomPacketPayload extra : payloads) {
            PayloadRegistrar.deliver(PayloadRegistrar.serverHandlers, extra, player);
        }
    }

    public static void install() {
        PacketDistributor.clientReceiver = (target, payload) ->
                PayloadRegistrar.deliver(PayloadRegistrar.clientHandlers, payload, Minecraft.getInstance().player);
    }
}
