// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;

        /**
         * The modifiers argument is dropped; Forge's event keeps it for getModifiers.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
        }

        public int getKey() {
            return this.key;
        }

        public int getScanCode() {
            return this.scanCode;
        }

        public int getAction() {
            return this.action;
        }
    }

    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        /**
         * Only the scroll delta is kept; Forge's event also carries the mouse position and button
         * states.
         */
        public MouseScrollingEvent(double scrollDelta) {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() {
            return this.scrollDelta;
        }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean useItem;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean useItem, InteractionHand hand) {
            this.useItem = useItem;
            this.hand = hand;
        }

        public boolean isUseItem() {
            return this.useItem;
        }

        public InteractionHand getHand() {
            return this.hand;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }
}
