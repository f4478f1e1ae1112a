// Host stand-in glue for the TACZ gun mod (its @Mod entry, loaded only when asked): the gun pack it reads, its gun
// item and keys, and what a player holding a gun does when shooting, aiming, reloading, meleeing or working the bolt.
package standin;

import com.google.gson.Gson;
import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.LivingEntityBolt;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.pojo.data.gun.ExtraDamage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The gun pack: each gun's common index in data/NAMESPACE/guns/ID.json (read when the mod starts) and its client
 * display in assets/NAMESPACE/display/guns/ID.json (read on resource reload), which TimelessAPI hands out. Keys
 * pressed on the client go to the server as one payload per action; the server posts TACZ's events there (a
 * cancelled one stops the action) and each player tick finishes reloads, bolt strokes and melee swings.
 */
@Mod("tacz")
public final class Tacz {
    public static final Map<ResourceLocation, Gun> COMMON = new LinkedHashMap<>();
    public static final Map<ResourceLocation, ClientGunIndex> CLIENT = new LinkedHashMap<>();
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tacz");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "tacz");
    public static final DeferredItem<GunItem> GUN = ITEMS.register("modern_kinetic_gun", () -> new GunItem(new Item.Properties().stacksTo(1)));
    private static final DataComponentType<ResourceLocation> GUN_ID = new DataComponentType<>("tacz:gun_id");
    private static final DataComponentType<ResourceLocation> DISPLAY_ID = new DataComponentType<>("tacz:gun_display_id");
    private static final DataComponentType<Integer> AMMO = new DataComponentType<>("tacz:ammo_count");
    /** False once a manual-action gun has fired, until its bolt is worked. */
    private static final DataComponentType<Boolean> BOLTED = new DataComponentType<>("tacz:bolted");
    /** Ticks from the start of a melee swing to its strike, and the reach of the strike. */
    private static final int MELEE_TICKS = 4;
    private static final double MELEE_REACH = 2.5;
    public static final KeyMapping SHOOT = new KeyMapping("key.tacz.shoot", InputConstants.Type.MOUSE, 0, "key.categories.tacz");
    public static final KeyMapping RELOAD = new KeyMapping("key.tacz.reload", InputConstants.Type.KEYSYM, 82, "key.categories.tacz");
    public static final KeyMapping MELEE = new KeyMapping("key.tacz.melee", InputConstants.Type.KEYSYM, 86, "key.categories.tacz");
    public static final KeyMapping BOLT = new KeyMapping("key.tacz.bolt", InputConstants.Type.KEYSYM, 66, "key.categories.tacz");
    public static final KeyMapping AIM = new KeyMapping("key.tacz.aim", InputConstants.Type.MOUSE, 1, "key.categories.tacz");
    private static final KeyMapping[] ACTIONS = {SHOOT, RELOAD, MELEE, BOLT};
    private static boolean aimSent;

    public Tacz(IEventBus bus, ModContainer container) throws IOException {
        Gson gson = new Gson();
        Host.eachResource("data", "guns", (id, json) -> COMMON.put(id, gson.fromJson(json, Gun.class)));
        ITEMS.register(bus);
        ENTITIES.register("bullet", () -> EntityKineticBullet.TYPE);
        ENTITIES.register(bus);
        bus.addListener(RegisterKeyMappingsEvent.class, event -> {
            for (KeyMapping key : ACTIONS) event.register(key);
            event.register(AIM);
        });
        bus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1").playToServer(Action.TYPE, Action.CODEC, Tacz::act));
        bus.addListener(RegisterClientReloadListenersEvent.class, event -> event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            CLIENT.clear();
            try {
                Host.eachResource("assets", "display/guns", (id, json) -> CLIENT.put(id,
                        new ClientGunIndex(new ClientGunIndex.Display(ResourceLocation.parse(json.get("slot").getAsString())))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }));
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, Tacz::tick);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            for (int i = 0; i < ACTIONS.length; i++) while (ACTIONS[i].consumeClick()) PacketDistributor.sendToServer(new Action(i));
            if (AIM.isDown() != aimSent) PacketDistributor.sendToServer(new Action((aimSent = AIM.isDown()) ? 4 : 5));
        });
    }

    /** A gun of the pack, loaded (bolt worked), as the launcher's "gun ID" puts it in the main hand. */
    public static ItemStack gun(ResourceLocation id) {
        if (!COMMON.containsKey(id)) throw new IllegalArgumentException("no gun " + id + " in the gun pack");
        ItemStack stack = new ItemStack(GUN.get());
        GUN.get().setGunId(stack, id);
        GUN.get().setGunDisplayId(stack, id);
        stack.set(AMMO, COMMON.get(id).magazine());
        return stack;
    }

    public static int ammo(ItemStack stack) {
        Integer ammo = stack.get(AMMO);
        return ammo == null ? 0 : ammo;
    }

    private static Gun index(ItemStack stack) {
        return stack.getItem() instanceof GunItem ? COMMON.get(stack.get(GUN_ID)) : null;
    }

    /** One action of the player holding a gun, on the server: 0 shoot, 1 reload, 2 melee, 3 bolt, 4 aim, 5 stop aiming. */
    private static void act(Action action, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        ItemStack stack = player.getMainHandItem();
        Gun gun = index(stack);
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        ShooterDataHolder data = operator.getDataHolder();
        boolean busy = data.reloadStateType.isReloading() || data.isBolting || data.meleePrepTickCount > 0;
        if (action.id == 5) {
            operator.aim(false);
            return;
        }
        if (gun == null || busy && action.id < 4) return;
        data.currentGunItem = () -> stack;
        switch (action.id) {
            case 0 -> {
                if (ammo(stack) == 0 || Boolean.FALSE.equals(stack.get(BOLTED))
                        || NeoForge.EVENT_BUS.post(new GunShootEvent(player, stack, LogicalSide.SERVER)).isCanceled()) return;
                stack.set(AMMO, ammo(stack) - 1);
                if (gun.manualAction()) stack.set(BOLTED, false);
                for (int i = 0; i < gun.getBulletData().getBulletAmount(); i++) {
                    player.level().addFreshEntity(new EntityKineticBullet(player, stack.get(GUN_ID), stack.get(DISPLAY_ID), gun));
                }
            }
            case 1 -> {
                if (ammo(stack) >= gun.magazine() || NeoForge.EVENT_BUS.post(new GunReloadEvent(player, stack, LogicalSide.SERVER)).isCanceled()) return;
                data.reloadStateType = ReloadState.StateType.TACTICAL_RELOAD_FEEDING;
                data.reloadTimestamp = player.level().getGameTime();
            }
            case 2 -> {
                if (!NeoForge.EVENT_BUS.post(new GunMeleeEvent(player, stack, LogicalSide.SERVER)).isCanceled()) data.meleePrepTickCount = MELEE_TICKS;
            }
            case 3 -> {
                if (Boolean.FALSE.equals(stack.get(BOLTED))) new LivingEntityBolt(data, player).bolt();
            }
            default -> operator.aim(true);
        }
    }

    /** After the player's tick: a reload or bolt stroke that has run its time completes, and a melee swing strikes when its count runs out. */
    private static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ShooterDataHolder data = IGunOperator.fromLivingEntity(player).getDataHolder();
        ItemStack stack = data.currentGunItem == null ? ItemStack.EMPTY : data.currentGunItem.get();
        Gun gun = index(stack);
        long now = player.level().getGameTime();
        if (gun != null && data.reloadStateType.isReloading() && now - data.reloadTimestamp >= gun.reloadTicks()) {
            stack.set(AMMO, gun.magazine());
            data.reloadStateType = ReloadState.StateType.NOT_RELOADING;
            data.reloadTimestamp = -1;
        }
        if (gun != null && data.isBolting && now - data.boltTimestamp >= gun.boltTicks()) {
            stack.set(BOLTED, true);
            data.isBolting = false;
            data.boltTimestamp = -1;
        }
        if (gun != null && data.meleePrepTickCount > 0 && --data.meleePrepTickCount == 0) {
            Vec3 eye = player.getEyePosition(), reach = eye.add(player.getLookAngle().scale(MELEE_REACH));
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, reach, new AABB(eye, reach).inflate(1.0),
                    entity -> entity.canBeHitByProjectile(), MELEE_REACH * MELEE_REACH);
            if (hit != null) hit.getEntity().hurt(player.damageSources().playerAttack(player), gun.meleeDamage());
        }
    }

    /** The gun item; which gun of the pack it is, its display and its rounds are kept on the stack. */
    public static final class GunItem extends Item implements IGun {
        GunItem(Item.Properties properties) {
            super(properties);
        }

        @Override
        public void setGunId(ItemStack gun, ResourceLocation id) { gun.set(GUN_ID, id); }

        @Override
        public void setGunDisplayId(ItemStack gun, ResourceLocation id) { gun.set(DISPLAY_ID, id); }
    }

    /** A gun's common index as its pack file gives it; the getters are what TimelessAPI's callers read. */
    public record Gun(String type, String ammo, int magazine, boolean manualAction, int reloadTicks, int boltTicks,
                      float meleeDamage, Bullet bullet) {
        public String getType() { return type; }

        public Bullet getBulletData() { return bullet; }
    }

    /** A gun's bullet: damage, pellets per shot, speed (blocks a tick), range (blocks), extra damage and an optional burst. */
    public record Bullet(float damage, int bulletAmount, float speed, float distance, ExtraDamage extraDamage, Burst explosion) {
        public float getDamageAmount() { return damage; }

        public int getBulletAmount() { return bulletAmount; }

        public ExtraDamage getExtraDamage() { return extraDamage; }

        public Burst getExplosionData() { return explosion; }
    }

    public record Burst(float radius, float damage) {}

    /** Client to server: the action of the player holding a gun (see act). */
    public record Action(int id) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Action> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz", "gun_action"));
        static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of((buf, action) -> buf.writeVarInt(action.id),
                buf -> new Action(buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<Action> type() { return TYPE; }
    }
}
