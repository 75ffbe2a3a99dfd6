// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;

    /**
     * The object argument is ignored in this stub, unlike Minecraft, whose holder keeps the object
     * for the caller to read back.
     */
    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; }

    public InteractionResult m_19089_() { return result; }

    public static <T> InteractionResultHolder<T> m_19090_(T object) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, object); }
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean client) { return client ? m_19090_(object) : m_19096_(object); }
    public static <T> InteractionResultHolder<T> m_19096_(T object) { return new InteractionResultHolder<>(InteractionResult.CONSUME, object); }
    public static <T> InteractionResultHolder<T> m_19098_(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }
    public static <T> InteractionResultHolder<T> m_19100_(T object) { return new InteractionResultHolder<>(InteractionResult.FAIL, object); }
}
