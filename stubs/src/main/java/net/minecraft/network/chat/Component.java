// Stand-in of Minecraft 1.21.1 (Component): plain replacement written from the mod's calls.
package net.minecraft.network.chat;

/** A chat text; getString() gives it plainly (a translatable one as its key and arguments). */
public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args.clone()); }
}
