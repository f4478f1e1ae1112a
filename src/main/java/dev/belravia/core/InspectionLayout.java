/*
 * Computes the pixel layout of the inspection screen from the screen size: a centred panel, a body
 * column holding the scaled diagram, a detail column and a footer, plus a hit test for the detail
 * area.
 */
package dev.belravia.core;

/** Scale-aware geometry for the inspection screen. */
public record InspectionLayout(int x, int y, int width, int height, int mainY, int mainHeight,
                               int bodyWidth, int detailX, int detailWidth, int footerY,
                               int diagramX, int diagramY, float scale) {
  public static InspectionLayout of(int screenWidth, int screenHeight) {
    // The panel is the screen minus 16, kept within 180..440 wide and 150..292 high; an 800x600
    // screen gets 440 by 292.
    int w = Math.max(180, Math.min(440, screenWidth - 16));
    int h = Math.max(150, Math.min(292, screenHeight - 16));
    int x = (screenWidth - w) / 2, y = (screenHeight - h) / 2;
    int main = y + 56, footer = y + h - 60, mh = footer - main - 8;
    int bw = Math.max(64, Math.min(124, Math.round(w * .29F)));
    // Scale fits a 72 by 115 figure into the column's margins, never below .15; for 800x600, bw is
    // 124 and mh is 168, so scale = min(110/72, 140/115) ≈ 1.217.
    float scale = Math.max(.15F, Math.min((bw - 14) / 72F, (mh - 28) / 115F));
    int dx = x + 8 + (bw - Math.round(72F * scale)) / 2;
    int dy = main + 14 + Math.max(0, (mh - 28 - Math.round(115F * scale)) / 2);
    return new InspectionLayout(x, y, w, h, main, mh, bw, x + bw + 16, w - bw - 24, footer, dx, dy, scale);
  }
  public boolean inDetails(double mx, double my) {
    // The hit area leaves out 28 px at the top and 36 px at the bottom of the main area, and its
    // right and bottom edges are exclusive.
    return mx >= detailX && mx < detailX + detailWidth && my >= mainY + 28 && my < mainY + mainHeight - 36;
  }
}
