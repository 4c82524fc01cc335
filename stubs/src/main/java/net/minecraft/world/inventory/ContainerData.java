// Stand-in for Minecraft's ContainerData: a small array of ints a menu keeps in sync.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
