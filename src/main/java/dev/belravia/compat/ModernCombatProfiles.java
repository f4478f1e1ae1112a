/*
 * Classifies projectile entities by the exact name of their runtime class, with no dependency on
 * those classes at compile time. explosive checks membership in a fixed set of fully qualified
 * names, and a per-entity persistent flag can switch that classification off. gun matches one name
 * prefix plus one exact name, all of them also present in the explosive set, so a single
 * projectile can satisfy both tests. ImpactContacts.internalBurst relies on explosive to decide
 * whether the regions a projectile passed through count as hit by a nearby blast.
 */
package dev.belravia.compat;

import java.util.Set;

import net.minecraft.world.entity.Entity;

public final class ModernCombatProfiles {
    /**
     * Names must match exactly, so a subclass of a listed class does not count unless its own name
     * is listed. Set.of throws on duplicate elements, so listing a name twice makes this class
     * fail to initialize.
     */
    private static final Set<String> EXPLOSIVE = Set.of(
            "net.mcreator.myfirstmod.entity.Agm1tansheEntity",
            "net.mcreator.myfirstmod.entity.Agm2tansheEntity",
            "net.mcreator.myfirstmod.entity.Agm3tansheEntity",
            "net.mcreator.myfirstmod.entity.Agm4tansheEntity",
            "net.mcreator.myfirstmod.entity.AntiairmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.AntiradiationmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile1tansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile2tansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile3tansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile4tansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile5tansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile6tansheEntity",
            "net.mcreator.myfirstmod.entity.Antitankmissile7tansheEntity",
            "net.mcreator.myfirstmod.entity.Autocannontanshe2Entity",
            "net.mcreator.myfirstmod.entity.Autocannontanshe3Entity",
            "net.mcreator.myfirstmod.entity.AutocannontansheEntity",
            "net.mcreator.myfirstmod.entity.BombjettansheEntity",
            "net.mcreator.myfirstmod.entity.BombtansheEntity",
            "net.mcreator.myfirstmod.entity.CIWSmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.CIWStansheEntity",
            "net.mcreator.myfirstmod.entity.Closemissile1tansheEntity",
            "net.mcreator.myfirstmod.entity.Closemissile2tansheEntity",
            "net.mcreator.myfirstmod.entity.ClusterbombtansheEntity",
            "net.mcreator.myfirstmod.entity.CruisemissilelowtansheEntity",
            "net.mcreator.myfirstmod.entity.CruisemissiletansheEntity",
            "net.mcreator.myfirstmod.entity.EarthpenetratorbombtansheEntity",
            "net.mcreator.myfirstmod.entity.Explodegrenade1Entity",
            "net.mcreator.myfirstmod.entity.Explodegrenade2Entity",
            "net.mcreator.myfirstmod.entity.Farmissile1tansheEntity",
            "net.mcreator.myfirstmod.entity.Farmissile2tansheEntity",
            "net.mcreator.myfirstmod.entity.FarrocketclustertansheEntity",
            "net.mcreator.myfirstmod.entity.FarrocketexplosiontansheEntity",
            "net.mcreator.myfirstmod.entity.FarrocketfiretansheEntity",
            "net.mcreator.myfirstmod.entity.FarrocketlaserguidedtansheEntity",
            "net.mcreator.myfirstmod.entity.FarrocketwptansheEntity",
            "net.mcreator.myfirstmod.entity.FireBombtansheEntity",
            "net.mcreator.myfirstmod.entity.GasbombtansheEntity",
            "net.mcreator.myfirstmod.entity.GlidebombtansheEntity",
            "net.mcreator.myfirstmod.entity.Groundmissile2tansheEntity",
            "net.mcreator.myfirstmod.entity.Groundmissile3tansheEntity",
            "net.mcreator.myfirstmod.entity.Groundmissile4tansheEntity",
            "net.mcreator.myfirstmod.entity.GroundmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.GundefendcarrocketEntity",
            "net.mcreator.myfirstmod.entity.HeadattackminerocketEntity",
            "net.mcreator.myfirstmod.entity.HeadattackminetansheEntity",
            "net.mcreator.myfirstmod.entity.HeavyrocketexplosiontansheEntity",
            "net.mcreator.myfirstmod.entity.HeavyrocketfiretansheEntity",
            "net.mcreator.myfirstmod.entity.HeavyrocketlaserguidedtansheEntity",
            "net.mcreator.myfirstmod.entity.HighexplosiveguidedtorpedotansheEntity",
            "net.mcreator.myfirstmod.entity.HighexplosivetorpedotansheEntity",
            "net.mcreator.myfirstmod.entity.HighexplosivevisualguidedtorpedotansheEntity",
            "net.mcreator.myfirstmod.entity.HighresistancebombtansheEntity",
            "net.mcreator.myfirstmod.entity.HornetcallerEntity",
            "net.mcreator.myfirstmod.entity.Jdam1tansheEntity",
            "net.mcreator.myfirstmod.entity.Jdam2TansheEntity",
            "net.mcreator.myfirstmod.entity.LaserguidedmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.LasermissilelaunchertansheEntity",
            "net.mcreator.myfirstmod.entity.LittlebombEntity",
            "net.mcreator.myfirstmod.entity.MediumAIMmissile2tansheEntity",
            "net.mcreator.myfirstmod.entity.MediumBombtansheEntity",
            "net.mcreator.myfirstmod.entity.Missile2tansheEntity",
            "net.mcreator.myfirstmod.entity.MissiletansheEntity",
            "net.mcreator.myfirstmod.entity.MissileturretMissiletansheEntity",
            "net.mcreator.myfirstmod.entity.MortarairbursttansheEntity",
            "net.mcreator.myfirstmod.entity.MortarfiretansheEntity",
            "net.mcreator.myfirstmod.entity.MortargastansheEntity",
            "net.mcreator.myfirstmod.entity.MortarlaserguidedtansheEntity",
            "net.mcreator.myfirstmod.entity.MortartansheEntity",
            "net.mcreator.myfirstmod.entity.MortarwptansheEntity",
            "net.mcreator.myfirstmod.entity.OpticalguidedmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.Portableantiairmissiletanshe2Entity",
            "net.mcreator.myfirstmod.entity.PortableantiairmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.PortableantiairsystemmissiletansheEntity",
            "net.mcreator.myfirstmod.entity.PortableantimissilemissiletansheEntity",
            "net.mcreator.myfirstmod.entity.Portableantitankrockettanshe2Entity",
            "net.mcreator.myfirstmod.entity.PortableantitankrockettansheEntity",
            "net.mcreator.myfirstmod.entity.RocketTurrettansheEntity",
            "net.mcreator.myfirstmod.entity.RocketertansheEntity",
            "net.mcreator.myfirstmod.entity.RocketstanshewuEntity",
            "net.mcreator.myfirstmod.entity.UCAVtansheEntity",
            "net.mcreator.myfirstmod.entity.WaspCallerEntity",
            "net.mcreator.myfirstmod.entity.Whitephosphorusbombtanshe2Entity",
            "net.mcreator.myfirstmod.entity.Wolvesgrenadetanshe1Entity",
            "net.mcreator.myfirstmod.entity.Wolvesgrenadetanshe2Entity");

    /**
     * getBoolean returns false when the key is absent, so a listed entity counts as explosive
     * unless it carries that flag set to true.
     */
    public static boolean explosive(Entity projectile) {
        // Uses getClass, which gives the runtime class, and compares its name by string with no
        // instanceof test.
        return EXPLOSIVE.contains(projectile.getClass().getName())
                && !projectile.getPersistentData()
                .getBoolean("MianbaoDirectDamageWeaponStationShell");
    }

    /**
     * Unlike explosive, no persistent flag is consulted here.
     */
    public static boolean gun(Entity projectile) {
        var name = projectile.getClass().getName();
        // The prefix test accepts any class whose name starts with it, including ones absent from
        // EXPLOSIVE; the other name must match exactly.
        return name.startsWith("net.mcreator.myfirstmod.entity.Autocannontanshe")
                || name.equals("net.mcreator.myfirstmod.entity.CIWStansheEntity");
    }

    private ModernCombatProfiles() {}
}
