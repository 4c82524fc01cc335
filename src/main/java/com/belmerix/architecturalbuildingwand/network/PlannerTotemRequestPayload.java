/*
 * Carries a Planner Totem request from client to server. When request is true it asks to place a
 * totem at pos, and when false it asks to remove the totem there. The replace flag confirms that
 * an existing active totem may be swapped out. The codec writes the two booleans and then the
 * position, in component order, and decodes through the canonical constructor, so the two must
 * stay aligned.
 */
package com.belmerix.architecturalbuildingwand.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PlannerTotemRequestPayload(boolean request, boolean replace, BlockPos pos) implements CustomPacketPayload {
    public static final Type<PlannerTotemRequestPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("architectural_building_wand", "planner_totem_request")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlannerTotemRequestPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    PlannerTotemRequestPayload::request,
                    ByteBufCodecs.BOOL,
                    PlannerTotemRequestPayload::replace,
                    BlockPos.STREAM_CODEC,
                    PlannerTotemRequestPayload::pos,
                    PlannerTotemRequestPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
