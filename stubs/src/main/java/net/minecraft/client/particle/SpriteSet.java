// Stand-in of Minecraft 1.21.1 (SpriteSet): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.util.RandomSource;

/** The sprites of one particle type; a sprite is its texture name ("ns:path"). */
public interface SpriteSet {
    String get(RandomSource random);

    /** The sprite for this point of a particle's life, first to last. */
    String get(int age, int lifetime);

    static SpriteSet of(List<String> sprites) {
        List<String> list = List.copyOf(sprites);
        return new SpriteSet() {
            @Override
            public String get(RandomSource random) {
                return list.get(random.nextInt(list.size()));
            }

            @Override
            public String get(int age, int lifetime) {
                return list.get(lifetime <= 0 ? 0 : Math.min(list.size() - 1, age * (list.size() - 1) / lifetime));
            }
        };
    }
}
