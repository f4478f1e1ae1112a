/*
 * Lists the medicines, each with a display label, a seconds value and a description. The helpers
 * classify a medicine by its declaration order and name and give its lower-case key.
 */
package dev.belravia.core;

import java.util.Locale;

public enum Medicine {
  PAIN_RELIEF("Pain relief", 240, "Temporarily eases pain from burns, wounds, bruises and structural injuries; does not repair tissue."),
  CLOTTING_AGENT("Clotting agent", 180, "Temporarily reduces bleeding; does not close wounds."),
  ANTIBIOTIC("Antibiotic", 360, "Reduces established wound and burn infection over time; cleansing and dressings reduce renewed risk."),
  INHALER("Breathing inhaler", 180, "Relieves moderate breathing penalties; cannot restore a badly damaged lung."),
  STIMULANT("Stimulant", 90, "Temporarily offsets fatigue; strains an injured heart and increases exhaustion."),
  TRAUMA_KIT("Trauma care kit", 600, "Supports organ recovery, stabilizes lung collapse and controls internal bleeding over time; a braced dislocation also needs rest."),
  SALINE_IV("Fluid IV", 240, "Gradually supports rested recovery; does not replace lost blood or directly repair tissue."),
  BLOOD_IV("Blood replacement IV", 300, "Gradually restores depleted blood after bleeding is controlled."),
  OXYGEN_KIT("Oxygen kit", 180, "Supports oxygen delivery while some lung function remains; does not heal organs."),
  NUTRITION_PACK("Recovery nutrition", 300, "Provides temporary nutrition support for gradual healing.");
  public final String label, description; public final int seconds;
  Medicine(String label, int seconds, String description) { this.label = label; this.seconds = seconds; this.description = description; }
  /**
   * This depends on declaration order: the constants from SALINE_IV onward (both IVs, the oxygen
   * kit and the nutrition pack) count, so reordering the list changes the result.
   */
  public boolean recoveryOnly() { return ordinal() >= SALINE_IV.ordinal(); }
  /**
   * The two IVs take 120 ticks, and every other medicine 60.
   */
  public int applyTicks() { return this == SALINE_IV || this == BLOOD_IV ? 120 : 60; }
  /**
   * Gives the lower-case constant name, so BLOOD_IV becomes "blood_iv".
   */
  public String key() { return name().toLowerCase(Locale.ROOT); }
}
