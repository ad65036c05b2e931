/*
 * Runs ahead of AE2's getByteAmount, and every path sets a result, so AE2's own body never runs.
 * The result is a number string paired with a unit suffix.
 */
package com.melvolix.mixin;

import appeng.core.localization.Tooltips;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Tooltips.class, remap = false)
public class MixinTooltips {

    private static final long[] CORRECT_BYTE_NUMS = {
            1024L,               // KiB
            1024L * 1024L,       // MiB
            1024L * 1024L * 1024L, // GiB
            1024L * 1024L * 1024L * 1024L, // TiB
            1024L * 1024L * 1024L * 1024L * 1024L, // PiB
            1024L * 1024L * 1024L * 1024L * 1024L * 1024L // EiB
    };

    /**
     * Заменяет выбор единицы размера памяти: делители кратны 1024.
     */
    @Inject(method = "getByteAmount(J)Lappeng/core/localization/Tooltips$Amount;",
            at = @At("HEAD"),
            cancellable = true)
    private static void fixGetByteAmount(long amount, CallbackInfoReturnable<Tooltips.Amount> cir) {
        // Обработка бесконечности
        if (amount == Long.MAX_VALUE) {
            cir.setReturnValue(new Tooltips.Amount("∞", ""));
            return;
        }

        // Если меньше 1 KiB, возвращаем просто число без единицы
        if (amount < CORRECT_BYTE_NUMS[0]) {
            // This branch also covers zero and negative amounts.
            cir.setReturnValue(new Tooltips.Amount(String.valueOf(amount), ""));
            return;
        }

        // Находим подходящую единицу измерения (игнорируем ванильные расчеты)
        int i = 0;
        // Picks the first unit that leaves fewer than 1000 whole units. The loop stops at the last
        // index, so any larger amount uses EiB. Example: 5,000,000 / 1024 = 4882, which is too
        // many; 5,000,000 / 1,048,576 = 4, so i ends at 1 (MiB).
        for (; i < CORRECT_BYTE_NUMS.length - 1; ++i) {
            long currentUnit = CORRECT_BYTE_NUMS[i];
            if (amount / currentUnit < 1000) {
                break;
            }
        }

        // Используем ванильный метод getAmount для расчета
        String formattedAmount = Tooltips.getAmount(amount, CORRECT_BYTE_NUMS[i]);

        // units is indexed with the same i, so its suffixes must follow the order of
        // CORRECT_BYTE_NUMS.
        String unit = Tooltips.units[i];

        cir.setReturnValue(new Tooltips.Amount(formattedAmount, unit));
    }
}
