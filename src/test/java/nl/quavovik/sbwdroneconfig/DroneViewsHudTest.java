package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.quavovik.sbwdroneconfig.TestHost.spawn;

import com.atsuishio.superbwarfare.SuperbWarfare;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.network.message.send.MouseMoveMessage;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInHost;
import nl.quavovik.sbwdroneconfig.mixin.CubedFpvCameraMixin;
import nl.quavovik.sbwdroneconfig.mixin.DroneEntityCullingMixin;
import nl.quavovik.sbwdroneconfig.mixin.DroneThirdPersonCameraMixin;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The Cubed FPV and delivery HUDs, FPV goggles, drone cameras and mouse input to a far drone (world x 900..999). */
class DroneViewsHudTest {
    private final StandInHost host = TestHost.get();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.player();
    private final Minecraft client = host.client();
    /**
     * JUnit builds a new instance for each test by default, so these initialisers capture the
     * player's main-hand and head items before every test, for restore to put back.
     */
    private final ItemStack heldBefore = player.m_21205_();
    private final ItemStack headBefore = player.m_6844_(EquipmentSlot.HEAD);

    @AfterEach
    void restore() {
        // Every entity but the player inside the box x 900..1000, y -200..400, z -60..60, where
        // these tests place their drones, is passed to m_146870_, so drones from one test are not
        // left near the next.
        level.m_6443_(Entity.class, new AABB(900, -200, -60, 1000, 400, 60), entity -> entity != player).forEach(Entity::m_146870_);
        player.m_21008_(InteractionHand.MAIN_HAND, heldBefore);
        player.m_8061_(EquipmentSlot.HEAD, headBefore);
        // The view is reset because the camera test switches to third person back.
        client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        host.tick();
    }

    // Job 1
    @Test
    void theCubedFpvHudDrawsTheDroneInItsOwnViewAndHidesTheVanillaHud() {
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 900.5, 70, 0.5, 0.0F);
        drone.m_6593_(Component.m_237113_("Red Fox"));
        new DroneInventoryContainer(drone).m_6836_(0, battery(24000));
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(drone, true));
        host.tick(3);
        StandInHost.Frame frame = host.renderFrame();
        String hud = text(frame.gui());
        // The expected link label follows the client's own fibre check, so the assertion holds
        // whether or not this drone has a fibre session yet.
        String link = DroneFiberOpticClient.isFiberHudActiveFor(drone.m_20148_()) ? "F I B E R" : "W I R E L E S S";
        // Letter-spaced name and link, timer, telemetry and battery figures. The entry "\n000\n"
        // must be a whole row on its own, because text() puts a newline between rows and at both
        // ends.
        for (String shown : List.of("R E D   F O X", "ARM", "TMR 00:00", link, "LQ 100", "S 000", "H 070", "A 0.0\u00b0", "16.8V", "100%", "\n000\n")) {
            assertTrue(hud.contains(shown), shown + " in\n" + hud);
        }
        // More than 50 fills stands for the drawn frame, markers and reticle. While piloting,
        // hands, crosshair, hotbar and health are hidden, but the chat panel is kept.
        assertTrue(frame.gui().fills.size() > 50, "frame, markers and reticle");
        assertTrue(frame.hands().isEmpty());
        assertFalse(frame.overlays().contains("crosshair") || frame.overlays().contains("hotbar") || frame.overlays().contains("player_health"));
        assertTrue(frame.overlays().contains("chat_panel"));
        // (?s) lets .* span rows. The regex needs a row that begins with the letter, followed
        // directly by a row holding only the heading as an integer, for example N then 180.
        for (float yaw : new float[] {180.0F, 270.0F}) {
            drone.m_146922_(yaw);
            drone.f_19859_ = yaw;
            hud = text(host.renderFrame().gui());
            // The compass row starts with the letter at the centre, above the heading.
            assertTrue(hud.matches("(?s).*\n" + (yaw == 180.0F ? "N" : "E") + "[^\n]*\n" + (int) yaw + "\n.*"), "the compass at yaw " + yaw + " in\n" + hud);
        }

        // A delivery drone on the same kind of monitor must not get the Cubed HUD, which is
        // checked by the missing TMR timer.
        DeliveryDroneEntity delivery = spawn(AddonEntities.DELIVERY_DRONE.get(), 905.5, 70, 0.5, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(delivery, true));
        host.tick();
        assertFalse(text(host.renderFrame().gui()).contains("TMR"), "no Cubed FPV HUD for a delivery drone");
        // With an empty hand every GUI string is gone, the main hand is drawn again and the three
        // vanilla overlays return.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.tick();
        frame = host.renderFrame();
        assertTrue(frame.gui().strings.isEmpty());
        assertEquals(List.of(InteractionHand.MAIN_HAND), frame.hands());
        assertTrue(frame.overlays().containsAll(List.of("crosshair", "hotbar", "player_health")));
    }

    // Job 2
    @Test
    void theDeliveryHudShowsTheMissionAndItsCompassFacesSouthAtYawZero() {
        // The drop target lies due south along +Z. This battery goes into slot 2, not slot 0 as in
        // the Cubed test, and its lower charge is what the low-battery lines and the 8% reading
        // reflect.
        DeliveryDroneEntity drone = spawn(AddonEntities.DELIVERY_DRONE.get(), 920.5, 70, 0.5, 0.0F);
        drone.setDeliveryTarget(new BlockPos(920, 64, 40));
        new DroneInventoryContainer(drone).m_6836_(2, battery(2000));
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(drone, true));
        host.tick(2);
        // Velocity is set just before the frame. At 0.5 blocks per tick and 20 ticks a second,
        // that is the expected 10.0 m/s.
        drone.m_20256_(new Vec3(0.0, 0.0, 0.5));
        StandInHost.Frame frame = host.renderFrame();
        String hud = text(frame.gui());
        for (String shown : List.of("DELIVERY DRONE", "SPD", "10.0 m/s", "ALT", "70 m", "LOW BATTERY", "LINK", "100%", "8%", "LOW POWER - RETURN ADVISED", "CARGO BAY", "EMPTY",
                "DROP ZONE", "40 m  ETA 00:05")) {
            assertTrue(hud.contains(shown), shown + " in\n" + hud);
        }
        assertTrue(frame.hands().isEmpty());
        assertFalse(frame.overlays().contains("crosshair"));
        // At yaw 0 the drone faces +Z, so the centred label is S. centredCompassLabel returns ""
        // when nothing is centred, which fails this check.
        assertEquals("S", centredCompassLabel(frame.gui()));

        // At yaw 90 the centre label must be W, the -X direction. Only the last of 40 frames drawn
        // after the turn is checked.
        drone.m_146922_(90.0F);
        drone.f_19859_ = 90.0F;
        for (int i = 0; i < 40; i++) frame = host.renderFrame();
        assertEquals("W", centredCompassLabel(frame.gui()), "yaw 90 faces -X");
    }

    // Job 3
    @Test
    void fpvGogglesAreAHelmetWithTheirHeadModelAndDrawTheirOverlayWhileAMonitorIsInUse() {
        // initializeClient hands its extensions to the list. The first one must give the goggles'
        // own armour model for the head slot when passed a null default model.
        ItemStack goggles = new ItemStack(AddonItems.FPV_GOGGLES.get());
        List<Object> extensions = new ArrayList<>();
        goggles.m_41720_().initializeClient(extensions::add);
        var model = ((net.minecraftforge.client.extensions.common.IClientItemExtensions) extensions.get(0))
            .getHumanoidArmorModel(player, goggles, EquipmentSlot.HEAD, null);
        assertInstanceOf(FpvGogglesArmorModel.class, model);
        List<Component> tooltip = new ArrayList<>();
        // The tooltip must come out as exactly two lines.
        goggles.m_41720_().m_7373_(goggles, level, tooltip, TooltipFlag.f_256752_);
        assertEquals(2, tooltip.size());

        player.m_8061_(EquipmentSlot.HEAD, goggles);
        // The goggles' overlay is checked with a plain SBW drone, not a Cubed one, while the
        // goggles are worn.
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(spawn(ModEntities.DRONE.get(), 930.5, 70, 0.5, 0.0F), true));
        host.tick();
        assertTrue(text(host.renderFrame().gui()).contains("FPV LINK"));
        // Clearing Using in the held monitor's tag, with goggles and link left in place, must
        // remove the overlay.
        player.m_21205_().m_41783_().m_128379_("Using", false);
        host.tick();
        assertFalse(text(host.renderFrame().gui()).contains("FPV LINK"), "no monitor in use");
    }

    // Job 4
    @Test
    void theDroneCamerasSitOnTheFpvCameraOrBehindAndAboveTheDrone() throws ReflectiveOperationException {
        // Spawned with yaw 90, which the expected camera offsets below depend on.
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 940.5, 70, 0.5, 90.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(drone, true));
        host.tick();
        List<Vec3> placed = new ArrayList<>();
        // The handlers are private to their mixins, so they are looked up by name and exact
        // parameter list and made accessible. A rename or a signature change there makes this
        // throw NoSuchMethodException.
        Method fpv = CubedFpvCameraMixin.class.getDeclaredMethod("sbwdronewarfare$moveCubedFpvCamera",
            BlockGetter.class, Entity.class, boolean.class, boolean.class, float.class, CallbackInfo.class);
        fpv.setAccessible(true);
        // The anonymous subclass overrides m_90581_ to record the position it is given, and the
        // handler must call it exactly once.
        fpv.invoke(new CubedFpvCameraMixin() {
            @Override
            protected void m_90581_(Vec3 position) {
                placed.add(position);
            }
        }, level, client.f_91074_, false, false, 1.0F, new CallbackInfo("setup", false));
        assertEquals(1, placed.size());
        // Expected x is 940.5 - 0.34 = 940.16 and y is 70.42, with z left at the drone's 0.5.
        assertEquals(940.16, placed.get(0).f_82479_, 1e-4, "0.34 ahead of the centre, facing -X at yaw 90");
        assertEquals(70.42, placed.get(0).f_82480_, 1e-4);
        assertEquals(0.5, placed.get(0).f_82481_, 1e-4);

        // Third-person back is set before this handler runs, and true is passed in its first
        // boolean slot.
        client.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        Method third = DroneThirdPersonCameraMixin.class.getDeclaredMethod("sbwdronewarfare$moveDroneThirdPersonCamera",
            BlockGetter.class, Entity.class, boolean.class, boolean.class, float.class, CallbackInfo.class);
        third.setAccessible(true);
        // This stub records m_90584_'s x, y and z into the same list, so its entry is index 1. Its
        // two getters hand 90 and 30 to the handler.
        third.invoke(new DroneThirdPersonCameraMixin() {
            @Override
            protected void m_90584_(double x, double y, double z) {
                placed.add(new Vec3(x, y, z));
            }

            @Override
            public float m_90590_() {
                return 90.0F;
            }

            @Override
            public float m_90589_() {
                return 30.0F;
            }
        }, level, client.f_91074_, true, false, 1.0F, new CallbackInfo("setup", false));
        Vec3 behind = placed.get(1);
        // Expected x is 940.5 + 96·cos 30° ≈ 1023.64. Expected y is 70 + 2.4 + 48 + 8 = 128.4,
        // where 48 = 96·sin 30°, so both terms share the 96 and the stub's 30.
        assertEquals(940.5 + 96 * Math.cos(Math.toRadians(30)), behind.f_82479_, 1e-3, "behind a drone looking toward -X");
        assertEquals(70 + 2.4 + 48 + 8, behind.f_82480_, 1e-3);

        // A drone is drawn while its widened box, not only its hitbox, is in view.
        assertInstanceOf(CubedFpvDroneRenderer.class, client.m_91290_().m_114382_(drone));
        // An identity view with a ±1 orthographic projection gives a small view volume. Centred on
        // the hitbox's y and z and moved 1.2 blocks in -X from its min-x face, the plain frustum
        // test rejects the hitbox.
        AABB box = drone.m_20191_();
        Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f().setOrtho(-1, 1, -1, 1, -100, 100));
        frustum.m_113002_(box.f_82288_ - 1.2, (box.f_82289_ + box.f_82292_) / 2, (box.f_82290_ + box.f_82293_) / 2);
        assertFalse(frustum.m_113029_(box));
        // The culling handler still cancels with true at 1.2 blocks out but with false at 3.0. It
        // does not cancel for the player, so shouldRender gives null there.
        assertEquals(Boolean.TRUE, shouldRender(drone, frustum));
        frustum.m_113002_(box.f_82288_ - 3.0, (box.f_82289_ + box.f_82292_) / 2, (box.f_82290_ + box.f_82293_) / 2);
        assertEquals(Boolean.FALSE, shouldRender(drone, frustum));
        assertEquals(null, shouldRender(player, frustum), "other entities keep vanilla's check");
    }

    // Job 5
    @Test
    void theSmoothedMouseGoesToSbwsMouseMessageWhileTheLinkedDroneIsNotOnTheClient() {
        // The grab flag and mouse x are saved so that finally can restore them. sent is the live
        // list the SBW packet handler fills, so the sizes taken around each tick show what that
        // tick sent.
        MouseHandler mouse = client.f_91067_;
        boolean grabbed = mouse.f_91520_;
        double x = mouse.f_91507_;
        List<Object> sent = SuperbWarfare.PACKET_HANDLER.delivered;
        try {
            mouse.f_91520_ = true;
            // The in-use monitor is linked to a random UUID, so no linked drone exists on the
            // client, the case in which the mouse is forwarded.
            ItemStack monitor = new ItemStack(ModItems.MONITOR.get());
            monitor.m_41784_().m_128379_("Using", true);
            monitor.m_41784_().m_128359_("LinkedDrone", UUID.randomUUID().toString());
            player.m_21008_(InteractionHand.MAIN_HAND, monitor);
            host.tick();
            int before = sent.size();
            // A 10-unit move yields 1.2 on the next tick. The tick after, with no new movement,
            // still sends 0.84, which is 0.7 × 1.2, so the value is smoothed over ticks.
            mouse.f_91507_ += 10.0;
            host.tick();
            assertMouseMove(1.2, 0.0, sent.get(before));
            host.tick();
            assertMouseMove(0.84, 0.0, sent.get(before + 1));
            // Once the mouse is no longer grabbed a zero move is sent, and exactly three messages
            // arrived in all.
            mouse.f_91520_ = false;
            host.tick();
            assertMouseMove(0.0, 0.0, sent.get(before + 2));
            assertEquals(before + 3, sent.size());

            mouse.f_91520_ = true;
            // Relinking to a drone spawned on the host stops the messages: two more ticks add
            // nothing.
            Entity drone = spawn(ModEntities.DRONE.get(), 960.5, 70, 0.5, 0.0F);
            monitor.m_41784_().m_128359_("LinkedDrone", drone.m_20149_());
            host.tick(2);
            assertEquals(before + 3, sent.size(), "nothing while the drone is on the client");
        } finally {
            mouse.f_91520_ = grabbed;
            mouse.f_91507_ = x;
        }
    }

    /**
     * Encodes the message and reads its first two doubles back, so this relies on the encoder
     * writing x and then y first.
     */
    private static void assertMouseMove(double x, double y, Object message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        MouseMoveMessage.encode((MouseMoveMessage) message, buf);
        assertEquals(x, buf.readDouble(), 1e-9);
        assertEquals(y, buf.readDouble(), 1e-9);
    }

    private static Boolean shouldRender(Entity entity, Frustum frustum) {
        // The callback is created cancellable. A handler that leaves it uncancelled lets the
        // vanilla check decide, which is reported as null.
        CallbackInfoReturnable<Boolean> callback = new CallbackInfoReturnable<>("shouldRender", true);
        try {
            Method method = DroneEntityCullingMixin.class.getDeclaredMethod("sbwdroneconfig$expandDroneVisualCullingBounds",
                Entity.class, Frustum.class, double.class, double.class, double.class, CallbackInfoReturnable.class);
            method.setAccessible(true);
            // Zero is passed for all three double arguments, so only the frustum's own placement
            // varies between calls.
            method.invoke(new DroneEntityCullingMixin() { }, entity, frustum, 0.0, 0.0, 0.0, callback);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return callback.isCancelled() ? callback.getReturnValue() : null;
    }

    /** The compass label drawn at the middle of the screen. */
    private String centredCompassLabel(GuiGraphics gui) {
        // Keeps non-black strings with y strictly between 35 and 48. It returns the first whose
        // midpoint, x plus half its width in the client's font, lies within 2 pixels of half the
        // screen width, or "" when none does.
        float centre = gui.m_280182_() / 2.0F;
        return gui.strings.stream().filter(t -> (t.color() & 0xFFFFFF) != 0 && t.y() > 35 && t.y() < 48)
            .filter(t -> Math.abs(t.x() + client.f_91062_.m_92895_(t.text()) / 2.0F - centre) < 2.0F)
            .map(GuiGraphics.Text::text).findFirst().orElse("");
    }

    /** What was written, as lines of text: the non-black glyphs of each row, left to right. */
    private static String text(GuiGraphics gui) {
        // Rows are keyed by rounded y in a TreeMap, so they come out top to bottom, and the
        // strings within a row are joined with no separator. Alpha is masked off, so only text
        // with zero RGB is dropped, whatever its alpha.
        Map<Integer, String> rows = gui.strings.stream().filter(t -> (t.color() & 0xFFFFFF) != 0)
            .collect(Collectors.groupingBy(t -> Math.round(t.y()), TreeMap::new, Collectors.collectingAndThen(Collectors.toList(),
                row -> row.stream().sorted((a, b) -> Float.compare(a.x(), b.x())).map(GuiGraphics.Text::text).collect(Collectors.joining()))));
        return "\n" + String.join("\n", rows.values()) + "\n";
    }

    private static ItemStack battery(int energy) {
        // The SBW battery is found by its registry id superbwarfare:battery. Its charge is written
        // as the Energy int in its tag, which the HUDs' battery figures follow.
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("superbwarfare", "battery")));
        stack.m_41784_().m_128405_("Energy", energy);
        return stack;
    }
}
