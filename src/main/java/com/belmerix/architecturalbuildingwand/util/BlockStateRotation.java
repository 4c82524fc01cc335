/*
 * Turns a block state by a step count and names its orientation. rotate first reduces the steps
 * modulo 8, then changes only the first orientation property it finds, in this order: horizontal
 * facing, full facing, horizontal axis, then any axis. A state with none of these comes back
 * unchanged. describe checks the same properties in the same order, so its label matches the
 * property that rotate would change.
 */
package com.belmerix.architecturalbuildingwand.util;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

public final class BlockStateRotation {
    /**
     * Ordered clockwise as seen from above, so moving one index forward is one quarter turn
     * clockwise.
     */
    private static final Direction[] HORIZONTAL = {
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST
    };
    /**
     * The four horizontal directions come first, then UP and DOWN, making a six-step cycle.
     */
    private static final Direction[] ALL_FACING = {
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST,
            Direction.UP,
            Direction.DOWN
    };

    private BlockStateRotation() {
    }

    /**
     * Rotates the block's default state.
     */
    public static BlockState rotate(Block block, int steps) {
        return rotate(block.defaultBlockState(), steps);
    }

    public static BlockState rotate(BlockState state, int steps) {
        // floorMod keeps the result in 0..7 even for negative steps, so -1 becomes 7. A multiple
        // of 8 returns the state unchanged before any property is checked.
        int normalized = Math.floorMod(steps, 8);
        if (normalized == 0) {
            return state;
        }

        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction current = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The low two bits give the number of quarter turns, so normalized 6 turns the block
            // twice and also flips its half.
            BlockState rotated = state.setValue(
                    BlockStateProperties.HORIZONTAL_FACING,
                    rotateHorizontal(current, normalized & 3)
            );
            // Steps 4..7 additionally flip the top/bottom half
            if (rotated.hasProperty(BlockStateProperties.HALF) && normalized >= 4) {
                Half half = rotated.getValue(BlockStateProperties.HALF);
                rotated = rotated.setValue(
                        BlockStateProperties.HALF,
                        half == Half.TOP ? Half.BOTTOM : Half.TOP
                );
            }
            return rotated;
        }

        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction current = state.getValue(BlockStateProperties.FACING);
            int index = 0;
            for (int i = 0; i < ALL_FACING.length; i++) {
                if (ALL_FACING[i] == current) {
                    index = i;
                    break;
                }
            }
            // Here the raw steps are used modulo 6, not normalized. For example, UP (index 4) with
            // 3 steps gives floorMod(7, 6) = 1, which is EAST.
            return state.setValue(
                    BlockStateProperties.FACING,
                    ALL_FACING[Math.floorMod(index + steps, ALL_FACING.length)]
            );
        }

        // Only odd steps swap X and Z. Even steps fall through and leave the axis unchanged.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS) && (normalized & 1) == 1) {
            Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
            return state.setValue(
                    BlockStateProperties.HORIZONTAL_AXIS,
                    axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X
            );
        }

        if (state.hasProperty(BlockStateProperties.AXIS) && (normalized & 1) == 1) {
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            // A Y axis is left as it is.
            if (axis == Direction.Axis.X || axis == Direction.Axis.Z) {
                return state.setValue(
                        BlockStateProperties.AXIS,
                        axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X
                );
            }
        }

        return state;
    }

    public static String describe(BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getName();
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.getValue(BlockStateProperties.FACING).getName();
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_AXIS).getName() + " axis";
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            return state.getValue(BlockStateProperties.AXIS).getName() + " axis";
        }
        // This is the label for states without any orientation property.
        return "default";
    }

    private static Direction rotateHorizontal(Direction current, int steps) {
        int index = 0;
        for (int i = 0; i < HORIZONTAL.length; i++) {
            if (HORIZONTAL[i] == current) {
                index = i;
                break;
            }
        }
        // For example, WEST (index 3) turned 2 steps gives floorMod(5, 4) = 1, which is EAST.
        return HORIZONTAL[Math.floorMod(index + steps, HORIZONTAL.length)];
    }
}
