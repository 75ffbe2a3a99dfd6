// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.item;

public enum ArmorMaterials {
    LEATHER(5);

    final int durabilityMultiplier;

    ArmorMaterials(int durabilityMultiplier) { this.durabilityMultiplier = durabilityMultiplier; }
}
