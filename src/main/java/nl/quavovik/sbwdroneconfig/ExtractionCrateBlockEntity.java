/*
 * Stores 27 item slots as a chest-style container and, on each server tick, pulls items out of a
 * drone near the block. serverTick counts down a cooldown kept in the block entity's persistent
 * data. When the cooldown is zero it scans a box above the block for drone entities and passes the
 * first non-empty one to extractAllFromDrone, which fills crate slots in order through
 * insertIntoSlot. After a successful pull, the drone inventory is written back and the cooldown
 * restarts. saveContentsOnly and loadContentsOnly move just the item list through a tag,
 * separately from the regular save and load overrides.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ExtractionCrateBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * Key in getPersistentData that holds the remaining cooldown ticks; a missing key reads as 0,
     * so a new crate can transfer on its first tick.
     */
    private static final String TAG_TRANSFER_COOLDOWN = "sbwdroneconfigTransferCooldown";
    private static final int CONTAINER_SIZE = 27;

    /**
     * Every load path replaces this list rather than clearing it, so always read it through this
     * field or m_7086_.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);

    public ExtractionCrateBlockEntity(BlockPos pos, BlockState blockState) {
        super(AddonBlockEntities.EXTRACTION_CRATE.get(), pos, blockState);
    }

    /**
     * Returns true when at least one item moved; empty slots and battery stacks stay in the drone.
     * Each drone stack is offered as a copy to crate slots 0 to 26 in order, and the drone slot is
     * rewritten only when something moved. Example: a drone slot of 40 items meets crate slot 0
     * holding 50 of the same item with a limit of 64; 14 go there, the other 26 go into the next
     * empty slot, and the drone slot is cleared.
     */
    public boolean extractAllFromDrone(DroneInventoryContainer droneInventory) {
        boolean changed = false;
        for (int slot = 0; slot < droneInventory.m_6643_(); slot++) {
            ItemStack stack = droneInventory.m_8020_(slot);
            if (stack.m_41619_() || SbwCompat.isSbwBattery(stack)) {
                continue;
            }
            ItemStack remaining = stack.m_41777_();
            for (int crateSlot = 0; crateSlot < m_6643_() && !remaining.m_41619_(); crateSlot++) {
                remaining = insertIntoSlot(crateSlot, remaining);
            }

            // insertIntoSlot returns the same count when nothing fits, so movedCount is zero for a
            // full or mismatched crate and the drone slot is left untouched.
            int movedCount = stack.m_41613_() - remaining.m_41613_();
            if (movedCount > 0) {
                changed = true;
                if (remaining.m_41619_()) {
                    droneInventory.m_6836_(slot, ItemStack.f_41583_);
                } else {
                    droneInventory.m_6836_(slot, remaining);
                }
            }
        }
        if (changed) {
            // The crate is marked changed once per call, after all drone slots are handled.
            m_6596_();
        }
        return changed;
    }

    public CompoundTag saveContentsOnly() {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.m_18973_(tag, this.items);
        return tag;
    }

    /**
     * The list is rebuilt empty first, so a null or empty tag leaves the crate empty instead of
     * keeping its old items.
     */
    public void loadContentsOnly(CompoundTag tag) {
        this.items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (tag != null && !tag.m_128456_()) {
            ContainerHelper.m_18980_(tag, this.items);
        }
        m_6596_();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ExtractionCrateBlockEntity crate) {
        if (level.m_5776_()) {
            return;
        }

        // While the cooldown is above zero, each tick only lowers it by one; after a transfer it
        // is set to 8, so the next 8 ticks skip scanning.
        int cooldown = crate.getPersistentData().m_128451_(TAG_TRANSFER_COOLDOWN);
        if (cooldown > 0) {
            crate.getPersistentData().m_128405_(TAG_TRANSFER_COOLDOWN, cooldown - 1);
            return;
        }

        // The box covers the block plus a quarter block on each side and reaches 2.8 blocks up
        // from the block's bottom face.
        AABB scanBox = new AABB(
                pos.m_123341_() - 0.25D,
                pos.m_123342_(),
                pos.m_123343_() - 0.25D,
                pos.m_123341_() + 1.25D,
                pos.m_123342_() + 2.8D,
                pos.m_123343_() + 1.25D
        );

        // At most one drone is emptied per pass: drones with an empty inventory are skipped, and
        // the loop breaks after the first drone that gave up items.
        for (Entity entity : level.m_6249_(null, scanBox, SbwCompat::isDrone)) {
            DroneInventoryContainer droneInventory = new DroneInventoryContainer(entity);
            if (droneInventory.m_7983_()) {
                continue;
            }

            if (crate.extractAllFromDrone(droneInventory)) {
                // Writes the wrapper's changed slots back to the drone entity before the cooldown
                // starts.
                droneInventory.saveToDrone();
                crate.getPersistentData().m_128405_(TAG_TRANSFER_COOLDOWN, 8);
                break;
            }
        }
    }

    /**
     * Returns what did not fit: the empty stack when everything fit, the same stack object when
     * nothing fit, or a shortened copy otherwise. An empty slot takes a copy of the whole stack.
     * An occupied slot only tops up a stack that matches under ItemStack.m_150942_, up to its
     * limit. Example: a slot holding 60 of a 64-limit item, offered 10, gains 4 and returns 6.
     */
    private ItemStack insertIntoSlot(int slot, ItemStack stack) {
        ItemStack current = this.items.get(slot);
        if (current.m_41619_()) {
            this.items.set(slot, stack.m_41777_());
            return ItemStack.f_41583_;
        }

        if (!ItemStack.m_150942_(current, stack) || current.m_41613_() >= current.m_41741_()) {
            return stack;
        }

        int move = Math.min(current.m_41741_() - current.m_41613_(), stack.m_41613_());
        if (move <= 0) {
            return stack;
        }

        current.m_41769_(move);
        ItemStack remainder = stack.m_41777_();
        remainder.m_41774_(move);
        return remainder;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("block.sbwdroneconfig.extraction_crate");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory inventory) {
        return ChestMenu.m_39237_(containerId, inventory, this);
    }

    @Override
    public int m_6643_() {
        return CONTAINER_SIZE;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return this.items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Items are written only when the inherited m_59634_ check has not handled the tag;
        // m_142466_ mirrors this with m_59631_.
        if (!this.m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list is reset before reading, so slots absent from the tag end up empty.
        this.items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // A player may use the crate only while it is still the block entity at its position and
        // the player's squared distance to its centre is at most 64, that is, within 8 blocks.
        return this.f_58857_ != null
                && this.f_58857_.m_7702_(this.f_58858_) == this
                && player.m_20275_(this.f_58858_.m_123341_() + 0.5D,
                this.f_58858_.m_123342_() + 0.5D,
                this.f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }
}
