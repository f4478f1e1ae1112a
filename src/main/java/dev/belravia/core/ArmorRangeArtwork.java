/*
 * Draws the armour range lab's mannequin at its current injury state. It then overlays exposed
 * organs and bones, striped armour coats, a target outline, an animated shot trace with impact
 * markers and a crosshair, all placed by the layout's diagram origin and scale. `projection` maps
 * a 3D contact box into a region's 2D diagram cells, and `drawBox` turns those cells into screen
 * pixels. Parts are coloured red when damaged and gold when a hit reached them. `gun` paints a
 * separate weapon silhouette.
 */
package dev.belravia.core;

import java.util.Map;

/** Layered rendering for the armour range lab. */
public final class ArmorRangeArtwork {
	/** Draw the fixed medical mannequin with anatomy, outer armour, and a shot trace aligned to the strike. */
	public static void body(
		MedicalArtwork.Canvas c, ArmorRangeLayout l, Map<Region, Integer> coats,
		ArmorRangeSimulation.Target target, ArmorRangeSimulation.Result result,
		boolean showArmor, boolean xray, float progress
	) {
		int dx = l.diagramX();
		int dy = l.diagramY();
		float s = l.scale();
		progress = Injury.clamp(progress, 0, 1);
		// With no result, a new InjuryState is drawn, so the mannequin appears unhurt.
		var dummy = result == null ? new InjuryState() : result.mannequin();
		MedicalArtwork.body(c, dummy, dx, dy, s, null, false);

		// Anatomy is revealed only from the trace's halfway point, which is when the trace reaches
		// the target point.
		boolean reveal = result != null && result.penetrated() && progress >= 0.5F;
		for (Region r : Region.values()) {
			boolean exposed = xray || (reveal && target.region() == r);
			if (exposed) {
				for (Organ o : Organ.values()) {
					if (o.region == r) drawBox(c, l, r, ContactGeometry.organ(o), organColor(result, o), false);
				}
				for (Bone b : Bone.values()) {
					if (b.region == r) {
						// The skull and every bone whose name ends in RIBS are drawn as hollow
						// outlines; all other bones are filled.
						drawBox(
							c, l, r, ContactGeometry.bone(b),
							boneColor(result, b), b == Bone.SKULL || b.name().endsWith("RIBS")
						);
					}
				}
			}
			// Armour is skipped under x-ray and on the revealed target region, so the exposed
			// anatomy stays visible.
			if (showArmor && coats.containsKey(r) && (!reveal || target.region() != r) && !xray) {
				int color = coats.get(r);
				// The first and last rows are skipped, and the inset plus one keeps the coat
				// inside the region's shape; every fifth row is darkened 22% toward ink to form
				// stripes.
				for (int row = 1; row < r.height - 1; row++) {
					int in = BodyDiagram.inset(r, row) + 1;
					c.fill(
						dx + Math.round((r.x + in) * s), dy + Math.round((r.y + row) * s),
						dx + Math.round((r.x + r.width - in) * s), dy + Math.round((r.y + row + 1) * s),
						row % 5 == 0 ? MedicalArtwork.mix(color, MedicalArtwork.INK, 0.22F) : color
					);
				}
			}
		}

		// Accent means no shot yet, muted means an unknown result, red means penetration and gold
		// means anything else.
		int color = result == null ? MedicalArtwork.ACCENT
			: !result.known() ? MedicalArtwork.MUTED
			: result.penetrated() ? MedicalArtwork.RED : MedicalArtwork.GOLD;
		MedicalArtwork.outline(c, target.region(), dx, dy, s, color);
		int cx = dx + Math.round((float) target.diagramX() * s);
		int cy = dy + Math.round((float) target.diagramY() * s);
		if (result != null) {
			int start = l.bodyX() + 5;
			// The trace grows over the first half of progress: at 0.25 it spans half the way from
			// start to cx, and from 0.5 on it reaches the target.
			int end = start + Math.round((cx - start) * Math.min(1.0F, progress * 2.0F));
			c.fill(start, cy, end, cy + 1, color);
			c.fill(end - 1, cy - 2, end + 2, cy + 3, color);
			if (progress >= 0.5F) {
				for (var impact : result.impacts()) {
					int ax = dx + Math.round((float) impact.diagramX() * s);
					int ay = dy + Math.round((float) impact.diagramY() * s);
					c.fill(ax - 3, ay - 1, ax + 4, ay + 2, color);
					c.fill(ax - 1, ay - 3, ax + 2, ay + 4, color);
					c.fill(ax - 1, ay - 1, ax + 2, ay + 2, MedicalArtwork.INK);
				}
				if (result.detonated()) {
					for (int n = 0; n < 6; n++) {
						double angle = n * Math.PI / 3.0;
						// Six gold spokes 60 degrees apart shrink as progress rises, from length 7
						// at 0.5 to 3 at 1.0.
						int length = 3 + Math.round((1.0F - progress) * 7.0F);
						int ax = cx + (int) (Math.cos(angle) * length);
						int ay = cy + (int) (Math.sin(angle) * length);
						c.fill(ax, ay, ax + 2, ay + 2, MedicalArtwork.GOLD);
					}
				}
			}
		}
		// Crosshair on the target point, drawn whether or not a shot result exists.
		c.fill(cx - 4, cy, cx - 2, cy + 1, color);
		c.fill(cx + 3, cy, cx + 5, cy + 1, color);
		c.fill(cx, cy - 4, cx + 1, cy - 2, color);
		c.fill(cx, cy + 3, cx + 1, cy + 5, color);
	}

	public static int[] projection(Region r, ContactGeometry.Box b) {
		ContactGeometry.Box outer = ContactGeometry.body(r);
		// Box coordinates are normalised within the region's outer body box and mapped onto the
		// region's cell rectangle; y is flipped because diagram rows grow downward.
		float x0 = r.x + (float) ((b.x0() - outer.x0()) / (outer.x1() - outer.x0())) * r.width;
		float x1 = r.x + (float) ((b.x1() - outer.x0()) / (outer.x1() - outer.x0())) * r.width;
		float y0 = r.y + (float) ((outer.y1() - b.y1()) / (outer.y1() - outer.y0())) * r.height;
		float y1 = r.y + (float) ((outer.y1() - b.y0()) / (outer.y1() - outer.y0())) * r.height;
		return new int[] { Math.round(x0), Math.round(y0), Math.round(x1), Math.round(y1) };
	}

	private static void drawBox(
		MedicalArtwork.Canvas c, ArmorRangeLayout l, Region r,
		ContactGeometry.Box b, int color, boolean outline
	) {
		var p = projection(r, b);
		float s = l.scale();
		int x0 = l.diagramX() + Math.round(p[0] * s);
		int y0 = l.diagramY() + Math.round(p[1] * s);
		int x1 = l.diagramX() + Math.round(p[2] * s);
		int y1 = l.diagramY() + Math.round(p[3] * s);
		// At least one pixel is kept in each direction, so tiny parts still show.
		x1 = Math.max(x0 + 1, x1);
		y1 = Math.max(y0 + 1, y1);
		if (outline) {
			c.fill(x0, y0, x1, y0 + 1, color);
			c.fill(x0, y1 - 1, x1, y1, color);
			c.fill(x0, y0, x0 + 1, y1, color);
			c.fill(x1 - 1, y0, x1, y1, color);
		} else {
			c.fill(x0, y0, x1, y1, color);
			if (x1 - x0 > 2) c.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, MedicalArtwork.mix(color, 0xFFE8EEE9, 0.15F));
		}
	}

	private static int organColor(ArmorRangeSimulation.Result result, Organ o) {
		// A severity above 0.02 counts as damage; otherwise a reaching hit turns the organ gold.
		if (result != null && result.mannequin().organSeverity(o) > 0.02F) return MedicalArtwork.RED;
		return result != null && result.hits().stream().anyMatch(h -> h.organ() == o && h.reached())
			? MedicalArtwork.GOLD : 0xFF456776;
	}

	private static int boneColor(ArmorRangeSimulation.Result result, Bone b) {
		if (result != null && result.mannequin().bone(b).fracture > 0.02F) return MedicalArtwork.RED;
		return result != null && result.hits().stream().anyMatch(h -> h.bone() == b && h.reached())
			? MedicalArtwork.GOLD : 0xFFA4B4AA;
	}

	public static void gun(MedicalArtwork.Canvas c, int x, int y, ArmorRangeWeapons.Category category, int color) {
		boolean pistol = category == ArmorRangeWeapons.Category.PISTOL;
		boolean cannon = category == ArmorRangeWeapons.Category.AUTOCANNON
			|| category == ArmorRangeWeapons.Category.HEAVY_AUTOCANNON;
		// Barrel lengths are 11 for pistols, 21 for both autocannon categories and 18 for the
		// rest.
		int length = pistol ? 11 : cannon ? 21 : 18;
		c.fill(x, y + 2, x + length, y + 5, color);
		c.fill(x + 3, y + 5, x + 6, y + 9, color);
		if (!pistol) c.fill(x - 2, y + 4, x + 3, y + 7, color);
		if (cannon) {
			c.fill(x + 6, y + 1, x + 13, y + 7, color);
			c.fill(x + 8, y + 7, x + 10, y + 10, color);
		}
	}

	private ArmorRangeArtwork() {}
}
