// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in world uses, registered on load.
package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Registers a few vanilla blocks as plain Block subclasses rather than the vanilla block classes,
 * so they lack those classes' behaviour.
 */
public final class Blocks {
    public static final Block AIR = register("air", Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block STONE = register("stone", Properties.of().strength(1.5F, 6));
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5F).sound(SoundType.GRASS));
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1, 3600000).noLootTable());
    public static final Block OAK_PLANKS = register("oak_planks", wood(2));
    public static final Block OAK_LOG = register("oak_log", wood(2), BlockStateProperties.AXIS);
    /**
     * Vanilla stairs also have shape and waterlogged properties.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", wood(2), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF);
    /**
     * Vanilla observers also have a powered property.
     */
    public static final Block OBSERVER = register("observer", Properties.of().strength(3), BlockStateProperties.FACING);
    public static final Block SHORT_GRASS = register("short_grass",
            Properties.of().replaceable().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block GLASS = register("glass", glass());
    /**
     * Vanilla Blocks has one field per stained glass color; get here returns null for a color not
     * in the list.
     */
    public static final ColoredBlocks STAINED_GLASS = new ColoredBlocks("_stained_glass");

    static {
        OAK_LOG.registerDefaultState(OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        OAK_STAIRS.registerDefaultState(OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
        OBSERVER.registerDefaultState(OBSERVER.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.SOUTH));
    }

    private static Properties wood(float strength) {
        return Properties.of().strength(strength, 3).sound(SoundType.WOOD);
    }

    private static Properties glass() {
        return Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion();
    }

    private static Block register(String name, Properties properties, Property<?>... stateProperties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        properties.setId(ResourceKey.create(Registries.BLOCK, id));
        return BuiltInRegistries.BLOCK.register(id, new Block(properties) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(stateProperties);
            }
        });
    }

    public static final class ColoredBlocks {
        private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
                "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
        private final Map<String, Block> byColor = new LinkedHashMap<>();

        ColoredBlocks(String suffix) {
            for (String color : COLORS) {
                byColor.put(color, register(color + suffix, glass()));
            }
        }

        public Block get(String color) {
            return byColor.get(color);
        }

        public Block lightBlue() {
            return byColor.get("light_blue");
        }

        public Block red() {
            return byColor.get("red");
        }

        public Collection<Block> values() {
            return byColor.values();
        }
    }
}
