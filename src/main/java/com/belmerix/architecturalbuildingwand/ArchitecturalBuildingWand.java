/*
 * Boots the mod. The constructor logs the version read from the mod metadata. It attaches the
 * block, item and menu registries and the network payload listener to the mod event bus, and
 * registers the enchantment and server wand handlers. On the client dist only, it also registers
 * key input and the hologram renderer, then loads the client entry class by name and calls its
 * static initialize with the same bus.
 */
package com.belmerix.architecturalbuildingwand;

import com.belmerix.architecturalbuildingwand.block.ModBlocks;
import com.belmerix.architecturalbuildingwand.client.ClientVersionCompat;
import com.belmerix.architecturalbuildingwand.client.KeyInputHandler;
import com.belmerix.architecturalbuildingwand.item.ModItems;
import com.belmerix.architecturalbuildingwand.item.WandEnchantmentHandler;
import com.belmerix.architecturalbuildingwand.logic.ServerWandHandler;
import com.belmerix.architecturalbuildingwand.menu.ModMenus;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ArchitecturalBuildingWand.MOD_ID)
public final class ArchitecturalBuildingWand {
    public static final String MOD_ID = "architectural_building_wand";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * NeoForge supplies the mod event bus and container. Registration runs here so the deferred
     * registers and listeners are in place before the bus fires its registry and payload events.
     */
    public ArchitecturalBuildingWand(IEventBus modEventBus, ModContainer modContainer) {
        String version = modContainer.getModInfo().getVersion().toString();
        LOGGER.info("Initializing Architectural Building Wand v{}...", version);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModMenus.register(modEventBus);
        modEventBus.addListener(NetworkHandler::registerPayloadHandlers);
        WandEnchantmentHandler.register();
        ServerWandHandler.register();

        // The FMLEnvironment check keeps the client-only setup off dedicated servers.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            KeyInputHandler.register(modEventBus);
            ClientVersionCompat.registerHologramRenderer();
            initializeClient(modEventBus);
        }

        LOGGER.info("Architectural Building Wand initialized successfully!");
    }

    private static void initializeClient(IEventBus modEventBus) {
        try {
            // The client class is named only as a string, so it is loaded only inside the client
            // branch. Any reflective failure becomes an IllegalStateException that aborts mod
            // construction: the class or method may be missing or inaccessible, or initialize
            // itself may throw and arrive wrapped as an InvocationTargetException.
            Class<?> clientClass = Class.forName("com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWandClient");
            clientClass.getMethod("initialize", IEventBus.class).invoke(null, modEventBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to initialize Architectural Building Wand client hooks", exception);
        }
    }
}
