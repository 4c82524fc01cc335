// Stand-in for NeoForge's PayloadRegistrar: the payload tables for both directions.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<Identifier, Entry<?>> serverHandlers = new HashMap<>();
    public static final Map<Identifier, Entry<?>> clientHandlers = new HashMap<>();
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        serverHandlers.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        clientHandlers.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    public static void deliver(Map<Identifier, Entry<?>> table, CustomPacketPayload payload, Player receiver) {
        Entry<?> entry = table.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        entry.deliver(payload, receiver);
    }

    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            // Encodes and decodes in one buffer, then runs the handler at once on the calling
            // thread with a context that gives only the player, where NeoForge sends the bytes
            // over the connection.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            T decoded = codec.decode(buf);
            buf.release();
            handler.handle(decoded, () -> receiver);
        }
    }
}
