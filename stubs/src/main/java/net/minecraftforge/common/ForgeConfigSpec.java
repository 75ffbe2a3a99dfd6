// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** A config spec whose values start at their defaults; set() checks the bounds like a loaded file would. */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Keys in this map are each value's dotted path, so "size" defined after push("a") is
     * "a.size"; Forge returns a nested UnmodifiableConfig instead.
     */
    public Map<String, ConfigValue<?>> getValues() {
        return this.values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * This stub drops the comment, while Forge keeps it for the written config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String name) {
            this.path.add(name);
            return this;
        }

        public Builder pop() {
            this.path.remove(this.path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(this.path);
            full.add(name);
            this.values.put(String.join(".", full), value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return this.add(name, new ConfigValue<>(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return this.add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return this.add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return this.add(name, new DoubleValue(defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(this.values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            // Values start at their defaults with no file behind them, and set() keeps the value
            // only in memory, while Forge writes it into the loaded config.
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return this.value;
        }

        public T getDefault() {
            return this.defaultValue;
        }

        public void set(T value) {
            if (!this.accepts(value)) {
                throw new IllegalArgumentException("Out of range: " + value);
            }
            this.value = value;
        }

        boolean accepts(T value) {
            return value != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    /** A value that a loaded file may only set within [min, max]. */
    public static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;

        RangedValue(T defaultValue, T min, T max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(T value) {
            return value != null && value.compareTo(this.min) >= 0 && value.compareTo(this.max) <= 0;
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max);
        }
    }
}
