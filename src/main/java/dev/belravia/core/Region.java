/*
 * Fixed set of body regions, each with a display label, a group name shared by related regions,
 * and a hit rectangle on the doll image. The group name drives the limb predicates: arm, leg and
 * canSplint test its suffix, while left tests the constant's own name. key and fromKey convert to
 * and from the lowercase constant name for saving.
 */
package dev.belravia.core;

import java.util.Locale;

/**
 * The player body regions shown on the paper-doll. The x/y/width/height
 * rectangles are in the doll image's own pixel space, so the screen can
 * scale them to any GUI size.
 */
public enum Region {
	HEAD("Head", "HEAD", 26, 0, 20, 18),
	NECK("Neck", "HEAD", 32, 19, 8, 5),
	CHEST("Chest", "BODY", 23, 25, 26, 17),
	ABDOMEN("Abdomen", "BODY", 23, 43, 26, 12),
	PELVIS("Pelvis", "BODY", 23, 56, 26, 10),

	LEFT_UPPER_ARM("Left upper arm", "LEFT_ARM", 50, 25, 12, 12),
	LEFT_ELBOW("Left elbow", "LEFT_ARM", 50, 38, 12, 6),
	LEFT_FOREARM("Left forearm", "LEFT_ARM", 50, 45, 12, 12),
	LEFT_HAND("Left hand", "LEFT_ARM", 50, 58, 12, 8),
	RIGHT_UPPER_ARM("Right upper arm", "RIGHT_ARM", 10, 25, 12, 12),
	RIGHT_ELBOW("Right elbow", "RIGHT_ARM", 10, 38, 12, 6),
	RIGHT_FOREARM("Right forearm", "RIGHT_ARM", 10, 45, 12, 12),
	RIGHT_HAND("Right hand", "RIGHT_ARM", 10, 58, 12, 8),

	LEFT_THIGH("Left thigh", "LEFT_LEG", 37, 67, 12, 16),
	LEFT_KNEE("Left knee", "LEFT_LEG", 37, 84, 12, 6),
	LEFT_SHIN("Left shin", "LEFT_LEG", 37, 91, 12, 15),
	LEFT_FOOT("Left foot", "LEFT_FOOT", 37, 107, 15, 8),
	RIGHT_THIGH("Right thigh", "RIGHT_LEG", 23, 67, 12, 16),
	RIGHT_KNEE("Right knee", "RIGHT_LEG", 23, 84, 12, 6),
	RIGHT_SHIN("Right shin", "RIGHT_LEG", 23, 91, 12, 15),
	RIGHT_FOOT("Right foot", "RIGHT_FOOT", 20, 107, 15, 8);

	public final String label;
	/**
	 * Group name shared by several regions, such as LEFT_ARM for all four left-arm regions; arm()
	 * and leg() read its suffix.
	 */
	public final String firstAidPart;

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	Region(String label, String firstAidPart, int x, int y, int width, int height) {
		this.label = label;
		this.firstAidPart = firstAidPart;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Stable serialization key. */
	public String key() {
		// Locale.ROOT keeps the lowercase form the same under any system locale, so LEFT_HAND
		// always becomes left_hand.
		return name().toLowerCase(Locale.ROOT);
	}

	public boolean arm() {
		return firstAidPart.endsWith("ARM");
	}
	public boolean leg() {
		// Feet carry their own group names, so FOOT is tested too; HEAD and BODY regions match
		// neither.
		return firstAidPart.endsWith("LEG") || firstAidPart.endsWith("FOOT");
	}
	public boolean canSplint() {
		return arm() || leg();
	}
	public boolean left() {
		return name().startsWith("LEFT");
	}
	public boolean upperBody() {
		// Only the three BODY-group regions count; HEAD and NECK return false.
		return this == CHEST || this == ABDOMEN || this == PELVIS;
	}

	public static Region fromKey(String key) {
		// Linear scan over every region; an unknown or null key yields null, which callers have to
		// handle.
		for (Region r : values()) if (r.key().equals(key)) return r;
		return null;
	}
}
