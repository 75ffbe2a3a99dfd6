/*
 * Registers each of the mod's items in the "sbwdroneconfig" namespace through one Forge deferred
 * register. Every field holds a supplier, so the item objects are built only when the item
 * registry fires, not when this class loads. Block items fetch their block from AddonBlocks inside
 * that supplier. Under Forge's order, blocks are registered before items, so that get() can
 * succeed there.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AddonItems {
    /**
     * None of the entries below is created until this register is attached to a mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "sbwdroneconfig");
    /**
     * The Cubed FPV drone reuses DeliveryDroneItem with its own entity type passed in. The
     * delivery drone's item on the next line uses the constructor without one.
     */
    public static final RegistryObject<Item> CUBED_FPV_DRONE = ITEMS.register("cubed_fpv_drone", () -> new DeliveryDroneItem(new Item.Properties(), AddonEntities.CUBED_FPV_DRONE));
    public static final RegistryObject<Item> DELIVERY_DRONE = ITEMS.register("delivery_drone", () -> new DeliveryDroneItem(new Item.Properties()));
    /**
     * Some ids come from a definition class's ID constant, so the item and the rest of that
     * definition share one string.
     */
    public static final RegistryObject<Item> HEAVY_BOMBER_DRONE = ITEMS.register(HeavyBomberDroneDefinition.ID, () -> new HeavyBomberDroneItem(new Item.Properties()));
    public static final RegistryObject<Item> ANTI_VEHICLE_MORTAR_PAYLOAD = ITEMS.register("anti_vehicle_mortar_payload", () -> new Item(new Item.Properties()));
    /**
     * Each block item calls get() on its block only inside the supplier.
     */
    public static final RegistryObject<Item> EXTRACTION_CRATE = ITEMS.register("extraction_crate", () -> new BlockItem(AddonBlocks.EXTRACTION_CRATE.get(), new Item.Properties()));
    /**
     * This wrench, the goggles and the portable detector are the only items here whose properties
     * are given m_41487_(1).
     */
    public static final RegistryObject<Item> LASER_TOWER_WRENCH = ITEMS.register("laser_tower_wrench", () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ANTI_DRONE_NET = ITEMS.register("anti_drone_net", () -> new BlockItem(AddonBlocks.ANTI_DRONE_NET.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANTI_DRONE_NET_PANEL = ITEMS.register("anti_drone_net_panel", () -> new BlockItem(AddonBlocks.ANTI_DRONE_NET_PANEL.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANTI_DRONE_NET_CARPET = ITEMS.register("anti_drone_net_carpet", () -> new BlockItem(AddonBlocks.ANTI_DRONE_NET_CARPET.get(), new Item.Properties()));

    public static final RegistryObject<Item> UKRAINIAN_BAYRAKTAR_TB2 = ITEMS.register(BayraktarTb2Definition.ID, () -> new BayraktarTb2Item(new Item.Properties()));
    public static final RegistryObject<Item> GLIDE_BOMB = ITEMS.register(GlideBombDefinition.ID, () -> new GlideBombItem(new Item.Properties()));
    public static final RegistryObject<Item> GERANIUM_2 = ITEMS.register(Geranium2Definition.ID, () -> new Geranium2Item(new Item.Properties()));
    public static final RegistryObject<Item> GASOLINE_JERRYCAN = ITEMS.register("gasoline_jerrycan", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> EMPTY_JERRYCAN = ITEMS.register("empty_jerrycan", () -> new Item(new Item.Properties()));

    /**
     * The goggles item receives two translation keys for its tooltip lines.
     */
    public static final RegistryObject<Item> FPV_GOGGLES = ITEMS.register("fpv_goggles", () -> new FpvGogglesItem(new Item.Properties().m_41487_(1),
            "tooltip.sbwdroneconfig.fpv_goggles.view", "tooltip.sbwdroneconfig.fpv_goggles.head"));

    public static final RegistryObject<Item> JAMMER = ITEMS.register("jammer", () -> new BlockItem(AddonBlocks.JAMMER.get(), new Item.Properties()));
    public static final RegistryObject<Item> RADAR_JAMMER_TOWER = ITEMS.register("radar_jammer_tower", () -> new BlockItem(AddonBlocks.RADAR_JAMMER_TOWER.get(), new Item.Properties()));
    public static final RegistryObject<Item> PORTABLE_FPV_DETECTOR = ITEMS.register("portable_fpv_detector", () -> new DroneJammerItem(new Item.Properties().m_41487_(1)));

    /**
     * The class only holds static registry entries, so it is never instantiated.
     */
    private AddonItems() {
    }
}
