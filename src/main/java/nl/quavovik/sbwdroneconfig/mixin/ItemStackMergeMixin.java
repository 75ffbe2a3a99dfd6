/*
 * SbwItemStackingRules can force the stack-equality check to return true for pairs it accepts. For
 * every other pair, the vanilla comparison still decides.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.world.item.ItemStack;

import nl.quavovik.sbwdroneconfig.SbwItemStackingRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackMergeMixin {

    /**
     * Both method names are listed with remap = false so whichever exists is matched. require = 0
     * tolerates neither being present.
     */
    @Inject(
            method = {"isSameItemSameTags", "m_150942_"},
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private static void sbwdroneconfig$allowSafeSbwItemStackMerging(
            ItemStack first,
            ItemStack second,
            CallbackInfoReturnable<Boolean> cir) {
        // Only a positive answer is forced; a false result leaves the callback alone so vanilla
        // logic runs.
        if (SbwItemStackingRules.canMergeStackableSbwItems(first, second)) {
            cir.setReturnValue(true);
        }
    }
}
