/*
 * Fracture grades from none to shattered, each with a display label and two loss fractions, one
 * unsupported and one supported; parse maps an unknown name to NONE.
 */
package dev.belravia.core;

public enum FractureType {
    NONE("No fracture", 0, 0),
    CRACK("Cracked bone", .35f, .12f),
    STABLE("Stable fracture", .65f, .18f),
    DISPLACED("Displaced fracture", .85f, .42f),
    COMMINUTED("Shattered bone", .95f, .55f);

    public final String label; public final float unsupportedLoss, supportedLoss;
    FractureType(String label, float unsupportedLoss, float supportedLoss){this.label=label;this.unsupportedLoss=unsupportedLoss;this.supportedLoss=supportedLoss;}

    public static FractureType parse(String key){ try{return valueOf(key);}catch(IllegalArgumentException e){return NONE;} }
}
