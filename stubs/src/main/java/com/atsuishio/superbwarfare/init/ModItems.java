// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.init;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Item.Properties;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The SBW items the mod names by id (monitor, payloads, crowbar, battery), as plain items. */
public final class ModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "superbwarfare");
    public static final RegistryObject<Item> MONITOR = REGISTRY.register("monitor", () -> new Item(new Properties().m_41487_(1)));

    static {
        REGISTRY.register("crowbar", () -> {
            Item crowbar = new Item(new Properties().m_41487_(1));
            ModTags.Items.TOOLS_CROWBAR.members.add(crowbar);
            return crowbar;
        });
        for (String name : new String[]{"tm_62", "mortar_shell", "mortar_shell_wp", "rpg_rocket_standard", "rpg_rocket_tbg",
                "rpg_rocket_yasin_105_tbg", "c4_bomb", "javelin_missile"}) {
            REGISTRY.register(name, () -> new Item(new Properties()));
        }
        // A battery: its charge is the Energy in its tag, out of 24000, shown on its item bar.
        REGISTRY.register("battery", () -> new Item(new Properties().m_41487_(1)) {
            @Override
            public int m_142158_(ItemStack stack) {
                CompoundTag tag = stack.m_41783_();
                return Math.round(13.0F * Math.min(tag == null ? 0 : tag.m_128451_("Energy"), 24000) / 24000.0F);
            }
        });
    }

    private ModItems() {
    }
}
