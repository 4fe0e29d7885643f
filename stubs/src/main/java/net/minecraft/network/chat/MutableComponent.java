// Stand-in of Minecraft 1.21.1 (MutableComponent): plain replacement written from the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) { style.add(format); return this; }
    public List<ChatFormatting> getStyle() { return List.copyOf(style); }

    @Override public String getString() {
        if (text != null) return text;
        if (args.length == 0) return key;
        // Real Minecraft looks up the translation and fills the arguments into its text; this stub
        // instead returns the key followed by the arguments as a bracketed, comma-separated list.
        return key + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override public String toString() { return getString(); }
}
