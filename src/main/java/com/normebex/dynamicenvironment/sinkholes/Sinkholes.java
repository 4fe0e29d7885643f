package com.normebex.dynamicenvironment.sinkholes;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.world.Chunks;
import com.normebex.dynamicenvironment.world.Grounding;
import com.normebex.dynamicenvironment.world.Terrain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "dynamicenvironment")
public class Sinkholes {

	// numero de posicoes aleatorias tentadas por cada procura de abertura
	private static final int ATTEMPTS = 40;
	// minimo de blocos de ar em torno do topo da cavidade para ela contar
	private static final int MIN_CAVE_AIR = 8;
	// diferenca maxima de altura da superficie aceite em cada coluna do disco
	private static final int MAX_SURFACE_STEP = 2;

	/**
	 * Weak keys let an unloaded level's list be dropped, along with any collapses still pending in
	 * it.
	 */
	private static final Map<ServerLevel, List<Pending>> PENDING = new WeakHashMap<>();
	private static final Map<UUID, Long> NEXT_CHECK = new HashMap<>();

	private static final class Pending {
		final Site site;
		int warningLeft;

		Pending(Site site, int warningLeft) {
			this.site = site;
			this.warningLeft = warningLeft;
		}
	}

	// abertura: centro na superficie, raio em blocos e o y do ar da cavidade por baixo
	public record Site(BlockPos surface, int radius, int caveAirY) {
	}

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;

		List<Pending> pending = PENDING.computeIfAbsent(level, l -> new ArrayList<>());
		Iterator<Pending> it = pending.iterator();
		while (it.hasNext()) {
			Pending p = it.next();
			// Post-decrement: a site started with N warning ticks warns on N ticks, with
			// warningLeft from N-1 down to 0, and collapses on tick N+1. Zero or a negative value
			// collapses on the next tick.
			if (p.warningLeft-- > 0) {
				warn(level, p.site, p.warningLeft);
			} else {
				// New sites are only added after this loop, because adding to the list during
				// iteration would break the iterator.
				it.remove();
				collapse(level, p.site);
			}
		}

		// os colapsos ja agendados continuam mesmo com os sinkholes desligados;
		// so a procura de novas aberturas depende da config
		if (!Config.sinkholesEnabled) return;

		long gameTime = level.getGameTime();
		for (ServerPlayer player : level.players()) {
			if (player.isSpectator()) continue;
			// A player seen for the first time gets a first check one full interval away, not an
			// immediate one.
			long next = NEXT_CHECK.getOrDefault(player.getUUID(), gameTime + Config.sinkholeCheckTicks);
			NEXT_CHECK.putIfAbsent(player.getUUID(), next);
			if (gameTime < next) continue;
			NEXT_CHECK.put(player.getUUID(), gameTime + Config.sinkholeCheckTicks);

			double chance = Config.sinkholeChance * (level.isRaining() ? Config.sinkholeRainMultiplier : 1);
			// A chance of 1 or more always triggers, and 0 or less never does.
			if (level.getRandom().nextDouble() >= chance) continue;

			triggerNear(level, player.blockPosition(), Config.sinkholeRadius);
		}
	}

	// procura uma abertura viavel perto do centro e agenda o colapso
	public static Site triggerNear(ServerLevel level, BlockPos center, int areaRadius) {
		RandomSource random = level.getRandom();
		for (int attempt = 0; attempt < ATTEMPTS; ++attempt) {
			// The offset stays within [-areaRadius, areaRadius]. nextInt needs a positive bound,
			// so areaRadius must be at least 0.
			int x = center.getX() + random.nextInt(areaRadius * 2 + 1) - areaRadius;
			int z = center.getZ() + random.nextInt(areaRadius * 2 + 1) - areaRadius;
			// This needs sinkholeMaxRadius >= sinkholeMinRadius, or nextInt gets a bound of zero
			// or less.
			int radius = Config.sinkholeMinRadius
					+ random.nextInt(Config.sinkholeMaxRadius - Config.sinkholeMinRadius + 1);

			Site site = findSite(level, x, z, radius);
			if (site == null || !farEnoughFromPlayers(level, site)) continue;

			start(level, site, Config.sinkholeWarningTicks);
			if (Config.debugLogging) {
				DynamicEnvironment.LOGGER.info("[Sinkholes debug] sinkhole at {} radius {} into cave at y={}",
						site.surface(), site.radius(), site.caveAirY());
			}
			return site;
		}
		return null;
	}

	// agenda o aviso e o colapso de um sitio ja validado
	public static void start(ServerLevel level, Site site, int warningTicks) {
		PENDING.computeIfAbsent(level, l -> new ArrayList<>()).add(new Pending(site, warningTicks));
		level.playSound(null, site.surface(), SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 1.5f, 0.5f);
	}

	// valida a abertura: chao natural e assente no centro, cavidade com ar suficiente
	// por baixo, so chao natural ou ar entre a superficie e a cavidade, e sem fluidos
	public static Site findSite(ServerLevel level, int x, int z, int radius) {
		if (!Chunks.isReady(level, new BlockPos(x, 0, z))) return null;
		// The heightmap gives the y above the top block, so -1 gives the top solid block itself.
		int topSolid = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
		BlockPos surface = new BlockPos(x, topSolid, z);
		if (!level.getBlockState(surface).is(ModTags.Blocks.NATURAL_GROUND)) return null;
		if (!Grounding.forLevel(level).isGrounded(surface)) return null;

		// cavidade alvo: o primeiro bloco de ar abaixo do chao, atravessando so chao natural
		Integer caveAirY = null;
		// The scan starts two below the surface, so the cave air is always at least two blocks
		// down. If sinkholeMaxDepth is below 2, the loop never runs and every site is rejected.
		for (int y = topSolid - 2; y >= topSolid - Config.sinkholeMaxDepth; --y) {
			if (y <= level.getMinBuildHeight()) return null;
			BlockState below = level.getBlockState(new BlockPos(x, y, z));
			if (below.isAir()) {
				caveAirY = y;
				break;
			}
			if (!below.is(ModTags.Blocks.NATURAL_GROUND)) return null;
		}
		// countAir checks a 3x3 area two blocks tall, 18 blocks in all, so at least 8 of them must
		// be air.
		if (caveAirY == null || countAir(level, new BlockPos(x, caveAirY, z)) < MIN_CAVE_AIR) return null;

		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dz = -radius; dz <= radius; ++dz) {
				// The r*r + r bound gives a rounder disc than r*r. For example, r=2 gives a limit
				// of 6, so (2,1) at 5 is inside and (2,2) at 8 is outside. collapse uses the same
				// test, so both cover the same columns.
				if (dx * dx + dz * dz > radius * radius + radius) continue;
				int cx = x + dx, cz = z + dz;
				if (!Chunks.isReady(level, new BlockPos(cx, 0, cz))) return null;

				// superficie natural da coluna, perto da altura do centro
				Integer top = Terrain.naturalSurface(level, cx, cz, topSolid, MAX_SURFACE_STEP);
				if (top == null) return null;

				// entre a superficie e a cavidade so pode haver ar ou chao natural
				for (int y = top; y > caveAirY; --y) {
					BlockState state = level.getBlockState(new BlockPos(cx, y, cz));
					if (!state.isAir() && !state.is(ModTags.Blocks.NATURAL_GROUND)) return null;
				}
				// nenhum fluido na coluna nem nas vizinhas, da cavidade ate um bloco acima da superficie
				for (int y = caveAirY; y <= top + 1; ++y) {
					// Fluid in the four side neighbours also rejects the site, so no fluid can
					// flow into the opened hole.
					for (int[] off : new int[][]{{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
						if (!level.getFluidState(new BlockPos(cx + off[0], y, cz + off[1])).isEmpty()) return null;
					}
				}
			}
		}
		return new Site(surface, radius, caveAirY);
	}

	private static int countAir(ServerLevel level, BlockPos feet) {
		int air = 0;
		for (BlockPos p : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 0, 1))) {
			if (level.getBlockState(p).isAir()) ++air;
		}
		return air;
	}

	private static boolean farEnoughFromPlayers(ServerLevel level, Site site) {
		// The radius is added so the clearance counts from the edge of the hole. For example, a
		// distance of 16 and radius 3 gives 19 blocks, compared as squares.
		double min = Config.sinkholeMinPlayerDistance + site.radius();
		for (ServerPlayer player : level.players()) {
			double dx = player.getX() - (site.surface().getX() + 0.5);
			double dz = player.getZ() - (site.surface().getZ() + 0.5);
			if (dx * dx + dz * dz < min * min) return false;
		}
		return true;
	}

	private static void warn(ServerLevel level, Site site, int warningLeft) {
		// Particles appear every 5 ticks and sound every 15. The final tick, at 0, gets both.
		if (warningLeft % 5 != 0) return;
		RandomSource random = level.getRandom();
		BlockPos surface = site.surface();
		BlockState ground = level.getBlockState(surface);
		level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
				surface.getX() + 0.5, surface.getY() + 1.05, surface.getZ() + 0.5,
				12, site.radius(), 0.05, site.radius(), 0.0);
		BlockPos ceiling = new BlockPos(surface.getX(), site.caveAirY(), surface.getZ());
		level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, level.getBlockState(ceiling.above())),
				ceiling.getX() + 0.5, ceiling.getY() + 0.9, ceiling.getZ() + 0.5,
				6, site.radius(), 0.05, site.radius(), 0.0);
		if (warningLeft % 15 == 0) {
			level.playSound(null, surface, random.nextBoolean()
							? SoundEvents.GRAVEL_BREAK : SoundEvents.STONE_HIT,
					SoundSource.BLOCKS, 1.2f, 0.4f + random.nextFloat() * 0.3f);
		}
	}

	// esvazia o chao natural de cada coluna do disco ate a cavidade e faz cair os
	// 2 blocos de cima de cada coluna como entidades de bloco cadentes
	private static void collapse(ServerLevel level, Site site) {
		int radius = site.radius();
		BlockPos c = site.surface();
		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dz = -radius; dz <= radius; ++dz) {
				if (dx * dx + dz * dz > radius * radius + radius) continue;
				int cx = c.getX() + dx, cz = c.getZ() + dz;
				// Surfaces are measured again at collapse time. Columns that no longer fit are
				// skipped instead of stopping the collapse.
				Integer top = Terrain.naturalSurface(level, cx, cz, c.getY(), MAX_SURFACE_STEP);
				if (top == null) continue;

				// vegetacao em cima ja nao tem chao para se agarrar
				BlockPos above = new BlockPos(cx, top + 1, cz);
				if (!level.getBlockState(above).isAir()) level.destroyBlock(above, true);

				List<BlockState> fallingStates = new ArrayList<>();
				for (int y = site.caveAirY() + 1; y <= top; ++y) {
					BlockPos pos = new BlockPos(cx, y, cz);
					BlockState state = level.getBlockState(pos);
					if (!state.is(ModTags.Blocks.NATURAL_GROUND)) continue;
					// Only the top two natural blocks fall. They are kept bottom-to-top, so they
					// respawn in their original order, stacked down from top.
					if (y >= top - 1) {
						// os 2 blocos de cima viram blocos cadentes
						fallingStates.add(state);
						level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					} else {
						// parte dos blocos parte-se com efeito, sem drops; o resto desaparece
						if ((dx + dz + y) % 3 == 0) level.destroyBlock(pos, false);
						else level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
					}
				}
				// recria os blocos cadentes pela ordem original, de baixo para cima
				for (int i = 0; i < fallingStates.size(); ++i) {
					FallingBlockEntity.fall(level,
							new BlockPos(cx, top - fallingStates.size() + 1 + i, cz),
							rubbleOf(fallingStates.get(i)));
				}
			}
		}
		level.playSound(null, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.0f, 0.5f);
	}

	private static BlockState rubbleOf(BlockState state) {
		if (state.is(BlockTags.DIRT) && !state.is(Blocks.DIRT)
				&& !state.is(Blocks.COARSE_DIRT) && !state.is(Blocks.ROOTED_DIRT) && !state.is(Blocks.MUD)) {
			return Blocks.DIRT.defaultBlockState(); // relva e afins caem como terra
		}
		if (state.is(Blocks.STONE)) return Blocks.COBBLESTONE.defaultBlockState();
		if (state.is(Blocks.DEEPSLATE)) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
		// Block properties are reset to the block's default state.
		return state.getBlock().defaultBlockState();
	}
}
