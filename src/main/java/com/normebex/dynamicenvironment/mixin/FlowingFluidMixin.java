package com.normebex.dynamicenvironment.mixin;

import com.normebex.dynamicenvironment.water.Puddles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a puddle alive. On the server, cancelling {@code tick} at its HEAD leaves the fluid block exactly as it was
 * whenever {@link Puddles#holds} accepts it.
 */
@Mixin(value = FlowingFluid.class, remap = false)
public abstract class FlowingFluidMixin {
    @Inject(method = {"tick", "m_6292_"}, at = @At("HEAD"), cancellable = true)
    private void dynamicenvironment$keepPuddle(Level level, BlockPos pos, FluidState state, CallbackInfo ci) {
        // Only the server decides. Clients run the normal fluid tick.
        if (level.isClientSide()) return;
        // Cancelling at HEAD skips all spreading and draining for this tick, so the held puddle
        // never changes.
        if (Puddles.holds(level, pos, state)) ci.cancel();
    }
}
