/*
 * Holds the fixed identifier and display name for the Bayraktar TB2; the private constructor
 * blocks instances.
 */
package nl.quavovik.sbwdroneconfig;

public final class BayraktarTb2Definition {
    public static final String ID = "ukrainian_bayraktar_tb2";
    public static final String DISPLAY_NAME = "Bayraktar TB2";

    private BayraktarTb2Definition() {
    }
}
