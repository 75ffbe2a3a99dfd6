// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.nbt;

/** An NBT value. Type ids: 1-6 numbers (byte..double), 8 string, 9 list, 10 compound, 11 int array. */
public interface Tag {
    int f_178201_ = 8;
    int f_178203_ = 10;

    byte m_7060_();
    Tag m_6426_();
}
