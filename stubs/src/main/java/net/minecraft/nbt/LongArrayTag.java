// Stand-in of Minecraft 1.21.1 (LongArrayTag): plain replacement written from the mod's calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Unlike Minecraft's LongArrayTag, which is also a list of LongTag, this holds only the raw array.
 */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return this == o || o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() {
        return Arrays.stream(data).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]"));
    }
}
