/*
 * Decides stack limits and merge eligibility for items in the superbwarfare namespace.
 * getMaxStackSize gives 64 (or 1 when m_41768_ is true) for ids in the override set, and -1 for
 * everything else. canMergeStackableSbwItems needs both stacks to be candidates, neither to report
 * m_41768_, the same registry id, and equal tags after normalization. Normalization strips block
 * data that matches the allowed shapes, idle monitor fields and zero numbers. It then maps an
 * empty result to null, so a bare stack and a stack carrying only such data compare equal.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class SbwItemStackingRules {
    private static final String SBW_NAMESPACE = "superbwarfare";
    private static final int STACK_SIZE = 64;

    /**
     * Matched against the id's path (m_135815_) only, after isSbwStack has confirmed the
     * namespace, so the same path under another namespace never qualifies.
     */
    private static final Set<String> STACK_SIZE_OVERRIDE_ITEM_IDS = Set.of(
            "tm_62",
            "ptkm_1r",
            "lunge_mine",
            "monitor",
            "artillery_indicator",
            "detonator",
            "dog_tag",
            "iff",
            "cell",
            "battery",
            "small_battery_pack",
            "medium_battery_pack",
            "large_battery_pack",
            "medical_kit",
            "charging_station",
            "creative_charging_station"
    );

    /**
     * Keys skipped at every nesting level by isHarmlessBlockEntityTag, whatever their value.
     */
    private static final Set<String> HARMLESS_BLOCK_ENTITY_KEYS = Set.of(
            "id",
            "x",
            "y",
            "z",
            "ForgeCaps",
            "ForgeData"
    );

    private SbwItemStackingRules() {
    }

    /**
     * Returns -1 for any stack outside the override set, including null or empty stacks, because
     * isExplicitStackSizeOverride checks isSbwStack first.
     */
    public static int getMaxStackSize(ItemStack itemStack) {
        if (!isExplicitStackSizeOverride(itemStack)) {
            return -1;
        }

        if (itemStack.m_41768_()) {
            return 1;
        }

        return STACK_SIZE;
    }

    public static boolean canMergeStackableSbwItems(ItemStack first, ItemStack second) {
        if (!isStackingCandidate(first) || !isStackingCandidate(second)) {
            return false;
        }

        if (first.m_41768_() || second.m_41768_()) {
            return false;
        }

        ResourceLocation firstId = ForgeRegistries.ITEMS.getKey(first.m_41720_());
        ResourceLocation secondId = ForgeRegistries.ITEMS.getKey(second.m_41720_());
        if (!Objects.equals(firstId, secondId)) {
            return false;
        }

        // Objects.equals treats two null results as equal. A stack with no tag therefore merges
        // with one whose tag holds only Energy 0, while Energy 0 against Energy 5 does not merge.
        return Objects.equals(normalizedTagForStacking(first), normalizedTagForStacking(second));
    }

    private static boolean isStackingCandidate(ItemStack itemStack) {
        if (!isSbwStack(itemStack)) {
            return false;
        }

        // The item must be either listed in the override set or already allowed above 1 by its own
        // item limit.
        return isExplicitStackSizeOverride(itemStack) || itemStack.m_41720_().getMaxStackSize(itemStack) > 1;
    }

    private static boolean isExplicitStackSizeOverride(ItemStack itemStack) {
        if (!isSbwStack(itemStack)) {
            return false;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
        return id != null && STACK_SIZE_OVERRIDE_ITEM_IDS.contains(id.m_135815_());
    }

    private static boolean isSbwStack(ItemStack itemStack) {
        if (itemStack == null || itemStack.m_41619_()) {
            return false;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
        return id != null && SBW_NAMESPACE.equals(id.m_135827_());
    }

    private static CompoundTag normalizedTagForStacking(ItemStack itemStack) {
        CompoundTag source = itemStack.m_41783_();
        if (source == null || source.m_128456_()) {
            return null;
        }

        // Order matters: block tags and monitor fields are stripped first and Energy last, and
        // only what is left takes part in the comparison.
        CompoundTag normalized = source.m_6426_();
        removeHarmlessBlockTag(normalized, "BlockEntityTag");
        removeHarmlessBlockTag(normalized, "BlockStateTag");
        removeHarmlessMonitorState(normalized);
        removeZeroNumeric(normalized, "Energy");
        return normalized.m_128456_() ? null : normalized;
    }

    private static void removeHarmlessBlockTag(CompoundTag tag, String key) {
        if (!tag.m_128425_(key, Tag.f_178203_)) {
            return;
        }

        CompoundTag blockTag = tag.m_128469_(key);
        // Removed when empty or when every key passes isHarmlessBlockEntityTag; a single other key
        // keeps the whole block tag in the comparison.
        if (blockTag.m_128456_() || isHarmlessBlockEntityTag(blockTag)) {
            tag.m_128473_(key);
        }
    }

    private static void removeHarmlessMonitorState(CompoundTag tag) {
        boolean linked = tag.m_128471_("Linked");
        boolean using = tag.m_128471_("Using");
        // LinkedDrone counts as unset when it is absent, equal to "none", or empty.
        boolean linkedDroneUnset = !tag.m_128441_("LinkedDrone")
                || "none".equals(tag.m_128461_("LinkedDrone"))
                || tag.m_128461_("LinkedDrone").isEmpty();

        // Any sign of an active link leaves all monitor keys in place, so linked monitors merge
        // only when these fields match exactly.
        if (linked || using || !linkedDroneUnset) {
            return;
        }

        tag.m_128473_("Linked");
        tag.m_128473_("Using");
        tag.m_128473_("LinkedDrone");
        // Positions are dropped only when zero; a stored nonzero position stays and still has to
        // match.
        removeZeroNumeric(tag, "PosX");
        removeZeroNumeric(tag, "PosY");
        removeZeroNumeric(tag, "PosZ");
    }

    private static void removeZeroNumeric(CompoundTag tag, String key) {
        Tag value = tag.m_128423_(key);
        if (value == null || !isNumericTag(value)) {
            return;
        }

        // Values within 1e-6 of zero count as zero, so 0.0000005 is removed while 0.01 is kept.
        if (Math.abs(tag.m_128459_(key)) < 0.000001D) {
            tag.m_128473_(key);
        }
    }

    private static boolean isHarmlessBlockEntityTag(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            Tag value = tag.m_128423_(key);
            if (HARMLESS_BLOCK_ENTITY_KEYS.contains(key)) {
                continue;
            }

            if (!isHarmlessBlockEntityValue(tag, key, value)) {
                return false;
            }
        }

        return true;
    }

    private static boolean isHarmlessBlockEntityValue(CompoundTag parent, String key, Tag value) {
        if (value == null) {
            return true;
        }

        if (value instanceof CompoundTag compoundTag) {
            return compoundTag.m_128456_() || isHarmlessBlockEntityTag(compoundTag);
        }

        if (value instanceof ListTag listTag) {
            return listTag.isEmpty();
        }

        if (isNumericTag(value)) {
            // Numeric values pass when zero or when the key looks like a fixed capacity. For
            // example, "MaxEnergy" lowercases to "maxenergy", contains "max", and passes at any
            // value.
            return isStaticCapacityKey(key) || Math.abs(parent.m_128459_(key)) < 0.000001D;
        }

        if (value.m_7060_() == Tag.f_178201_) {
            return parent.m_128461_(key).isEmpty();
        }

        // Any other tag type keeps the block tag in the comparison.
        return false;
    }

    private static boolean isNumericTag(Tag value) {
        byte id = value.m_7060_();
        // Type ids 1 through 6 form the range this class treats as numeric, for both
        // removeZeroNumeric and isHarmlessBlockEntityValue.
        return id >= 1 && id <= 6;
    }

    private static boolean isStaticCapacityKey(String key) {
        String lower = key.toLowerCase(Locale.ROOT);
        return lower.contains("capacity") || lower.contains("max");
    }
}
