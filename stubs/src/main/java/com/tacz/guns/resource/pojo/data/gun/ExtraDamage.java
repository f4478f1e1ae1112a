// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.resource.pojo.data.gun;

/** A gun's extra damage rules, read from its gun pack: the share of a bullet's damage that ignores armor. */
public class ExtraDamage {
    private float armorIgnore;

    public float getArmorIgnore() { return armorIgnore; }

    /** Up to this distance (blocks flown) a bullet deals this damage. */
    public record DistanceDamagePair(float distance, float damage) {}
}
