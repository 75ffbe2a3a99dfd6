// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack: falls, slides to a stop and disappears after five minutes (6000 ticks). */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_7678_(x, y, z, (float) (Math.random() * 360.0D), 0.0F);
        m_20334_(Math.random() * 0.2D - 0.1D, 0.2D, Math.random() * 0.2D - 0.1D);
        this.item = stack;
    }

    @Override protected void m_8097_() {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_() || ++age >= 6000) {
            m_146870_();
            return;
        }
        fallStandIn(0.04D, 0.588D, 0.98D);
    }
}
