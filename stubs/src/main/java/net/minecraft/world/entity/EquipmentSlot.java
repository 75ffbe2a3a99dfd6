// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity;

/** Hand and armour slots; armourIndex is the slot's place in the player's armour list (feet first). */
public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(-1), FEET(0), LEGS(1), CHEST(2), HEAD(3);

    public final int armourIndex;

    EquipmentSlot(int armourIndex) { this.armourIndex = armourIndex; }
}
