// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.munitions;

import rbasamoyai.createbigcannons.config.CBCCfgMunitions;

/** What one projectile's collision in a tick goes by: the projectile and how far it may damage blocks. */
public record ProjectileContext(AbstractCannonProjectile projectile, CBCCfgMunitions.GriefState griefState) {
}
