package dev.belravia.core;

/**
 * Caps gas dose per 20-tick window. Both profiles share one allowance, while the irritant and
 * toxic levels are tracked separately.
 */
public final class ExposureBudget {
    private static final float CAPACITY = 0.06f;
    /**
     * MIN_VALUE makes the first claim always open a fresh window.
     */
    private long window = Long.MIN_VALUE;
    private float irritant, toxic, total;

    /**
     * Each profile's level is the highest dose seen this window, capped at 0.06. Only the rise
     * above that level is accepted, and both profiles share the 0.06 total. For example, toxic
     * 0.04 accepts 0.04, then irritant 0.05 accepts only 0.02.
     */
    public float claim(long tick, GasProfile profile, float dose) {
        if(!Float.isFinite(dose)||dose<=0f||profile==null)return 0f;
        // floorDiv keeps negative ticks in correct 20-tick windows.
        long current=Math.floorDiv(tick,20);
        if(current!=window){
            window=current; total=0; toxic=0; irritant=0;
        }
        float before=profile==GasProfile.TOXIC?toxic:irritant;
        float after=Math.min(CAPACITY,Math.max(before,dose));
        float accepted=Math.max(0f,Math.min(CAPACITY-total,after-before));
        if(profile==GasProfile.TOXIC)toxic=after; else irritant=after;
        total+=accepted;
        return accepted;
    }
}
