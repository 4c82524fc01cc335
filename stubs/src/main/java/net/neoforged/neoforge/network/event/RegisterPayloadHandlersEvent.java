// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mods register their payload types.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    // One build talks to itself here, so there is no version to negotiate.
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
