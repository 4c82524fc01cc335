// Stand-in for Minecraft's launcher: the stand-in game that loads the mod and turns typed commands into input, ticks and frames.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FrameRecorder;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Unlike Minecraft's client launcher, whose static main parses launch options and opens the game,
 * this class holds a server level, a server player and, on the client, a local player sharing the
 * same inventory, abilities and food. It drives them from typed commands read one line at a time.
 */
public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("V", 86, "R", 82, "B", 66, "Z", 90, "X", 88, "SHIFT", 340);

    private final Dist dist;
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<Integer> tappedKeys = new ArrayList<>();
    private PrintStream out = System.out;
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer serverPlayer;
    public LocalPlayer localPlayer;
    private boolean stopped;

    @FunctionalInterface
    private interface Command {
        void run(String[] args) throws Exception;
    }

    public Main(Dist dist) {
        this.dist = dist;
        Bootstrap.bootStrap();
        if (dist == Dist.CLIENT) {
            Minecraft.getInstance().gameDirectory = new File(System.getProperty("game.dir", "run"));
        }
        ModLoader.loadMods(dist);
        Player.overlaySink = text -> out.println("[overlay] " + text);
        registerCommands();
    }

    public static void main(String[] args) throws Exception {
        // A --server argument picks the dedicated-server dist here, whereas Minecraft starts a
        // dedicated server from a separate main class.
        boolean dedicated = List.of(args).contains("--server");
        Main game = new Main(dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        game.newWorld();
        game.out.println("Stand-in game ready (" + (dedicated ? "dedicated server" : "client") + "). Type a command, or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!game.stopped && (line = in.readLine()) != null) {
            game.execute(line);
        }
        if (!game.stopped) {
            game.execute("quit");
        }
    }

    /** Runs one command and returns what it printed. */
    public String run(String line) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream previous = out;
        out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        try {
            execute(line);
        } finally {
            out = previous;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        Command command = commands.get(words[0].toLowerCase());
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        try {
            if (command == null) {
                throw new IllegalArgumentException("unknown command " + words[0]);
            }
            command.run(args);
        } catch (Exception exception) {
            out.println("error: " + (exception.getMessage() == null ? exception : exception.getMessage()));
        }
    }

    private boolean client() {
        return dist == Dist.CLIENT;
    }

    /** A fresh world and player: the old server stops, a new one starts and the player logs in. */
    public void newWorld() {
        if (server != null && !stopped) {
            stopServer();
        }
        stopped = false;
        server = new MinecraftServer(!client());
        level = new ServerLevel(server);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        Inventory inventory = new Inventory();
        Abilities abilities = new Abilities();
        FoodData food = new FoodData();
        serverPlayer = new ServerPlayer(server, level, profile, inventory, abilities, food);
        server.getPlayerList().getPlayers().add(serverPlayer);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        if (client()) {
            Minecraft minecraft = Minecraft.getInstance();
            ClientLevel clientLevel = new ClientLevel();
            localPlayer = new LocalPlayer(clientLevel, profile, inventory, abilities, food);
            minecraft.level = clientLevel;
            minecraft.player = localPlayer;
            minecraft.gameDirectory = new File(System.getProperty("game.dir", "run"));
            minecraft.setSingleplayerServer(server);
            minecraft.gui.setScreen(null);
            ServerLevel.blockListener = (pos, state) -> clientLevel.setBlock(pos, state, Block.UPDATE_ALL);
            ServerGamePacketListenerImpl.clientSink = this::receiveOnClient;
            ClientPacketDistributor.install();
        }
        setGameMode(GameType.SURVIVAL);
        teleport(0.5D, 64.0D, 0.5D);
        if (client()) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
        }
    }

    private void receiveOnClient(net.minecraft.network.protocol.Packet<?> packet) {
        // Packets reach the client by a direct call as soon as the server sends them, not over a
        // connection handled on the client's thread as in the game. Only block updates and
        // open-screen packets are acted on; any other packet is ignored.
        Minecraft minecraft = Minecraft.getInstance();
        if (packet instanceof ClientboundBlockUpdatePacket update) {
            minecraft.level.setBlock(update.getPos(), update.getBlockState(), Block.UPDATE_ALL);
        } else if (packet instanceof ClientboundOpenScreenPacket open) {
            MenuScreens.create(open.getType(), minecraft, open.getContainerId(), open.getTitle());
        }
    }

    private void stopServer() {
        if (client()) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        stopped = true;
    }

    private void setGameMode(GameType type) {
        serverPlayer.setGameMode(type);
        if (client()) {
            localPlayer.setGameModeForPlayer(type);
        }
    }

    private void teleport(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        if (client()) {
            localPlayer.setPos(x, y, z);
        }
    }

    private void requireClient() {
        if (!client()) {
            throw new IllegalStateException("no client on a dedicated server");
        }
    }

    private void tick() {
        // Client work (screen tick, block entities, the tick event) runs before the server tick on
        // this one thread, whereas the game ticks its integrated server on a thread of its own.
        // Keys tapped by the key command stay down until the whole tick has run.
        if (client()) {
            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = minecraft.gui.screen();
            if (screen != null) {
                screen.tick();
            }
            minecraft.level.tickBlockEntities();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        server.tickServer();
        if (client()) {
            syncMenu();
            for (int key : tappedKeys) {
                KeyMapping.set(key, false);
            }
            tappedKeys.clear();
        }
    }

    /** Copies the server menu's slots and data to the client menu, as the game's menu sync does. */
    private void syncMenu() {
        // Unlike the game, which sends only changed slots and data in packets, every slot and data
        // value is copied straight across on each tick. This happens only while each side holds a
        // distinct menu with the same container id.
        AbstractContainerMenu from = serverPlayer.containerMenu;
        AbstractContainerMenu to = localPlayer.containerMenu;
        if (from == null || to == null || from == to || from.containerId != to.containerId) {
            return;
        }
        for (int i = 0; i < Math.min(from.slots.size(), to.slots.size()); i++) {
            to.slots.get(i).set(from.slots.get(i).getItem().copy());
        }
        for (int i = 0; i < Math.min(from.getDataCount(), to.getDataCount()); i++) {
            to.setData(i, from.getDataValue(i));
        }
    }

    private void registerCommands() {
        commands.put("tick", args -> {
            int count = args.length > 0 ? Integer.parseInt(args[0]) : 1;
            for (int i = 0; i < count && !stopped; i++) {
                tick();
            }
            out.println("ticked " + count + " (server tick " + server.getTickCount() + ")");
        });
        commands.put("tp", args -> {
            teleport(num(args, 0), num(args, 1), num(args, 2));
            out.println("teleported to " + serverPlayer.position());
        });
        commands.put("look", args -> {
            Vec3 target = new Vec3(num(args, 0), num(args, 1), num(args, 2));
            Vec3 delta = target.subtract(serverPlayer.getEyePosition());
            float yaw = (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
            float pitch = (float) Math.toDegrees(-Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)));
            for (Player player : players()) {
                player.setYRot(yaw);
                player.setXRot(pitch);
            }
            out.println("looking at " + target + " (yaw " + Math.round(yaw) + ", pitch " + Math.round(pitch) + ", facing " + serverPlayer.getDirection().getName() + ")");
        });
        commands.put("player", args -> {
            FoodData food = serverPlayer.getFoodData();
            out.println("position " + serverPlayer.position() + ", block " + serverPlayer.blockPosition().toShortString());
            out.println("game mode " + serverPlayer.gameMode().getName() + ", mayfly " + serverPlayer.getAbilities().mayfly + ", flying " + serverPlayer.getAbilities().flying);
            out.println("food " + food.getFoodLevel() + ", saturation " + food.getSaturationLevel()
                    + ", op " + server.getPlayerList().isOp(new NameAndId(serverPlayer.getGameProfile())));
        });
        commands.put("gamemode", args -> {
            setGameMode(GameType.byName(word(args, 0)));
            out.println("game mode " + serverPlayer.gameMode().getName());
        });
        commands.put("op", args -> {
            NameAndId id = new NameAndId(serverPlayer.getGameProfile());
            if (word(args, 0).equals("on")) {
                server.getPlayerList().op(id);
            } else {
                server.getPlayerList().deop(id);
            }
            out.println("op " + server.getPlayerList().isOp(id));
        });
        commands.put("give", args -> {
            // Unlike the game's give command, which adds to the inventory, the main and off
            // choices replace whatever that hand already holds.
            ItemStack stack = new ItemStack(item(word(args, 0)), args.length > 1 ? Integer.parseInt(args[1]) : 1);
            String where = args.length > 2 ? args[2] : "main";
            out.println("gave " + stack + " (" + where + ")");
            switch (where) {
                case "main" -> serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
                case "off" -> serverPlayer.setItemInHand(InteractionHand.OFF_HAND, stack);
                case "inv" -> serverPlayer.getInventory().add(stack);
                default -> throw new IllegalArgumentException("main, off or inv expected");
            }
        });
        commands.put("hand", args -> {
            out.println("main: " + describe(serverPlayer.getMainHandItem()));
            out.println("off: " + describe(serverPlayer.getOffhandItem()));
        });
        commands.put("enchant", args -> {
            ItemStack stack = hand(args);
            Holder<Enchantment> enchantment = BuiltInRegistries.ENCHANTMENT.wrapAsHolder(
                    BuiltInRegistries.ENCHANTMENT.getValue(id(word(args, 1))));
            // An enchanted book carries any enchantment, stored for the anvil.
            boolean book = stack.is(Items.ENCHANTED_BOOK);
            if (stack.isEmpty() || !book && !stack.getItem().supportsEnchantment(stack, enchantment)) {
                out.println("error: " + stack.getHoverName().getString() + " cannot take " + args[1]);
                return;
            }
            // Any level is stored, with no check against the enchantment's maximum or against
            // clashes with enchantments already present, unlike the game's enchant command, which
            // refuses both.
            ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(stack));
            enchantments.set(enchantment, Integer.parseInt(word(args, 2)));
            stack.set(book ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, enchantments.toImmutable());
            out.println("enchanted: " + describe(stack));
        });
        commands.put("tooltip", args -> {
            for (Component line : hand(args).getTooltipLines(Item.TooltipContext.EMPTY, serverPlayer, TooltipFlag.NORMAL)) {
                out.println(line.getString());
            }
        });
        commands.put("creative", args -> {
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                out.println(tab.getDisplayName().getString() + ":");
                for (ItemStack stack : tab.getDisplayItems()) {
                    out.println("  " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString() + "\"");
                }
            }
        });
        commands.put("anvil", args -> {
            ItemStack left = serverPlayer.getMainHandItem();
            ItemStack right = serverPlayer.getOffhandItem();
            AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, "", 0, serverPlayer));
            if (event.isCanceled()) {
                out.println("anvil: refused");
                return;
            }
            ItemStack output = event.getOutput();
            if (output.isEmpty()) {
                // The vanilla combine: the right item's enchantments that the left item supports.
                output = left.copy();
                // This combine is simpler than the game's anvil: a right-hand level just replaces
                // the left one instead of two equal levels rising by one, incompatible
                // enchantments are not refused, and no cost or repair is worked out.
                ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(left));
                for (Map.Entry<Holder<Enchantment>, Integer> entry : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
                    if (left.getItem().supportsEnchantment(left, entry.getKey())) {
                        enchantments.set(entry.getKey(), entry.getValue());
                    }
                }
                output.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
            }
            out.println("anvil: " + describe(output));
        });
        commands.put("setblock", args -> {
            BlockPos pos = pos(args, 0);
            level.setBlockAndUpdate(pos, state(word(args, 3)));
            out.println("set " + pos.toShortString() + " to " + level.getBlockState(pos));
        });
        commands.put("block", args -> {
            BlockPos pos = pos(args, 0);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            out.println(pos.toShortString() + ": " + level.getBlockState(pos)
                    + (blockEntity != null ? " with block entity" : "")
                    + (client() ? " (client: " + Minecraft.getInstance().level.getBlockState(pos) + ")" : ""));
        });
        commands.put("layer", args -> {
            int y = Integer.parseInt(word(args, 0));
            int x1 = Integer.parseInt(word(args, 1));
            int z1 = Integer.parseInt(word(args, 2));
            int x2 = Integer.parseInt(word(args, 3));
            int z2 = Integer.parseInt(word(args, 4));
            Map<Block, Character> legend = new LinkedHashMap<>();
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                StringBuilder row = new StringBuilder();
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    row.append(state.isAir() ? '.' : legend.computeIfAbsent(state.getBlock(), block -> (char) ('A' + legend.size())));
                }
                out.println(row);
            }
            legend.forEach((block, mark) -> out.println(mark + " = " + BuiltInRegistries.BLOCK.getKey(block)));
        });
        commands.put("count", args -> {
            BlockPos a = pos(args, 0);
            BlockPos b = pos(args, 3);
            Block only = args.length > 6 ? state(args[6]).getBlock() : null;
            int count = 0;
            for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
                for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                    for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                        BlockState state = level.getBlockState(new BlockPos(x, y, z));
                        if (only == null ? !state.isAir() : state.is(only)) {
                            count++;
                        }
                    }
                }
            }
            out.println("count " + count);
        });
        commands.put("summon", args -> {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id(word(args, 0)));
            if (type == null) {
                throw new IllegalArgumentException("unknown entity " + args[0]);
            }
            Entity entity = type.create(level);
            entity.setPos(num(args, 1), num(args, 2), num(args, 3));
            level.addFreshEntity(entity);
            out.println("summoned " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " at " + entity.position());
        });
        commands.put("entities", args -> {
            int count = 0;
            for (Entity entity : level.getEntities()) {
                if (!entity.isRemoved()) {
                    count++;
                    out.println(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " at " + entity.blockPosition().toShortString()
                            + (entity instanceof ItemEntity item ? " " + item.getItem() : ""));
                }
            }
            out.println(count + " entities");
        });
        commands.put("drop", args -> {
            ItemEntity entity = new ItemEntity(level, num(args, 2), num(args, 3), num(args, 4),
                    new ItemStack(item(word(args, 0)), Integer.parseInt(word(args, 1))));
            entity.setThrower(serverPlayer);
            level.addFreshEntity(entity);
            out.println("dropped " + entity.getItem() + " at " + entity.position());
        });
        commands.put("use", args -> {
            if (client()) {
                Minecraft.getInstance().options.keyUse.setDown(true);
            }
            use();
        });
        commands.put("release", args -> {
            requireClient();
            Minecraft.getInstance().options.keyUse.setDown(false);
            out.println("use key released");
        });
        commands.put("attack", args -> attack());
        commands.put("key", args -> {
            requireClient();
            Integer code = KEYS.get(word(args, 0).toUpperCase());
            if (code == null) {
                throw new IllegalArgumentException("key V, R, B, Z, X or SHIFT expected");
            }
            String action = args.length > 1 ? args[1] : "tap";
            Screen screen = Minecraft.getInstance().gui.screen();
            if (action.equals("up")) {
                KeyMapping.set(code, false);
                if (screen != null) {
                    screen.keyReleased(code, 0, 0);
                }
            } else {
                KeyMapping.set(code, true);
                if (screen != null) {
                    screen.keyPressed(code, 0, 0);
                } else {
                    KeyMapping.click(code);
                }
                if (!action.equals("down")) {
                    tappedKeys.add(code);
                }
            }
            out.println("key " + args[0].toUpperCase() + " " + action);
        });
        commands.put("scroll", args -> {
            requireClient();
            Minecraft.getInstance().mouseHandler.onScroll(num(args, 0));
            out.println("scrolled " + args[0]);
        });
        commands.put("mouse", args -> {
            requireClient();
            moveMouse(num(args, 0), num(args, 1));
            out.println("mouse at " + args[0] + " " + args[1]);
        });
        commands.put("click", args -> {
            requireClient();
            Minecraft minecraft = Minecraft.getInstance();
            int button = args.length > 2 ? Integer.parseInt(args[2]) : 0;
            moveMouse(num(args, 0), num(args, 1));
            minecraft.mouseHandler.onPress(0L, button, 1, 0);
            minecraft.mouseHandler.onPress(0L, button, 0, 0);
            out.println("clicked " + args[0] + " " + args[1]);
        });
        commands.put("esc", args -> {
            requireClient();
            Screen screen = Minecraft.getInstance().gui.screen();
            if (screen != null) {
                screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
            }
            out.println("escape");
        });
        commands.put("screen", args -> {
            requireClient();
            Screen screen = Minecraft.getInstance().gui.screen();
            if (screen == null) {
                out.println("no screen");
                return;
            }
            out.println(screen.getClass().getSimpleName() + ":");
            for (GuiGraphicsExtractor.DrawnText text : draw(screen).texts()) {
                out.println("  " + text.text() + " @" + text.x() + "," + text.y());
            }
        });
        commands.put("guiscale", args -> {
            // As the video settings do: the window takes the scale and an open screen is laid out again.
            requireClient();
            Minecraft minecraft = Minecraft.getInstance();
            Window window = minecraft.getWindow();
            window.setGuiScale(Integer.parseInt(word(args, 0)));
            Screen screen = minecraft.gui.screen();
            if (screen != null) {
                screen.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            }
            out.println("gui scale " + window.getGuiScale() + ", " + window.getGuiScaledWidth() + " x " + window.getGuiScaledHeight());
        });
        commands.put("screenshot", args -> {
            requireClient();
            Screen screen = Minecraft.getInstance().gui.screen();
            if (screen == null) {
                throw new IllegalStateException("no screen");
            }
            File file = new File(word(args, 0));
            ImageIO.write(draw(screen).image(), "png", file);
            out.println("saved " + file);
        });
        commands.put("menu", args -> {
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu == null) {
                throw new IllegalStateException("no menu open");
            }
            if (args.length > 0 && args[0].equals("put")) {
                Slot slot = menu.getSlot(Integer.parseInt(word(args, 1)));
                ItemStack stack = new ItemStack(item(word(args, 2)), Integer.parseInt(word(args, 3)));
                if (slot.hasItem() || !slot.mayPlace(stack)) {
                    out.println("slot " + args[1] + " refuses " + stack);
                    return;
                }
                slot.set(stack);
                out.println("put " + stack + " in slot " + args[1]);
                return;
            }
            if (args.length > 0 && args[0].equals("shift")) {
                // A shift-click: the server's click handling hands the slot to the menu's own quickMoveStack.
                Slot slot = menu.getSlot(Integer.parseInt(word(args, 1)));
                ItemStack before = slot.getItem().copy();
                menu.quickMoveStack(serverPlayer, slot.index);
                int moved = before.getCount() - slot.getItem().getCount();
                out.println(moved > 0 ? "moved " + describe(before.copyWithCount(moved)) + " from slot " + args[1] : "nothing moved from slot " + args[1]);
                return;
            }
            if (args.length > 0 && args[0].equals("take")) {
                Slot slot = menu.getSlot(Integer.parseInt(word(args, 1)));
                ItemStack taken = slot.remove(slot.getItem().getCount());
                serverPlayer.getInventory().add(taken);
                out.println("took " + taken + " from slot " + args[1]);
                return;
            }
            out.println(BuiltInRegistries.MENU.getKey(menu.getType()) + " #" + menu.containerId);
            for (Slot slot : menu.slots) {
                if (slot.hasItem()) {
                    out.println("  slot " + slot.index + ": " + describe(slot.getItem()));
                }
            }
            StringBuilder data = new StringBuilder("  data");
            for (int i = 0; i < menu.getDataCount(); i++) {
                data.append(' ').append(menu.getDataValue(i));
            }
            out.println(data);
        });
        commands.put("render", args -> {
            requireClient();
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState = new CameraRenderState();
            state.cameraRenderState.pos = localPlayer.getEyePosition();
            FrameRecorder recorder = new FrameRecorder();
            NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(), recorder));
            out.println(recorder.summary());
        });
        commands.put("reload", args -> {
            BlockPos pos = pos(args, 0);
            BlockEntity old = level.getBlockEntity(pos);
            if (old == null) {
                throw new IllegalStateException("no block entity at " + pos.toShortString());
            }
            TagValueOutput saved = TagValueOutput.createWithoutContext();
            old.saveCustomOnly(saved);
            BlockEntity fresh = old.getType().create(pos, level.getBlockState(pos));
            fresh.loadCustomOnly(TagValueInput.create(saved.result()));
            level.setBlockEntity(fresh);
            out.println("reloaded block entity at " + pos.toShortString());
        });
        commands.put("logout", args -> {
            requireClient();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
            out.println("logged out");
        });
        commands.put("login", args -> {
            requireClient();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
            out.println("logged in");
        });
        commands.put("quit", args -> {
            stopServer();
            out.println("server stopped");
        });
    }

    /** The commands take GUI coordinates, as the screen reports them; the mouse moves in window pixels. */
    private static void moveMouse(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        int scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(x * scale, y * scale);
    }

    private List<Player> players() {
        return client() ? List.of(localPlayer, serverPlayer) : List.of(serverPlayer);
    }

    private GuiGraphicsExtractor draw(Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        screen.extractRenderState(graphics, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(), 0.0F);
        return graphics;
    }

    /** Right-click: the looked-at entity or block, else the held item; each side posts its event, client first. */
    private void use() {
        // The entity and block hit are found once from the server player's look and reach, then
        // reused for both sides. In the game the client finds its own hit and sends it to the
        // server in a packet.
        double reach = serverPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
        Entity target = lookedAtEntity(reach);
        BlockHitResult hit = raycast(reach);
        for (Player player : players()) {
            InteractionHand hand = InteractionHand.MAIN_HAND;
            if (target != null) {
                report(player, NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target)), "interact with " + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
                continue;
            }
            if (hit == null) {
                PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
                if (!event.isCanceled()) {
                    player.getItemInHand(hand).getItem().use(player.level(), player, hand);
                }
                report(player, event, "use item");
                continue;
            }
            PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                    new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
            report(player, event, "use block " + hit.getBlockPos().toShortString());
            if (event.isCanceled()) {
                continue;
            }
            Level world = player.level();
            ItemStack stack = player.getItemInHand(hand);
            BlockState state = world.getBlockState(hit.getBlockPos());
            InteractionResult result = state.useItemOn(stack, world, player, hand, hit);
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
                result = state.useWithoutItem(world, player, hit);
            }
            if (!result.consumesAction() && !world.isClientSide() && stack.getItem() instanceof BlockItem blockItem) {
                blockItem.place(world, player, hand, hit);
            }
        }
    }

    /** Left-click: attacks the looked-at entity, or breaks the looked-at block on the server. */
    private void attack() {
        // A block breaks in this one call. In the game, survival mining builds up break progress
        // over several ticks before the block goes.
        double reach = serverPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
        Entity target = lookedAtEntity(reach);
        if (target != null) {
            for (Player player : players()) {
                AttackEntityEvent event = NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
                report(player, event, "attack " + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
                if (event.isCanceled()) {
                    return;
                }
            }
            target.discard();
            out.println("killed " + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
            return;
        }
        BlockHitResult hit = raycast(reach);
        if (hit == null) {
            out.println("nothing to attack");
            return;
        }
        BlockPos pos = hit.getBlockPos();
        for (Player player : players()) {
            PlayerInteractEvent.LeftClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, hit.getDirection()));
            report(player, event, "left-click " + pos.toShortString());
            if (event.isCanceled() && player == serverPlayer) {
                return;
            }
        }
        BlockState state = level.getBlockState(pos);
        if (state.getDestroySpeed(level, pos) < 0.0F && !serverPlayer.isCreative()) {
            out.println("cannot break " + state);
            return;
        }
        BreakBlockEvent event = NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, serverPlayer));
        if (event.isCanceled()) {
            if (event.notifyClient()) {
                serverPlayer.connection.send(new ClientboundBlockUpdatePacket(level, pos));
            }
            out.println("break refused at " + pos.toShortString());
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        state.getBlock().playerWillDestroy(level, pos, state, serverPlayer);
        level.removeBlock(pos, false);
        if (!serverPlayer.isCreative()) {
            Block.dropResources(state, level, pos, blockEntity, serverPlayer, serverPlayer.getMainHandItem());
        }
        out.println("broke " + state + " at " + pos.toShortString());
    }

    private void report(Player player, net.neoforged.bus.api.Event event, String action) {
        if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
            out.println((player.level().isClientSide() ? "client" : "server") + ": " + action + " cancelled");
        }
    }

    private Entity lookedAtEntity(double reach) {
        Vec3 eye = serverPlayer.getEyePosition();
        Vec3 look = serverPlayer.getLookAngle();
        Entity best = null;
        double bestDistance = reach;
        for (Entity entity : level.getEntities()) {
            if (entity == serverPlayer || entity.isRemoved() || entity instanceof ItemEntity) {
                continue;
            }
            AABB box = entity.getBoundingBox();
            double near = 0.0D;
            double far = bestDistance;
            double[][] slabs = {{eye.x, look.x, box.minX, box.maxX}, {eye.y, look.y, box.minY, box.maxY}, {eye.z, look.z, box.minZ, box.maxZ}};
            for (double[] slab : slabs) {
                if (Math.abs(slab[1]) < 1.0E-9) {
                    if (slab[0] < slab[2] || slab[0] > slab[3]) {
                        far = -1.0D;
                    }
                    continue;
                }
                double t1 = (slab[2] - slab[0]) / slab[1];
                double t2 = (slab[3] - slab[0]) / slab[1];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far && far >= 0.0D) {
                best = entity;
                bestDistance = near;
            }
        }
        return best;
    }

    /** The first non-air block along the look, with the face entered, walking the cells the ray crosses. */
    private BlockHitResult raycast(double reach) {
        // Any non-air block is hit as a whole cube, and a liquid block stops the ray like any
        // other. The game's pick passes through fluids and clips against each block's outline
        // shape.
        Vec3 eye = serverPlayer.getEyePosition();
        Vec3 look = serverPlayer.getLookAngle();
        BlockPos cell = BlockPos.containing(eye);
        double[] origin = {eye.x, eye.y, eye.z};
        double[] dir = {look.x, look.y, look.z};
        int[] pos = {cell.getX(), cell.getY(), cell.getZ()};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = dir[axis] > 0 ? 1 : -1;
            delta[axis] = dir[axis] == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dir[axis]);
            double boundary = dir[axis] > 0 ? pos[axis] + 1 - origin[axis] : origin[axis] - pos[axis];
            next[axis] = dir[axis] == 0 ? Double.MAX_VALUE : boundary * delta[axis];
        }
        Direction face = Direction.UP;
        double travelled = 0.0D;
        while (travelled <= reach) {
            BlockPos at = new BlockPos(pos[0], pos[1], pos[2]);
            if (!level.getBlockState(at).isAir()) {
                return new BlockHitResult(eye.add(look.scale(travelled)), face, at, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            travelled = next[axis];
            next[axis] += delta[axis];
            pos[axis] += step[axis];
            face = switch (axis) {
                case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
        }
        return null;
    }

    private ItemStack hand(String[] args) {
        return word(args, 0).equals("off") ? serverPlayer.getOffhandItem() : serverPlayer.getMainHandItem();
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack + " " + stack.getComponents();
    }

    private static String word(String[] args, int index) {
        if (index >= args.length) {
            throw new IllegalArgumentException("missing argument " + (index + 1));
        }
        return args[index];
    }

    private static double num(String[] args, int index) {
        return Double.parseDouble(word(args, index));
    }

    private static BlockPos pos(String[] args, int index) {
        return BlockPos.containing(num(args, index), num(args, index + 1), num(args, index + 2));
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }

    private static Item item(String text) {
        Item item = BuiltInRegistries.ITEM.getValue(id(text));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + text);
        }
        return item;
    }

    /** Parses id[prop=value,...] into a block state. */
    private static BlockState state(String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(id(open < 0 ? text : text.substring(0, open)));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + text);
        }
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=");
                state = withValue(state, block.getStateDefinition().getProperty(parts[0]), parts[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        if (property == null) {
            throw new IllegalArgumentException("unknown property in " + value);
        }
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("bad value " + value)));
    }
}
