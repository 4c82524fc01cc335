// Stand-in for NeoForge's RegisterKeyMappingsEvent: mods add their key mappings to the options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public static final List<KeyMapping> MOD_MAPPINGS = new ArrayList<>();

    public void register(KeyMapping mapping) {
        MOD_MAPPINGS.add(mapping);
    }
}
