/*
 * End-to-end tests that drive one shared game through typed commands and check what it prints,
 * sometimes reaching into the server player, registries or mod statics directly. Before each test
 * freshWorld takes a new world and resets the static draw settings, since the loaded mod outlives
 * each test. Helpers wrap common gestures: dragging the wand, clicking a screen card by its drawn
 * position, sending a raw build request past the server's cooldown, and opening the totem card.
 * Load-time checks that need a clean start use a second copy of the game in its own class loader,
 * reading back its log and key map.
 */
package com.belmerix.architecturalbuildingwand;

import static com.belmerix.architecturalbuildingwand.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belmerix.architecturalbuildingwand.client.ClientLogic;
import com.belmerix.architecturalbuildingwand.client.PlannerManager;
import com.belmerix.architecturalbuildingwand.item.ArcaneWandItem;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job of ../shared/JOBS.md, each given as the commands a player would type into the
 * stand-in game.
 */
class JobsTest {
    /**
     * Each gives one wand; later checks read it back from the main hand, so the tests depend on it
     * landing there.
     */
    private static final String WAND = "give architectural_building_wand:redstone_building_wand";
    private static final String ARCANE = "give architectural_building_wand:arcane_building_wand";

    /**
     * Kept so tests can change the server player's held stack or food directly instead of through
     * commands.
     */
    private Main game;

    @BeforeEach
    void freshWorld() {
        // Game.fresh also needs a new temp game directory each call, so nothing saved by one test
        // reaches the next.
        game = Game.fresh();
        // ClientLogic holds these settings statically, so without this reset a test would inherit
        // whatever template, mode or operation the previous test left.
        ClientLogic.setNewDrawTemplate(ClientLogic.NewDrawTemplate.SURFACE);
        ClientLogic.setMode(BuildRequestPayload.BuildMode.FILL);
        ClientLogic.setOperation(BuildRequestPayload.BuildOperation.BUILD);
    }

    /** Drags the wand from the top of the block at (x1, 63, z1) to the point above (x2, z2) on the layer y 64. */
    private static String dragFloor(int x1, int z1, int x2, int z2) {
        // A look at y 63.99 hits the top face of the ground block, so the drag starts on the layer
        // above; each tick lets the client register the press, the move and the release. For
        // example dragFloor(1, 2, 3, 4) covers x 1..3 and z 2..4 at y 64, the 9 blocks job06
        // expects.
        return run("look " + (x1 + 0.5) + " 63.99 " + (z1 + 0.5), "use", "tick",
                "look " + (x2 + 0.5) + " 64.5 " + (z2 + 0.5), "tick", "release", "tick");
    }

    /** Loads the mod in a class loader of its own, as a second game would, and returns its log. */
    private static String loadIsolated(String dist, String... commands) throws Exception {
        // Every class-path entry is reused, so the second loader sees the same mod and game
        // classes as this one.
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // The loaded game's startup messages are read from this buffer, so System.err is swapped
        // before anything loads.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        // With the platform loader as parent, game and mod classes are defined afresh instead of
        // being shared with the game this test class already loaded, so their static registries
        // and init logging run again.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            // Classes from that loader differ from the ones imported here, so Dist, Main and their
            // methods can only be reached by reflection; the dist name picks the enum constant by
            // field name.
            Class<?> dists = loader.loadClass("net.neoforged.api.distmarker.Dist");
            Class<?> main = loader.loadClass("net.minecraft.client.main.Main");
            Object other = main.getConstructor(dists).newInstance(dists.getField(dist).get(null));
            main.getMethod("newWorld").invoke(other);
            StringBuilder output = new StringBuilder();
            for (String command : commands) {
                output.append(main.getMethod("run", String.class).invoke(other, command));
            }
            // The cast to Map works because java.util comes from the shared platform loader; the
            // appended key set lets job02 check for "keys []".
            Object keys = loader.loadClass("net.minecraft.client.KeyMapping").getField("ALL").get(null);
            return log.toString(StandardCharsets.UTF_8) + output + "keys " + ((Map<?, ?>) keys).keySet();
        } finally {
            // Restored in finally, so a failing load still leaves later tests printing to the real
            // error stream.
            System.setErr(err);
        }
    }

    @Test
    void job01ClientLoadRegistersEverythingWithTheMetadataVersion() throws Exception {
        // A null result means the id was never registered.
        for (String id : List.of("arcane_infuser", "planner_totem", "planner_totem_interaction")) {
            assertTrue(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("architectural_building_wand", id)) != null, id);
        }
        // These counts are exact, so any extra registration in the mod's namespace fails them too.
        assertEquals(2, BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("architectural_building_wand")).count());
        assertEquals(4, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("architectural_building_wand")).count());
        assertEquals(2, BuiltInRegistries.MENU.keySet().stream().filter(id -> id.getNamespace().equals("architectural_building_wand")).count());
        // Build requests are handled on the server and totem prompts on the client, so each id is
        // checked in its own direction's map.
        assertTrue(PayloadRegistrar.serverHandlers.containsKey(Identifier.fromNamespaceAndPath("architectural_building_wand", "build_request")));
        assertTrue(PayloadRegistrar.clientHandlers.containsKey(Identifier.fromNamespaceAndPath("architectural_building_wand", "planner_totem_prompt")));
        assertTrue(KeyMapping.ALL.keySet().containsAll(List.of("key.architectural_building_wand.settings_v2",
                "key.architectural_building_wand.eraser", "key.architectural_building_wand.planner",
                "key.architectural_building_wand.planner_zone", "key.architectural_building_wand.surface_wall")));
        // Menu screens and listeners: opening an infuser shows its screen.
        run("setblock 0 64 2 architectural_building_wand:arcane_infuser", "look 0.5 64.5 2.5", "use", "tick");
        // Only a registered menu screen produces this name, so opening a placed infuser covers the
        // screen registration.
        assertTrue(run("screen").startsWith("ArcaneInfuserScreen"));

        // The shared game finished starting before this test ran, so its init lines can only be
        // seen in a second, isolated load.
        String log = loadIsolated("CLIENT");
        assertTrue(log.contains("Initializing Architectural Building Wand v1.0.0"), log);
        assertTrue(log.contains("Architectural Building Wand Client initialized!"), log);
    }

    @Test
    void job02DedicatedServerLoadsWithoutClientHooks() throws Exception {
        // The commands give and show a wand and press a key, so a server-side load is exercised
        // beyond startup alone.
        String log = loadIsolated("DEDICATED_SERVER", WAND, "tick", "hand", "key V");
        assertTrue(log.contains("Architectural Building Wand initialized successfully!"), log);
        // Any client initialisation would print a line containing "Client".
        assertFalse(log.contains("Client"), log);
        // An empty key map proves no key mappings were registered on the server.
        assertTrue(log.contains("keys []"), log);
        assertTrue(log.contains("error: no client on a dedicated server"), log);
        // The server side keeps the wand's model data up on its own.
        assertTrue(log.contains("custom_model_data=CustomModelData[floats=[1.0, 1.0]"), log);
    }

    @Test
    void job03CreativeTabListsTheFourItemsInOrder() {
        // The text block ends with a newline, matching the last line of the printed listing.
        assertEquals("""
                Architectural Building Wand:
                  architectural_building_wand:redstone_building_wand "Redstone Building Wand"
                  architectural_building_wand:arcane_building_wand "Arcane Building Wand"
                  architectural_building_wand:arcane_infuser "Arcane Infuser"
                  architectural_building_wand:planner_totem "Planner Totem"
                """, run("creative"));
    }

    @Test
    void job04TooltipsAndTheEnchantmentWhitelist() {
        // The redstone wand shows four lines, its name among them; the arcane wand below shows
        // three.
        String tooltip = run(WAND, "tooltip main");
        assertTrue(tooltip.contains("Redstone Building Wand\n"), tooltip);
        assertEquals(4, tooltip.lines().count(), tooltip);
        for (String allowed : List.of("silk_touch", "mending", "unbreaking")) {
            assertTrue(run("enchant main " + allowed + " 1").startsWith("enchanted"), allowed);
        }
        // Sharpness is refused on the redstone wand while the three whitelisted enchantments
        // succeed; the arcane wand accepts silk_touch but refuses mending.
        assertTrue(run("enchant main sharpness 1").startsWith("error"));
        run(ARCANE);
        assertTrue(run("tooltip main").lines().count() == 3);
        assertTrue(run("enchant main silk_touch 1").startsWith("enchanted"));
        assertTrue(run("enchant main mending 1").startsWith("error"));
        // The anvil combines the main-hand wand with the off-hand book, so the whitelist is
        // checked on that path as well as on direct enchanting.
        run("give enchanted_book 1 off", "enchant off sharpness 1");
        assertEquals("anvil: refused\n", run("anvil"));
        run("give enchanted_book 1 off", "enchant off silk_touch 1");
        assertTrue(run("anvil").contains("silk_touch"));
    }

    @Test
    void job05WandUpkeepSetsModelDataAndDurability() {
        // One tick after giving is enough for the upkeep to set model data and durability; the
        // arcane values match the 2000 that ArcaneWandItem uses as its energy maximum.
        String hand = run(ARCANE, "tick", "hand");
        assertTrue(hand.contains("custom_model_data=CustomModelData[floats=[2.0, 1.0]"), hand);
        assertTrue(hand.contains("max_damage=2000"), hand);
        hand = run(WAND, "tick", "hand");
        assertTrue(hand.contains("custom_model_data=CustomModelData[floats=[1.0, 1.0]"), hand);
        assertTrue(hand.contains("max_damage=256"), hand);
    }

    @Test
    void job06NewDrawBuildsOverTicksAndTakesBlocksAndDurability() {
        run(WAND, "give oak_planks 20 off");
        // Twenty planks go in the off hand; the 3 by 3 drag takes 9.
        String output = dragFloor(1, 2, 3, 4);
        assertTrue(output.contains("[overlay] Building 9 blocks with Redstone tier..."), output);
        // Right after the drag only 1 of the 9 is placed, so the build runs over later ticks.
        assertEquals("count 1\n", run("count 1 64 2 3 64 4 oak_planks"));
        output = run("tick 80");
        assertTrue(output.contains("[overlay] Built 9 blocks (FILL)"), output);
        assertEquals("count 9\n", run("count 1 64 2 3 64 4 oak_planks"));
        String hand = run("hand");
        // One durability per block: 9 blocks give damage 9, and 20 - 9 leaves 11 planks.
        assertTrue(hand.contains("minecraft:damage=9"), hand);
        assertEquals(11, countInInventory("minecraft:oak_planks"));
        // A block skipped because it was filled meanwhile, and blocks a broken wand never reached,
        // give their planks back.
        output = dragFloor(-1, -2, -3, -2) + run("setblock -3 64 -2 stone", "tick 80");
        // Stone fills one of the three cells before the build reaches it, so 2 are built and the
        // count drops from 11 to 9.
        assertTrue(output.contains("[overlay] Built 2 blocks (FILL)"), output);
        assertEquals(9, countInInventory("minecraft:oak_planks"));
        // At damage 255 of 256 the wand breaks early in the 3-block drag; only one plank stays
        // used, taking the count from 9 to 8.
        game.serverPlayer.getMainHandItem().set(DataComponents.DAMAGE, 255);
        output = dragFloor(2, -2, 4, -2) + run("tick 80");
        assertTrue(output.contains("[overlay] Redstone wand broke during building."), output);
        assertEquals(8, countInInventory("minecraft:oak_planks"));

        run(ARCANE, "gamemode survival");
        ArcaneWandItem.useEnergy(game.serverPlayer.getMainHandItem(), 100);
        String arcane = dragFloor(-2, 2, -3, 2) + run("tick 5");
        assertTrue(arcane.contains("[overlay] Built 2 blocks (FILL)"), arcane);
        // The arcane build draws energy instead of durability: 2 blocks cost 4 energy after the
        // 100 spent above, and 5 ticks are enough for it.
        assertEquals(2000 - 100 - 4, ArcaneWandItem.getEnergy(game.serverPlayer.getMainHandItem()));
        // Stopping the server mid-build gives back the planks not placed yet.
        output = run(WAND, "tp 0.5 64 10.5", "tick") + dragFloor(-1, 12, 1, 12) + run("quit");
        assertTrue(output.contains("[overlay] Building 3 blocks with Redstone tier..."), output);
        assertEquals(5, countInInventory("minecraft:oak_planks"));
    }

    /** Clicks the first card of the open screen whose text contains the label, at its drawn position. */
    private static String clickCard(String label) {
        // Cards print as text ending in " @x,y"; clicking 2 pixels inside that corner lands on the
        // card rather than its edge.
        for (String line : run("screen").lines().toList()) {
            if (line.contains(label) && line.contains(" @")) {
                String[] at = line.substring(line.lastIndexOf(" @") + 2).split(",");
                return run("click " + (Integer.parseInt(at[0]) + 2) + " " + (Integer.parseInt(at[1]) + 2));
            }
        }
        // The failure message carries the whole screen text, so a missing or renamed card is easy
        // to see.
        throw new AssertionError("no card " + label + " in " + run("screen"));
    }

    @Test
    void job07TemplatesModesAndTheWheelShapeTheDraw() {
        // Creative mode lets the wall build without blocks in the off hand.
        run("gamemode creative", ARCANE, "tick");
        assertTrue(run("key X", "tick").contains("[overlay] Template: Wall"));
        // With the Wall template the drag rises from the ground at x 1..3, z 3 up to y 66, a 3 by
        // 3 wall, hence 9 block models.
        String output = run("look 1.5 63.99 3.5", "use", "tick", "look 3.5 66.5 3.5", "tick", "render");
        assertTrue(output.contains("block models: 9"), output);
        // Scrolling during a drag changes the wall's axis, announced on the overlay.
        output = run("scroll 1", "tick", "render");
        assertTrue(output.contains("[overlay] Side Axis"), output);
        run("scroll 1", "tick", "release", "tick 2");
        assertEquals("count 9\n", run("count 1 64 3 3 66 3 stone"));

        // V opens the build mode screen, where each card click changes one setting.
        run("key V", "tick");
        assertTrue(clickCard("Template: Circle Surface").contains("[overlay] New Draw: Circle Surface"));
        clickCard("Mode: Fill");
        assertTrue(run("screen").contains("Mode: Hollow"));
        // Scrolling over the mode card steps it back, so the wheel changes a setting as a click
        // does.
        run("mouse 60 140", "scroll -1");
        assertTrue(run("screen").contains("Mode: Fill"));
        clickCard("Operation: Build");
        assertTrue(run("screen").contains("Operation: Erase"));
        // Erase is clicked back to Build so the final drag places blocks.
        clickCard("Operation: Erase");
        run("esc");
        // The drag spans a 5 by 5 box from x -5..-1 and z 3..7; the circle surface fills 21 of its
        // 25 cells.
        output = dragFloor(-1, 3, -5, 7) + run("tick 4");
        assertTrue(output.contains("Built 21 blocks (CYLINDER_FILL)"), output);
    }

    @Test
    void job08ShiftWheelTurnsTheOffhandBlockAndBuildsItTurned() {
        // Holding shift turns the scroll wheel into rotation of the off-hand block instead of the
        // draw.
        run("gamemode creative", ARCANE, "give oak_stairs 64 off", "tick", "key SHIFT down");
        assertTrue(run("scroll 1").contains("[overlay] Block rotation: east"));
        assertTrue(run("scroll 1").contains("[overlay] Block rotation: south"));
        run("key SHIFT up");
        dragFloor(1, 2, 2, 2);
        run("tick 20");
        // The drag covers x 1..2, z 2, and the stair at 2 64 2 takes the south facing chosen
        // above.
        assertTrue(run("block 2 64 2").contains("minecraft:oak_stairs[facing=south,half=bottom]"));
        // Three more shift turns bring the rotation to east with the stair's top half, which the
        // second build must reproduce.
        for (int i = 0; i < 3; i++) {
            run("key SHIFT down", "scroll 1", "key SHIFT up");
        }
        String output = dragFloor(-2, 3, -3, 3) + run("tick 2", "block -2 64 3");
        assertTrue(output.contains("minecraft:oak_stairs[facing=east,half=top]"), output);
    }

    @Test
    void job09EraserRemovesBlocksWithDropsAndCooldown() {
        // Three stones at x 1..3 on the layer y 64 are the erase target.
        run(WAND, "setblock 1 64 3 stone", "setblock 2 64 3 stone", "setblock 3 64 3 stone", "tick");
        assertTrue(run("key R", "tick").contains("[overlay] Eraser Mode ON"));
        String output = run("look 1.5 65 3.5", "use", "tick", "look 3.5 64.5 3.5", "tick", "release", "tick");
        // Erasing 3 blocks wears 3 durability and starts a 2.0 s recovery.
        assertTrue(output.contains("[overlay] Redstone wear 3 durability | recovery 2.0s"), output);
        output = run("tick 24");
        assertTrue(output.contains("[overlay] Removed 3 blocks (FILL)"), output);
        assertEquals("count 0\n", run("count 1 64 3 3 64 3"));
        // Each removed stone leaves one drop entity.
        assertTrue(run("entities").contains("3 entities"));
        run("setblock 1 64 3 stone", "setblock 2 64 3 stone");
        // This erase starts only a few ticks after the first one, well inside the 40 ticks of the
        // 2.0 s recovery, so it is refused.
        output = run("look 1.5 65 3.5", "use", "tick", "look 2.5 64.5 3.5", "tick", "release", "tick");
        assertTrue(output.contains("Wand is recovering"), output);
        assertTrue(run("key R", "tick").contains("[overlay] Eraser Mode OFF"));
    }

    /** Sends a build request as the client does and returns the server's messages. */
    private static String request(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        // Player.overlaySink is swapped to collect the server's overlay texts, then restored in
        // finally so later commands print as before.
        StringBuilder messages = new StringBuilder();
        Consumer<String> sink = Player.overlaySink;
        Player.overlaySink = text -> messages.append(text).append('\n');
        try {
            // Calling the sender directly skips the client's drag and preview, so the server's own
            // checks face raw coordinates and any block, air included.
            NetworkHandler.sendBuildRequest(new BuildRequestPayload(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2),
                    BuildRequestPayload.BuildMode.FILL, BuildRequestPayload.BuildOperation.BUILD,
                    BuildRequestPayload.BuildOrientation.POSITIVE_Y, block, 0));
        } finally {
            Player.overlaySink = sink;
        }
        return messages.toString();
    }

    /** The same, past the server's request cooldown. */
    private static String send(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        // The wait outlasts the window in which a new request is dropped silently, so each check
        // sees a real reply.
        run("tick 5");
        return request(x1, y1, z1, x2, y2, z2, block);
    }

    @Test
    void job10TheServerRefusesBadBuildRequests() {
        // No wand is held yet, so the first check is refused before any geometry is looked at.
        assertEquals("You must hold a Building Wand.\n", send(1, 64, 1, 2, 64, 1, Blocks.STONE));
        run(WAND, "tick");
        // x 0..70 spans 71 blocks, past the size limit.
        assertEquals("Selection exceeds the server size limit.\n", send(0, 64, 0, 70, 64, 0, Blocks.STONE));
        assertEquals("Selection is too far away.\n", send(200, 64, 200, 201, 64, 200, Blocks.STONE));
        // y 63 is the ground layer, so placing there is blocked.
        assertEquals("Build area blocked by existing blocks!\n", send(1, 63, 1, 2, 63, 1, Blocks.STONE));
        // The wand is held but the player has no stone, and the two-block row needs 2.
        assertEquals("Not enough blocks! Need 2\n", send(1, 64, 1, 2, 64, 1, Blocks.STONE));
        assertEquals("Invalid building block.\n", send(1, 64, 1, 2, 64, 1, Blocks.AIR));
        // A 12 by 12 area is 144 blocks, over the cap of 128.
        assertEquals("Too many blocks for one build. Max 128, selected 144.\n", send(1, 64, 1, 12, 64, 12, Blocks.STONE));
        // The teleport keeps the request near the player, so this refusal comes from the height
        // range rather than distance.
        run("tp 0.5 300 0.5");
        assertEquals("Selection contains unloaded or invalid terrain.\n", send(1, 318, 1, 2, 320, 1, Blocks.STONE));
        run("tp 0.5 64 0.5", ARCANE, "give stone 64 inv", "tick");
        // 2000 - 1990 leaves 10 energy, one short of the 11 the 3 by 3 request needs.
        ArcaneWandItem.useEnergy(game.serverPlayer.getMainHandItem(), 1990);
        assertEquals("Not enough arcane energy: 10/11\n", send(1, 64, 1, 3, 64, 3, Blocks.STONE));
        ArcaneWandItem.charge(game.serverPlayer.getMainHandItem(), 1990);
        // With this second stack the player holds 128 stone, enough for the 81 blocks of the 9 by
        // 9 request.
        run("give stone 64 inv");
        assertEquals("Building 81 blocks with Arcane tier...\n", send(1, 64, 1, 9, 64, 9, Blocks.STONE));
        // A second request within 4 ticks is dropped without a word; later ones wait for the first.
        assertEquals("", request(1, 65, 1, 2, 65, 1, Blocks.STONE));
        // After the wait the request is answered but refused, since the 81-block build is still
        // running.
        assertEquals("Finish the current wand operation first.\n", send(1, 65, 1, 2, 65, 1, Blocks.STONE));
        run("tick 20");
        // The totem at 10 64 10 makes x 4..5, z 5 part of a Planner Zone, which blocks real
        // builds.
        run("setblock 10 64 10 architectural_building_wand:planner_totem", "tick 2");
        assertEquals("Real block changes are disabled in the Planner Zone.\n", send(4, 65, 5, 5, 65, 5, Blocks.STONE));
    }

    @Test
    void job11GhostPreviewsMarkObstructedAndErasedBlocks() {
        run("gamemode creative", ARCANE, "setblock 2 64 3 stone", "tick");
        String frame = run("look 1.5 63.99 3.5", "use", "tick", "look 3.5 64.5 3.5", "tick", "render");
        assertTrue(frame.contains("block models: 3"), frame);
        // Splitting with limit -1 keeps trailing empty parts, so pieces minus one counts the red
        // outlines exactly; only the stone in the row is obstructed.
        assertEquals(1, frame.split("#FFFF3333", -1).length - 1, frame);
        assertTrue(frame.contains("(1.50, -1.62, 2.50) minecraft:stone outline #FFFF3333"), frame);
        run("release", "tick", "key R", "tick");
        // In eraser mode the drag targets the ground row at y 63, and all 3 blocks get the same
        // red marking.
        frame = run("look 1.5 63.99 3.5", "use", "tick", "look 3.5 63.5 3.5", "tick", "render");
        assertTrue(frame.contains("block models: 3"), frame);
        assertEquals(3, frame.split("#FFFF3333", -1).length - 1, frame);
        run("release", "tick", "key R", "tick");
        // Releasing and turning the eraser off clears every ghost model.
        assertTrue(run("render").contains("block models: 0"));
    }

    @Test
    void job12ArcaneInfuserChargesTheWandAndKeepsItsContents() {
        // The infuser goes on top of 0 63 2, so it stands at 0 64 2.
        run("give architectural_building_wand:arcane_infuser", "look 0.5 63.99 2.5", "use", "tick", ARCANE, "tick");
        // Spending 500 leaves 1500 energy, shown below as the starting mana.
        ArcaneWandItem.useEnergy(game.serverPlayer.getMainHandItem(), 500);
        String output = run("look 0.5 64.5 2.5", "use", "tick", "menu put 0 redstone 4", "menu put 1 glowstone_dust 2",
                "menu put 0 diamond 1");
        assertTrue(output.contains("slot 0 refuses 1 minecraft:diamond"), output);
        // Shift-click moves the held wand from the hotbar into its slot.
        assertTrue(run("menu shift 31").contains("moved 1 architectural_building_wand:arcane_building_wand"));
        assertTrue(run("menu").contains("slot 3: 1 architectural_building_wand:arcane_building_wand"));
        // Reloading the block entity and reopening shows that slots 0 to 3 keep their contents;
        // the emerald completes the set and starts infusing.
        run("esc", "reload 0 64 2", "use", "tick", "menu put 2 emerald 1", "tick 20");
        // The client shows the frame the server sets, and the frame moves on.
        String block = run("block 0 64 2");
        // The frame is cut from the server's block state, so the client's copy must show the same
        // frame.
        String frame = block.substring(block.indexOf("[active=true"), block.indexOf(']') + 1);
        assertTrue(block.contains("(client: architectural_building_wand:arcane_infuser" + frame + ")"), block);
        assertFalse(run("tick 5", "block 0 64 2").contains(frame));
        String screen = run("screen");
        assertTrue(screen.contains("Infusing... 9s") && screen.contains("Mana 1500 / 2000"), screen);
        // 20 + 5 + 176 ticks reach the 200-tick batch length, so progress falls back to 0 and the
        // wand gains 250, from 1500 to 1750.
        output = run("tick 176", "menu", "screen", "block 0 64 2");
        assertTrue(output.contains("data 0 200 1750 2000"), output);
        assertFalse(output.contains("minecraft:redstone"), output);
        assertTrue(output.contains("Awaiting ingredients") && output.contains("Mana 1750 / 2000"), output);
        assertTrue(output.contains("arcane_infuser[active=false,animation_frame=0]"), output);
    }

    @Test
    void job13PlannerTotemLevelsUpFromDiamonds() {
        // The totem lands on top of 0 63 2, and after two ticks its interaction crystal stands
        // above it at y 65.
        run("give architectural_building_wand:planner_totem", "look 0.5 63.99 2.5", "use", "tick 2");
        assertTrue(run("block 0 65 2").contains("planner_totem_interaction"));
        String output = run("look 0.5 64.5 2.5", "use", "tick", "menu put 0 diamond 20", "tick 2", "menu", "screen");
        // Twenty diamonds raise the totem to level 1 and leave 12 of the next 16 paid.
        assertTrue(output.contains("data 1 16 12"), output);
        assertTrue(output.contains("LV 1 / 8") && output.contains("COST 16") && output.contains("PAID 12/16"), output);
        // Reloading and reopening shows the level and payment survive.
        run("esc", "reload 0 64 2", "use", "tick");
        assertTrue(run("menu").contains("data 1 16 12"));
        run("esc", "give diamond 3", "look 0.5 65.5 2.5");
        // Right-clicking the crystal with 3 diamonds does not level up; the message still asks for
        // 16.
        assertTrue(run("use").contains("[overlay] Totem Level 1 / 8 — needs 16 Diamonds for the next level."));
        run("give diamond 16");
        // With 19 in hand the totem reaches level 2, and the next cost rises to 24.
        assertTrue(run("use").contains("[overlay] Totem Level 2 / 8 — next level costs 24 Diamonds."));
        // Diamonds dropped at the crystal pay too: 24 of them reach level 3, and no item entities
        // remain.
        assertTrue(run("drop diamond 24 0.5 65.5 2.5", "tick").contains("[overlay] Totem Level 3 / 8"));
        assertTrue(run("tick", "entities").contains("0 entities"));
        // A second totem, outside the first one's zone, can be broken; its crystal goes with it.
        run("setblock 40 64 40 architectural_building_wand:planner_totem", "tick", "tp 40.5 64 37.5", "look 40.5 64.5 40.5");
        assertTrue(run("block 40 65 40").contains("planner_totem_interaction"));
        assertTrue(run("attack").contains("broke architectural_building_wand:planner_totem"));
        assertTrue(run("block 40 65 40").contains("minecraft:air"));
    }

    @Test
    void job17ContainerScreensLowerTheGuiScaleWhileOpen() {
        // A gui scale of 3 drops to 2 while the infuser screen is open and returns to 3 on esc.
        run("guiscale 3", "setblock 0 64 2 architectural_building_wand:arcane_infuser", "look 0.5 64.5 2.5", "use", "tick");
        assertEquals(2, Minecraft.getInstance().getWindow().getGuiScale());
        run("esc");
        assertEquals(3, Minecraft.getInstance().getWindow().getGuiScale());
        // The game outlives the test, so the scale is set back to 2 for later tests.
        run("guiscale 2");
    }

    @Test
    void job18WandKeysNeedTheWandAndNoScreen() {
        // Wand keys check the main hand first and explain what is missing.
        assertTrue(run("key R", "tick").contains("[overlay] Hold the Architectural Building Wand first."));
        run(WAND);
        assertTrue(run("key B", "tick").contains("[overlay] Planner Mode activates automatically inside an active Planner Totem zone."));
        // V does nothing while the infuser screen is open; after esc the same key opens the build
        // mode screen.
        run("setblock 0 64 2 architectural_building_wand:arcane_infuser", "look 0.5 64.5 2.5", "use", "tick", "key V", "tick");
        assertTrue(run("screen").startsWith("ArcaneInfuserScreen"));
        run("esc", "key V", "tick");
        assertTrue(run("screen").startsWith("BuildModeScreen"));
    }

    /** Z, then a wand click on the ground under (x, z): opens the template screen with the totem card. */
    private static String chooseTotemPlace(int x, int z) {
        // Z arms totem placement, and clicking the ground under (x, z) opens the card offering
        // that spot.
        return run("key Z", "tick", "look " + (x + 0.5) + " 63.99 " + (z + 0.5), "use", "tick", "release", "tick");
    }

    @Test
    void job14PlannerZoneSetupPlacesReplacesAndRemovesTheTotem() {
        run(WAND, "tick");
        assertTrue(chooseTotemPlace(0, 3).contains("[overlay] Planner Zone: right-click a block with the wand to place the Totem on it."));
        // Without OP permission the card click is refused.
        assertTrue(clickCard("Place Totem at 0, 64, 3").contains("[overlay] Planner Zone requires OP permission to activate."));
        run("esc", "op on");
        chooseTotemPlace(0, 3);
        // At 20.5, 20.5 the player is too far from 0, 64, 3 for the totem to be placed.
        run("tp 20.5 64 20.5");
        assertTrue(clickCard("Place Totem").contains("[overlay] Cannot place Planner Totem there. Move to a clear block."));
        run("esc", "tp 0.5 64 0.5");
        chooseTotemPlace(0, 3);
        // The zone measures 16 by 65 by 16, and a new totem starts at level 0.
        assertTrue(clickCard("Place Totem").contains("[overlay] Planner Totem placed. Planner Zone active: 16 x 65 x 16."));
        assertTrue(run("block 0 64 3").contains("planner_totem[level=0]"));
        run("esc");
        chooseTotemPlace(2, 2);
        clickCard("Place Totem");
        // Keeping the current totem leaves 0 64 3 in place and puts nothing at 2 64 2.
        clickCard("Keep Current Totem");
        assertTrue(run("block 0 64 3").contains("planner_totem[level=0]") && run("block 2 64 2").contains("minecraft:air"));
        run("esc");
        chooseTotemPlace(2, 2);
        clickCard("Place Totem");
        assertTrue(run("screen").contains("Replace the active Planner Totem?"));
        // Replacing removes the old totem at 0 64 3 and places the new one at 2 64 2.
        assertTrue(clickCard("Replace Totem").contains("[overlay] Previous Totem removed."));
        assertTrue(run("block 0 64 3").contains("minecraft:air") && run("block 2 64 2").contains("planner_totem"));
        run("esc", "tick", "op off", "key V", "tick");
        // Removal also needs OP; once granted, the totem and its crystal at y 65 both go.
        assertTrue(clickCard("Remove Totem").contains("[overlay] Planner Zone requires OP permission to remove the Totem."));
        run("op on");
        assertTrue(clickCard("Remove Totem").contains("[overlay] Planner Totem removed."));
        assertTrue(run("block 2 64 2").contains("minecraft:air") && run("block 2 65 2").contains("minecraft:air"));
    }

    @Test
    void job15PlannerModePlansInsteadOfBuilding() {
        // The totem at 0 64 6 switches Planner Mode on automatically, with no key pressed.
        run(WAND, "setblock 0 64 6 architectural_building_wand:planner_totem", "tick 2");
        // The 3 by 2 drag at x 1..3, z 2..3 plans 6 blocks and places no stone in the zone's box.
        String output = dragFloor(1, 2, 3, 3);
        assertTrue(output.contains("[overlay] Planned 6 blocks."), output);
        assertEquals("count 0\n", run("count -8 64 -8 8 70 12 stone"));
        String frame = run("render");
        assertTrue(frame.contains("block models: 6") && frame.contains("custom geometry: 1"), frame);
        // Logging out and in keeps the 6 planned blocks.
        run("logout", "login");
        assertTrue(run("render").contains("block models: 6"));
        run("key R", "tick");
        // The eraser drag at x 1, z 2..3 removes 2 of the 6 planned blocks, leaving 4.
        output = dragFloor(1, 2, 1, 3);
        assertTrue(output.contains("[overlay] Removed 2 planned blocks."), output);
        run("key R", "tick");
        // The drag to x 10 leaves the zone, so the whole plan is refused and the 4 blocks remain.
        output = dragFloor(3, 1, 10, 1);
        assertTrue(output.contains("[overlay] Planner Zone: every planned block must stay inside the cyan boundary."), output);
        assertEquals(4, PlannerManager.plannedBlocksSnapshot().size());
        // A stick is refused in Planner Mode, but the client still sends its block use.
        output = run("give stick", "look 1.5 63.99 4.5", "use");
        assertTrue(output.contains("[overlay] Planner Mode: only the wand can be used here.") && output.contains("client: use block"), output);
        // Using the wand outside the zone turns Planner Mode off and starts no drag.
        output = run(WAND, "tp 30.5 64 30.5", "tick", "look 30.5 63.99 32.5", "use", "tick");
        assertTrue(output.contains("[overlay] Planner Mode OFF: you left the Planner Zone."), output);
        assertFalse(output.contains("drag"), output);
    }

    @Test
    void job16PlannerZoneRulesOnTheServer() {
        run("setblock 3 63 3 oak_planks", "setblock 0 64 6 architectural_building_wand:planner_totem", "tick 2");
        // Inside the zone the player may fly, but is not made to fly.
        assertTrue(run("player").contains("mayfly true, flying false"));
        game.serverPlayer.getFoodData().setFoodLevel(10);
        // One tick refills food from 10 to 20.
        assertTrue(run("tick", "player").contains("food 20"));
        // After ten ticks the zombie is gone and only the cow remains.
        run("summon zombie 2 64 4", "summon cow 3 64 4", "tick 10");
        assertEquals("minecraft:cow at 3, 64, 4\n1 entities\n", run("entities"));
        // Attacking the planks leaves them, and the stone placed below never appears at 3 64 3.
        run("look 3.5 63.99 3.5", "attack");
        assertTrue(run("block 3 63 3").contains("oak_planks"));
        run("give stone 1", "use");
        assertEquals("count 0\n", run("count 3 64 3 3 64 3"));
        run(WAND, "tick");
        assertEquals("Real block changes are disabled in the Planner Zone.\n", send(-2, 64, -2, -1, 64, -2, Blocks.STONE));
        // Leaving the zone takes flight away; returning and quitting leaves it off too.
        run("tp 40.5 64 40.5", "tick");
        assertTrue(run("player").contains("mayfly false"));
        run("tp 0.5 64 2.5", "tick", "quit");
        assertTrue(run("player").contains("mayfly false"));
    }

    /**
     * Sums stack counts over every slot whose item id matches; job06 counts planks given to the
     * off hand, so the off-hand slot is within getContainerSize.
     */
    private int countInInventory(String item) {
        int count = 0;
        for (int i = 0; i < game.serverPlayer.getInventory().getContainerSize(); i++) {
            if (BuiltInRegistries.ITEM.getKey(game.serverPlayer.getInventory().getItem(i).getItem()).toString().equals(item)) {
                count += game.serverPlayer.getInventory().getItem(i).getCount();
            }
        }
        return count;
    }
}
