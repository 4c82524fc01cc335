// Stand-in for Minecraft's Style: colour and boldness of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Integer getColor() {
        return color;
    }

    public Style applyFormat(ChatFormatting f) {
        return f.isColor() ? new Style(f.getColor(), bold) : new Style(color, bold || f == ChatFormatting.BOLD);
    }
}
