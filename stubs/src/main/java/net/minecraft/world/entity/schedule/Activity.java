// Stand-in of Minecraft 1.21.1 (Activity): plain replacement written from the mod's calls.
package net.minecraft.world.entity.schedule;

/** What a brain is busy with. */
public final class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity HIDE = new Activity("hide");

    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
