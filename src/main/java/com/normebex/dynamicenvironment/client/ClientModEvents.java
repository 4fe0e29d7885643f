/*
 * Registers block colour handlers on the mod bus, client side only. The growing self-sown melon
 * and pumpkin stems shift from pure green toward orange as their age rises, and the attached stems
 * of both crops get one fixed colour regardless of state, level or position.
 */
package com.normebex.dynamicenvironment.client;

import com.normebex.dynamicenvironment.block.ModBlocks;

import net.minecraft.world.level.block.StemBlock;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "dynamicenvironment", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {
    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) -> {
            int age = state.getValue(StemBlock.AGE);
            int r = age * 32;           // 0 → 224
            int g = 255 - age * 8;      // 255 → 199
            int b = age * 4;            // 0 → 28
            // Packs the three 0-255 channels as 0xRRGGBB; at age 7 that is red 224, green 199,
            // blue 28.
            return (r << 16) | (g << 8) | b;
        }, ModBlocks.SELF_SOWN_MELON_STEM.get(), ModBlocks.SELF_SOWN_PUMPKIN_STEM.get());

        event.register((state, level, pos, tintIndex) -> 0xE0C71C,
                ModBlocks.SELF_SOWN_ATTACHED_MELON_STEM.get(),
                ModBlocks.SELF_SOWN_ATTACHED_PUMPKIN_STEM.get());
    }
}
