// Stand-in for Minecraft's RenderTypes: factories for render types.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityTranslucent(Identifier texture, boolean outline) {
        return new RenderType("entity_translucent(" + texture + (outline ? ", outline" : "") + ")");
    }
}
