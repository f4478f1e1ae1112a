/*
 * Computes a centred panel, clamped to 240–740 by 190–440 with a 6-pixel screen margin, and splits
 * it into weapon, body and detail columns. The body diagram is scaled to fit its column.
 */
package dev.belravia.core;

/** Pure responsive geometry for the lab GUI, kept independent of Minecraft widgets. */
public record ArmorRangeLayout(
	int x, int y, int width, int height,
	int mainY, int mainHeight,
	int weaponsX, int weaponsWidth,
	int bodyX, int bodyWidth,
	int detailX, int detailWidth,
	int diagramX, int diagramY, float scale,
	int footerY, boolean wide
) {
	public static ArmorRangeLayout of(int sw, int sh) {
		int w = Math.max(240, Math.min(740, sw - 12));
		int h = Math.max(190, Math.min(440, sh - 12));
		int x = (sw - w) / 2;
		int y = (sh - h) / 2;
		int main = y + 57;
		int footer = y + h - 35;
		int mh = footer - main - 6;
		boolean wide = w >= 550;
		int ww = wide ? Math.min(164, w / 4) : Math.min(190, w - 24);
		int bx = wide ? x + ww + 14 : x + 8;
		int bw = wide ? Math.min(194, (w - ww) / 2) : Math.min(150, Math.round(w * 0.42F));
		int ix = bx + bw + 6;
		int iw = x + w - 8 - ix;
		// The scale fits a 72 by 115 diagram. At 800x500, bw is 194 and mh is 342, giving
		// min(2.47, 2.68), so the scale is about 2.47.
		float scale = Math.max(0.20F, Math.min((bw - 16) / 72.0F, (mh - 34) / 115.0F));
		int dx = bx + (bw - Math.round(72 * scale)) / 2;
		int dy = main + 24 + Math.max(0, (mh - 34 - Math.round(115 * scale)) / 2);
		return new ArmorRangeLayout(x, y, w, h, main, mh, x + 8, ww, bx, bw, ix, iw, dx, dy, scale, footer, wide);
	}

	public boolean inBody(double px, double py) {
		return px >= bodyX && px < bodyX + bodyWidth && py >= mainY && py < mainY + mainHeight;
	}

	public boolean inDetails(double px, double py) {
		// The detail hit area leaves out a 49-pixel header and a 30-pixel bottom strip.
		return px >= detailX && px < detailX + detailWidth && py >= mainY + 49 && py < mainY + mainHeight - 30;
	}
}
