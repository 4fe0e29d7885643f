/*
 * Builds the operator-only /dynamicenvironment command tree and routes each subcommand to one
 * event system's trigger method. Every handler first resolves the calling player with
 * getPlayerOrException, so a non-player source such as the server console gets a command error. It
 * then passes the server level plus either the player or the player's block position. The
 * trigger's answer is a boolean, a found object or null, or a count, and it becomes a failure or
 * success chat message. Handlers return 0 on failure and a positive number on success, which
 * Brigadier reports as the command's result.
 */
package com.normebex.dynamicenvironment;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.normebex.dynamicenvironment.cyclones.Cyclones;
import com.normebex.dynamicenvironment.earthquakes.Earthquakes;
import com.normebex.dynamicenvironment.rockfalls.RockFalls;
import com.normebex.dynamicenvironment.sinkholes.Sinkholes;
import com.normebex.dynamicenvironment.trees.TreeFalls;
import com.normebex.dynamicenvironment.tsunamis.Tsunamis;
import com.normebex.dynamicenvironment.waves.Waves;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Registers {@code /dynamicenvironment <event>} for operators. */
@EventBusSubscriber(modid = DynamicEnvironment.MODID)
public class ModCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The requires check sits on the root literal, so permission level 2 gates every
        // subcommand. The bare cyclone and blizzard forms read their warning ticks from Config
        // when the command runs, the now forms pass 0, and both stop forms share stopCyclone.
        event.getDispatcher().register(Commands.literal("dynamicenvironment")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("rockfall").executes(ModCommands::rockFall))
                .then(Commands.literal("waves").executes(ModCommands::waves))
                .then(Commands.literal("tsunami").executes(ModCommands::tsunami))
                .then(Commands.literal("earthquake").executes(ModCommands::earthquake))
                .then(Commands.literal("sinkhole").executes(ModCommands::sinkhole))
                .then(Commands.literal("treefall").executes(ModCommands::treeFall))
                // Cyclone & blizzard: trigger a storm around the op now or after a warning,
                // or stop whichever storm is running.
                .then(Commands.literal("cyclone")
                        .executes(context -> cyclone(context, Config.cycloneWarningTicks))
                        .then(Commands.literal("now").executes(context -> cyclone(context, 0)))
                        .then(Commands.literal("stop").executes(ModCommands::stopCyclone)))
                .then(Commands.literal("blizzard")
                        .executes(context -> blizzard(context, Config.blizzardWarningTicks))
                        .then(Commands.literal("now").executes(context -> blizzard(context, 0)))
                        .then(Commands.literal("stop").executes(ModCommands::stopCyclone))));
    }

    /**
     * Starts a blizzard near the player after warningTicks, or at once from the now form. No
     * success message is sent here; a false from triggerBlizzardNear is the only case that reports
     * anything, and its text treats false as a storm already running.
     */
    private static int blizzard(CommandContext<CommandSourceStack> context, int warningTicks) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        if (!Cyclones.triggerBlizzardNear(context.getSource().getLevel(), player, warningTicks)) {
            context.getSource().sendFailure(Component.literal("A cyclone or blizzard is already happening (/dynamicenvironment blizzard stop ends it)"));
            return 0;
        }
        return 1;
    }

    /**
     * Same flow as blizzard but through Cyclones.triggerNear; the failure text names only
     * cyclones, while its stop hint ends either kind of storm.
     */
    private static int cyclone(CommandContext<CommandSourceStack> context, int warningTicks) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        if (!Cyclones.triggerNear(context.getSource().getLevel(), player, warningTicks)) {
            context.getSource().sendFailure(Component.literal("A cyclone is already happening (/dynamicenvironment cyclone stop ends it)"));
            return 0;
        }
        return 1;
    }

    /**
     * Serves both cyclone stop and blizzard stop, so either subcommand ends whichever storm
     * Cyclones.stop finds in this level.
     */
    private static int stopCyclone(CommandContext<CommandSourceStack> context) {
        // Read before stop() so the success message names the storm that was running; any value
        // other than BLIZZARD is reported as a cyclone.
        Cyclones.StormKind running =
                Cyclones.current(context.getSource().getLevel());
        if (!Cyclones.stop(context.getSource().getLevel())) {
            context.getSource().sendFailure(Component.literal("There is no cyclone or blizzard right now"));
            return 0;
        }
        String name = running == Cyclones.StormKind.BLIZZARD ? "blizzard" : "cyclone";
        context.getSource().sendSuccess(() -> Component.literal("The " + name + " has been stopped"), false);
        return 1;
    }

    /**
     * A false from Earthquakes.triggerNear is reported as an earthquake already in progress; on
     * success a shaking message is sent and 1 returned.
     */
    private static int earthquake(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        if (!Earthquakes.triggerNear(context.getSource().getLevel(), player)) {
            context.getSource().sendFailure(Component.literal("An earthquake is already happening"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("The ground starts to shake..."), false);
        return 1;
    }

    private static int treeFall(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Search radius from the config, capped at 24 blocks.
        int radius = Math.min(24, Config.treeFallRadius);
        TreeFalls.Tree tree = TreeFalls.triggerNear(
                context.getSource().getLevel(), player.blockPosition(), radius);
        // Null means no tree qualified; TreeFalls.lastSearchSummary is read right after this
        // search and appended as the reason text.
        if (tree == null) {
            context.getSource().sendFailure(Component.literal(
                    "No tree within " + radius + " blocks can fall: " + TreeFalls.lastSearchSummary));
            return 0;
        }
        // The success message uses the returned Tree's base coordinates and its fall direction's
        // name.
        BlockPos at = tree.base();
        context.getSource().sendSuccess(() -> Component.literal(
                "A tree at " + at.getX() + " " + at.getY() + " " + at.getZ() + " is creaking... it will fall " + tree.direction().getName()), false);
        return 1;
    }

    /**
     * Unlike the tree fall, the configured sinkhole radius is passed through uncapped, and the
     * same value is quoted in the failure text.
     */
    private static int sinkhole(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Sinkholes.Site site =
                Sinkholes.triggerNear(context.getSource().getLevel(), player.blockPosition(), Config.sinkholeRadius);
        if (site == null) {
            context.getSource().sendFailure(Component.literal("No spot found within " + Config.sinkholeRadius
                    + " blocks with a cave under natural ground (and nothing built on top)"));
            return 0;
        }
        // The site's surface position gives the coordinates reported to the operator.
        BlockPos at = site.surface();
        context.getSource().sendSuccess(() -> Component.literal("The ground is giving way at " + at.getX() + " " + at.getY() + " " + at.getZ()), false);
        return 1;
    }

    /**
     * A single false covers both no suitable coast and a tsunami already running, so the failure
     * text lists both causes.
     */
    private static int tsunami(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        if (!Tsunamis.triggerNear(context.getSource().getLevel(), player)) {
            context.getSource().sendFailure(Component.literal(
                    "No suitable coast found within " + Config.tsunamiRadius + " blocks (needs a big body of water with at least 8 blocks of flat shore), or a tsunami is already running"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("Tsunami incoming! Watch the sea draw back..."), false);
        return 1;
    }

    /**
     * RockFalls.triggerNear returns the start position, or null when nothing within
     * Config.rockFallRadius qualified.
     */
    private static int rockFall(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        BlockPos where = RockFalls.triggerNear(context.getSource().getLevel(), player);
        if (where == null) {
            context.getSource().sendFailure(Component.literal(
                    "No cave ceiling or cliff found within " + Config.rockFallRadius + " blocks - try in a cave or near a cliff"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal(
                "Rock fall starting at " + where.getX() + " " + where.getY() + " " + where.getZ()), false);
        return 1;
    }

    /**
     * The number of waves started doubles as the command result: 3 waves reports Started 3 waves
     * and returns 3, while zero is treated as no flat shoreline found.
     */
    private static int waves(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        int started = Waves.triggerNear(context.getSource().getLevel(), player);
        if (started == 0) {
            context.getSource().sendFailure(Component.literal(
                    "No flat shoreline found within " + Config.waveRadius + " blocks - try on a beach"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("Started " + started + " waves"), false);
        return started;
    }
}
