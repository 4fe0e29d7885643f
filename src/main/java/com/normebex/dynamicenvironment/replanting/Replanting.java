package com.normebex.dynamicenvironment.replanting;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.block.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;

/**
 * Lets dropped stacks of plantable items plant themselves when they would despawn.
 *
 * Mechanism (event hooks only): when an item entity joins, its original lifespan is stored and the
 * lifespan is shortened to the plant delay. On expiry one item is planted (the landing spot first,
 * later spreading to nearby spots), one is removed from the stack and the entity gets another spread
 * interval. When planting fails the entity is marked done and gets back the rest of its original lifespan.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class Replanting {
    /**
     * These keys live in the entity's persistent data, so the arming state is kept with the
     * entity.
     */
    private static final String ORIGINAL_LIFESPAN_KEY = "dynamicenvironment.OriginalLifespan";
    private static final String SPREADING_KEY = "dynamicenvironment.Spreading";
    private static final String DONE_KEY = "dynamicenvironment.Done";

    /** Seed items and the self-sown block each one is planted as. */
    private static final List<Map.Entry<Supplier<? extends Item>, Supplier<Block>>> SELF_SOWN_VARIANT_SOURCES = new ArrayList<>();
    /**
     * Built lazily on first lookup and never rebuilt. Variants registered after that are ignored.
     */
    private static Map<Item, Supplier<Block>> selfSownVariants;

    static {
        registerSelfSownVariant(() -> Items.WHEAT_SEEDS, ModBlocks.SELF_SOWN_WHEAT);
        registerSelfSownVariant(() -> Items.CARROT, ModBlocks.SELF_SOWN_CARROTS);
        registerSelfSownVariant(() -> Items.POTATO, ModBlocks.SELF_SOWN_POTATOES);
        registerSelfSownVariant(() -> Items.BEETROOT_SEEDS, ModBlocks.SELF_SOWN_BEETROOTS);
        registerSelfSownVariant(() -> Items.MELON_SEEDS, ModBlocks.SELF_SOWN_MELON_STEM);
        registerSelfSownVariant(() -> Items.PUMPKIN_SEEDS, ModBlocks.SELF_SOWN_PUMPKIN_STEM);
        registerSelfSownVariant(() -> Items.TORCHFLOWER_SEEDS, ModBlocks.SELF_SOWN_TORCHFLOWER_CROP);
        registerSelfSownVariant(() -> Items.PITCHER_POD, ModBlocks.SELF_SOWN_PITCHER_CROP);
    }

    /** Registers the self-sown block planted for a seed item. */
    public static void registerSelfSownVariant(Supplier<? extends Item> seed, Supplier<Block> selfSownBlock) {
        // Must run before the first lookup. A duplicate seed item keeps its last registration.
        SELF_SOWN_VARIANT_SOURCES.add(Map.entry(seed, selfSownBlock));
    }

    private static Supplier<Block> getSelfSownVariant(Item item) {
        if (selfSownVariants == null) {
            Map<Item, Supplier<Block>> map = new HashMap<>();
            // Items are resolved from their suppliers only here, not in the static block.
            SELF_SOWN_VARIANT_SOURCES.forEach(entry -> map.put(entry.getKey().get(), entry.getValue()));
            selfSownVariants = map;
        }
        return selfSownVariants.get(item);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(final EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !Config.replantingEnabled) return;
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        if (!isPlantable(itemEntity.getItem())) return;
        if (itemEntity.getAge() < 0) return; // Stacks with a negative age stay untouched.
        if (itemEntity.getPersistentData().getBoolean(DONE_KEY)) return; // Finished stacks are not re-armed.

        final CompoundTag data = itemEntity.getPersistentData();
        // Already armed (joining again): cap the remaining time at one spread interval.
        if (data.contains(ORIGINAL_LIFESPAN_KEY)) {
            // A rejoining stack gets at most one interval left, e.g. age 500 and interval 200 cap
            // the lifespan at 700.
            itemEntity.lifespan = Math.min(itemEntity.lifespan, itemEntity.getAge() + Config.spreadIntervalTicks);
        } else {
            // The original lifespan is stored once, before it is overwritten, so the failure path
            // can restore it.
            data.putInt(ORIGINAL_LIFESPAN_KEY, itemEntity.lifespan);
            itemEntity.lifespan = Config.plantDelayTicks;
        }
    }

    @SubscribeEvent
    public static void onItemExpire(final ItemExpireEvent event) {
        final ItemEntity itemEntity = event.getEntity();
        final CompoundTag data = itemEntity.getPersistentData();
        // Stacks marked done had this key removed, so they expire normally.
        if (!data.contains(ORIGINAL_LIFESPAN_KEY)) return; // Not one of ours.

        final Level level = itemEntity.level();
        final ItemStack stack = itemEntity.getItem();
        // Disabling replanting mid-way goes to the failure branch and restores the remaining
        // lifespan. The first attempt is at the landing spot only.
        if (Config.replantingEnabled && isPlantable(stack) && plantOne(level, itemEntity, stack, data.getBoolean(SPREADING_KEY))) {
            // Set after the first success, so all later attempts search nearby spots too.
            data.putBoolean(SPREADING_KEY, true);
            stack.shrink(1);
            // No extra life is granted, so the empty entity is removed.
            if (stack.isEmpty()) return; // Last item planted; let the entity expire.

            itemEntity.setItem(stack);
            // The entity is kept for another interval, and the next expiry triggers the next
            // attempt.
            event.setExtraLife(Config.spreadIntervalTicks);
        } else {
            // Planting failed: mark the stack done and give back the rest of its original lifespan.
            int originalLifespan = data.getInt(ORIGINAL_LIFESPAN_KEY);
            data.remove(ORIGINAL_LIFESPAN_KEY);
            data.remove(SPREADING_KEY);
            data.putBoolean(DONE_KEY, true);
            // For example, original 6000 and age 1200 give 4800 more ticks. The minimum of 1 keeps
            // the extra life positive even when the age already passed the original.
            event.setExtraLife(Math.max(1, originalLifespan - itemEntity.getAge()));
        }
    }

    private static boolean isPlantable(final ItemStack stack) {
        // Blocked items are excluded even when their block is plantable.
        if (stack.isEmpty() || Config.blockedItems.contains(stack.getItem())) return false;
        return stack.getItem() instanceof BlockItem blockItem && (blockItem.getBlock() instanceof BushBlock
                || blockItem.getBlock() instanceof CactusBlock
                || blockItem.getBlock() instanceof SugarCaneBlock);
    }

    /** Attempts one planting; only the landing spot on the first try, nearby spots as well while spreading. */
    private static boolean plantOne(final Level level, final ItemEntity itemEntity, final ItemStack stack, final boolean spreading) {
        BlockPos landing = itemEntity.blockPosition();
        // If the entity's own block can't be replaced, use the block above.
        if (!level.getBlockState(landing).canBeReplaced()) landing = landing.above();

        // Before spreading starts, only the landing spot is tried. A failure there ends replanting
        // for the stack.
        if (!spreading) {
            final boolean planted = tryPlantAt(level, landing, stack);
            if (Config.debugLogging) {
                Supplier<Block> selfSown = getSelfSownVariant(stack.getItem());
                // This cast holds because isPlantable only accepts BlockItems before plantOne
                // runs.
                BlockItem blockItem = (BlockItem) stack.getItem();
                DynamicEnvironment.LOGGER.info("[Replanting debug] {} at ({}, {}, {}) -> landing {} block={} replaceable={} fluid={} (amount {}, source {}) below={} | plants={} canSurvive={} | selfSown={} canSurvive={} -> {}",
                        stack.getItem(),
                        itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(),
                        landing, level.getBlockState(landing), level.getBlockState(landing).canBeReplaced(),
                        level.getFluidState(landing).getType(), level.getFluidState(landing).getAmount(), level.getFluidState(landing).isSource(),
                        level.getBlockState(landing.below()), blockItem.getBlock(), blockItem.getBlock().defaultBlockState().canSurvive(level, landing),
                        selfSown == null ? "none" : selfSown.get(), selfSown == null ? "-" : selfSown.get().defaultBlockState().canSurvive(level, landing),
                        planted ? "PLANTED" : "not planted");
            }
            return planted;
        }

        // Try the landing spot, then nearby positions nearest first (random order among
        // equal distances), one level above and below included.
        for (BlockPos pos : candidatePositions(level, landing)) {
            if (tryPlantAt(level, pos, stack)) return true;
        }
        return false;
    }

    private static List<BlockPos> candidatePositions(final Level level, final BlockPos landing) {
        int radius = Config.spreadRadius;
        List<BlockPos> nearby = new ArrayList<>();
        // The box covers (2r+1)² columns across three levels, e.g. radius 2 gives 75 positions, 74
        // besides the landing spot. immutable() is needed because betweenClosed reuses one mutable
        // position.
        for (BlockPos pos : BlockPos.betweenClosed(landing.offset(-radius, -1, -radius), landing.offset(radius, 1, radius))) {
            if (!pos.equals(landing)) nearby.add(pos.immutable());
        }
        // Shuffling before a stable sort randomises the order only among equal distances.
        Collections.shuffle(nearby, new Random(level.getRandom().nextLong()));
        nearby.sort(Comparator.comparingDouble(pos -> pos.distSqr(landing)));
        List<BlockPos> result = new ArrayList<>(nearby.size() + 1);
        // The landing spot was excluded above so it comes first exactly once.
        result.add(landing);
        result.addAll(nearby);
        return result;
    }

    private static boolean tryPlantAt(final Level level, final BlockPos pos, final ItemStack stack) {
        BlockItem blockItem = (BlockItem) stack.getItem();
        // In fluid, only blocks that can hold liquid are placed.
        if (!level.getFluidState(pos).isEmpty() && !(blockItem.getBlock() instanceof LiquidBlockContainer)) return false;

        // Prefer the self-sown variant where one exists.
        if (tryPlantSelfSown(level, pos, stack)) return true;

        // Place as if clicking the top face of the block below.
        DirectionalPlaceContext context = new DirectionalPlaceContext(level, pos, Direction.DOWN, stack.copyWithCount(1), Direction.UP);
        return blockItem.place(context).consumesAction();
    }

    /** Plants the matching self-sown block, except on farmland. */
    private static boolean tryPlantSelfSown(final Level level, final BlockPos pos, final ItemStack stack) {
        // On farmland the self-sown variant is skipped, and tryPlantAt places the normal crop
        // instead.
        if (level.getBlockState(pos.below()).getBlock() instanceof FarmBlock) return false;
        Supplier<Block> selfSownVariant = getSelfSownVariant(stack.getItem());
        if (selfSownVariant == null) return false;

        BlockState selfSownState = selfSownVariant.get().defaultBlockState();
        if (!level.getFluidState(pos).isEmpty() || !level.getBlockState(pos).canBeReplaced() || !selfSownState.canSurvive(level, pos)) return false;

        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, selfSownState, Block.UPDATE_ALL);
        SoundType sound = selfSownState.getSoundType(level, pos, null);
        // Volume is averaged with 1 and pitch scaled by 0.8, e.g. volume 1.0 and pitch 1.0 play at
        // 1.0 and 0.8.
        level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        // Emits a block-place game event so vibration listeners react as to any placed block.
        level.gameEvent(GameEvent.BLOCK_PLACE, pos, GameEvent.Context.of(selfSownState));
        return true;
    }

}
