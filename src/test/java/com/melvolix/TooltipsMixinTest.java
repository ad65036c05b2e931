/*
 * Checks getByteAmount, after TestHost.load has run once, against units of 1024 each: the
 * 1000-step loop in Tooltips would show 1024 as 1.02 KiB, not the expected 1 KiB.
 */
package com.melvolix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.core.localization.Tooltips;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TooltipsMixinTest {

    @BeforeAll
    static void load() throws Exception {
        TestHost.load();
    }

    @Test
    void byteAmountsUseBinaryUnits() {
        assertEquals(new Tooltips.Amount("1023", ""), Tooltips.getByteAmount(1023));
        assertEquals(new Tooltips.Amount(Tooltips.getAmount(1024, 1024), "KiB"), Tooltips.getByteAmount(1024));
        assertEquals(new Tooltips.Amount(Tooltips.getAmount(2_000_000, 1 << 20), "MiB"), Tooltips.getByteAmount(2_000_000));
        // 1,024,000 bytes is exactly 1000 KiB, so MiB is expected even though it is under 1 MiB:
        // 0.97 after cutting off.
        assertEquals(new Tooltips.Amount(Tooltips.getAmount(1_024_000, 1 << 20), "MiB"), Tooltips.getByteAmount(1_024_000));
        assertEquals("EiB", Tooltips.getByteAmount(Long.MAX_VALUE - 1).unit());
        assertEquals(new Tooltips.Amount("∞", ""), Tooltips.getByteAmount(Long.MAX_VALUE));
    }
}
