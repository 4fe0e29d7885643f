// Stand-in of Minecraft 1.21.1 (ParticleEngine): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps the provider per particle type and the live particles, and ticks them. A particle asked for
 * with no provider (vanilla types) is only counted per type.
 */
public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, Integer> withoutProvider = new LinkedHashMap<>();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Gives the registration the type's sprites (assets/<ns>/particles/<path>.json when present). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        register(type, registration.create(SpriteSet.of(loadSprites(type))));
    }

    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    /** Builds the particle in the current client level through its provider and adds it; null without one. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        return minecraft.level == null ? null : createParticle(minecraft.level, options, x, y, z, xd, yd, zd);
    }

    public Particle createParticle(ClientLevel level, ParticleOptions options, double x, double y, double z,
                                   double xd, double yd, double zd) {
        ParticleType<?> type = options.getType();
        @SuppressWarnings("unchecked")
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(type);
        if (provider == null) {
            // Vanilla also returns null when no provider is found, but counts nothing; this tally
            // per type exists only in this stub.
            withoutProvider.merge(type, 1, Integer::sum);
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            // Vanilla queues a new particle and moves it into the live set on its next tick, with
            // a cap per render type; this stub adds it at once to one unbounded list.
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    /** Ticks each live particle once, then drops the dead ones. */
    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            if (particle.isAlive()) {
                particle.tick();
            }
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    /** How many particles of each type were asked for that had no provider to build them. */
    public Map<ParticleType<?>, Integer> getParticlesWithoutProvider() {
        return Collections.unmodifiableMap(withoutProvider);
    }

    public void clearParticles() {
        particles.clear();
        withoutProvider.clear();
    }

    private static List<String> loadSprites(ParticleType<?> type) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        String name = id == null ? "minecraft:missingno" : id.toString();
        int colon = name.indexOf(':');
        String file = "assets/" + name.substring(0, colon) + "/particles/" + name.substring(colon + 1) + ".json";
        List<String> sprites = new ArrayList<>();
        // Here sprites are texture names read straight from the classpath when the provider is
        // registered, whereas vanilla fills atlas sprites on resource reload.
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has("textures")) {
                    for (JsonElement texture : json.getAsJsonArray("textures")) {
                        String sprite = texture.getAsString();
                        sprites.add(sprite.contains(":") ? sprite : "minecraft:" + sprite);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad particle description " + file, e);
        }
        if (sprites.isEmpty()) {
            sprites.add(name);
        }
        return sprites;
    }
}
