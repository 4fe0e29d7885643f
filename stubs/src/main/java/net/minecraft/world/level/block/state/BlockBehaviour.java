// Stand-in of Minecraft 1.21.1 (BlockBehaviour): plain replacement written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockLoot;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.util.TriState;

/**
 * The behaviour every block has, with defaults a subclass overrides. BlockState (same package) forwards to these.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /**
     * Reads only the replaceable setting, whereas Minecraft's overridable version takes the
     * placement context and also refuses when the player is holding this block's own item.
     */
    protected boolean canBeReplaced(BlockState state) { return properties.replaceable; }

    /** True when the block fills its whole cube (isSolid, and the default for sturdy faces). */
    protected boolean isFullBlock(BlockState state) { return properties.hasCollision && !properties.isAir; }

    /**
     * Sturdiness here comes only from the collision and air settings, so any block with collision
     * counts as sturdy on every face, whereas Minecraft tests the state's support shape on that
     * face.
     */
    protected boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return isFullBlock(state); }

    protected boolean blocksMotion(BlockState state) { return properties.hasCollision && !properties.isAir; }

    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
        return BlockLoot.drops(state, level, pos);
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(((Block) this).asItem());
    }

    protected MapColor getMapColor(BlockState state, BlockGetter level, BlockPos pos) { return properties.mapColor; }

    protected SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) { return properties.soundType; }

    /** What a tool turns this state into (null: nothing). Axes strip logs. */
    protected BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility ability, boolean simulate) {
        // Only axe stripping is answered here, whereas NeoForge's default also handles other
        // abilities, such as shovel flattening and axe scraping or wax removal.
        return ability == ItemAbilities.AXE_STRIP ? AxeItem.getAxeStrippingState(state) : null;
    }

    /** Whether this soil holds the plant; DEFAULT leaves the answer to the plant's own ground rule. */
    protected TriState canSustainPlant(BlockState soil, BlockGetter level, BlockPos soilPos, Direction facing, BlockState plant) {
        return TriState.DEFAULT;
    }

    /** The settings a block is made with. ofFullCopy copies every one of them. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean ignitedByLava;
        boolean noLootTable;

        protected Properties() {}

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties p = new Properties();
            p.mapColor = from.mapColor;
            p.hasCollision = from.hasCollision;
            p.soundType = from.soundType;
            p.lightEmission = from.lightEmission;
            p.explosionResistance = from.explosionResistance;
            p.destroyTime = from.destroyTime;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.isRandomlyTicking = from.isRandomlyTicking;
            p.friction = from.friction;
            p.speedFactor = from.speedFactor;
            p.jumpFactor = from.jumpFactor;
            p.canOcclude = from.canOcclude;
            p.isAir = from.isAir;
            p.liquid = from.liquid;
            p.replaceable = from.replaceable;
            p.ignitedByLava = from.ignitedByLava;
            p.noLootTable = from.noLootTable;
            return p;
        }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties friction(float f) { friction = f; return this; }
        public Properties speedFactor(float f) { speedFactor = f; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }

        public boolean hasCollision() { return hasCollision; }
        public boolean noLoot() { return noLootTable; }
        public float destroyTime() { return destroyTime; }
    }
}
