// Host stand-in: the entries of the explosive mods' stand-ins (Create Big Cannons, Mianbao's Modern Warfare, Alex's
// Caves), which register what they add, and the commands with which a player in the launcher sets their munitions off.
package standin;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import com.github.alexmodguy.alexscaves.server.entity.util.MineExplosion;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.mcreator.myfirstmod.entity.AutocannontansheEntity;
import net.mcreator.myfirstmod.procedures.BombexplodeProcedure;
import net.mcreator.myfirstmod.procedures.GasworkProcedure;
import net.mcreator.myfirstmod.procedures.Grenade2baoProcedure;
import net.mcreator.myfirstmod.procedures.ShellrackexplodeProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.GasCloudEntity;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.shrapnel.ShrapnelBurst;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

public final class Munitions {
    private Munitions() {
    }

    /** Where a munition set off at a player starts: 3 blocks ahead of the player, at chest height. */
    private static Vec3 ahead(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        return chest(player).add(new Vec3(look.x, 0, look.z).normalize().scale(3));
    }

    private static Vec3 chest(ServerPlayer player) {
        return player.position().add(0, 1.2, 0);
    }

    /** An entity of that type flies from ahead of the player at the player's chest, 4 blocks a tick. */
    private static void fire(ServerPlayer player, Entity projectile) {
        projectile.setPos(ahead(player));
        projectile.setDeltaMovement(chest(player).subtract(ahead(player)).normalize().scale(4));
        player.level().addFreshEntity(projectile);
    }

    private static <T extends Entity> EntityType<T> entity(String mod, String name, EntityType.EntityFactory<T> factory, float size) {
        EntityType<T> type = EntityType.Builder.of(factory, MobCategory.MISC).sized(size, size).build(name);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(mod, name)), type);
        return type;
    }

    /** "/NAME VERB" runs the verb's action for the player who typed it. */
    private static void command(String name, List<LiteralArgumentBuilder<CommandSourceStack>> verbs) {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> {
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(name);
            verbs.forEach(root::then);
            event.getDispatcher().register(root);
        });
    }

    private static LiteralArgumentBuilder<CommandSourceStack> verb(String name, Consumer<ServerPlayer> action) {
        return Commands.literal(name).executes(c -> {
            action.accept(c.getSource().getPlayerOrException());
            return 1;
        });
    }

    /**
     * Create Big Cannons: the solid shot (it bypasses armor) and the AP autocannon round, the shrapnel burst, the gas
     * cloud and the gas mask. "/cbc shot", "/cbc ap_autocannon": a projectile flies at you; "/cbc shrapnel": a burst
     * ahead sends five fragments at you; "/cbc shell": a shell explodes ahead (block radius 2, entity radius 7);
     * "/cbc gas EFFECT": a cloud of that effect (poison, wither, instant_damage, regeneration) around you, an unknown
     * effect is refused; "/cbc mask": puts the gas mask on or takes it off.
     */
    @Mod("createbigcannons")
    public static final class CreateBigCannons {
        public CreateBigCannons(IEventBus modBus, ModContainer container) {
            EntityType<AbstractCannonProjectile> shot = entity("createbigcannons", "shot", (type, level) -> new AbstractCannonProjectile(type, level, 30, damage("cannon_projectile_bypassing_armor")) {
            }, 0.5f);
            EntityType<AbstractCannonProjectile> autocannon = entity("createbigcannons", "ap_autocannon", (type, level) -> new AbstractCannonProjectile(type, level, 20, damage("cannon_projectile")) {
            }, 0.25f);
            EntityType<ShrapnelBurst> shrapnel = entity("createbigcannons", "shrapnel_burst", ShrapnelBurst::new, 0.25f);
            EntityType<GasCloudEntity> gas = entity("createbigcannons", "gas_cloud", GasCloudEntity::new, 1f);
            Item mask = new Item(new Item.Properties().stacksTo(1));
            BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("createbigcannons", "gas_mask")), mask);
            command("cbc", List.of(verb("shot", p -> fire(p, shot.create(p.level()))), verb("ap_autocannon", p -> fire(p, autocannon.create(p.level()))),
                    verb("shrapnel", p -> {
                        ProjectileBurst burst = shrapnel.create(p.level());
                        burst.setPos(ahead(p));
                        for (double spread : new double[] {-0.6, -0.3, 0, 0.3, 0.6}) {
                            Vec3 velocity = chest(p).add(spread, spread / 2, 0).subtract(ahead(p)).normalize().scale(2);
                            burst.addSubProjectile(new ProjectileBurst.SubProjectile(new double[3], new double[] {velocity.x, velocity.y, velocity.z}));
                        }
                        p.level().addFreshEntity(burst);
                    }),
                    verb("shell", p -> new ShellExplosion(p.level(), null, null, ahead(p).x, ahead(p).y, ahead(p).z, 2, 7, false,
                            Explosion.BlockInteraction.KEEP).explode()),
                    Commands.literal("gas").then(Commands.argument("effect", StringArgumentType.word()).executes(c -> {
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        String name = StringArgumentType.getString(c, "effect");
                        var effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.tryParse(name));
                        if (effect.isEmpty()) {
                            c.getSource().sendFailure(Component.literal("Unknown effect: " + name));
                            return 0;
                        }
                        GasCloudEntity cloud = gas.create(p.level());
                        cloud.setPos(p.position());
                        cloud.setPotionContents(new PotionContents(Optional.empty(), Optional.empty(), List.of(new MobEffectInstance(effect.get(), 200))));
                        cloud.setDuration(100);
                        cloud.setSize(3);
                        p.level().addFreshEntity(cloud);
                        return 1;
                    })),
                    verb("mask", p -> p.setItemSlot(EquipmentSlot.HEAD, p.getItemBySlot(EquipmentSlot.HEAD).is(mask) ? ItemStack.EMPTY : new ItemStack(mask)))));
        }

        private static ResourceKey<DamageType> damage(String name) {
            return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("createbigcannons", name));
        }
    }

    /**
     * Mianbao's Modern Warfare: the autocannon round and the gas effect, whose procedure works on a player under it
     * once a second. "/mianbao round": a round flies at you ("/mianbao direct": one fired by a weapon station for direct
     * damage); "/mianbao grenade", "/mianbao bomb": one bursts ahead of you; "/mianbao shellrack": a shell rack goes off
     * ahead of you, its salvo and then its shells; "/mianbao gas": you are gassed for 10 s.
     */
    @Mod("mianbaos_modernwarfare")
    public static final class ModernWarfare {
        public ModernWarfare(IEventBus modBus, ModContainer container) {
            EntityType<AutocannontansheEntity> round = entity("mianbaos_modernwarfare", "autocannontanshe", AutocannontansheEntity::new, 0.25f);
            var gas = BuiltInRegistries.MOB_EFFECT.register(ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("mianbaos_modernwarfare", "gas")),
                    new MobEffect(false, 0x9aa04a));
            NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
                if (event.getEntity().tickCount % 20 == 0) GasworkProcedure.execute(event.getEntity().level(), event.getEntity());
            });
            command("mianbao", List.of(verb("round", p -> fire(p, round.create(p.level()))), verb("direct", p -> {
                AutocannontansheEntity direct = round.create(p.level());
                direct.getPersistentData().putBoolean("MianbaoDirectDamageWeaponStationShell", true);
                fire(p, direct);
            }), verb("grenade", p -> Grenade2baoProcedure.execute(p.level(), ahead(p).x, ahead(p).y, ahead(p).z, p)),
                    verb("bomb", p -> BombexplodeProcedure.execute(p.level(), ahead(p).x, ahead(p).y, ahead(p).z, p)),
                    verb("shellrack", p -> ShellrackexplodeProcedure.execute(p.level(), ahead(p).x, ahead(p).y, ahead(p).z)),
                    verb("gas", p -> p.addEffect(new MobEffectInstance(gas, 200)))));
        }
    }

    /** Alex's Caves: "/alexscaves mine": a mine goes off under you (radius 3). */
    @Mod("alexscaves")
    public static final class AlexsCaves {
        public AlexsCaves(IEventBus modBus, ModContainer container) {
            command("alexscaves", List.of(verb("mine", p -> new MineExplosion(p.level(), null, p.getX(), p.getY(), p.getZ(), 3, false,
                    Explosion.BlockInteraction.KEEP).explode())));
        }
    }
}
