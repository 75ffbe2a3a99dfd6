/*
 * Client side of a handheld FPV drone detector. Scan messages arrive through handleDetectorScan
 * and are kept, with the chosen drone, in static fields that every handler reads. init must run
 * first: it hooks client setup, which registers this class on the Forge bus so the annotated
 * static handlers start firing. A tick handler advances the raise and lower animation, countdowns,
 * stale-scan expiry and radar beeps. Key, scroll and use handlers change the selection, sort mode
 * and video toggle. Render handlers draw either a corner HUD while the jammer is held and lowered,
 * or, once raised, a held detector model plus a larger receiver display.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Static-only holder; the private constructor prevents instances, and every field below is shared
 * by all the event handlers.
 */
public final class DroneJammerClient {
    /**
     * Length in ticks of both the raise and the lower animation; once lowerTicks reaches it, the
     * detector closes.
     */
    private static final int RAISE_TICKS = 8;
    private static final int HUD_WIDTH = 146;
    private static final int HUD_HEIGHT = 50;
    private static final int HUD_MARGIN = 7;
    /**
     * Keeps the corner HUD above the hotbar. For a 240-pixel-high window, y = max(7, 240 - 50 -
     * 54) = 136.
     */
    private static final int HUD_HOTBAR_CLEARANCE = 54;
    /**
     * Countdowns in client ticks, decremented once per end-of-tick in onClientTick.
     */
    private static final int SELECTOR_TICKS = 30;
    private static final int HINT_TICKS = 44;
    private static final int BUTTON_FLASH_TICKS = 3;
    /**
     * Font scales for text on the raised display; drawScaled applies them after moving to the draw
     * position.
     */
    private static final float DISPLAY_TEXT_SCALE = 0.58F;
    private static final float DISPLAY_SMALL_TEXT_SCALE = 0.48F;

    /**
     * Colours are ARGB ints, with alpha in the top byte.
     */
    private static final int DISPLAY_EDGE = 0xee143b1e;
    private static final int DISPLAY = 0xee031307;
    private static final int DISPLAY_DIM = 0xaa041909;
    private static final int COLOR_TEXT = 0xffd9ffe0;
    private static final int COLOR_GREEN = 0xff63ff7b;
    private static final int COLOR_DIM = 0xff7ba984;
    private static final int COLOR_WARN = 0xffffd76a;
    private static final int COLOR_DANGER = 0xffff5b55;
    /**
     * Only probed for existence in selectBeepSound; when it is present, the mod's own beep event
     * can be chosen.
     */
    private static final ResourceLocation CUSTOM_BEEP_RESOURCE = new ResourceLocation(
            "sbwdroneconfig",
            "sounds/drone_radar_beep.ogg"
    );

    /**
     * Per-drone bar level that eases toward the real signal, keyed by drone id. Only
     * smoothedSignal reads or writes it.
     */
    private static final Map<UUID, Float> smoothedSignals = new HashMap<>();
    /**
     * Every assignment swaps a null message for an empty scan, so readers never null-check this
     * field.
     */
    private static PortableFpvDetectorScanMessage latestScan = PortableFpvDetectorScanMessage.empty(false);
    private static DetectorSortMode sortMode = DetectorSortMode.SIGNAL;
    /**
     * The locally chosen drone. It is set at once on input, while the server learns of it through
     * selectTarget.
     */
    private static UUID clientSelectedTargetId;
    /**
     * Set whenever a selection resolves. A non-null value lets the display show SIGNAL LOST rather
     * than NO SIG when no target remains.
     */
    private static UUID lastSeenTargetId;
    private static String lastSeenTargetName = "";
    /**
     * World game time when the last scan arrived; onClientTick compares it with the current time
     * to expire old scans.
     */
    private static long lastScanClientTick;
    /**
     * Game time before which no beep plays; zero lets the next eligible tick beep at once.
     */
    private static long nextBeepTick;
    private static boolean lastScanHadTargets;
    /**
     * raised alone means raising or fully up; raised together with lowering means the lower
     * animation is running; both false means closed.
     */
    private static boolean raised;
    private static boolean lowering;
    private static boolean localVideoEnabled = true;
    private static int raiseTicks;
    private static int lowerTicks;
    private static int selectorTicks;
    private static int hintTicks;
    private static int buttonFlashTicks;
    /**
     * The hand that held the detector when it was raised. Rendering and the use-key handler act
     * only on this hand.
     */
    private static InteractionHand raisedHand = InteractionHand.MAIN_HAND;
    /**
     * Compared by identity each tick, so a change of world lowers the detector.
     */
    private static Object openedLevel;

    private DroneJammerClient() {
    }

    /**
     * Must be given the mod event bus. The Forge-bus handlers only begin after client setup has
     * run.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(DroneJammerClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(DroneJammerClient.class);
    }

    /**
     * Replaces the stored scan, stamps its arrival time, reports target appearance or loss in the
     * action bar, and reconciles the selection. A null message becomes an inactive empty scan.
     */
    public static void handleDetectorScan(PortableFpvDetectorScanMessage message) {
        PortableFpvDetectorScanMessage previous = latestScan;
        latestScan = message == null ? PortableFpvDetectorScanMessage.empty(false) : message;
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded the stamp is 0, so the next tick with a world sees a large gap and
        // treats the scan as stale.
        lastScanClientTick = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();

        // A scan counts as having targets only while its detector is active, so an inactive scan
        // that still lists drones reads as empty here.
        boolean hadTargets = previous.detectorActive() && !previous.targets().isEmpty();
        boolean hasTargets = latestScan.detectorActive() && !latestScan.targets().isEmpty();
        // The loss message needs the new scan to still be active. Switching the detector off
        // therefore changes state silently instead of reporting "FPV signal lost".
        if (minecraft.f_91074_ != null && DroneJammerItem.isActiveJammerHeld(minecraft.f_91074_)) {
            if (!hadTargets && hasTargets) {
                showActionBar("Wireless FPV signal detected");
            } else if (hadTargets && !hasTargets && latestScan.detectorActive()) {
                showActionBar("FPV signal lost");
            }
        }
        lastScanHadTargets = hasTargets;

        // Both branches adopt the server's choice. This happens when nothing is chosen locally, or
        // when the local choice has dropped out of the new scan, so a still-present local choice
        // wins over the server.
        if (clientSelectedTargetId != null && targetById(clientSelectedTargetId) == null) {
            clientSelectedTargetId = latestScan.selectedTargetId();
        } else if (clientSelectedTargetId == null) {
            clientSelectedTargetId = latestScan.selectedTargetId();
        }

        // Records the resolved drone, which may be the first scanned target, so a later empty scan
        // can be shown as a lost signal.
        PortableFpvDetectorTarget target = selectedTarget();
        if (target != null) {
            lastSeenTargetId = target.droneId();
            lastSeenTargetName = target.displayName();
        }
    }

    /**
     * Toggles the raised display. It does nothing without a player and world. A call while fully
     * raised starts lowering, and a call while lowering falls through and raises again from zero.
     */
    public static void openDetectorScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        if (raised && !lowering) {
            beginLowering();
            return;
        }

        // The main hand is checked first, so when both hands hold a detector the main hand is
        // raised.
        InteractionHand hand = detectorHand(minecraft.f_91074_);
        if (hand == null) {
            return;
        }

        raised = true;
        lowering = false;
        // Each raise turns local video back on and restarts the selector flash and control hints,
        // so both show briefly after opening.
        localVideoEnabled = true;
        raiseTicks = 0;
        lowerTicks = 0;
        selectorTicks = SELECTOR_TICKS;
        hintTicks = HINT_TICKS;
        buttonFlashTicks = 0;
        raisedHand = hand;
        openedLevel = minecraft.f_91073_;
    }

    /**
     * Returns a sorted copy, leaving the scan's own list in order; the parameter hides the field
     * of the same name.
     */
    static List<PortableFpvDetectorTarget> targets(DetectorSortMode sortMode) {
        List<PortableFpvDetectorTarget> sorted = new ArrayList<>(latestScan.targets());
        Comparator<PortableFpvDetectorTarget> comparator;
        comparator = switch (sortMode) {
            case DISTANCE -> Comparator.comparingDouble(PortableFpvDetectorTarget::distance);
            case TYPE -> Comparator.comparing(PortableFpvDetectorTarget::displayName)
                    .thenComparingDouble(PortableFpvDetectorTarget::distance);
            // reversed() applies only to the signal comparison. Targets at 0.9 and 0.9 signal, 30
            // m and 10 m away, therefore sort with 10 m first.
            case SIGNAL -> Comparator.comparingDouble(PortableFpvDetectorTarget::signalStrength)
                    .reversed()
                    .thenComparingDouble(PortableFpvDetectorTarget::distance);
        };
        sorted.sort(comparator);
        return sorted;
    }

    /**
     * Resolves the shown drone in three steps: the local choice if it is in the scan, then the
     * server's choice, then the first target in unsorted scan order. It returns null only when the
     * scan is empty.
     */
    static PortableFpvDetectorTarget selectedTarget() {
        if (clientSelectedTargetId != null) {
            PortableFpvDetectorTarget target = targetById(clientSelectedTargetId);
            if (target != null) {
                return target;
            }
        }
        UUID selected = latestScan.selectedTargetId();
        if (selected != null) {
            PortableFpvDetectorTarget target = targetById(selected);
            if (target != null) {
                // Adopting the server's choice here keeps later calls on the first branch until
                // that drone leaves the scan.
                clientSelectedTargetId = selected;
                return target;
            }
        }
        return latestScan.targets().isEmpty() ? null : latestScan.targets().get(0);
    }

    static PortableFpvDetectorScanMessage latestScan() {
        return latestScan;
    }

    /**
     * Updates the local choice immediately and sends it to the server. A null id clears the
     * selection on both sides.
     */
    static void selectTarget(UUID targetId) {
        clientSelectedTargetId = targetId;
        AddonNetwork.selectPortableFpvDetectorTarget(new PortableFpvDetectorSelectMessage(targetId));
    }

    /**
     * Moves the selection one step forward or back in the given sort order and wraps at both ends.
     * It returns true only when a different drone became selected; callers use that to decide on
     * the click sound.
     */
    static boolean selectRelative(int direction, DetectorSortMode sortMode) {
        List<PortableFpvDetectorTarget> targets = targets(sortMode);
        if (targets.isEmpty()) {
            selectTarget(null);
            return false;
        }

        PortableFpvDetectorTarget current = selectedTarget();
        UUID selectedId = current == null ? latestScan.selectedTargetId() : current.droneId();
        // An id missing from the list counts as index 0, so stepping +1 from an unknown drone
        // selects the second entry.
        int selectedIndex = 0;
        if (selectedId != null) {
            for (int index = 0; index < targets.size(); index++) {
                if (selectedId.equals(targets.get(index).droneId())) {
                    selectedIndex = index;
                    break;
                }
            }
        }

        // floorMod wraps negative steps: with 3 targets and index 0, a step of -1 gives
        // floorMod(-1, 3) = 2, the last entry.
        int nextIndex = Math.floorMod(selectedIndex + direction, targets.size());
        UUID nextId = targets.get(nextIndex).droneId();
        // With a single target the step lands on the current drone, so nothing is sent and the
        // caller plays no click.
        if (nextId.equals(selectedId)) {
            return false;
        }

        selectTarget(nextId);
        selectorTicks = SELECTOR_TICKS;
        return true;
    }

    /**
     * Turns the player-to-drone offset into a relative bearing, a compass label and an up/down
     * tag. A missing player or target gives the EMPTY placeholder.
     */
    static DirectionInfo directionInfo(LocalPlayer player, PortableFpvDetectorTarget target) {
        if (player == null || target == null) {
            return DirectionInfo.EMPTY;
        }

        Vec3 offset = new Vec3(
                target.x() - player.m_20185_(),
                target.y() - player.m_20186_(),
                target.z() - player.m_20189_()
        );
        // Builds horizontal forward and right vectors from the player's yaw. At yaw 0, forward is
        // +Z and right is -X, so a drone 5 blocks toward -X gives relativeRight 5, an angle of 90
        // and the label R.
        double yawRadians = Math.toRadians(player.m_146908_());
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double rightX = -Math.cos(yawRadians);
        double rightZ = -Math.sin(yawRadians);
        double relativeForward = offset.f_82479_ * forwardX + offset.f_82481_ * forwardZ;
        double relativeRight = offset.f_82479_ * rightX + offset.f_82481_ * rightZ;
        // atan2(right, forward) gives 0 degrees straight ahead, positive to the right and ±180
        // behind.
        double relativeAngle = Math.toDegrees(Math.atan2(relativeRight, relativeForward));
        String relative = relativeLabelForAngle(relativeAngle);
        String cardinal = cardinalForOffset(offset.f_82479_, offset.f_82481_);
        // A 4-block band either side of the player's height reads as LVL, so small height
        // differences do not flicker between UP and DN.
        String vertical = offset.f_82480_ > 4.0 ? "UP" : offset.f_82480_ < -4.0 ? "DN" : "LVL";
        return new DirectionInfo(relative, cardinal, vertical, relativeAngle, offset.f_82480_);
    }

    /**
     * Thresholds are checked from the top: 0.9 is danger red, 0.7 is warning yellow, 0.5 is green,
     * and no target is dim.
     */
    static int signalColor(PortableFpvDetectorTarget target) {
        if (target == null) {
            return COLOR_DIM;
        }
        if (target.signalStrength() >= 0.85) {
            return COLOR_DANGER;
        }
        if (target.signalStrength() >= 0.65) {
            return COLOR_WARN;
        }
        return COLOR_GREEN;
    }

    /**
     * Five unsmoothed bars, each 5 pixels wide with a 2-pixel gap.
     */
    static void drawSignalBars(GuiGraphics guiGraphics, int x, int y, PortableFpvDetectorTarget target) {
        drawSignalBars(guiGraphics, x, y, target, 5, 5, 2, false);
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Draws only after the hotbar overlay, once per frame, and skips any missing overlay.
        if (event.getOverlay() == null
                || !"hotbar".equals(event.getOverlay().id().m_135815_())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Returns while raised, so the corner HUD and the raised display never draw together.
        if (player == null || minecraft.f_91073_ == null || raised) {
            return;
        }
        if (!DroneJammerItem.isActiveJammerHeld(player)) {
            return;
        }

        int x = event.getWindow().m_85445_() - HUD_WIDTH - HUD_MARGIN;
        int y = Math.max(HUD_MARGIN, event.getWindow().m_85446_() - HUD_HEIGHT - HUD_HOTBAR_CLEARANCE);
        renderDetectorHud(event.getGuiGraphics(), minecraft, player, x, y);
    }

    /**
     * Runs once per client tick at END. On a tick with no world, no player or a dead player, it
     * closes the detector and clears scan and beep state.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || !player.m_6084_()) {
            closeRaisedImmediately();
            latestScan = PortableFpvDetectorScanMessage.empty(false);
            nextBeepTick = 0L;
            return;
        }

        // Lowers the detector when the world changes or the raised hand no longer holds a
        // detector, for example after switching hotbar slot.
        if (raised && (openedLevel != minecraft.f_91073_ || !isDetectorInHand(player, raisedHand))) {
            beginLowering();
        }

        // Dropping the jammer clears the scan as inactive, so the corner HUD and beeps stop at
        // once.
        if (!DroneJammerItem.isActiveJammerHeld(player)) {
            latestScan = PortableFpvDetectorScanMessage.empty(false);
            nextBeepTick = 0L;
            lastScanHadTargets = false;
        } else {
            // No scan received for several intervals: treat the last result as stale.
            long scanStaleTicks = Math.max(20L, AddonConfig.portableFpvDetectorScanIntervalTicks() * 4L);
            if (minecraft.f_91073_.m_46467_() - lastScanClientTick > scanStaleTicks) {
                // The stale replacement stays active, unlike the cleared one above.
                // renderVideoState can then show SIGNAL LOST for a previously seen drone.
                latestScan = PortableFpvDetectorScanMessage.empty(true);
            }
        }

        // raiseTicks keeps counting past RAISE_TICKS while raised; animationProgress clamps it, so
        // the count has no upper limit here.
        if (lowering) {
            lowerTicks++;
            if (lowerTicks >= RAISE_TICKS) {
                closeRaisedImmediately();
            }
        } else if (raised) {
            raiseTicks++;
        }
        if (selectorTicks > 0) {
            selectorTicks--;
        }
        if (hintTicks > 0) {
            hintTicks--;
        }
        if (buttonFlashTicks > 0) {
            buttonFlashTicks--;
        }
        // Runs whether or not the detector is raised; handleBeep makes its own checks.
        handleBeep(player);
    }

    /**
     * Scrolling steps through targets while raised and not lowering. Scrolling up moves back in
     * the list.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!raised || lowering || DroneClientViewContext.isReadOnlyCameraInterceptActive()) {
            return;
        }

        int direction = event.getScrollDelta() > 0.0 ? -1 : 1;
        if (selectRelative(direction, sortMode)) {
            playPhysicalClick();
            flashButton();
        }
        // Cancelled even when the selection did not change, so scrolling never also moves the
        // hotbar while raised.
        event.setCanceled(true);
    }

    /**
     * Reacts to press actions only, so repeat events from a held key do nothing. Escape is checked
     * before the screen and movement filters, so it lowers the detector even with a screen open.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (!raised || DroneClientViewContext.isReadOnlyCameraInterceptActive()
                || event.getAction() != InputConstants.PRESS) {
            return;
        }

        int key = event.getKey();
        if (key == InputConstants.KEY_ESCAPE) {
            beginLowering();
            return;
        }
        // Keys typed into an open screen, and keys bound to walking, are not the detector's.
        Minecraft minecraft = Minecraft.m_91087_();
        Options options = minecraft.f_91066_;
        if (minecraft.f_91080_ != null || Stream.of(options.f_92085_, options.f_92086_, options.f_92087_, options.f_92088_)
                .anyMatch(mapping -> mapping.m_90832_(key, event.getScanCode()))) {
            return;
        }
        // Left/Up select the previous entry and Right/Down the next, in the current sort order; a
        // click and button flash follow only a real change.
        if (key == InputConstants.KEY_LEFT || key == InputConstants.KEY_UP) {
            if (selectRelative(-1, sortMode)) {
                playPhysicalClick();
                flashButton();
            }
            return;
        }
        if (key == InputConstants.KEY_RIGHT || key == InputConstants.KEY_DOWN) {
            if (selectRelative(1, sortMode)) {
                playPhysicalClick();
                flashButton();
            }
            return;
        }
        // Cycles SIGNAL, DISTANCE, TYPE and back, then re-shows the selector flash so the new
        // position in the order is visible.
        if (key == InputConstants.KEY_S) {
            sortMode = switch (sortMode) {
                case SIGNAL -> DetectorSortMode.DISTANCE;
                case DISTANCE -> DetectorSortMode.TYPE;
                case TYPE -> DetectorSortMode.SIGNAL;
            };
            selectorTicks = SELECTOR_TICKS;
            playPhysicalClick();
            flashButton();
            return;
        }
        // Toggles only the local preference. The feed also needs the scan's own video flag, which
        // this key does not change.
        if (key == InputConstants.KEY_V) {
            localVideoEnabled = !localVideoEnabled;
            selectorTicks = SELECTOR_TICKS;
            playPhysicalClick();
            flashButton();
        }
    }

    /**
     * A use press that also passes the player's m_6047_ check, made with the raised hand, lowers
     * the detector in place of using the item.
     */
    @SubscribeEvent
    public static void onUseWhileRaised(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!raised || lowering || minecraft.f_91074_ == null) {
            return;
        }
        if (!event.isUseItem() || !minecraft.f_91074_.m_6047_()) {
            return;
        }
        if (event.getHand() == raisedHand) {
            beginLowering();
            // Cancelling stops the item use, and turning off the swing keeps the arm from
            // animating.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * Replaces the vanilla hand render for the raised hand with the animated detector model, and
     * only while that hand holds a detector item.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (!raised || DroneClientViewContext.isReadOnlyCameraInterceptActive()
                || event.getHand() != raisedHand) {
            return;
        }
        if (!DroneJammerItem.isDetector(event.getItemStack())) {
            return;
        }

        event.setCanceled(true);
        renderRaisedDetectorModel(event);
    }

    /**
     * Draws the receiver display over the GUI while raised, under the same camera check that gates
     * the hand model.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!raised || DroneClientViewContext.isReadOnlyCameraInterceptActive()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        if (!minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        renderRaisedDetectorDisplay(event.getGuiGraphics(), event.getPartialTick());
    }

    /**
     * Moves, turns and scales the held detector between its lowered pose and the raised pose in
     * front of the view.
     */
    private static void renderRaisedDetectorModel(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        LocalPlayer player = minecraft.f_91074_;
        HumanoidArm arm = armForHand(player, event.getHand());
        boolean leftHanded = arm == HumanoidArm.LEFT;
        // side mirrors the sideways offset and two of the three rotations, so a left-arm detector
        // is drawn as the mirror image of a right-arm one.
        float side = leftHanded ? -1.0F : 1.0F;
        float progress = animationProgress(event.getPartialTick());
        PoseStack poseStack = event.getPoseStack();

        // The outer push holds the animation pose and the inner one the button nudge; the two pops
        // at the end must match them.
        poseStack.m_85836_();
        // Each pair moves from its first value toward its second as progress goes from 0 to 1. At
        // progress 0.5 the sideways offset is side × (0.45 + 0.5 × (0.18 − 0.45)) = side × 0.315.
        poseStack.m_252880_(
                side * Mth.m_14179_(progress, 0.45F, 0.18F),
                Mth.m_14179_(progress, -0.48F, -0.18F),
                Mth.m_14179_(progress, -0.62F, -1.02F)
        );
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * Mth.m_14179_(progress, -28.0F, 7.0F)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(progress, 18.0F, -9.0F)));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * Mth.m_14179_(progress, -12.0F, 3.0F)));
        float scale = Mth.m_14179_(progress, 0.46F, 0.70F);
        poseStack.m_85841_(scale, scale, scale);

        poseStack.m_85836_();
        // For the three flash ticks after a button action, the model shifts slightly down and
        // sideways, like a pressed button.
        if (buttonFlashTicks > 0) {
            poseStack.m_252880_(side * 0.015F, -0.015F, 0.0F);
        }
        minecraft.m_91291_().m_269491_(
                player,
                event.getItemStack(),
                ItemDisplayContext.FIXED,
                leftHanded,
                poseStack,
                event.getMultiBufferSource(),
                minecraft.f_91073_,
                event.getPackedLight(),
                OverlayTexture.f_118083_,
                player.m_19879_()
        );
        poseStack.m_85849_();
        poseStack.m_85849_();
    }

    /**
     * Draws the compact corner panel: a dark backdrop, a one-pixel border in the signal colour,
     * the position counter, and the selected drone's name, compass bearing, distance and smoothed
     * bars.
     */
    private static void renderDetectorHud(GuiGraphics guiGraphics, Minecraft minecraft, LocalPlayer player,
                                          int x, int y) {
        PortableFpvDetectorTarget target = selectedTarget();
        List<PortableFpvDetectorTarget> targets = targets(sortMode);
        int color = target == null ? COLOR_DIM : signalColor(target);

        guiGraphics.m_280509_(x, y, x + HUD_WIDTH, y + HUD_HEIGHT, 0xaa010503);
        guiGraphics.m_280509_(x + 2, y + 2, x + HUD_WIDTH - 2, y + HUD_HEIGHT - 2, 0xbb031107);
        guiGraphics.m_280509_(x, y, x + HUD_WIDTH, y + 1, color);
        guiGraphics.m_280509_(x, y + HUD_HEIGHT - 1, x + HUD_WIDTH, y + HUD_HEIGHT, color);
        guiGraphics.m_280509_(x, y, x + 1, y + HUD_HEIGHT, color);
        guiGraphics.m_280509_(x + HUD_WIDTH - 1, y, x + HUD_WIDTH, y + HUD_HEIGHT, color);

        // Shows a 1-based position in the current sort order, such as "02/05" for the second of
        // five; an empty list shows "--/--".
        String count = targets.isEmpty()
                ? "--/--"
                : String.format(Locale.ROOT, "%02d/%02d", selectedIndex(targets, target) + 1, targets.size());
        guiGraphics.m_280056_(minecraft.f_91062_, "FPV RX", x + 7, y + 6, COLOR_GREEN, false);
        guiGraphics.m_280056_(minecraft.f_91062_, count, x + HUD_WIDTH - 36, y + 6, COLOR_TEXT, false);

        if (target == null) {
            guiGraphics.m_280056_(minecraft.f_91062_, "NO SIG", x + 7, y + 23, COLOR_DIM, false);
            return;
        }

        DirectionInfo direction = directionInfo(player, target);
        // The name is trimmed to 64 pixels at full scale, so long names end in "..." before
        // reaching the bars.
        String signalName = fitText(minecraft.f_91062_, shortSignalName(target.displayName()), 64, 1.0F);
        guiGraphics.m_280056_(minecraft.f_91062_, signalName, x + 7, y + 20, COLOR_TEXT, false);
        guiGraphics.m_280056_(minecraft.f_91062_,
                direction.cardinal() + " " + formatDistance(target.distance()),
                x + 7,
                y + 33,
                COLOR_DIM,
                false);
        drawSignalBars(guiGraphics, x + HUD_WIDTH - 44, y + 24, target, 5, 5, 2, true);
    }

    /**
     * Draws the raised receiver: frame, background, scanlines, top status line and video area,
     * then the selector flash or control hints. Its position comes from the animation progress.
     */
    private static void renderRaisedDetectorDisplay(GuiGraphics guiGraphics, float partialTick) {
        ReceiverDisplay display = receiverDisplay(guiGraphics, partialTick);
        // Skips drawing once the display has all but slid away, at the start of raising or end of
        // lowering.
        if (display.progress() <= 0.01F) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        Font font = minecraft.f_91062_;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        guiGraphics.m_280509_(display.x() - 2, display.y() - 2,
                display.x() + display.w() + 2, display.y() + display.h() + 2,
                DISPLAY_EDGE);
        guiGraphics.m_280509_(display.x(), display.y(),
                display.x() + display.w(), display.y() + display.h(),
                DISPLAY);
        // Faint one-pixel scanlines every 4 pixels across the inner area.
        for (int lineY = display.y() + 3; lineY < display.y() + display.h() - 2; lineY += 4) {
            guiGraphics.m_280509_(display.x() + 2, lineY,
                    display.x() + display.w() - 2, lineY + 1,
                    0x170aff40);
        }

        // For a 130×88 display, pad = max(3, 2) = 3 and topH = max(10, 8) = 10, leaving a video
        // area of 124×72.
        int pad = Math.max(3, display.w() / 48);
        int topH = Math.max(10, display.h() / 10);
        renderDisplayTopLine(guiGraphics, font, display, pad, topH);

        int videoX = display.x() + pad;
        int videoY = display.y() + topH + pad;
        int videoAreaW = display.w() - pad * 2;
        int videoAreaH = display.h() - topH - pad * 2;
        int videoW = videoAreaW;
        // Fits a 16:9 box into the area: width 124 gives height round(69.75) = 70, which fits
        // under 72. A wider area would be limited by its height instead, and its width recomputed.
        int videoH = Math.round(videoW * 9.0F / 16.0F);
        if (videoH > videoAreaH) {
            videoH = videoAreaH;
            videoW = Math.round(videoH * 16.0F / 9.0F);
        }
        // Centres the fitted box in the leftover space; the 124×70 example moves down by 1 pixel.
        videoX += Math.max(0, (videoAreaW - videoW) / 2);
        videoY += Math.max(0, (videoAreaH - videoH) / 2);

        renderDisplayVideo(guiGraphics, font, videoX, videoY, videoW, videoH, partialTick);

        // The selector flash takes priority, so the hints appear only once the flash has counted
        // down.
        if (selectorTicks > 0) {
            renderSelectorFlash(guiGraphics, font, display, videoX, videoY, videoW, videoH);
        } else if (hintTicks > 0) {
            renderControlHints(guiGraphics, font, display);
        }

        // Resets blending and the shader colour to white so later GUI drawing is unaffected.
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the strip across the top: label, centred position counter, and a small status square
     * on the right.
     */
    private static void renderDisplayTopLine(GuiGraphics guiGraphics, Font font, ReceiverDisplay display,
                                             int pad, int topH) {
        PortableFpvDetectorTarget target = selectedTarget();
        List<PortableFpvDetectorTarget> targets = targets(sortMode);
        int selectedIndex = selectedIndex(targets, target);
        String count = targets.isEmpty()
                ? "--/--"
                : String.format(Locale.ROOT, "%02d/%02d", selectedIndex + 1, targets.size());
        // With nothing selected, the square is red if a drone was seen before and dim if none ever
        // was; otherwise it takes the signal colour.
        int statusColor = target == null
                ? lastSeenTargetId == null ? COLOR_DIM : COLOR_DANGER
                : signalColor(target);

        guiGraphics.m_280509_(display.x(), display.y(),
                display.x() + display.w(), display.y() + topH + 1,
                DISPLAY_DIM);
        drawScaled(guiGraphics, font, "FPV RX", display.x() + pad, display.y() + 3,
                COLOR_GREEN, DISPLAY_TEXT_SCALE);
        drawCenteredScaled(guiGraphics, font, count, display.x() + display.w() / 2, display.y() + 3,
                COLOR_TEXT, DISPLAY_TEXT_SCALE);
        guiGraphics.m_280509_(display.x() + display.w() - pad - 7, display.y() + 4,
                display.x() + display.w() - pad - 2, display.y() + 9,
                statusColor);
    }

    /**
     * Draws the bordered video area and either the live feed with its overlay or a text card
     * explaining why there is no feed.
     */
    private static void renderDisplayVideo(GuiGraphics guiGraphics, Font font,
                                           int x, int y, int w, int h, float partialTick) {
        PortableFpvDetectorTarget target = selectedTarget();
        int border = target == null ? COLOR_DIM : signalColor(target);
        if (target != null && target.signalStrength() >= 0.85) {
            border = COLOR_DANGER;
        }

        guiGraphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, border);
        guiGraphics.m_280509_(x, y, x + w, y + h, 0xff010501);
        // The renderer is called only when local video, a target and the scan's video flag all
        // allow it. Its result decides between the overlay and the state card.
        boolean renderedFeed = localVideoEnabled
                && target != null
                && latestScan.videoEnabled()
                && PortableFpvDetectorVideoRenderer.render(guiGraphics, target, x, y, w, h, partialTick);
        if (renderedFeed) {
            renderCameraOverlay(guiGraphics, font, target, x, y, w, h);
            return;
        }

        renderVideoState(guiGraphics, font, target, x, y, w, h);
    }

    /**
     * Puts translucent strips over the live feed: a top strip with distance, and a bottom strip
     * with trimmed name, compass bearing, signal label and smoothed bars.
     */
    private static void renderCameraOverlay(GuiGraphics guiGraphics, Font font,
                                            PortableFpvDetectorTarget target,
                                            int x, int y, int w, int h) {
        DirectionInfo direction = directionInfo(Minecraft.m_91087_().f_91074_, target);
        // The bottom strip is at least 28 pixels; a 70-pixel feed gives max(28, 23) = 28.
        int stripH = Math.max(28, h / 3);
        int bottomY = y + h - stripH;
        // Width kept for the compass label and bars on the right, so the trimmed name never runs
        // into them.
        int rightReserved = 46;

        guiGraphics.m_280509_(x, y, x + w, y + 11, 0x88010402);
        guiGraphics.m_280509_(x, bottomY, x + w, y + h, 0xaa010402);
        drawScaled(guiGraphics, font, "INT", x + 4, y + 3, COLOR_GREEN, DISPLAY_SMALL_TEXT_SCALE);
        drawRightScaled(guiGraphics, font, formatDistance(target.distance()), x + w - 4, y + 3,
                COLOR_TEXT, DISPLAY_SMALL_TEXT_SCALE);
        drawScaled(guiGraphics, font,
                fitText(font, shortSignalName(target.displayName()), Math.max(26, w - rightReserved - 10),
                        DISPLAY_SMALL_TEXT_SCALE),
                x + 4, bottomY + 5,
                COLOR_TEXT, DISPLAY_SMALL_TEXT_SCALE);
        drawRightScaled(guiGraphics, font, direction.cardinal(), x + w - 4, bottomY + 5,
                COLOR_TEXT, DISPLAY_SMALL_TEXT_SCALE);
        drawScaled(guiGraphics, font, "SIG " + target.signalLabel(),
                x + 4, bottomY + 17,
                signalColor(target), DISPLAY_SMALL_TEXT_SCALE);
        drawSignalBars(guiGraphics, x + w - 37, y + h - 14, target, 5, 4, 2, true);
    }

    /**
     * Chooses the status label in priority order: lost signal, no signal, video off locally,
     * camera unavailable, then standby. Only lost and standby get their own colours.
     */
    private static void renderVideoState(GuiGraphics guiGraphics, Font font,
                                         PortableFpvDetectorTarget target,
                                         int x, int y, int w, int h) {
        String label;
        int color = COLOR_DIM;
        if (target == null && lastSeenTargetId != null && latestScan.detectorActive()) {
            label = "SIGNAL LOST";
            color = COLOR_DANGER;
        } else if (target == null) {
            label = "NO SIG";
        } else if (!localVideoEnabled) {
            label = "VIDEO OFF";
        } else if (!target.cameraAvailable()) {
            label = "VIDEO UNAVAILABLE";
        } else {
            label = "VIDEO STANDBY";
            color = COLOR_WARN;
        }

        long tick = Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
        for (int i = 0; i < 14; i++) {
            int yy = y + 3 + Math.floorMod(i * 9L + tick, Math.max(1, h - 6));
            guiGraphics.m_280509_(x + 3, yy, x + w - 3, yy + 1, 0x142aff56);
        }
        drawCenteredScaled(guiGraphics, font, label, x + w / 2, y + h / 2 - 4, color, DISPLAY_TEXT_SCALE);
    }

    /**
     * Shows a brief panel in the centre of the video area with the new position, name, distance
     * and bars. Its background fades as selectorTicks counts down.
     */
    private static void renderSelectorFlash(GuiGraphics guiGraphics, Font font,
                                            ReceiverDisplay display, int videoX, int videoY,
                                            int videoW, int videoH) {
        PortableFpvDetectorTarget target = selectedTarget();
        List<PortableFpvDetectorTarget> targets = targets(sortMode);
        // Alpha scales with remaining ticks: 30 ticks gives 160, and 15 gives 15 × 160 / 30 = 80.
        int alpha = Mth.m_14045_(selectorTicks * 160 / SELECTOR_TICKS, 0, 160);
        // At least 78 pixels or two-thirds of the video width, but never wider than the display
        // less 14.
        int panelW = Math.min(display.w() - 14, Math.max(78, videoW * 2 / 3));
        int panelH = Math.min(videoH - 8, 34);
        int x = videoX + (videoW - panelW) / 2;
        int y = videoY + (videoH - panelH) / 2;
        // The faded alpha goes into the top byte over a fixed dark RGB.
        guiGraphics.m_280509_(x, y, x + panelW, y + panelH, (alpha << 24) | 0x050b05);
        guiGraphics.m_280509_(x, y, x + panelW, y + 1, COLOR_GREEN);
        guiGraphics.m_280509_(x, y + panelH - 1, x + panelW, y + panelH, COLOR_GREEN);

        String index = targets.isEmpty()
                ? "SIGNAL --/--"
                : String.format(Locale.ROOT, "SIGNAL %02d/%02d", selectedIndex(targets, target) + 1, targets.size());
        drawCenteredScaled(guiGraphics, font, index, x + panelW / 2, y + 5, COLOR_GREEN,
                DISPLAY_SMALL_TEXT_SCALE);
        if (target == null) {
            drawCenteredScaled(guiGraphics, font, "NO SIG", x + panelW / 2, y + 17, COLOR_DIM,
                    DISPLAY_SMALL_TEXT_SCALE);
            return;
        }

        drawCenteredScaled(guiGraphics, font,
                fitText(font, shortSignalName(target.displayName()), panelW - 10, DISPLAY_SMALL_TEXT_SCALE),
                x + panelW / 2, y + 17,
                COLOR_TEXT, DISPLAY_SMALL_TEXT_SCALE);
        drawScaled(guiGraphics, font, formatDistance(target.distance()), x + 7, y + 26,
                COLOR_TEXT, DISPLAY_SMALL_TEXT_SCALE);
        drawSignalBars(guiGraphics, x + panelW - 33, y + 20, target, 5, 4, 2, true);
    }

    /**
     * Shows the key legend along the bottom of the display, fading out as hintTicks runs down.
     */
    private static void renderControlHints(GuiGraphics guiGraphics, Font font, ReceiverDisplay display) {
        // 44 ticks gives alpha 170 and 22 ticks gives 85. The background below uses half that
        // alpha.
        int alpha = Mth.m_14045_(hintTicks * 170 / HINT_TICKS, 0, 170);
        int y = display.y() + display.h() - 11;
        String hint = "WHEEL/ARROWS  S SORT  V VIDEO  ESC CLOSE";
        int color = (alpha << 24) | 0x7ba984;
        guiGraphics.m_280509_(display.x() + 3, y - 2,
                display.x() + display.w() - 3, y + 9,
                (alpha / 2 << 24) | 0x010402);
        drawCenteredScaled(guiGraphics, font, fitText(font, hint, display.w() - 10,
                        DISPLAY_SMALL_TEXT_SCALE),
                display.x() + display.w() / 2, y, color,
                DISPLAY_SMALL_TEXT_SCALE);
    }

    /**
     * Computes the display rectangle. Its size comes from the GUI width, and its centre slides
     * from a lower corner on the held arm's side toward a raised spot nearer the middle.
     */
    private static ReceiverDisplay receiverDisplay(GuiGraphics guiGraphics, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        float progress = animationProgress(partialTick);
        int guiW = guiGraphics.m_280182_();
        int guiH = guiGraphics.m_280206_();
        HumanoidArm arm = minecraft.f_91074_ == null ? HumanoidArm.RIGHT : armForHand(minecraft.f_91074_, raisedHand);
        float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;

        // 27% of the GUI width, clamped to 124..260; a 480-wide GUI gives 130 wide and round(88.4)
        // = 88 high.
        int displayW = Mth.m_14045_(Math.round(guiW * 0.27F), 124, 260);
        int displayH = Math.round(displayW * 0.68F);
        // Right-arm displays start at 84% of the width and rise to 60%; left-arm displays mirror
        // this at 16% and 40%.
        float startCenterX = guiW * (side > 0.0F ? 0.84F : 0.16F);
        float raisedCenterX = guiW * (side > 0.0F ? 0.60F : 0.40F);
        float startCenterY = guiH * 0.82F;
        float raisedCenterY = guiH * 0.57F;

        int centerX = Math.round(Mth.m_14179_(progress, startCenterX, raisedCenterX));
        int centerY = Math.round(Mth.m_14179_(progress, startCenterY, raisedCenterY));
        return new ReceiverDisplay(centerX - displayW / 2, centerY - displayH / 2, displayW, displayH, progress);
    }

    /**
     * Plays a radar beep at the player for the strongest drone, whichever is selected. Stronger
     * signals beep faster, higher and louder. Turning beeps off, an empty scan or not holding an
     * active jammer resets the timer.
     */
    private static void handleBeep(LocalPlayer player) {
        if (!AddonConfig.droneRadarBeepEnabled()
                || latestScan.targets().isEmpty()
                || !DroneJammerItem.isActiveJammerHeld(player)) {
            nextBeepTick = 0L;
            return;
        }

        PortableFpvDetectorTarget strongest = latestScan.targets().stream()
                .max(Comparator.comparingDouble(PortableFpvDetectorTarget::signalStrength))
                .orElse(null);
        if (strongest == null) {
            nextBeepTick = 0L;
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        // Rate limit: nothing plays until the game time set by the previous beep is reached.
        if (gameTime < nextBeepTick) {
            return;
        }

        int interval = beepInterval(strongest.signalStrength());
        // For signal 0.7, pitch is 0.75 + 0.63 = 1.38, volume is the configured volume × 0.805,
        // and the next beep comes 10 ticks later.
        float pitch = (float) (0.75 + strongest.signalStrength() * 0.90);
        float volume = (float) Math.max(0.0, AddonConfig.droneRadarBeepVolume() * (0.35 + strongest.signalStrength() * 0.65));
        player.m_9236_().m_7785_(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                selectBeepSound(),
                SoundSource.PLAYERS,
                volume,
                pitch,
                false
        );
        nextBeepTick = gameTime + interval;
    }

    /**
     * Uses the mod's beep event only when its sound file is present in the loaded resources and
     * the event is registered; otherwise it uses a vanilla event. The resource check runs on every
     * beep.
     */
    private static SoundEvent selectBeepSound() {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean hasBundledCustomBeep = minecraft
                .m_91098_()
                .m_213713_(CUSTOM_BEEP_RESOURCE)
                .isPresent();
        return hasBundledCustomBeep && AddonSounds.DRONE_RADAR_BEEP.isPresent()
                ? AddonSounds.DRONE_RADAR_BEEP.get()
                : SoundEvents.f_12215_.m_203334_();
    }

    /**
     * Ticks between beeps by signal band: 0.9 gives 5, 0.5 gives 20, and anything under 0.2 gives
     * 40.
     */
    private static int beepInterval(double signalStrength) {
        if (signalStrength >= 0.85) {
            return 5;
        }
        if (signalStrength >= 0.65) {
            return 10;
        }
        if (signalStrength >= 0.40) {
            return 20;
        }
        if (signalStrength >= 0.20) {
            return 30;
        }
        return 40;
    }

    /**
     * Shows a short message to the local player; does nothing when no player exists.
     */
    private static void showActionBar(String text) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.f_91065_.m_93063_(Component.m_237113_(text), false);
        }
    }

    /**
     * Starts the lower animation from its first tick and hides the flash and hints at once.
     * raiseTicks is left alone, since progress is taken from lowerTicks while lowering.
     */
    private static void beginLowering() {
        if (!raised || lowering) {
            return;
        }
        lowering = true;
        lowerTicks = 0;
        hintTicks = 0;
        selectorTicks = 0;
    }

    /**
     * Closes the detector fully, clearing every counter and the opened level, and releases the
     * video renderer. It does nothing when already closed.
     */
    private static void closeRaisedImmediately() {
        if (!raised && !lowering) {
            return;
        }
        raised = false;
        lowering = false;
        raiseTicks = 0;
        lowerTicks = 0;
        hintTicks = 0;
        selectorTicks = 0;
        buttonFlashTicks = 0;
        openedLevel = null;
        PortableFpvDetectorVideoRenderer.release();
    }

    /**
     * Smoothstep over the raise or lower count plus partial tick: a linear 0.25 becomes 0.0625 ×
     * 2.5 ≈ 0.156, and 0.5 stays 0.5. The animation therefore eases in and out.
     */
    private static float animationProgress(float partialTick) {
        float linear = lowering
                ? 1.0F - Mth.m_14036_((lowerTicks + partialTick) / RAISE_TICKS, 0.0F, 1.0F)
                : Mth.m_14036_((raiseTicks + partialTick) / RAISE_TICKS, 0.0F, 1.0F);
        return linear * linear * (3.0F - 2.0F * linear);
    }

    /**
     * Returns the hand holding a detector, main hand first, or null when neither does.
     */
    private static InteractionHand detectorHand(LocalPlayer player) {
        if (DroneJammerItem.isDetector(player.m_21205_())) {
            return InteractionHand.MAIN_HAND;
        }
        if (DroneJammerItem.isDetector(player.m_21206_())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static boolean isDetectorInHand(LocalPlayer player, InteractionHand hand) {
        return hand != null && DroneJammerItem.isDetector(player.m_21120_(hand));
    }

    /**
     * The main hand maps to the player's main arm and the off hand to the other arm, so
     * left-handed players get mirrored rendering.
     */
    private static HumanoidArm armForHand(LocalPlayer player, InteractionHand hand) {
        HumanoidArm mainArm = player.m_5737_();
        return hand == InteractionHand.MAIN_HAND ? mainArm : mainArm.m_20828_();
    }

    /**
     * Linear search of the current scan by drone id; a null id or a drone missing from the scan
     * gives null.
     */
    private static PortableFpvDetectorTarget targetById(UUID targetId) {
        if (targetId == null) {
            return null;
        }
        for (PortableFpvDetectorTarget target : latestScan.targets()) {
            if (targetId.equals(target.droneId())) {
                return target;
            }
        }
        return null;
    }

    /**
     * Finds the target's index in a sorted list, using the local choice when target is null. Falls
     * back to 0, so counters read "01" when nothing matches.
     */
    private static int selectedIndex(List<PortableFpvDetectorTarget> targets, PortableFpvDetectorTarget target) {
        UUID selected = target == null ? clientSelectedTargetId : target.droneId();
        if (selected != null) {
            for (int i = 0; i < targets.size(); i++) {
                if (selected.equals(targets.get(i).droneId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Moves the stored level 24% of the way toward the real signal on each call: from 0.2 toward
     * 0.8 it becomes 0.344. A drone seen for the first time starts at its real value.
     */
    private static float smoothedSignal(PortableFpvDetectorTarget target) {
        if (target == null) {
            return 0.0F;
        }
        float targetValue = (float) target.signalStrength();
        float previous = smoothedSignals.getOrDefault(target.droneId(), targetValue);
        float next = Mth.m_14179_(0.24F, previous, targetValue);
        smoothedSignals.put(target.droneId(), next);
        return next;
    }

    /**
     * Draws rising bars with the count lit taken as ceil(signal × bars). For a signal of 0.5 over
     * 5 bars, ceil(2.5) = 3 are lit in the signal colour and the rest are dark.
     */
    private static void drawSignalBars(GuiGraphics guiGraphics, int x, int y, PortableFpvDetectorTarget target,
                                       int bars, int barW, int gap, boolean useSmoothed) {
        float signal = useSmoothed ? smoothedSignal(target) : (float) (target == null ? 0.0 : target.signalStrength());
        int active = Mth.m_14045_((int) Math.ceil(signal * bars), 0, bars);
        int color = signalColor(target);
        for (int i = 0; i < bars; i++) {
            // Heights 3, 5, 7, 9 and 11 pixels, all bottom-aligned at y + 12.
            int barH = 3 + i * 2;
            int barX = x + i * (barW + gap);
            guiGraphics.m_280509_(barX, y + 12 - barH, barX + barW, y + 12,
                    i < active ? color : 0xff1c3522);
        }
    }

    private static void flashButton() {
        buttonFlashTicks = BUTTON_FLASH_TICKS;
    }

    /**
     * Quiet, high-pitched click at the player's position, used as button feedback; skipped with no
     * player or world.
     */
    private static void playPhysicalClick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        minecraft.f_91073_.m_7785_(
                minecraft.f_91074_.m_20185_(),
                minecraft.f_91074_.m_20186_(),
                minecraft.f_91074_.m_20189_(),
                SoundEvents.f_12211_.m_203334_(),
                SoundSource.PLAYERS,
                0.14F,
                1.45F,
                false
        );
    }

    /**
     * Splits a wrapped angle into eight 45-degree sectors centred on F. Anything at or beyond
     * ±157.5 falls through to B.
     */
    private static String relativeLabelForAngle(double angle) {
        double normalized = Mth.m_14175_(angle);
        if (normalized >= -22.5 && normalized < 22.5) {
            return "F";
        }
        if (normalized >= 22.5 && normalized < 67.5) {
            return "FR";
        }
        if (normalized >= 67.5 && normalized < 112.5) {
            return "R";
        }
        if (normalized >= 112.5 && normalized < 157.5) {
            return "BR";
        }
        if (normalized >= -67.5 && normalized < -22.5) {
            return "FL";
        }
        if (normalized >= -112.5 && normalized < -67.5) {
            return "L";
        }
        if (normalized >= -157.5 && normalized < -112.5) {
            return "BL";
        }
        return "B";
    }

    /**
     * atan2(x, −z) puts 0 degrees at −Z and 90 degrees at +X. An offset of x = 10, z = −10 gives
     * 45 degrees, index 1 and NE; rounding makes each label cover ±22.5 degrees.
     */
    private static String cardinalForOffset(double offsetX, double offsetZ) {
        double degrees = Math.toDegrees(Math.atan2(offsetX, -offsetZ));
        // floorMod wraps negative sectors: −90 degrees gives index −2, which maps to 6 (W).
        int index = Math.floorMod((int) Math.round(degrees / 45.0), 8);
        return switch (index) {
            case 0 -> "N";
            case 1 -> "NE";
            case 2 -> "E";
            case 3 -> "SE";
            case 4 -> "S";
            case 5 -> "SW";
            case 6 -> "W";
            default -> "NW";
        };
    }

    /**
     * Checks names by content in a fixed order, so a name containing both LUCAS and FPV reads
     * LUCAS. Other names are upper-cased and cut to 10 characters; blank names become FPV.
     */
    private static String shortSignalName(String name) {
        if (name == null || name.isBlank()) {
            return "FPV";
        }
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.contains("LUCAS")) {
            return "LUCAS";
        }
        if (upper.contains("FPV")) {
            return "FPV";
        }
        if (upper.contains("DRONE")) {
            return "DRONE";
        }
        return upper.length() <= 10 ? upper : upper.substring(0, 10);
    }

    /**
     * Trims text to fit a scaled pixel width. The limit is divided by the scale to compare against
     * unscaled font widths: 60 pixels at 0.48 allows 125. Blank input becomes UNKNOWN.
     */
    private static String fitText(Font font, String value, int maxPixelWidth, float scale) {
        if (value == null || value.isBlank()) {
            return "UNKNOWN";
        }
        int unscaledWidth = Math.max(1, Math.round(maxPixelWidth / Math.max(0.1F, scale)));
        if (font.m_92895_(value) <= unscaledWidth) {
            return value;
        }
        String suffix = "...";
        String trimmed = value;
        // Drops one character at a time until the text plus "..." fits. At least one character is
        // always kept, so very narrow limits can still overflow.
        while (trimmed.length() > 1 && font.m_92895_(trimmed + suffix) > unscaledWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + suffix;
    }

    /**
     * Rounds to whole metres with a tilde: 12.6 gives "~13 m".
     */
    static String formatDistance(double distance) {
        return String.format(Locale.ROOT, "~%.0f m", distance);
    }

    /**
     * Translates before scaling so x and y stay in screen pixels while only the glyphs shrink.
     */
    private static void drawScaled(GuiGraphics guiGraphics, Font font, String text,
                                   int x, int y, int color, float scale) {
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(font, text, 0, 0, color, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Centring uses the scaled width, so the text's midpoint lands on centerX at any scale.
     */
    private static void drawCenteredScaled(GuiGraphics guiGraphics, Font font, String text,
                                           int centerX, int y, int color, float scale) {
        int textWidth = Math.round(font.m_92895_(text) * scale);
        drawScaled(guiGraphics, font, text, centerX - textWidth / 2, y, color, scale);
    }

    private static void drawRightScaled(GuiGraphics guiGraphics, Font font, String text,
                                        int rightX, int y, int color, float scale) {
        int textWidth = Math.round(font.m_92895_(text) * scale);
        drawScaled(guiGraphics, font, text, rightX - textWidth, y, color, scale);
    }

    /**
     * Declared order matches the S-key cycle in onKeyInput; SIGNAL is the starting mode.
     */
    enum DetectorSortMode {
        SIGNAL,
        DISTANCE,
        TYPE
    }

    /**
     * Relative label, compass label and vertical tag, plus the raw angle and height difference
     * they were derived from.
     */
    record DirectionInfo(String relative, String cardinal, String vertical,
                         double relativeAngle, double heightDelta) {
        static final DirectionInfo EMPTY = new DirectionInfo("-", "--", "LVL", 0.0, 0.0);
    }

    /**
     * Screen rectangle of the receiver and the eased progress it was placed with.
     */
    private record ReceiverDisplay(int x, int y, int w, int h, float progress) {
    }

}
