package dev.belravia.core;

import java.util.Locale;

/** Gas hazard families; they share one exposure budget. */
public enum GasProfile {
    IRRITANT, TOXIC;
    public String key(){return name().toLowerCase(Locale.ROOT);}
    /**
     * Matching is exact against the lowercase key, so "TOXIC" returns null.
     */
    public static GasProfile fromKey(String key){for(GasProfile p:values())if(p.key().equals(key))return p;return null;}
}
