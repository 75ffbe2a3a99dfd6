package nl.quavovik.sbwdroneconfig;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class AddonStackTags {
    private AddonStackTags() {
    }

    /**
     * This returns a copy of the stack's data, so edits to it stay off the stack until passed to
     * save. A null or empty stack yields a fresh empty tag.
     */
    public static CompoundTag get(ItemStack stack) {
        if (stack == null || stack.m_41619_() || stack.m_41783_() == null) {
            return new CompoundTag();
        }
        return stack.m_41783_().m_6426_();
    }

    /**
     * Retrieve a copy of the item NBT tag.
     *
     * @param stack The ItemStack to query
     * @return An empty {@link CompoundTag} is returned if no tag exists
     */
    public static CompoundTag getOrCreate(ItemStack stack) {
        return get(stack);
    }

    public static boolean has(ItemStack stack) {
        // This is true only when the tag holds at least one key.
        return stack != null && !stack.m_41619_() && stack.m_41783_() != null && !stack.m_41783_().m_128456_();
    }

    /**
     * Save an item NBT tag.
     * This method installs a copy of the given tag as the new NBT tag.
     * The original tag can be further manipulated without affecting the item tag after saving.
     *
     * @param stack The ItemStack to update
     * @param tag   The new item tag; {@code null} or an empty tag removes the tag.
     */
    public static void save(ItemStack stack, CompoundTag tag) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        if (tag == null || tag.m_128456_()) {
            stack.m_41751_(null);
        } else {
            stack.m_41751_(tag.m_6426_());
        }
    }

    /**
     * This is a read-modify-write on a copy. If the updater clears the tag, the tag is
     * removed. On a null or empty stack, the edits are discarded.
     */
    public static void update(ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = getOrCreate(stack);
        updater.accept(tag);
        save(stack, tag);
    }
}
