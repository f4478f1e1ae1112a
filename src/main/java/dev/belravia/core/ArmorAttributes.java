package dev.belravia.core;

import java.util.Collection;

/**
 * Minecraft's three attribute-combination stages shared by base and limb armour values. Only finite modifiers
 * are consumed; callers retain their own source traversal and attribute-specific sanitisation.
 */
public final class ArmorAttributes {
	public enum Operation { ADD, MULTIPLY_BASE, MULTIPLY_TOTAL }

	public record Modifier(double amount, Operation operation) {}

	/** Resolve the three operations in Minecraft's attribute order; the result is never negative or non-finite. */
	public static double value(Collection<Modifier> modifiers) {
		// ADD is summed first because MULTIPLY_BASE scales that sum, not the running value.
		double base = 0.0;
		for (Modifier m : modifiers) {
			if (m.operation() == Operation.ADD && Double.isFinite(m.amount())) base += m.amount();
		}
		double value = base;
		for (Modifier m : modifiers) {
			// Example: ADD 4 plus two MULTIPLY_BASE 0.5 gives 4+2+2 = 8. A MULTIPLY_TOTAL of 0.5
			// then makes 12.
			if (m.operation() == Operation.MULTIPLY_BASE && Double.isFinite(m.amount())) value += base * m.amount();
		}
		for (Modifier m : modifiers) {
			if (m.operation() == Operation.MULTIPLY_TOTAL && Double.isFinite(m.amount())) value *= 1.0 + m.amount();
		}
		// A negative or overflowed result collapses to zero.
		return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
	}

	private ArmorAttributes() {}
}
