/*
 * Supplies the FPV goggles' armor model: for the head slot it returns one shared
 * FpvGogglesArmorModel, and for any other slot it hands back the model it was given. INSTANCE is
 * the only instance, since the constructor is private.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Client item extensions of the FPV goggles: the goggles model on the head. */
final class FpvGogglesClientExtensions implements IClientItemExtensions {
    static final FpvGogglesClientExtensions INSTANCE = new FpvGogglesClientExtensions();

    private FpvGogglesArmorModel model;

    private FpvGogglesClientExtensions() {
    }

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot,
                                                  HumanoidModel<?> original) {
        if (equipmentSlot != EquipmentSlot.HEAD) {
            return original;
        }
        // The model is built on the first head-slot request, and every later request reuses it.
        if (this.model == null) {
            this.model = FpvGogglesArmorModel.create();
        }
        return this.model;
    }
}
