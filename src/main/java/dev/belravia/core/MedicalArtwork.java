/*
 * Draws the inspection panels, body diagram and small icons through a Canvas that fills
 * rectangles. body paints each region row by row in a colour taken from its injury state, marks
 * fractures and applied care, outlines the selected region, then adds eye marks and one short
 * line. Ghost mode draws only a flat silhouette with the outline. Colours are ARGB ints, and mix
 * blends two of them.
 */
package dev.belravia.core;

/** Drawing helpers for the inspection body diagram and panels. */
public final class MedicalArtwork {
  public static final int INK = 0xFF101A22; public static final int PANEL = 0xF21B2933;
  public static final int CARD = 0xFF14212B; public static final int EDGE = 0xFF344955;
  public static final int TEXT = 0xFFE8EEE9; public static final int MUTED = 0xFF99AFBA;
  public static final int ACCENT = 0xFF82C7B5; public static final int GOLD = 0xFFE8BA6B;
  public static final int RED = 0xFFE07E79;

  @FunctionalInterface public interface Canvas { void fill(int x0,int y0,int x1,int y1,int color); }

  /**
   * Blends each RGB channel linearly, with the amount clamped to 0..1; the result is always
   * opaque. mix(0xFF000000, 0xFFFFFFFF, .5) gives 0xFF808080, since 127.5 rounds to 128.
   */
  public static int mix(int from, int to, float amount) {
    float t = Math.max(0F, Math.min(1F, amount));
    int r = Math.round(((from>>16)&255) * (1-t) + ((to>>16)&255) * t);
    int g = Math.round(((from>>8)&255) * (1-t) + ((to>>8)&255) * t);
    int b = Math.round((from&255) * (1-t) + (to&255) * t);
    return 0xFF000000 | r << 16 | g << 8 | b;
  }

  public static void panel(Canvas c, int x, int y, int w, int h, int color) {
    // Panels under 3 px in either direction are skipped. Two overlapping fills cut the corners,
    // and the 1 px edges stop short of them.
    if (w < 3 || h < 3) return;
    c.fill(x + 1, y, x + w - 1, y + h, color); c.fill(x, y + 1, x + w, y + h - 1, color);
    c.fill(x + 2, y, x + w - 2, y + 1, EDGE); c.fill(x, y + 2, x + 1, y + h - 2, EDGE);
    c.fill(x + w - 1, y + 2, x + w, y + h - 2, EDGE); c.fill(x + 2, y + h - 1, x + w - 2, y + h, EDGE);
  }

  /**
   * The first axial bone in enum order with nerve damage or a fracture sets the colour, with nerve
   * checked before fracture for that bone; otherwise the region's own colour is used.
   */
  public static int bodyColor(InjuryState s, Region region) {
    for (Bone bone : Bone.values()) if (bone.axial() && bone.region == region) {
      if (s.bone(bone).nerveDamage > .02F || s.bone(bone).nerveSevered) return s.bone(bone).nerveColor();
      if (s.bone(bone).fracture > .02F) return s.bone(bone).color();
    }
    return s.get(region).color();
  }

  public static void body(Canvas c, InjuryState s, int bx, int by, float scale,
                          Region selected, boolean ghost) {
    for (Region r : Region.values()) {
      Injury i = s.get(r); int color = ghost ? 0xFF293D48 : bodyColor(s, r);
      for (int yy = 0; yy < r.height; yy++) {
        // Each row is narrowed by its inset and then scaled, and rows that round to zero height or
        // width are skipped.
        int inset = BodyDiagram.inset(r, yy);
        int x0 = bx + Math.round((r.x + inset) * scale), x1 = bx + Math.round((r.x + r.width - inset) * scale);
        int y0 = by + Math.round((r.y + yy) * scale), y1 = by + Math.round((r.y + yy + 1) * scale);
        if (y1 <= y0 || x1 <= x0) continue;
        // An amputated region shows only every fourth row, in dark grey, with no highlights or
        // markers.
        if (i.amputated && !ghost) {
          if (yy % 4 == 0) c.fill(x0, y0, x1, y1, 0xFF34414C);
          continue;
        }
        int edge = Math.max(1, Math.round(scale));
        // The first and last rows are darkened 30% toward INK; middle rows get a light left edge
        // and a dark right edge at least 1 px wide.
        c.fill(x0, y0, x1, y1, yy == 0 || yy == r.height - 1 ? mix(color, INK, .30F) : color);
        if (yy > 0 && yy < r.height - 1) {
          c.fill(x0, y0, Math.min(x1, x0 + edge), y1, mix(color, 0xFFDDEAE3, .23F));
          c.fill(Math.max(x0, x1 - edge), y0, x1, y1, mix(color, INK, .28F));
        }
      }
      if (!ghost && !i.amputated) {
        boolean fracture = i.fracture > .02F;
        // The fracture mark shows for the region's own fracture or for any fractured axial bone in
        // it.
        for (Bone bone : Bone.values()) if (bone.axial() && bone.region == r && s.bone(bone).fracture > .02F) fracture = true;
        int cx = bx + Math.round((r.x + r.width * .5F) * scale), cy = by + Math.round((r.y + r.height * .5F) * scale);
        if (fracture) { c.fill(cx - 2, cy - 3, cx, cy, GOLD); c.fill(cx, cy, cx + 2, cy + 3, GOLD); c.fill(cx - 2, cy - 1, cx + 2, cy + 1, INK); }
        // Any active dressing, splint, burn dressing, brace or tendon support draws one bandage
        // strip just below the region centre.
        if (i.dressingSeconds > 0 || i.splintSeconds > 0 || i.burnDressingSeconds > 0
            || i.braceSeconds > 0 || i.tendonSupportSeconds > 0) {
          int sx = bx + Math.round((r.x + 1) * scale), sw = Math.round((r.width - 2) * scale);
          c.fill(sx, cy + 2, sx + sw, cy + Math.max(3, Math.round(3 * scale)), 0xFFE8DECA);
          c.fill(sx, cy + 2, sx + Math.max(1, sw / 3), cy + 3, 0xFFB9AE98);
        }
      }
      if (r == selected) outline(c, r, bx, by, scale, ACCENT);
    }
    // Ghost mode stops here, skipping the eye marks and the final line.
    if (ghost) return;
    int ey = by + Math.round(8 * scale);
    for (boolean left : new boolean[]{false,true}) {
      // Eye marks sit at diagram x 39 and 30; a destroyed eye is near-black, and severity above .1
      // shows red.
      int x = bx + Math.round((left ? 39 : 30) * scale); OrganInjury eye = s.organ(left ? Organ.LEFT_EYE : Organ.RIGHT_EYE);
      c.fill(x, ey, x + Math.max(1, Math.round(3 * scale)), ey + Math.max(1, Math.round(scale)),
          eye.destroyed ? 0xFF070A10 : eye.severity > .1F ? RED : 0xFF243B40);
    }
    int mx = bx + Math.round(33 * scale); c.fill(mx, by + Math.round(13 * scale), mx + Math.max(2, Math.round(6 * scale)), by + Math.round(13 * scale) + 1, 0xFF435B5E);
  }

  public static void outline(Canvas c, Region r, int bx, int by, float scale, int color) {
    for (int yy = 0; yy < r.height; yy++) {
      int inset = BodyDiagram.inset(r, yy); int a = bx + Math.round((r.x + inset) * scale), b = bx + Math.round((r.x + r.width - inset) * scale);
      int y0 = by + Math.round((r.y + yy) * scale), y1 = by + Math.round((r.y + yy + 1) * scale);
      if (y1 <= y0) continue; c.fill(a - 1, y0, a, y1, color); c.fill(b, y0, b + 1, y1, color);
      if (yy == 0 || yy == r.height - 1) c.fill(a, y0, b, y1, color);
    }
  }
  public static void cross(Canvas c, int x, int y, int color) { c.fill(x + 3, y, x + 5, y + 8, color); c.fill(x, y + 3, x + 8, y + 5, color); }
  public static void drop(Canvas c, int x, int y, int color) { c.fill(x + 3, y, x + 5, y + 2, color); c.fill(x + 2, y + 2, x + 6, y + 4, color); c.fill(x + 1, y + 4, x + 7, y + 7, color); c.fill(x + 2, y + 7, x + 6, y + 8, color); }
  private MedicalArtwork() {}
}
