/*
 * Chooses between two injury outcomes: full recovery or lasting impairment.
 */
package dev.belravia.core;

public enum LastingInjuryMode { FULL_RECOVERY, LASTING_IMPAIRMENT }
