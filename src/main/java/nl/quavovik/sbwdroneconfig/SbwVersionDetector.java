/*
 * Reads the installed superbwarfare version from the mod list and picks a compat adapter by
 * version prefix. It then logs which adapter it chose and whether each group of candidate classes
 * is present. selectAdapter is the entry point and calls detectedVersion. When the mod is absent
 * the version reads as missing, and that falls through to the 0.8.9 adapter with a warning.
 */
package nl.quavovik.sbwdroneconfig;

import net.neoforged.fml.ModList;

public final class SbwVersionDetector {
    private static final String UNKNOWN_VERSION = "missing";

    private SbwVersionDetector() {
    }

    public static String detectedVersion() {
        return ModList.get()
                .getModContainerById("superbwarfare")
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse(UNKNOWN_VERSION);
    }

    public static SbwDroneAccess selectAdapter() {
        String version = detectedVersion();
        SbwDroneAccess adapter;

        // Prefix matching sends any version that starts with 0.8.9, such as 0.8.9-beta, to the
        // 0.8.9 adapter.
        if (version.startsWith("0.8.9")) {
            adapter = new Sbw089FinalCompat();
        } else if (version.startsWith("0.8.8")) {
            adapter = new Sbw088FinalCompat();
        } else {
            // Any other string, including missing, gets the 0.8.9 adapter and a warning, and the
            // info line below is logged as well.
            adapter = new Sbw089FinalCompat();
            SbwDroneRangeConfig.LOGGER.warn(
                    "Detected unsupported Superb Warfare version '{}'. Falling back to {}. Some SBW-specific hooks may be disabled.",
                    version,
                    adapter.adapterName()
            );
        }

        SbwDroneRangeConfig.LOGGER.info(
                "Detected Superb Warfare version '{}'; selected compat adapter '{}'",
                version,
                adapter.adapterName()
        );
        logResolvedClasses(adapter);
        return adapter;
    }

    /**
     * Logs one true/false value per category, each true when at least one of that category's
     * candidate class names is found on the class loader.
     */
    private static void logResolvedClasses(SbwDroneAccess adapter) {
        SbwDroneRangeConfig.LOGGER.info(
                "SBW compat classes: monitor={}, droneItem={}, deployer={}",
                adapter.hasAnyClass(adapter.monitorClassNames()),
                adapter.hasAnyClass(adapter.droneItemClassNames()),
                adapter.hasAnyClass(adapter.deployerItemClassNames())
        );
    }
}
