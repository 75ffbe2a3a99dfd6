/*
 * Fixed id and display name strings for Geranium-2; the class cannot be instantiated.
 */
package nl.quavovik.sbwdroneconfig;

public final class Geranium2Definition {
    public static final String ID = "geranium_2";
    public static final String DISPLAY_NAME = "Geranium-2";

    private Geranium2Definition() {
    }
}
