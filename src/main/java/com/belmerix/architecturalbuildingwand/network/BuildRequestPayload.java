/*
 * Carries a client's build or erase request to the server: two corner positions, a shape mode, an
 * operation, an orientation, a block and a rotation. The nested enums each go over the wire as a
 * single byte holding their ordinal. Reordering or inserting constants therefore changes what
 * existing bytes mean. On decode, an unknown byte falls back to the enum's first constant instead
 * of failing.
 */
package com.belmerix.architecturalbuildingwand.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public record BuildRequestPayload(
        BlockPos pos1,
        BlockPos pos2,
        BuildMode buildMode,
        BuildOperation operation,
        BuildOrientation orientation,
        Block blockType,
        int blockRotation
) implements CustomPacketPayload {
    public static final Type<BuildRequestPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("architectural_building_wand", "build_request")
    );

    /**
     * The codec pairs must follow the record's component order, because the decoded values are
     * passed positionally to the canonical constructor. The block is sent as its registry id, and
     * the rotation as a var-int, so small values take one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuildRequestPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,
                    BuildRequestPayload::pos1,
                    BlockPos.STREAM_CODEC,
                    BuildRequestPayload::pos2,
                    BuildMode.STREAM_CODEC,
                    BuildRequestPayload::buildMode,
                    BuildOperation.STREAM_CODEC,
                    BuildRequestPayload::operation,
                    BuildOrientation.STREAM_CODEC,
                    BuildRequestPayload::orientation,
                    ByteBufCodecs.registry(Registries.BLOCK),
                    BuildRequestPayload::blockType,
                    ByteBufCodecs.VAR_INT,
                    BuildRequestPayload::blockRotation,
                    BuildRequestPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public enum BuildMode {
        FILL,
        HOLLOW,
        WALLS_ONLY,
        CYLINDER_FILL,
        CYLINDER_HOLLOW,
        TRIANGLE_FILL,
        TRIANGLE_HOLLOW;

        public static final StreamCodec<ByteBuf, BuildMode> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public BuildMode decode(ByteBuf buf) {
                // readByte is signed, so a byte above 127 reads as negative. Any value outside
                // 0..6 then decodes to FILL rather than throwing.
                int ordinal = buf.readByte();
                BuildMode[] values = values();
                return ordinal >= 0 && ordinal < values.length ? values[ordinal] : FILL;
            }

            @Override
            public void encode(ByteBuf buf, BuildMode value) {
                buf.writeByte(value.ordinal());
            }
        };

        /**
         * Cycles through the modes in declaration order and wraps around. For TRIANGLE_HOLLOW
         * (ordinal 6), (6 + 1) % 7 = 0, which gives FILL.
         */
        public BuildMode next() {
            BuildMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum BuildOperation {
        BUILD,
        ERASE;

        public static final StreamCodec<ByteBuf, BuildOperation> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public BuildOperation decode(ByteBuf buf) {
                int ordinal = buf.readByte();
                BuildOperation[] values = values();
                return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BUILD;
            }

            @Override
            public void encode(ByteBuf buf, BuildOperation value) {
                buf.writeByte(value.ordinal());
            }
        };
    }

    public enum BuildOrientation {
        POSITIVE_Z,
        POSITIVE_X,
        NEGATIVE_Z,
        NEGATIVE_X,
        POSITIVE_Y,
        NEGATIVE_Y;

        public static final StreamCodec<ByteBuf, BuildOrientation> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public BuildOrientation decode(ByteBuf buf) {
                int ordinal = buf.readByte();
                BuildOrientation[] values = values();
                return ordinal >= 0 && ordinal < values.length ? values[ordinal] : POSITIVE_Z;
            }

            @Override
            public void encode(ByteBuf buf, BuildOrientation value) {
                buf.writeByte(value.ordinal());
            }
        };

        public BuildOrientation rotateHorizontal(double scrollAmount) {
            // Only the four horizontal orientations take part. For POSITIVE_Y or NEGATIVE_Y the
            // search finds nothing and index stays 0, so the step is taken as if from POSITIVE_Z.
            BuildOrientation[] cycle = {POSITIVE_Z, POSITIVE_X, NEGATIVE_Z, NEGATIVE_X};
            int index = 0;
            for (int i = 0; i < cycle.length; i++) {
                if (cycle[i] == this) {
                    index = i;
                    break;
                }
            }

            // A zero scroll counts as a step backwards. floorMod keeps the index in 0..3: from
            // POSITIVE_Z, floorMod(0 - 1, 4) = 3, which gives NEGATIVE_X.
            int step = scrollAmount > 0.0D ? 1 : -1;
            return cycle[Math.floorMod(index + step, cycle.length)];
        }

        /**
         * Shares the horizontal cycle, so a vertical scroll also only moves between the four
         * horizontal orientations.
         */
        public BuildOrientation rotateVertical(double scrollAmount) {
            return rotateHorizontal(scrollAmount);
        }
    }
}
