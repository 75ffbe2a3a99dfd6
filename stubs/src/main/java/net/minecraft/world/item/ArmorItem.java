// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.item;

/** Armour whose durability is the material's multiplier times the piece's base value. */
public class ArmorItem extends Item {
    public ArmorItem(ArmorMaterials material, Type type, Properties properties) {
        super(properties.m_41503_(material.durabilityMultiplier * type.baseDurability));
    }

    public enum Type {
        HELMET(11);

        final int baseDurability;

        Type(int baseDurability) { this.baseDurability = baseDurability; }
    }
}
