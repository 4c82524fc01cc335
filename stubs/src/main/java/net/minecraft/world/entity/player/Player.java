// Stand-in for Minecraft's Player: a player entity with inventory, abilities and food.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    public static Consumer<String> overlaySink = text -> System.out.println("[overlay] " + text);
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities;
    private final FoodData foodData;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile, Inventory inventory, Abilities abilities, FoodData foodData) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventory = inventory;
        this.abilities = abilities;
        this.foodData = foodData;
        this.uuid = gameProfile.id();
        if (inventory.player == null) {
            inventory.player = this;
        }
        setPos(0.5D, 64.0D, 0.5D);
    }

    public abstract boolean isCreative();

    /**
     * Always false here, where Minecraft leaves spectator mode to each player subclass.
     */
    public boolean isSpectator() {
        return false;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        // Gives the attribute's default value and ignores any modifiers Minecraft would apply.
        return attribute.value().getDefaultValue();
    }

    public void sendOverlayMessage(Component message) {
        // Hands the plain text to overlaySink, which prints to standard output by default, where
        // Minecraft shows it on the client's screen.
        overlaySink.accept(message.getString());
    }

    public boolean mayInteract(Level level, BlockPos pos) {
        return true;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        // Leaves no menu open, where Minecraft's containerMenu falls back to the player's own
        // inventory menu and so is never null.
        containerMenu = null;
    }
}
