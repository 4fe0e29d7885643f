// Stand-in of Minecraft 1.21.1 (SoundType): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** The sounds a block makes, with the volume and pitch they play at. */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, SoundEvents.STONE_BREAK, sound("stone", "step"), sound("stone", "place"), SoundEvents.STONE_HIT, sound("stone", "fall"));
    public static final SoundType DEEPSLATE = new SoundType(1.0F, 1.0F, SoundEvents.DEEPSLATE_BREAK, sound("deepslate", "step"), sound("deepslate", "place"), sound("deepslate", "hit"), sound("deepslate", "fall"));
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, SoundEvents.WOOD_BREAK, sound("wood", "step"), sound("wood", "place"), SoundEvents.WOOD_HIT, sound("wood", "fall"));
    public static final SoundType GRAVEL = simple("gravel", SoundEvents.GRAVEL_BREAK);
    public static final SoundType GRASS = simple("grass", null);
    public static final SoundType CROP = simple("crop", null);
    public static final SoundType HARD_CROP = simple("hard_crop", null);
    public static final SoundType STEM = simple("stem", null);
    public static final SoundType SAND = simple("sand", null);
    public static final SoundType GLASS = simple("glass", null);
    public static final SoundType SNOW = simple("snow", null);
    public static final SoundType POWDER_SNOW = simple("powder_snow", null);
    public static final SoundType ROOTED_DIRT = simple("rooted_dirt", null);
    public static final SoundType MUD = simple("mud", null);
    public static final SoundType WET_GRASS = simple("wet_grass", null);
    public static final SoundType VINE = simple("vine", null);
    public static final SoundType CACTUS = simple("wool", null);
    /**
     * Minecraft's EMPTY plays SoundEvents.EMPTY for all five sounds, not block.empty.* events as
     * built here.
     */
    public static final SoundType EMPTY = simple("empty", null);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /**
     * Each call builds a new variable-range event for block.<material>.<kind>; Minecraft's
     * SoundType constants use the events already registered in SoundEvents.
     */
    private static SoundEvent sound(String material, String kind) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + material + "." + kind));
    }

    private static SoundType simple(String material, SoundEvent breakSound) {
        return new SoundType(1.0F, 1.0F, breakSound != null ? breakSound : sound(material, "break"), sound(material, "step"),
                sound(material, "place"), sound(material, "hit"), sound(material, "fall"));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}
