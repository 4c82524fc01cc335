/*
 * Adds one dark-gray translated line of search keywords to a tooltip; the redstone wand's hover
 * text calls appendTo after its own description line.
 */
package com.belmerix.architecturalbuildingwand.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

final class WandSearchKeywords {
    private static final String TRANSLATION_KEY = "item.architectural_building_wand.search_keywords";

    private WandSearchKeywords() {
    }

    static void appendTo(Consumer<Component> tooltipConsumer) {
        tooltipConsumer.accept(
                Component.translatable(TRANSLATION_KEY).withStyle(ChatFormatting.DARK_GRAY)
        );
    }
}
