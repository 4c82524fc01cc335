/*
 * Declares the mod's blocks and block entity types through deferred registers. The blocks are the
 * arcane infuser, the planner totem and a planner totem interaction block that is unbreakable and
 * has no collision. The block entity types tie the infuser and totem to their entity classes.
 * Identifiers and resource keys are built once so that each block's properties carry its registry
 * key. register attaches both registers to the mod event bus, which the mod constructor does.
 */
package com.belmerix.architecturalbuildingwand.block;

import com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWand;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ArchitecturalBuildingWand.MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ArchitecturalBuildingWand.MOD_ID);

    /**
     * All three identifiers use the mod namespace, and their paths match the names passed to
     * BLOCKS.register below.
     */
    public static final Identifier ARCANE_INFUSER_ID = Identifier.fromNamespaceAndPath(ArchitecturalBuildingWand.MOD_ID, "arcane_infuser");
    public static final Identifier PLANNER_TOTEM_ID = Identifier.fromNamespaceAndPath(ArchitecturalBuildingWand.MOD_ID, "planner_totem");
    public static final Identifier PLANNER_TOTEM_INTERACTION_ID = Identifier.fromNamespaceAndPath(ArchitecturalBuildingWand.MOD_ID, "planner_totem_interaction");
    private static final ResourceKey<Block> ARCANE_INFUSER_KEY = ResourceKey.create(Registries.BLOCK, ARCANE_INFUSER_ID);
    private static final ResourceKey<Block> PLANNER_TOTEM_KEY = ResourceKey.create(Registries.BLOCK, PLANNER_TOTEM_ID);
    private static final ResourceKey<Block> PLANNER_TOTEM_INTERACTION_KEY = ResourceKey.create(Registries.BLOCK, PLANNER_TOTEM_INTERACTION_ID);

    /**
     * The infuser gives off a fixed light level of 9 whatever its state, with hardness 3.5 and
     * blast resistance 6.0.
     */
    public static final DeferredBlock<ArcaneInfuserBlock> ARCANE_INFUSER = BLOCKS.register("arcane_infuser",
            () -> new ArcaneInfuserBlock(BlockBehaviour.Properties.of().setId(ARCANE_INFUSER_KEY)
                    .noOcclusion()
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(state -> 9)));
    /**
     * The totem's light grows with its LEVEL property. For example, LEVEL 3 gives 8 + 3 = 11.
     */
    public static final DeferredBlock<PlannerTotemBlock> PLANNER_TOTEM = BLOCKS.register("planner_totem",
            () -> new PlannerTotemBlock(BlockBehaviour.Properties.of().setId(PLANNER_TOTEM_KEY)
                    .noOcclusion()
                    .strength(4.0F, 8.0F)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(state -> 8 + state.getValue(PlannerTotemBlock.LEVEL))));
    /**
     * Hardness -1 makes this block unbreakable by players, and the very high blast resistance
     * keeps explosions from removing it. With no collision and no loot table, it does not block
     * movement and drops nothing.
     */
    public static final DeferredBlock<PlannerTotemInteractionBlock> PLANNER_TOTEM_INTERACTION = BLOCKS.register("planner_totem_interaction",
            () -> new PlannerTotemInteractionBlock(BlockBehaviour.Properties.of().setId(PLANNER_TOTEM_INTERACTION_KEY)
                    .noOcclusion()
                    .noCollision()
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)));
    /**
     * These suppliers run when the block entity type registry fires, after blocks are registered,
     * so ARCANE_INFUSER.get() resolves. Each type is valid only on its single block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcaneInfuserBlockEntity>> ARCANE_INFUSER_ENTITY = BLOCK_ENTITY_TYPES.register(
            "arcane_infuser",
            () -> new BlockEntityType<>(ArcaneInfuserBlockEntity::new, Set.<Block>of(ARCANE_INFUSER.get())));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlannerTotemBlockEntity>> PLANNER_TOTEM_ENTITY = BLOCK_ENTITY_TYPES.register(
            "planner_totem",
            () -> new BlockEntityType<>(PlannerTotemBlockEntity::new, Set.<Block>of(PLANNER_TOTEM.get())));

    private ModBlocks() {}

    /**
     * Both deferred registers must be attached here, during mod construction, so their entries are
     * created when the registry events fire.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
