/*
 * Defines a leather-material helmet item for the goggles. It appends translatable tooltip lines,
 * supplies one fixed armour texture for the head slot, and hands a shared client extension
 * instance to the client.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public class FpvGogglesItem extends ArmorItem {
    private static final String ARMOR_TEXTURE = "minecraft:textures/block/white_wool.png";

    /**
     * Translation keys added, in order, after the standard tooltip lines; if none are given, no
     * extra lines appear.
     */
    private final String[] tooltipKeys;

    public FpvGogglesItem(Item.Properties properties, String... tooltipKeys) {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, properties);
        this.tooltipKeys = tooltipKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // The parent's lines come first, so the custom keys always end the tooltip.
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        for (String tooltipKey : this.tooltipKeys) {
            tooltipComponents.add(Component.m_237115_(tooltipKey));
        }
    }

    @Override
    @Nullable
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Only the head slot gets the texture; any other slot returns null.
        return slot == EquipmentSlot.HEAD ? ARMOR_TEXTURE : null;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(FpvGogglesClientExtensions.INSTANCE);
    }
}
