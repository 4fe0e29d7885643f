// Stand-in of Minecraft 1.21.1 (ServerPlayer): plain replacement written from the mod's calls.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server. Messages it is sent are kept in a list and passed to the sink the host sets; its id is
 * the offline-mode one made from its name.
 */
public class ServerPlayer extends Player {
    private final List<Component> messages = new ArrayList<>();
    private Consumer<Component> messageSink = message -> {};
    private int permissionLevel;
    private final UUID uuid;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setMessageSink(Consumer<Component> sink) {
        messageSink = sink;
    }

    /** Every message sent to this player so far. */
    public List<Component> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        messageSink.accept(message);
    }

    /** Chat or action-bar message; both end up in the same list and sink. */
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message);
    }

    /** Sounds are not played by the stand-in. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
