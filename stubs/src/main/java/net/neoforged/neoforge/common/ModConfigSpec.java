// Stand-in of NeoForge 21.1 (ModConfigSpec): plain replacement written from the mod's calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

/** The values a config file may hold: each with its path, default and check. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Takes every value from {@code data}: a missing key or a refused entry gives the default. */
    public void load(UnmodifiableConfig data) {
        for (ConfigValue<?> value : values) value.load(data);
        loaded = true;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * The key is ignored here; NeoForge keeps it as the entry's translation key for config
         * screens.
         */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            // A pending comment is dropped here, whereas NeoForge attaches it to the pushed
            // section.
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("No section left to pop");
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, comment, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(pathOf(name), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, comment, min, max));
        }

        /** A list whose elements all pass {@code elementValidator}; an empty list is refused. */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(pathOf(name), () -> defaultValue, comment,
                    raw -> Builder.<T>checkList(raw, elementValidator, false)));
        }

        /** A list whose elements all pass {@code elementValidator}; an empty list is accepted. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(pathOf(name), () -> defaultValue, comment,
                    raw -> Builder.<T>checkList(raw, elementValidator, true)));
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> checkList(Object raw, Predicate<Object> elementValidator, boolean allowEmpty) {
            if (!(raw instanceof List<?> list)) return null;
            if (list.isEmpty() && !allowEmpty) return null;
            for (Object element : list) if (!elementValidator.test(element)) return null;
            return (List<? extends T>) Collections.unmodifiableList(new ArrayList<>(list));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Sections left open: " + path);
            return new ModConfigSpec(values);
        }
    }

    /** One entry; get() gives the loaded value (the default before any load). */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final String comment;
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, String comment, Function<Object, T> reader) {
            this.path = List.copyOf(path);
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
            this.reader = reader;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public String getComment() {
            return comment;
        }

        @Override
        public T get() {
            // Before any load this falls back to the default, unlike NeoForge, which throws
            // IllegalStateException.
            return value != null ? value : getDefault();
        }

        void load(UnmodifiableConfig data) {
            Object raw;
            try {
                raw = data.getRaw(path);
            } catch (ClassCastException notATable) {
                raw = null;
            }
            T read = raw == null ? null : reader.apply(raw);
            // A missing or refused entry gets the default only in memory; NeoForge's config
            // loading also corrects and saves the file.
            value = read != null ? read : getDefault();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, () -> defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, () -> defaultValue, comment, raw -> raw instanceof Number n && isWhole(n)
                    && n.longValue() >= min && n.longValue() <= max ? (Integer) n.intValue() : null);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, String comment, long min, long max) {
            super(path, () -> defaultValue, comment, raw -> raw instanceof Number n && isWhole(n)
                    && n.longValue() >= min && n.longValue() <= max ? (Long) n.longValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, () -> defaultValue, comment, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? (Double) n.doubleValue() : null);
        }
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
