/*
 * Contract for block entities with a player-configurable jammer range, bounded by minimum and
 * maximum getters, and a gamertag whitelist; towers report long range only by overriding the
 * default false.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public interface ConfigurableJammerBlockEntity {
    int getJammerRange();

    void setJammerRange(int jammerRange);

    int getMinJammerRange();

    int getMaxJammerRange();

    boolean canConfigure(ServerPlayer player);

    List<String> getWhitelistedGamertags();

    boolean addWhitelistedGamertag(String gamertag);

    boolean removeWhitelistedGamertag(String gamertag);

    default boolean isLongRangeTower() {
        return false;
    }
}
