/*
 * Wraps the entity-hit handler of many projectile classes so that ImpactContacts holds the
 * projectile, the struck entity and a short path segment while that handler runs. The segment runs
 * from the projectile's current position to just past the hit point. On the server, explosive
 * projectiles are moved onto the hit point before the handler runs. The contact is opened with
 * begin and closed with end in a finally block, so its state never outlives one hit. A hit already
 * tracked for the same pair passes straight through without a second contact.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belravia.compat.ImpactContacts;
import dev.belravia.compat.ModernCombatProfiles;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {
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
        "net.mcreator.myfirstmod.entity.C4tanshe2Entity",
        "net.mcreator.myfirstmod.entity.C4tansheEntity",
        "net.mcreator.myfirstmod.entity.CIWSmissiletansheEntity",
        "net.mcreator.myfirstmod.entity.CIWStansheEntity",
        "net.mcreator.myfirstmod.entity.Closemissile1tansheEntity",
        "net.mcreator.myfirstmod.entity.Closemissile2tansheEntity",
        "net.mcreator.myfirstmod.entity.ClusterbombtansheEntity",
        "net.mcreator.myfirstmod.entity.ClustergrenadetansheEntity",
        "net.mcreator.myfirstmod.entity.CountermeasureEntity",
        "net.mcreator.myfirstmod.entity.CruisemissilelowtansheEntity",
        "net.mcreator.myfirstmod.entity.CruisemissiletansheEntity",
        "net.mcreator.myfirstmod.entity.EarthpenetratorbombtansheEntity",
        "net.mcreator.myfirstmod.entity.Explodegrenade1Entity",
        "net.mcreator.myfirstmod.entity.Explodegrenade2Entity",
        "net.mcreator.myfirstmod.entity.ExplosiongrenadeEntity",
        "net.mcreator.myfirstmod.entity.Farmissile1tansheEntity",
        "net.mcreator.myfirstmod.entity.Farmissile2tansheEntity",
        "net.mcreator.myfirstmod.entity.FarrocketclustertansheEntity",
        "net.mcreator.myfirstmod.entity.FarrocketexplosiontansheEntity",
        "net.mcreator.myfirstmod.entity.FarrocketfiretansheEntity",
        "net.mcreator.myfirstmod.entity.FarrocketlaserguidedtansheEntity",
        "net.mcreator.myfirstmod.entity.FarrocketwptansheEntity",
        "net.mcreator.myfirstmod.entity.FireBombtansheEntity",
        "net.mcreator.myfirstmod.entity.FireballtansheEntity",
        "net.mcreator.myfirstmod.entity.FirebombfiretansheEntity",
        "net.mcreator.myfirstmod.entity.FiresurpportsmokegrenadetansheEntity",
        "net.mcreator.myfirstmod.entity.GasbombtansheEntity",
        "net.mcreator.myfirstmod.entity.GlidebombtansheEntity",
        "net.mcreator.myfirstmod.entity.Groundmissile2tansheEntity",
        "net.mcreator.myfirstmod.entity.Groundmissile3tansheEntity",
        "net.mcreator.myfirstmod.entity.Groundmissile4tansheEntity",
        "net.mcreator.myfirstmod.entity.GroundmissiletansheEntity",
        "net.mcreator.myfirstmod.entity.GroundnuclearcruisemissiletansheEntity",
        "net.mcreator.myfirstmod.entity.GunTurrettansheEntity",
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
        "net.mcreator.myfirstmod.entity.HornettansheEntity",
        "net.mcreator.myfirstmod.entity.Jdam1tansheEntity",
        "net.mcreator.myfirstmod.entity.Jdam2TansheEntity",
        "net.mcreator.myfirstmod.entity.LaserguidedmissiletansheEntity",
        "net.mcreator.myfirstmod.entity.LasermissilelaunchertansheEntity",
        "net.mcreator.myfirstmod.entity.Laserpoint5Entity",
        "net.mcreator.myfirstmod.entity.Laserpoint6Entity",
        "net.mcreator.myfirstmod.entity.Laserpoint7Entity",
        "net.mcreator.myfirstmod.entity.LittlebombEntity",
        "net.mcreator.myfirstmod.entity.MedicalkitssheEntity",
        "net.mcreator.myfirstmod.entity.MedicalpacksheEntity",
        "net.mcreator.myfirstmod.entity.MediumAIMmissile2tansheEntity",
        "net.mcreator.myfirstmod.entity.MediumBombtansheEntity",
        "net.mcreator.myfirstmod.entity.Missile2tansheEntity",
        "net.mcreator.myfirstmod.entity.MissiletansheEntity",
        "net.mcreator.myfirstmod.entity.MissileturretMissiletansheEntity",
        "net.mcreator.myfirstmod.entity.MortarairbursttansheEntity",
        "net.mcreator.myfirstmod.entity.MortarfiretansheEntity",
        "net.mcreator.myfirstmod.entity.MortargastansheEntity",
        "net.mcreator.myfirstmod.entity.MortarlaserguidedtansheEntity",
        "net.mcreator.myfirstmod.entity.MortarsmoketansheEntity",
        "net.mcreator.myfirstmod.entity.MortartansheEntity",
        "net.mcreator.myfirstmod.entity.MortarwptansheEntity",
        "net.mcreator.myfirstmod.entity.NuclearbombtansheEntity",
        "net.mcreator.myfirstmod.entity.NuclearcruisemissiletansheEntity",
        "net.mcreator.myfirstmod.entity.NukeshrapnelEntity",
        "net.mcreator.myfirstmod.entity.OpticalguidedmissiletansheEntity",
        "net.mcreator.myfirstmod.entity.Portableantiairmissiletanshe2Entity",
        "net.mcreator.myfirstmod.entity.PortableantiairmissiletansheEntity",
        "net.mcreator.myfirstmod.entity.PortableantiairsystemmissiletansheEntity",
        "net.mcreator.myfirstmod.entity.PortableantimissilemissiletansheEntity",
        "net.mcreator.myfirstmod.entity.Portableantitankrockettanshe2Entity",
        "net.mcreator.myfirstmod.entity.PortableantitankrockettansheEntity",
        "net.mcreator.myfirstmod.entity.RocketShrapnelEntity",
        "net.mcreator.myfirstmod.entity.RocketTurrettansheEntity",
        "net.mcreator.myfirstmod.entity.RocketertansheEntity",
        "net.mcreator.myfirstmod.entity.RocketstanshewuEntity",
        "net.mcreator.myfirstmod.entity.ShellrackexplodetansheEntity",
        "net.mcreator.myfirstmod.entity.Shrapnel2Entity",
        "net.mcreator.myfirstmod.entity.Shrapnel3Entity",
        "net.mcreator.myfirstmod.entity.Shrapnel4Entity",
        "net.mcreator.myfirstmod.entity.ShrapnelEntity",
        "net.mcreator.myfirstmod.entity.Smokegrenade1Entity",
        "net.mcreator.myfirstmod.entity.SmokelauncherammogoEntity",
        "net.mcreator.myfirstmod.entity.UCAVtansheEntity",
        "net.mcreator.myfirstmod.entity.WaspCallerEntity",
        "net.mcreator.myfirstmod.entity.WhitePhosphorusbombtansheEntity",
        "net.mcreator.myfirstmod.entity.Whitephosphorusbombtanshe2Entity",
        "net.mcreator.myfirstmod.entity.Wolvesgrenadetanshe1Entity",
        "net.mcreator.myfirstmod.entity.Wolvesgrenadetanshe2Entity"
}, remap = false)
public abstract class ModernImpactMixin {
    // WrapMethod replaces the whole onHitEntity body with this method, which decides when the
    // original runs through original.call. With require = 0, a listed class lacking such a method
    // is skipped rather than stopping the game from loading.
    @WrapMethod(method = "onHitEntity", require = 0)
    private void injuryModernImpact(EntityHitResult hit, Operation<Void> original) {
        // Mixin methods run on the target instance, so casting through Object gives the projectile
        // as an Entity for position, motion and level access.
        Entity projectile = (Entity) (Object) this;
        // When ImpactContacts already reports an active hit for this projectile and entity, the
        // original runs untouched. A nested call therefore adds no begin and end pair of its own.
        if (ImpactContacts.activeHit(projectile, hit.getEntity())) { original.call(hit); return; }
        // Captured before any repositioning below, so the segment starts where the projectile was
        // when the handler was entered.
        Vec3 start = projectile.position();
        // Motion supplies only the direction of travel for the end point; normalizing drops its
        // length.
        Vec3 motion = projectile.getDeltaMovement();
        // End sits 0.02 blocks past the hit point along that direction: motion (0, 0, -3)
        // normalizes to (0, 0, -1), scales to (0, 0, -0.02) and is added to the hit location. A
        // zero-length motion has no direction, so the end is then the hit location itself.
        Vec3 end = hit.getLocation().add(motion.lengthSqr() > 0 ? motion.normalize().scale(0.02) : Vec3.ZERO);
        // From here until the finally below, ImpactContacts holds this projectile, the struck
        // entity and the start-to-end segment.
        ImpactContacts.begin(projectile, hit.getEntity(), start, end);
        // Whether the original returns normally or throws, end runs so the contact is cleared
        // before the next hit.
        try {
            // On the server, move explosive projectiles onto the hit point so the original handler detonates there.
            if (ModernCombatProfiles.explosive(projectile) && !projectile.level().isClientSide)
                projectile.setPos(hit.getLocation());
            // The original handler runs once on this path, after any repositioning, with the same
            // hit result this method was given.
            original.call(hit);
        } finally { ImpactContacts.end(); }
    }
}
