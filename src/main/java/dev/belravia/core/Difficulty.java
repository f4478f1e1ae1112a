/*
 * Difficulty presets, each fixing four public float factors for healing, bleeding, penalties and
 * wear; STANDARD sets all four to 1.0.
 */
package dev.belravia.core;

public enum Difficulty {
  RELAXED(2.0f, 0.6f, 0.55f, 0.60f),
  STANDARD(1.0f, 1.0f, 1.0f, 1.0f),
  SEVERE(0.65f, 1.3f, 1.2f, 1.4f);

  public final float healing;
  public final float bleeding;
  public final float penalties;
  public final float wear;

  Difficulty(float healing, float bleeding, float penalties, float wear){
    this.healing=healing; this.bleeding=bleeding; this.penalties=penalties; this.wear=wear;
  }
}
