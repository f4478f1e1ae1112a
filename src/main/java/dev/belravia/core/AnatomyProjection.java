package dev.belravia.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The shared vector anatomy's image-based renderer and hit-tester for the four anatomical views. */
public final class AnatomyProjection {
	/** View rotations, in degrees around the vertical axis. */
	public enum View {
		FRONT(0), BACK(180), LEFT(270), RIGHT(90);

		final double yaw;
		View(double yaw) { this.yaw = yaw; }
	}

	/** Anatomical layers that can be projected. */
	public enum Layer { BODY, BONES, ORGANS }

	/** The projected image bounds of one extruded source box and the depth used for front-to-back painting. */
	public record Rect(
		Region region, Bone bone, Organ organ,
		double x0, double y0, double x1, double y1, double depth
	) {
		public boolean contains(double x, double y) {
			// The bounds are half-open, so a point on a shared edge falls in only one of two
			// touching boxes.
			return x >= x0 && x < x1 && y >= y0 && y < y1;
		}

		public String label() {
			return bone != null ? bone.label : organ != null ? organ.label : region.label;
		}
	}

	/**
	 * Only the horizontal x/z corners are rotated, since yaw leaves height unchanged. The image
	 * span is the min and max of the four rotated x values.
	 */
	private static Rect project(ContactGeometry.Box b, View view, Region region, Bone bone, Organ organ) {
		double angle = Math.toRadians(view.yaw);
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		double lo = Double.POSITIVE_INFINITY;
		double hi = -Double.POSITIVE_INFINITY;
		for (double x : new double[] { b.x0(), b.x1() }) {
			for (double z : new double[] { b.z0(), b.z1() }) {
				double px = x * c + z * s;
				lo = Math.min(lo, px);
				hi = Math.max(hi, px);
			}
		}
		// Depth is the rotated z of the box centre. At FRONT (c=1, s=0) it is simply the centre z,
		// so boxes with larger z sort later and paint on top.
		double depth = -((b.x0() + b.x1()) * 0.5) * s + ((b.z0() + b.z1()) * 0.5) * c;
		// Image y grows downward, so the box's top y1 becomes the smaller image coordinate.
		return new Rect(region, bone, organ, lo, 1.0 - b.y1(), hi, 1.0 - b.y0(), depth);
	}

	public static List<Rect> shapes(View view, Layer layer) {
		var out = new ArrayList<Rect>();
		switch (layer) {
			case BODY -> {
				for (Region r : Region.values()) out.add(project(ContactGeometry.body(r), view, r, null, null));
			}
			case BONES -> {
				for (Bone b : Bone.values()) out.add(project(ContactGeometry.bone(b), view, b.region, b, null));
			}
			case ORGANS -> {
				for (Organ o : Organ.values()) out.add(project(ContactGeometry.organ(o), view, o.region, null, o));
			}
		}
		// Later boxes are nearer, so painting in list order puts front parts on top.
		out.sort(Comparator.comparingDouble(Rect::depth));
		// The returned list cannot be modified, so callers cannot reorder it and break the painter
		// order relied on by hit.
		return List.copyOf(out);
	}

	/** Frontmost valid part; null means a transparent gap between projected boxes. */
	public static Rect hit(List<Rect> shapes, double x, double y) {
		// The list is painter-ordered back to front, so scanning from the end returns the
		// frontmost box under the point.
		for (int n = shapes.size() - 1; n >= 0; n--) {
			if (shapes.get(n).contains(x, y)) return shapes.get(n);
		}
		return null;
	}

	/** Draw the painter-ordered boxes, with body parts matching {@link InjuryState}'s colouring. */
	public static void draw(
		MedicalArtwork.Canvas c, InjuryState state, List<Rect> shapes,
		int centerX, int top, int width, int height, boolean ghost
	) {
		for (Rect r : shapes) {
			int x0 = centerX + (int) Math.round(r.x0 * width);
			int x1 = centerX + (int) Math.round(r.x1 * width);
			int y0 = top + (int) Math.round(r.y0 * height);
			int y1 = top + (int) Math.round(r.y1 * height);
			int color = ghost
				? 0xFF293D48
				: r.organ != null ? state.organ(r.organ).color()
				: r.bone != null ? state.bone(r.bone).color()
				: state.get(r.region).color();
			// An amputated region is greyed out for every part except axial bones.
			if (!ghost && state.get(r.region).amputated && (r.bone == null || !r.bone.axial())) color = 0xFF34414C;
			// Every box keeps at least 2 px in each direction, so thin parts stay visible.
			if (x1 - x0 < 2) x1 = x0 + 2;
			if (y1 - y0 < 2) y1 = y0 + 2;

			// Bevel the corners by a small inset so the boxes read as rounded body parts.
			int edge = Math.min(2, Math.min((x1 - x0) / 3, (y1 - y0) / 3));
			for (int row = y0; row < y1; row++) {
				// The inset shrinks away from the top and bottom rows. With edge 2 the first row
				// is inset 2, the second 1, and the middle rows 0.
				int inset = (row - y0 < edge || y1 - 1 - row < edge)
					? edge - Math.min(row - y0, y1 - 1 - row)
					: 0;
				int a = x0 + inset;
				int b = x1 - inset;
				c.fill(a, row, b, row + 1, color);
				// The light left and dark right shading only fits on rows wider than 2 px.
				if (b > a + 2) {
					c.fill(a, row, a + 1, row + 1, MedicalArtwork.mix(color, 0xFFE8EEE9, 0.15F));
					c.fill(b - 1, row, b, row + 1, MedicalArtwork.mix(color, MedicalArtwork.INK, 0.30F));
				}
			}
		}
	}

	private AnatomyProjection() {}
}
