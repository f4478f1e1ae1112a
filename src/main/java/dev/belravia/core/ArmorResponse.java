/*
 * Turns the share of incoming power that armor absorbed into the injury kind, depth limit and
 * bruising the wearer still receives.
 */
package dev.belravia.core;

import dev.belravia.core.InjuryState.Kind;

/** Non-penetrating result derived directly from the power actually absorbed by armor. */
public record ArmorResponse(Kind kind, TissueDepth depthCap, float contusion) {
    /**
     * Non-finite input or a non-positive before leaves the kind unchanged with no depth limit. For
     * example, before 10 and after 1 block 90%, so a puncture becomes a blunt hit capped at
     * SURFACE with a bruise of min(.6, 9 * .04) = .36. A block of 35% to 80% caps piercing hits at
     * DEEP, and an absorbed amount under .5 gives no bruise.
     */
    public static ArmorResponse from(Kind kind, float before, float after) {
        if (!Float.isFinite(before) || !Float.isFinite(after) || before <= 0F)
            return new ArmorResponse(kind, TissueDepth.INTERNAL, 0F);
        float blocked = Injury.clamp((before - after) / before, 0F, 1F);
        boolean piercing = kind == Kind.PUNCTURE || kind == Kind.CUT || kind == Kind.BLAST;
        Kind converted = piercing && blocked >= .8F ? Kind.BLUNT : kind;
        TissueDepth depth = piercing && blocked >= .8F ? TissueDepth.SURFACE
                : piercing && blocked >= .35F ? TissueDepth.DEEP : TissueDepth.INTERNAL;
        float bruise = blocked <= 0F || before - after < .5F ? 0F : Math.min(.6F, (before - after) * .04F);
        return new ArmorResponse(converted, depth, bruise);
    }
}
