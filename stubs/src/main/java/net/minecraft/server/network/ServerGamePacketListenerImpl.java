// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, delivering packets to the client.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public static Consumer<Packet<?>> clientSink;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (clientSink != null) {
            clientSink.accept(packet);
        }
    }
}
