// Stand-in for FML's FMLEnvironment: the dist the loader was started with.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist value) {
        dist = value;
    }
}
