// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.physics;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.RagdollLimb;

/** How the part sub-levels of each ragdoll are linked to its root part. */
public final class RagdollAssemblyHelper {
    private static final Map<UUID, EnumMap<RagdollLimb, UUID>> PARTS = new HashMap<>();
    private static final Map<UUID, UUID> ROOTS = new HashMap<>();

    /** The root of the ragdoll that part belongs to; null for none. */
    public static UUID linkedRoot(UUID part) {
        return ROOTS.get(part);
    }

    /** The part sub-levels of the ragdoll with that root, by limb; empty for none. */
    public static Map<RagdollLimb, UUID> linkedPartsAsMap(UUID root) {
        return new EnumMap<>(PARTS.getOrDefault(root, new EnumMap<>(RagdollLimb.class)));
    }

    static void link(UUID root, EnumMap<RagdollLimb, UUID> parts) {
        PARTS.put(root, parts);
        parts.values().forEach(part -> ROOTS.put(part, root));
    }

    static void unlink(UUID root) {
        Map<RagdollLimb, UUID> parts = PARTS.remove(root);
        if (parts != null) parts.values().forEach(ROOTS::remove);
    }

    private RagdollAssemblyHelper() {
    }
}
