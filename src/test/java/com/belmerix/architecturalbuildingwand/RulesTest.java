/*
 * Drives the mod's rules through a freshly started game and checks what lands in the level or in
 * the overlay text. Each test gets its world from `Game.fresh()` and changes it with command
 * strings passed to `Game.run`; building and erasing go through
 * `BuildingLogic.processBuildRequest` and are then ticked forward. Overlay output is caught by
 * swapping the static `Player.overlaySink` for the length of one request. Because a wand refuses
 * requests during its cooldown, the order of `request`, `ask` and tick commands in each test fixes
 * the outcome. The remaining tests call wand wear, block-state rotation, payload codecs,
 * planner-totem zones and the enchantment whitelist directly.
 */
package com.belmerix.architecturalbuildingwand;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildMode.*;
import static com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOperation.*;
import static com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOrientation.*;

import com.belmerix.architecturalbuildingwand.block.PlannerTotemBlock;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler.WandTier;
import com.belmerix.architecturalbuildingwand.item.ModItems;
import com.belmerix.architecturalbuildingwand.item.WandEnchantmentHandler;
import com.belmerix.architecturalbuildingwand.logic.BuildingLogic;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildMode;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOperation;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOrientation;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;
import com.belmerix.architecturalbuildingwand.network.PlannerTotemRequestPayload;
import com.belmerix.architecturalbuildingwand.util.BlockStateRotation;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on; expected figures worked out by hand from the mod's comments. */
class RulesTest {
    /**
     * Commands run after `Game.fresh()` to hand the player the wand tier whose limits, wear and
     * cooldown a test expects.
     */
    private static final String ARCANE = "give architectural_building_wand:arcane_building_wand";
    private static final String REDSTONE = "give architectural_building_wand:redstone_building_wand";
    /**
     * Short alias for the orientation used by most requests; it is also the orientation a
     * malformed payload falls back to.
     */
    private static final BuildOrientation Z = POSITIVE_Z;

    private static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** One request to the mod's entry point; returns its overlay lines. */
    private static String request(Main g, BlockPos a, BlockPos b, BuildMode mode, BuildOperation op, BuildOrientation o) {
        // The sink is static, so the old one is saved here and put back in the finally block;
        // without that, a request that throws would leave later requests writing into this
        // builder.
        StringBuilder lines = new StringBuilder();
        Consumer<String> previous = Player.overlaySink;
        Player.overlaySink = text -> lines.append(text).append('\n');
        try {
            // Every request places or erases stone as the block argument, so the `stone` counts
            // below see only what the request changed.
            BuildingLogic.processBuildRequest(g.serverPlayer, g.server, a, b, mode, op, o, Blocks.STONE, 0);
        } finally {
            Player.overlaySink = previous;
        }
        return lines.toString();
    }

    /** Builds stone and ticks until the arcane wand (8 a tick, at most 512) is done. */
    private static void build(Main g, BlockPos a, BlockPos b, BuildMode mode, BuildOrientation o) {
        request(g, a, b, mode, BUILD, o);
        // At 8 blocks a tick, the largest allowed build of 512 needs 64 ticks, so 70 ticks lets
        // any build here finish before the next one starts.
        Game.run("tick 70");
    }

    /**
     * Counts stone in an inclusive box, so x1..x2 of 1..9 covers 9 columns; tests make the box
     * wider than the shape so stray blocks are counted as well.
     */
    private static int stone(Main g, int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    n += g.level.getBlockState(p(x, y, z)).is(Blocks.STONE) ? 1 : 0;
                }
            }
        }
        return n;
    }

    private static boolean isStone(Main g, int x, int y, int z) {
        return g.level.getBlockState(p(x, y, z)).is(Blocks.STONE);
    }

    /** Waits out the 4-tick request cooldown first. */
    private static String ask(Main g, BlockPos a, BlockPos b, BuildMode mode, BuildOrientation o) {
        // Five ticks outlast the 4-tick cooldown, so back-to-back refusal checks each reach the
        // real rule instead of the recovery message.
        Game.run("tick 5");
        return request(g, a, b, mode, BUILD, o);
    }

    private static Main creativeArcane() {
        Main g = Game.fresh();
        // Creative mode is set before the wand is given, and both happen before any request in the
        // tests that use this helper.
        Game.run("gamemode creative", ARCANE);
        return g;
    }

    @Test
    void boxShapesAndOrientedBounds() {
        Main g = creativeArcane();
        // HOLLOW 5x5x5 keeps all six faces: 125 - 27 = 98.
        build(g, p(3, 64, 3), p(7, 68, 7), HOLLOW, Z);
        // WALLS_ONLY POSITIVE_Y: corners span 5,5,3, so the box becomes x 10..14, y 65..67, z 2..6;
        // four sides of 5x5 rings (16) on 3 layers = 48, no floor or ceiling.
        build(g, p(10, 64, 3), p(14, 68, 5), WALLS_ONLY, POSITIVE_Y);
        // WALLS_ONLY POSITIVE_X: corners span 3,3,5, box x 19..23, y 64..66, z 4..6; the x faces go:
        // 3x3 rings (8) on 5 slices = 40.
        build(g, p(20, 64, 3), p(22, 66, 7), WALLS_ONLY, POSITIVE_X);
        // WALLS_ONLY POSITIVE_Z: box x 30..34, y 64..66, z 3..5; the z faces go: 5x3 rings (12) x 3 = 36.
        build(g, p(30, 64, 3), p(34, 66, 5), WALLS_ONLY, Z);
        // FILL POSITIVE_Y with corners (40,70,0) (44,72,8): sizes 5,3,9 become x 40..44, y 67..75,
        // z 3..5 = 135 blocks, centred between the corners.
        build(g, p(40, 70, 0), p(44, 72, 8), FILL, POSITIVE_Y);

        // Each counting box is wider than its shape, so a count that matches also shows nothing
        // was placed next to the shape.
        assertAll(
                () -> assertEquals(98, stone(g, 1, 64, 1, 9, 70, 9), "hollow"),
                () -> assertFalse(isStone(g, 5, 66, 5), "hollow centre"),
                () -> assertTrue(isStone(g, 5, 66, 3) && isStone(g, 5, 68, 5), "hollow faces"),
                () -> assertEquals(48, stone(g, 8, 64, 0, 16, 70, 8), "walls +Y"),
                () -> assertTrue(isStone(g, 10, 66, 4) && isStone(g, 12, 66, 2), "walls +Y sides"),
                () -> assertFalse(isStone(g, 12, 65, 4) || isStone(g, 12, 67, 4), "walls +Y floor, ceiling"),
                () -> assertEquals(40, stone(g, 17, 64, 0, 25, 70, 8), "walls +X"),
                () -> assertTrue(isStone(g, 21, 64, 5) && isStone(g, 21, 65, 4), "walls +X floor, z side"),
                () -> assertFalse(isStone(g, 19, 65, 5) || isStone(g, 23, 65, 5), "walls +X x faces"),
                () -> assertEquals(36, stone(g, 27, 64, 0, 36, 70, 8), "walls +Z"),
                () -> assertTrue(isStone(g, 30, 65, 4) && isStone(g, 32, 66, 4), "walls +Z x side, ceiling"),
                () -> assertFalse(isStone(g, 32, 65, 3) || isStone(g, 32, 65, 5), "walls +Z z faces"),
                () -> assertEquals(135, stone(g, 40, 67, 3, 44, 75, 5), "oriented box"),
                () -> assertEquals(135, stone(g, 37, 64, -3, 47, 80, 11), "nothing outside the oriented box"));
    }

    @Test
    void cylinderAndTriangleShapes() {
        Main g = creativeArcane();
        // Flat 5x5 with POSITIVE_Z turns into a circle in its own plane: 25 minus the 4 corners = 21.
        build(g, p(3, 64, 3), p(7, 64, 7), CYLINDER_FILL, Z);
        // Hollow 5x5 circle in x/y, 3 deep along z: ring of 21 - 9 = 12 per slice, open ends = 36.
        build(g, p(10, 64, 3), p(14, 68, 5), CYLINDER_HOLLOW, Z);
        // Hollow flat 5x5 with POSITIVE_Z: the ring in its own plane, 21 - 9 = 12, z edges included.
        build(g, p(40, 64, 3), p(44, 64, 7), CYLINDER_HOLLOW, Z);
        // Thin triangle, flat 5x5, tip at min x: rows 1, 1, 3, 3, 5 = 13.
        build(g, p(20, 64, 3), p(24, 64, 7), TRIANGLE_FILL, POSITIVE_X);
        // Deep hollow triangle NEGATIVE_Y: corners span 5,2,5, box x 30..34, y 68..72, z 4..5; tip at
        // the top, 13 per slice less the 2 inner blocks = 11, two slices = 22.
        build(g, p(30, 70, 3), p(34, 71, 7), TRIANGLE_HOLLOW, NEGATIVE_Y);

        assertAll(
                () -> assertEquals(21, stone(g, 1, 64, 1, 9, 66, 9), "flat cylinder"),
                () -> assertFalse(isStone(g, 3, 64, 3) || isStone(g, 7, 64, 7), "flat cylinder corners"),
                () -> assertTrue(isStone(g, 3, 64, 4) && isStone(g, 5, 64, 5), "flat cylinder edge, centre"),
                () -> assertEquals(36, stone(g, 8, 64, 1, 16, 70, 7), "hollow cylinder"),
                () -> assertFalse(isStone(g, 12, 66, 4) || isStone(g, 12, 66, 3), "hollow cylinder core, no cap"),
                () -> assertFalse(isStone(g, 10, 64, 4), "hollow cylinder corner"),
                () -> assertTrue(isStone(g, 12, 64, 3) && isStone(g, 10, 66, 5), "hollow cylinder ring"),
                () -> assertEquals(12, stone(g, 38, 64, 1, 46, 66, 9), "flat hollow cylinder"),
                () -> assertTrue(isStone(g, 42, 64, 3) && isStone(g, 42, 64, 7), "flat hollow cylinder z edges"),
                () -> assertEquals(13, stone(g, 18, 64, 1, 26, 66, 9), "thin triangle"),
                () -> assertTrue(isStone(g, 20, 64, 5) && isStone(g, 22, 64, 4) && isStone(g, 24, 64, 3), "thin triangle tip, middle, base"),
                () -> assertFalse(isStone(g, 20, 64, 4) || isStone(g, 22, 64, 3), "thin triangle outside"),
                () -> assertEquals(22, stone(g, 28, 64, 0, 36, 76, 9), "deep triangle"),
                () -> assertTrue(isStone(g, 32, 72, 4) && isStone(g, 30, 68, 5) && isStone(g, 31, 70, 4), "deep triangle tip, base, side"),
                () -> assertFalse(isStone(g, 31, 72, 4) || isStone(g, 32, 70, 4) || isStone(g, 32, 69, 5), "deep triangle outside, hollow"));
    }

    @Test
    void buildRefusals() {
        Main g = creativeArcane();
        // These are fixed message texts; `tooMany` is followed by the selected count and a period,
        // as in "…selected 585.".
        String limit = "Selection exceeds the server size limit.";
        String tooMany = "Too many blocks for one build. Max 512, selected ";
        // Spans: 65 across and 33 up are the largest allowed.
        String wide = ask(g, p(-33, 64, 2), p(32, 64, 2), FILL, Z);
        // 65 by 1 by 9 = 585 passes the span checks and is refused only by the 512-block cap,
        // which proves 65 across is allowed.
        String wideOk = ask(g, p(-32, 64, -4), p(32, 64, 4), FILL, Z);
        String tall = ask(g, p(2, 64, 2), p(2, 97, 2), FILL, Z);
        // Height 64..96 is 33 and the z span of 65 is the widest allowed, so 33 × 65 = 2145
        // reaches the block-cap message.
        String tallOk = ask(g, p(2, 64, -32), p(2, 96, 32), FILL, Z);
        // Volume: 33x32x32 = 33792 is over 32768; 32x32x32 is not.
        String volume = ask(g, p(-16, 64, -16), p(16, 95, 15), FILL, Z);
        // 32 × 32 × 32 = 32768 sits exactly at the area limit, so it gets past that check and
        // falls to the 512-block cap.
        String volumeOk = ask(g, p(-16, 64, -16), p(15, 95, 15), FILL, Z);
        // A flat 5 (x) by 2 (z) triangle is 2 across when it runs along x, 5 across along z.
        String narrow = ask(g, p(5, 64, 10), p(9, 64, 11), TRIANGLE_FILL, POSITIVE_X);
        // Obstruction counts only the shape: stone on a face blocks, stone in the hollow core and
        // replaceable grass on a face do not.
        Game.run("setblock 10 65 15 stone", "setblock 6 65 15 stone", "setblock 5 64 14 short_grass");
        // The stone at (10, 65, 15) lies on the x = 10 face of the box 10..12, so the hollow shape
        // overlaps it and the request is refused.
        String blocked = ask(g, p(10, 64, 14), p(12, 66, 16), HOLLOW, Z);
        // The stone at (6, 65, 15) is the exact centre of the box 5..7, so the 26-block shell
        // avoids it, and the grass at (5, 64, 14) is replaceable.
        String hollowOk = ask(g, p(5, 64, 14), p(7, 66, 16), HOLLOW, Z);
        // 26 blocks at 8 a tick need 4 ticks; ten ticks finish the shell before the stone count
        // below.
        Game.run("tick 10");
        // The same corners as `narrow`, but now running along z, give the 5-wide side room; the
        // result is 6 blocks.
        String triangleOk = ask(g, p(5, 64, 10), p(9, 64, 11), TRIANGLE_FILL, Z);
        // Lets the 6-block triangle finish placing before the assertions count it.
        Game.run("tick 5");

        assertAll(
                () -> assertTrue(wide.contains(limit), wide),
                () -> assertTrue(wideOk.contains(tooMany + "585."), wideOk),
                () -> assertTrue(tall.contains(limit), tall),
                () -> assertTrue(tallOk.contains(tooMany + "2145."), tallOk),
                () -> assertTrue(volume.contains("Area too large! Max 32768 blocks."), volume),
                () -> assertTrue(volumeOk.contains(tooMany + "32768."), volumeOk),
                () -> assertTrue(narrow.contains("Triangle needs more space"), narrow),
                () -> assertTrue(blocked.contains("Build area blocked by existing blocks!"), blocked),
                () -> assertTrue(hollowOk.contains("Building 26 blocks"), hollowOk),
                () -> assertEquals(27, stone(g, 5, 64, 14, 7, 66, 16), "hollow shell plus the core stone"),
                () -> assertTrue(triangleOk.contains("Building 6 blocks"), triangleOk),
                () -> assertEquals(6, stone(g, 5, 64, 10, 9, 64, 11), "triangle along z"),
                () -> assertEquals(1, stone(g, 9, 64, 13, 13, 67, 17), "blocked build placed nothing"));
    }

    @Test
    void wandTierDamageAndCost() {
        Main g = Game.fresh();
        WandTier r = WandTier.REDSTONE;
        WandTier a = WandTier.ARCANE;
        // Damage: 3 per started 8 blocks (redstone), 2 per block (arcane), at least one step; cost:
        // blocks (redstone), 2 + blocks (arcane), negatives as 0.
        assertEquals(List.of(3, 3, 6, 9, 2, 10, 5, 0, 7, 2), List.of(r.damageForBlocks(0), r.damageForBlocks(8),
                r.damageForBlocks(9), r.damageForBlocks(20), a.damageForBlocks(0), a.damageForBlocks(5),
                r.operationCostForBlocks(5), r.operationCostForBlocks(-3), a.operationCostForBlocks(5), a.operationCostForBlocks(-3)));

        ItemStack redstone = new ItemStack(ModItems.REDSTONE_BUILDING_WAND.get());
        // At 250 damage, 5 more reaches 255 and leaves the wand intact (false); 1 more reaches 256
        // and breaks it, which empties the stack and returns true.
        redstone.set(DataComponents.DAMAGE, 250);
        assertFalse(WandInputHandler.damageWand(redstone, g.level, 5));
        assertEquals(255, redstone.get(DataComponents.DAMAGE));
        assertTrue(WandInputHandler.damageWand(redstone, g.level, 1), "redstone wand breaks at max damage 256");
        assertTrue(redstone.isEmpty());

        ItemStack arcane = new ItemStack(ModItems.ARCANE_BUILDING_WAND.get());
        // At 1990 damage, the arcane wand has 10 points left before 2000; a charge of 11 is
        // refused (true) without spending, while exactly 10 is paid (false).
        arcane.set(DataComponents.DAMAGE, 1990);
        assertTrue(WandInputHandler.damageWand(arcane, g.level, 11), "10 energy cannot pay 11");
        assertEquals(1990, arcane.get(DataComponents.DAMAGE), "a failed payment spends nothing");
        assertFalse(WandInputHandler.damageWand(arcane, g.level, 10));
        assertEquals(2000, arcane.get(DataComponents.DAMAGE));
        assertFalse(arcane.isEmpty(), "an empty arcane wand does not break");

        // A stack that is not a wand returns false and keeps its count even for a large charge.
        ItemStack stick = new ItemStack(Items.DIAMOND);
        assertFalse(WandInputHandler.damageWand(stick, g.level, 500));
        assertEquals(1, stick.getCount());
    }

    private static BlockState turn(BlockState state, int steps) {
        return BlockStateRotation.rotate(state, steps);
    }

    @Test
    void blockStateRotation() {
        Game.fresh();
        var facing = BlockStateProperties.HORIZONTAL_FACING;
        var six = BlockStateProperties.FACING;
        // East-facing bottom stairs are the baseline; each horizontal step turns east → south →
        // west → north.
        BlockState east = Blocks.OAK_STAIRS.defaultBlockState().setValue(facing, Direction.EAST).setValue(BlockStateProperties.HALF, Half.BOTTOM);
        BlockState eastTop = east.setValue(BlockStateProperties.HALF, Half.TOP);
        BlockState observer = Blocks.OBSERVER.defaultBlockState().setValue(six, Direction.SOUTH);
        BlockState logX = Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X);
        BlockState logY = logX.setValue(BlockStateProperties.AXIS, Direction.Axis.Y);
        BlockState logZ = logX.setValue(BlockStateProperties.AXIS, Direction.Axis.Z);
        assertAll(
                () -> assertEquals(east.setValue(facing, Direction.SOUTH), turn(east, 1)),
                () -> assertEquals(east.setValue(facing, Direction.NORTH), turn(east, 3)),
                // Steps 4..7 also flip the half, both ways.
                () -> assertEquals(eastTop, turn(east, 4)),
                () -> assertEquals(eastTop.setValue(facing, Direction.WEST), turn(east, 6)),
                () -> assertEquals(east.setValue(facing, Direction.SOUTH), turn(eastTop, 5)),
                () -> assertEquals(eastTop.setValue(facing, Direction.NORTH), turn(east, -1)),
                () -> assertEquals(east, turn(east, 8)),
                // Six-way: N, E, S, W, UP, DOWN by raw steps modulo 6.
                () -> assertEquals(Direction.WEST, turn(observer, 1).getValue(six)),
                () -> assertEquals(Direction.UP, turn(observer, 2).getValue(six)),
                () -> assertEquals(Direction.DOWN, turn(observer, 3).getValue(six)),
                () -> assertEquals(Direction.NORTH, turn(observer, 4).getValue(six)),
                () -> assertEquals(Direction.WEST, turn(observer, 7).getValue(six)),
                () -> assertEquals(Direction.EAST, turn(observer, -1).getValue(six)),
                // Axes swap X and Z on odd steps only; Y stays.
                () -> assertEquals(logZ, turn(logX, 1)),
                () -> assertEquals(logX, turn(logX, 2)),
                () -> assertEquals(logX, turn(logZ, 3)),
                () -> assertEquals(logZ, turn(logX, -1)),
                () -> assertEquals(logY, turn(logY, 1)));
    }

    @Test
    void payloadCodecsRoundTripAndFallback() {
        Game.fresh();
        // Negative, large and below-zero coordinates, a non-default mode, operation and
        // orientation, and a negative final int make sure each field survives the round trip.
        BuildRequestPayload sent = new BuildRequestPayload(p(-5, 70, 12), p(300, -60, -4000), TRIANGLE_HOLLOW,
                ERASE, NEGATIVE_Y, Blocks.OAK_STAIRS, -3);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        BuildRequestPayload.CODEC.encode(buf, sent);
        assertEquals(sent, BuildRequestPayload.CODEC.decode(buf));
        // Zero bytes left over shows the decoder reads exactly what the encoder wrote, with no
        // extra or missing field.
        assertEquals(0, buf.readableBytes());

        // Two positions come first, then one byte each for mode, operation and orientation.
        RegistryFriendlyByteBuf prefix = new RegistryFriendlyByteBuf(Unpooled.buffer());
        BlockPos.STREAM_CODEC.encode(prefix, sent.pos1());
        BlockPos.STREAM_CODEC.encode(prefix, sent.pos2());
        // Encoding only the two positions measures where the mode byte starts, so the patch below
        // hits the three enum bytes whatever size the positions take.
        int at = prefix.readableBytes();
        // Two sets of out-of-range bytes; in each, mode, operation and orientation should decode
        // to FILL, BUILD and POSITIVE_Z while the positions, block and final int stay as sent.
        for (int[] bytes : new int[][] {{200, 200, 200}, {7, 2, 6}}) {
            RegistryFriendlyByteBuf bad = new RegistryFriendlyByteBuf(Unpooled.buffer());
            BuildRequestPayload.CODEC.encode(bad, sent);
            for (int i = 0; i < 3; i++) {
                // `setByte` overwrites in place without moving the reader index, so decoding still
                // starts at the beginning of the buffer.
                bad.setByte(at + i, bytes[i]);
            }
            BuildRequestPayload got = BuildRequestPayload.CODEC.decode(bad);
            assertEquals(new BuildRequestPayload(sent.pos1(), sent.pos2(), FILL, BUILD,
                    Z, Blocks.OAK_STAIRS, -3), got, "bytes " + bytes[0]);
        }

        // One payload per combination of the two flags checks that each boolean keeps its own
        // place in the encoding.
        for (PlannerTotemRequestPayload totem : new PlannerTotemRequestPayload[] {
                new PlannerTotemRequestPayload(true, false, p(7, 64, -9)), new PlannerTotemRequestPayload(false, true, p(-1, 300, 2))}) {
            RegistryFriendlyByteBuf t = new RegistryFriendlyByteBuf(Unpooled.buffer());
            PlannerTotemRequestPayload.CODEC.encode(t, totem);
            assertEquals(totem, PlannerTotemRequestPayload.CODEC.decode(t));
            assertEquals(0, t.readableBytes());
        }
    }

    @Test
    void totemCostsAndZoneBounds() {
        Main g = Game.fresh();
        // Diamond cost to go from level 0 up to level 8, where 0 means no further level.
        int[] costs = {8, 16, 24, 32, 48, 64, 96, 128, 0};
        for (int level = 0; level <= 8; level++) {
            assertEquals(costs[level], PlannerTotemBlock.diamondsForNextLevel(level), "level " + level);
        }

        // The tick after placing the totem lets the game register it before the zone is looked up.
        Game.run("setblock 20 64 20 architectural_building_wand:planner_totem", "tick");
        AABB zone = NetworkHandler.activePlannerZone(g.level).orElseThrow();
        // A level-0 totem at x = z = 20 gives 16 blocks across, 13..28 (max 29 exclusive), and
        // heights 64..128 (max 129).
        assertEquals(List.of(13.0, 64.0, 13.0, 29.0, 129.0, 29.0),
                List.of(zone.minX, zone.minY, zone.minZ, zone.maxX, zone.maxY, zone.maxZ));
        Predicate<BlockPos> inside = pos -> NetworkHandler.isInsideActivePlannerZone(g.level, pos);
        Predicate<BlockPos> guarded = pos -> NetworkHandler.isProtectedPlannerBlock(g.level, pos);
        assertAll(
                () -> assertTrue(inside.test(p(13, 64, 13)) && inside.test(p(28, 128, 28))),
                () -> assertFalse(inside.test(p(12, 64, 20)) || inside.test(p(29, 64, 20)) || inside.test(p(20, 64, 29))),
                () -> assertFalse(inside.test(p(20, 63, 20)) || inside.test(p(20, 129, 20))),
                () -> assertTrue(guarded.test(p(20, 63, 20)) && guarded.test(p(13, 128, 28)), "one layer lower is protected"),
                () -> assertFalse(guarded.test(p(20, 62, 20)) || guarded.test(p(20, 129, 20)) || guarded.test(p(12, 64, 20))
                        || guarded.test(p(20, 64, 29))));

        // Level 1: diameter 16 + 14 = 30, x - 14 .. x + 15.
        Game.run("setblock 20 64 20 architectural_building_wand:planner_totem[level=1]");
        assertTrue(inside.test(p(6, 64, 20)) && inside.test(p(35, 64, 34)));
        assertFalse(inside.test(p(5, 64, 20)) || inside.test(p(20, 64, 36)));
    }

    @Test
    void eraseCooldownAndArcaneOverload() {
        Main g = Game.fresh();
        Game.run(REDSTONE);
        // Redstone: 30 ticks plus 10 per started 64 blocks.
        String r1 = request(g, p(5, 63, 5), p(6, 63, 5), FILL, ERASE, Z);
        Game.run("tick 20");
        boolean erased = g.level.getBlockState(p(5, 63, 5)).isAir() && g.level.getBlockState(p(6, 63, 5)).isAir();
        // 20 of the 40 recovery ticks remain, so this erase is refused with 1.0s left.
        String r2 = request(g, p(8, 63, 5), p(8, 63, 5), FILL, ERASE, Z);
        Game.run("tick 20");
        // After 40 ticks the wand is ready; 65 blocks give wear 65 and recovery 30 + 10 × 2 = 50
        // ticks = 2.5s.
        String r3 = request(g, p(-32, 62, 10), p(32, 62, 10), FILL, ERASE, Z);
        assertAll(
                () -> assertTrue(r1.contains("Redstone wear 2 durability | recovery 2.0s") && r1.contains("Erasing 2 blocks"), r1),
                () -> assertTrue(erased, "redstone erase done"),
                () -> assertTrue(r2.contains("Wand is recovering: 1.0s"), r2),
                () -> assertFalse(g.level.getBlockState(p(8, 63, 5)).isAir(), "refused erase removed nothing"),
                () -> assertTrue(r3.contains("Redstone wear 65 durability | recovery 2.5s"), r3));

        // Arcane: 10 ticks plus 4 per started 64 blocks; strain + ceil(blocks / 4), capped at 100,
        // less 1 a tick.
        Game.fresh();
        Game.run(ARCANE);
        // 4 × 3 = 12 blocks: strain ceil(12/4) = 3, cost 2 + 12 = 14, recovery 10 + 4 = 14 ticks.
        String a1 = request(g, p(10, 63, 10), p(13, 63, 12), FILL, ERASE, Z);
        Game.run("tick 4");
        // After 4 of the 14 ticks, 10 ticks = 0.5s remain.
        String a2 = request(g, p(5, 63, 5), p(5, 63, 5), FILL, ERASE, Z);
        Game.run("tick 10");
        // Strain has decayed from 3 to 0; 10 × 10 = 100 blocks adds 25 and costs 102, with
        // recovery 10 + 4 × 2 = 18 ticks.
        String a3 = request(g, p(-5, 63, 20), p(4, 63, 29), FILL, ERASE, Z);
        Game.run("tick 18");
        // Eighteen ticks leave strain 25 - 18 = 7; 13 blocks add ceil(13/4) = 4, giving 11%, and
        // cost 15.
        String a4 = request(g, p(10, 62, 14), p(22, 62, 14), FILL, ERASE, Z);
        Game.run("tick 14");
        // Strain 11 has decayed to 0 after 14 ticks; 20 × 21 = 420 blocks add 105, capped at 100,
        // and cost 422.
        String a5 = request(g, p(-10, 62, 40), p(9, 62, 60), FILL, ERASE, Z);
        assertAll(
                () -> assertTrue(a1.contains("Arcane strain 3% | cost 14 Mana"), a1),
                () -> assertTrue(a2.contains("Wand is recovering: 0.5s"), a2),
                () -> assertTrue(a3.contains("Arcane strain 25% | cost 102 Mana"), a3),
                () -> assertTrue(a4.contains("Arcane strain 11% | cost 15 Mana"), a4),
                () -> assertTrue(a5.contains("Arcane strain 100% | cost 422 Mana"), a5));
    }

    @Test
    void enchantmentWhitelist() {
        Main g = Game.fresh();
        Holder<Enchantment> silk = holder(Enchantments.SILK_TOUCH);
        Holder<Enchantment> mending = holder(Enchantments.MENDING);
        Holder<Enchantment> unbreaking = holder(Enchantments.UNBREAKING);
        Holder<Enchantment> sharpness = holder(Enchantments.SHARPNESS);
        ItemStack redstone = new ItemStack(ModItems.REDSTONE_BUILDING_WAND.get());
        ItemStack arcane = new ItemStack(ModItems.ARCANE_BUILDING_WAND.get());
        ItemStack other = new ItemStack(Items.DIAMOND);
        // Method references let the assertions below check the single-enchantment rule and the
        // whole-book rule separately.
        java.util.function.BiPredicate<Holder<Enchantment>, ItemStack> ok = WandEnchantmentHandler::isAllowed;
        java.util.function.BiPredicate<ItemStack, ItemStack> book = WandEnchantmentHandler::isBookAllowed;
        assertAll(
                () -> assertTrue(ok.test(silk, redstone) && ok.test(mending, redstone) && ok.test(unbreaking, redstone)),
                () -> assertFalse(ok.test(sharpness, redstone)),
                () -> assertTrue(ok.test(silk, arcane)),
                () -> assertFalse(ok.test(mending, arcane) || ok.test(unbreaking, arcane) || ok.test(sharpness, arcane)),
                () -> assertFalse(ok.test(silk, other) || ok.test(unbreaking, other)));

        // Puts an unenchanted book in the off hand; each stage is copied because the enchant
        // commands that follow change that same stack.
        Game.run("give enchanted_book 1 off");
        ItemStack empty = g.serverPlayer.getOffhandItem().copy();
        Game.run("enchant off silk_touch 1");
        ItemStack silkBook = g.serverPlayer.getOffhandItem().copy();
        Game.run("enchant off mending 1");
        // Last stage, so no copy is needed; it holds both silk touch and mending.
        ItemStack silkMending = g.serverPlayer.getOffhandItem();
        assertAll(
                () -> assertFalse(book.test(redstone, empty), "empty book"),
                () -> assertTrue(book.test(arcane, silkBook)),
                () -> assertFalse(book.test(arcane, silkMending), "one disallowed spoils the book"),
                () -> assertTrue(book.test(redstone, silkMending)),
                () -> assertFalse(book.test(other, silkBook)));
    }

    /**
     * Looks up the enchantment entry for a key; `orElseThrow` fails the test if the key is missing
     * from the registry.
     */
    private static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return BuiltInRegistries.ENCHANTMENT.get(key).orElseThrow();
    }
}
