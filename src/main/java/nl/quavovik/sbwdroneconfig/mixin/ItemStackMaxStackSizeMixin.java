/*
 * Lets SbwItemStackingRules override the stack limit of any ItemStack. The hook is listed under
 * two method names with remapping off, so whichever name exists at runtime is hooked, and no match
 * is not an error.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.world.item.ItemStack;

import nl.quavovik.sbwdroneconfig.SbwItemStackingRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackMaxStackSizeMixin {

    @Inject(
        method = {"getMaxStackSize", "m_41741_"},
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        remap = false
    )
    private void sbwdroneconfig$overrideSbwMaxStackSize(
        CallbackInfoReturnable<Integer> cir
    ) {
        int maxStackSize = SbwItemStackingRules.getMaxStackSize(
            (ItemStack) (Object) this
        );

        // Zero or a negative value means no rule applies, and the game's own limit is computed
        // instead.
        if (maxStackSize > 0) {
            cir.setReturnValue(maxStackSize);
        }
    }
}
