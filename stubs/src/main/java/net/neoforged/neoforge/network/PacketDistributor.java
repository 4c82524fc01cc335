// Stand-in for NeoForge's PacketDistributor: sends payloads from the server to clients.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    // Installed by the client side (ClientPacketDistributor.install); null on a dedicated server.
    public static BiConsumer<ServerPlayer, CustomPacketPayload> clientReceiver;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientReceiver == null) {
            return;
        }
        clientReceiver.accept(player, payload);
        for (CustomPacketPayload extra : payloads) {
            clientReceiver.accept(player, extra);
        }
    }
}
