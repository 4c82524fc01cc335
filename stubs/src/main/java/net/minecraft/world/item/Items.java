// Stand-in for Minecraft's Items: the vanilla items the stand-in uses, registered on load.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * Registers only these few vanilla items and the items of the stained glass blocks; Minecraft
     * registers every vanilla item.
     */
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_STAIRS = block(Blocks.OAK_STAIRS);
    public static final Item OBSERVER = block(Blocks.OBSERVER);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item REDSTONE = item("redstone");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item EMERALD = item("emerald");
    public static final Item DIAMOND = item("diamond");
    public static final Item STICK = item("stick");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, new Item.Properties().stacksTo(1)
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY));

    static {
        Blocks.STAINED_GLASS.values().forEach(Items::block);
    }

    private static Item item(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), p -> new BlockItem(block, p),
                new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, factory.apply(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
