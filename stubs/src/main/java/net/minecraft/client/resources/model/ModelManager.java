// Stand-in for Minecraft's ModelManager: holder of baked models (none are needed here).
package net.minecraft.client.resources.model;

public class ModelManager {
}
