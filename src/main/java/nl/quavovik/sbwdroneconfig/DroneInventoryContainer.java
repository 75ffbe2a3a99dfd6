package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The items a drone carries. SBW's drone has no item store of its own, so the slots live in the
 * drone's persistent data under one key: read when this view is made, written back on every change.
 */
public class DroneInventoryContainer implements Container {
    private static final String KEY = "SbwDroneInventory";
    private static final int SIZE = 9;

    private final Entity drone;
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);

    public DroneInventoryContainer(Entity drone) {
        this.drone = drone;
        ContainerHelper.m_18980_(drone.getPersistentData().m_128469_(KEY), items);
    }

    public void saveToDrone() {
        drone.getPersistentData().m_128365_(KEY, ContainerHelper.m_18973_(new CompoundTag(), items));
    }

    /** The charge of the SBW batteries carried, from each item's charge bar (0..13); NaN without a battery. */
    public double batteryPercent() {
        int batteries = 0;
        int bars = 0;
        for (ItemStack stack : items) {
            if (SbwCompat.isSbwBattery(stack)) {
                batteries += stack.m_41613_();
                bars += stack.m_150948_() * stack.m_41613_();
            }
        }
        return batteries == 0 ? Double.NaN : 100.0D * bars / (13 * batteries);
    }

    @Override
    public int m_6643_() {
        return SIZE;
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    // The rest of the host's Container (not declared by the stand-in): take stacks out, clear.
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack taken = ContainerHelper.m_18969_(items, slot, amount);
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        ItemStack taken = ContainerHelper.m_18966_(items, slot);
        m_6596_();
        return taken;
    }

    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public void m_6596_() {
        saveToDrone();
    }

    @Override
    public boolean m_6542_(Player player) {
        return drone.m_6084_() && player.m_20280_(drone) <= 64.0D;
    }
}
