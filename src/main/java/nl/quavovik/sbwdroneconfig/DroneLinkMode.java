package nl.quavovik.sbwdroneconfig;

/** How a drone's control and video link travels: by radio, or along a fibre-optic cable. */
public enum DroneLinkMode {
    WIRELESS,
    FIBER_OPTIC
}
