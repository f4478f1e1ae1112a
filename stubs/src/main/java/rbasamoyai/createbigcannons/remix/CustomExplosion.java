// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.remix;

/** An explosion whose reach over entities differs from its reach over blocks. */
public interface CustomExplosion {
    float getEntityRadius();
}
