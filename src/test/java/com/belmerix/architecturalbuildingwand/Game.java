package com.belmerix.architecturalbuildingwand;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;

/**
 * The stand-in game, loaded once per test run because the mod keeps static state; each test gets
 * a fresh world, player and game directory.
 */
final class Game {
    private static Main main;

    private Game() {
    }

    static Main fresh() {
        try {
            System.setProperty("game.dir", Files.createTempDirectory("abw-game").toString());
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        if (main == null) {
            main = new Main(Dist.CLIENT);
        }
        main.newWorld();
        return main;
    }

    /** Runs the commands in order and returns everything they printed. */
    static String run(String... commands) {
        StringBuilder output = new StringBuilder();
        for (String command : commands) {
            output.append(main.run(command));
        }
        return output.toString();
    }
}
