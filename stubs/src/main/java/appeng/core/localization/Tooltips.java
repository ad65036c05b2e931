// Stand-in for AE2: tooltip texts. getByteAmount shows a byte count in the unit that keeps
// the figure under 1000, counting each unit as 1000 of the one before.
package appeng.core.localization;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Tooltips {

    public static final String[] units = { "KiB", "MiB", "GiB", "TiB", "PiB", "EiB" };

    private Tooltips() {}

    public record Amount(String digit, String unit) {
    }

    public static Amount getByteAmount(long amount) {
        int unit = -1;
        long divisor = 1;
        while (unit < units.length - 1 && amount / divisor >= 1000) {
            divisor *= 1000;
            unit++;
        }
        return unit < 0 ? new Amount(String.valueOf(amount), "") : new Amount(getAmount(amount, divisor), units[unit]);
    }

    /** The quotient with at most two decimals, cut off rather than rounded. */
    public static String getAmount(long amount, long divisor) {
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString();
    }
}
