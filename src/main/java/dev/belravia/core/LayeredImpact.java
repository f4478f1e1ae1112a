/*
 * Works out how much of an injury's magnitude reaches each tissue layer of a region or organ, and
 * returns the per-layer loads, the deepest layer reached and a depth class. Profiles give each
 * layer's resistance. resolve passes the load through them in turn, scaled by thickness and
 * limited by a depth cap.
 */
package dev.belravia.core;

/**
 * Impact physics and tissue-depth resolution. Blunt and blast loads are
 * compressed through each layer; other loads lose the layer's resistance
 * as they pass skin, fat, muscle and bone.
 */
public final class LayeredImpact {
  public record Profile(float skin, float fat, float muscle, float bone) {
    public Profile withoutBone() { return new Profile(skin, fat, muscle, 0F); }
    public Profile withBone(float resistance) { return new Profile(skin, fat, muscle, resistance); }
  }
  public record Result(float skin, float fat, float muscle, float bone, float internal,
                       TissueDepth depth, Layer deepest, boolean boneContact) {}
  public enum Layer { NONE, SKIN, FAT, MUSCLE, BONE, INTERNAL }

  public static Profile profile(Region region) {
    if (region == Region.HEAD) return new Profile(.80F, .08F, .12F, 1.60F);
    if (region == Region.NECK) return new Profile(1.00F, .10F, .30F, 1.40F);
    if (region == Region.CHEST) return new Profile(1.10F, .40F, .90F, 1.10F);
    if (region == Region.ABDOMEN) return new Profile(1.10F, .50F, .60F, 1.40F);
    if (region == Region.PELVIS) return new Profile(1.10F, .40F, .75F, 1.50F);
    // Matching on the name suffix lets left and right limbs share one profile; an unmatched region
    // gets the fallback below.
    if (region.name().endsWith("THIGH")) return new Profile(1.10F, .55F, 1.30F, 1.60F);
    if (region.name().endsWith("UPPER_ARM")) return new Profile(1.10F, .25F, .80F, 1.20F);
    if (region.name().endsWith("FOREARM")) return new Profile(1.10F, .15F, .60F, 1.00F);
    if (region.name().endsWith("SHIN")) return new Profile(1.10F, .15F, .45F, 1.15F);
    if (region.name().endsWith("HAND") || region.name().endsWith("FOOT"))
      return new Profile(1.05F, .08F, .20F, .80F);
    return new Profile(1.05F, .12F, .30F, 1.00F);
  }

  public static Profile organProfile(Organ organ, boolean boneContact) {
    // Eyes use thin layers with no bone, whatever the contact.
    if (organ.eye()) return new Profile(.12F, .02F, .05F, 0F);
    Profile p = profile(organ.region);
    // Without bone contact, and for abdominal organs, the bone layer is skipped.
    if (!boneContact || organ.region == Region.ABDOMEN) return p.withoutBone();
    // The spinal cord sits behind a 1.60 bone layer in place of its region's value.
    if (organ == Organ.SPINAL_CORD) return p.withBone(1.60F);
    return p;
  }

  public static Result resolve(Region region, InjuryState.Kind kind, float magnitude, TissueDepth cap) {
    return resolve(profile(region), kind, magnitude, cap, 1F);
  }

  public static Result resolve(Profile profile, InjuryState.Kind kind, float magnitude,
                               TissueDepth cap, float thickness) {
    // A non-finite or non-positive magnitude gives an empty result at depth NONE.
    if (!Float.isFinite(magnitude) || magnitude <= 0F) return new Result(0,0,0,0,0, TissueDepth.NONE, Layer.NONE,false);
    // Thickness multiplies every resistance and is held to 1..3; a non-finite value counts as 1.
    float distance = Float.isFinite(thickness) ? Injury.clamp(thickness,1F,3F) : 1F;
    // Burns, and caps of SURFACE or NONE, stop at skin with the full magnitude and no deeper load.
    if (kind == InjuryState.Kind.BURN || cap == TissueDepth.SURFACE || cap == TissueDepth.NONE)
      return new Result(magnitude,0,0,0,0, cap == TissueDepth.NONE ? TissueDepth.NONE : TissueDepth.SURFACE, Layer.SKIN, false);

    boolean compression = kind == InjuryState.Kind.BLUNT || kind == InjuryState.Kind.BLAST;
    // Each pass feeds the next; blunt 10 through chest skin 1.10 leaves 10/1.088 ≈ 9.19 at the
    // fat, while a penetrating 10 leaves 8.9.
    float fat = pass(magnitude, profile.skin * distance, compression);
    float muscle = pass(fat, profile.fat * distance, compression);
    float bone = pass(muscle, profile.muscle * distance, compression);
    float internal = pass(bone, profile.bone * distance, compression);

    // Bone is touched only if the profile has bone and some load got past the muscle.
    boolean touchesBone = profile.bone > 0F && bone > 0F;
    // A DEEP cap zeroes the internal load, so neither depth nor the deepest layer can be INTERNAL.
    if (cap == TissueDepth.DEEP) internal = 0F;
    // Compressive loads shrink but never reach zero, so they need 1.5 to count as internal,
    // against .25 otherwise.
    TissueDepth depth = internal > (compression ? 1.5F : 0.25F) ? TissueDepth.INTERNAL
        : (muscle > .05F ? TissueDepth.DEEP : TissueDepth.SURFACE);
    Layer deepest = internal > (compression ? 1.5F : 0.25F) ? Layer.INTERNAL
        : touchesBone ? Layer.BONE : muscle > .05F ? Layer.MUSCLE : fat > .05F ? Layer.FAT : Layer.SKIN;
    // Skin always reports the full magnitude, and bone load is reported only with contact.
    return new Result(magnitude, fat, muscle, touchesBone ? bone : 0F, internal, depth, deepest, touchesBone);
  }

  private static float pass(float load, float resistance, boolean compression) {
    // Compression divides the load by 1 plus 8% of the resistance; other kinds subtract the
    // resistance and floor at 0.
    return compression ? load / (1F + resistance * .08F) : Math.max(0F, load - resistance);
  }
  private LayeredImpact() {}
}
