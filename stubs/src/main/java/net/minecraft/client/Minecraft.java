// Stand-in for Minecraft's client singleton: player, level, options, GUI and window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    public File gameDirectory = new File(".");
    public final Gui gui;
    public final MouseHandler mouseHandler;
    private final Window window = new Window();
    private final ModelManager modelManager = new ModelManager();
    private MinecraftServer singleplayerServer;

    private Minecraft() {
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
    }

    /**
     * Builds the instance lazily on first call, where Minecraft sets it once in its own
     * constructor at startup.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /**
     * Delegates to Gui, while Minecraft keeps the open screen in its own field.
     */
    public void setScreen(Screen screen) {
        gui.setScreen(screen);
    }
}
