/*
 * Defines an empty message that the server sends to the client, where its arrival alone is the
 * signal. The unit codec writes no bytes and always decodes to one shared instance, and the type
 * identifier under the mod namespace routes it to its handler.
 */
package com.belmerix.architecturalbuildingwand.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PlannerTotemPromptPayload() implements CustomPacketPayload {
    public static final Type<PlannerTotemPromptPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("architectural_building_wand", "planner_totem_prompt")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlannerTotemPromptPayload> CODEC =
            StreamCodec.unit(new PlannerTotemPromptPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
