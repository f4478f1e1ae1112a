package dev.belravia.core;

import java.util.Locale;

/**
 * Presents a resistance score as a labelled, game-balancing millimeter-steel equivalent.
 * This is not a material-science measurement.
 */
public final class GameSteel {
    private GameSteel() {}

    /**
     * Negative and non-finite values read as 0, so the label never shows NaN or a minus sign.
     */
    public static float millimeters(float resistance) {
        return Float.isFinite(resistance)?Math.max(0,resistance):0;
    }

    public static String label(float resistance) {
        // Locale.ROOT keeps a dot as the decimal separator.
        return String.format(Locale.ROOT, "%.1f mm steel eq (game)", millimeters(resistance));
    }
}
