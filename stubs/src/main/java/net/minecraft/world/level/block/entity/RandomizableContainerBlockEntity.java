// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity holding a list of stacks. A loot table id is kept and saved back, but no loot is rolled here. */
public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private String lootTable;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    /**
     * Only the LootTable string is read; Minecraft also reads a LootTableSeed long here, which
     * this stub ignores, and the save below likewise writes no seed.
     */
    protected boolean m_59631_(CompoundTag tag) {
        if (!tag.m_128425_("LootTable", 8)) return false;
        lootTable = tag.m_128461_("LootTable");
        return true;
    }

    protected boolean m_59634_(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.m_128359_("LootTable", lootTable);
        return true;
    }

    protected abstract Component m_6820_();
    protected abstract AbstractContainerMenu m_6555_(int containerId, Inventory inventory);
    protected abstract NonNullList<ItemStack> m_7086_();

    /**
     * Always the default name from m_6820_; Minecraft's container block entities return a custom
     * name instead when one is set.
     */
    @Override
    public Component m_5446_() { return m_6820_(); }

    /**
     * Builds the menu for any player; Minecraft's container block entities first check the lock
     * and spectator mode and return null when the player may not open it.
     */
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) { return m_6555_(containerId, inventory); }
    protected abstract void m_6520_(NonNullList<ItemStack> items);

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : m_7086_()) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) { return m_7086_().get(slot); }

    /**
     * Unlike Minecraft, no loot table is unpacked first and a stack larger than the container's
     * limit is stored as it is, not cut down.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        m_7086_().set(slot, stack);
        m_6596_();
    }
}
