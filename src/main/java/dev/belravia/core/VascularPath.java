/*
 * Lists the limb regions that lead to a region, root first, ending with the region itself;
 * non-limb regions return only themselves. For example, LEFT_FOREARM gives LEFT_UPPER_ARM,
 * LEFT_ELBOW, LEFT_FOREARM.
 */
package dev.belravia.core;

import java.util.Arrays;

/** Supply chain of a limb region, from the limb root down to the region itself. */
public final class VascularPath {

	public static Region[] supply(Region r) {
		if (!r.arm() && !r.leg()) return new Region[]{r};
		Region[] c = r.arm()
				? (r.left()
				? new Region[] {Region.LEFT_UPPER_ARM, Region.LEFT_ELBOW, Region.LEFT_FOREARM, Region.LEFT_HAND}
				: new Region[] {Region.RIGHT_UPPER_ARM, Region.RIGHT_ELBOW, Region.RIGHT_FOREARM, Region.RIGHT_HAND})
				: (r.left()
				? new Region[] {Region.LEFT_THIGH, Region.LEFT_KNEE, Region.LEFT_SHIN, Region.LEFT_FOOT}
				: new Region[] {Region.RIGHT_THIGH, Region.RIGHT_KNEE, Region.RIGHT_SHIN, Region.RIGHT_FOOT});
		// Copying up to and including the match drops the regions beyond it in the chain.
		for (int n = 0; n < c.length; n++) if (c[n] == r) return Arrays.copyOf(c, n + 1);
		return new Region[]{r};
	}

	private VascularPath() {}
}
