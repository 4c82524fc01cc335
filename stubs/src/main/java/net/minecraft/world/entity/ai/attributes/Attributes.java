// Stand-in for Minecraft's Attributes: the attribute constants (only those callers use).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Attributes {
    private static final Registry<Attribute> REGISTRY = new Registry<>(ResourceKey.<Attribute>createRegistryKey(Identifier.withDefaultNamespace("attribute")));
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("block_interaction_range", 4.5D);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue) {
        // Uses a private registry and sets no bounds, where Minecraft registers it built-in with a
        // range of 0 to 64.
        return REGISTRY.wrapAsHolder(REGISTRY.register(Identifier.withDefaultNamespace(name), new Attribute("attribute.name." + name, defaultValue)));
    }
}
