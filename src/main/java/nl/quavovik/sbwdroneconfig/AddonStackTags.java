package nl.quavovik.sbwdroneconfig;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class AddonStackTags {
    private AddonStackTags() {
    }

    /**
     * This returns a copy of the stack's data, so edits to it stay off the stack until passed to
     * save. A null or empty stack yields a fresh empty tag.
     */
    public static CompoundTag get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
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
        // This is true only when the custom data holds at least one key.
        return stack != null && !stack.isEmpty() && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).size() > 0;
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
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (tag == null || tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.copy()));
        }
    }

    /**
     * This is a read-modify-write on a copy. If the updater clears the tag, the component is
     * removed. On a null or empty stack, the edits are discarded.
     */
    public static void update(ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = getOrCreate(stack);
        updater.accept(tag);
        save(stack, tag);
    }
}
