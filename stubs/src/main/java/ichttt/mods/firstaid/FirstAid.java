// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.healing.ItemHealing;
import ichttt.mods.firstaid.common.EventHandler;
import ichttt.mods.firstaid.common.items.ItemMedicine;
import ichttt.mods.firstaid.common.network.MessageApplyHealing;
import ichttt.mods.firstaid.common.network.MessageSyncDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;
import java.util.function.Supplier;
import ichttt.mods.firstaid.client.gui.FirstaidIngameGui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod entry: items, the creative tab, the two payloads and the game-bus listeners. */
@Mod(FirstAid.MODID)
public class FirstAid {
    public static final String MODID = "firstaid";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredItem<ItemHealing> BANDAGE = ITEMS.register("bandage",
            () -> new ItemHealing(new Item.Properties().stacksTo(16), 4, 18 * 20));
    public static final DeferredItem<ItemHealing> PLASTER = ITEMS.register("plaster",
            () -> new ItemHealing(new Item.Properties().stacksTo(16), 2, 22 * 20));
    public static final DeferredItem<ItemMedicine> MORPHINE = ITEMS.register("morphine",
            () -> new ItemMedicine(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<ItemMedicine> PAINKILLERS = ITEMS.register("painkillers",
            () -> new ItemMedicine(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<ItemMedicine> MORPHINE_INJECTOR = ITEMS.register("morphine_injector",
            () -> new ItemMedicine(new Item.Properties().durability(2)));
    public static final DeferredItem<ItemMedicine> ADRENALINE_INJECTOR = ITEMS.register("adrenaline_injector",
            () -> new ItemMedicine(new Item.Properties().stacksTo(16)));
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final Supplier<CreativeModeTab> MAIN_TAB = TABS.register("main_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.firstaid"))
            .icon(() -> new ItemStack(BANDAGE.get()))
            .displayItems((parameters, output) -> ITEMS.getEntries().forEach(item -> output.accept(item.get())))
            .build());

    public FirstAid(IEventBus bus, ModContainer container) {
        ITEMS.register(bus);
        TABS.register(bus);
        bus.addListener(FirstAid::registerPayloads);
        bus.addListener(FirstAid::registerLayers);
        IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(PlayerInteractEvent.RightClickBlock.class, EventHandler::cancelIfUnconscious);
        game.addListener(PlayerInteractEvent.RightClickItem.class, EventHandler::cancelIfUnconscious);
        game.addListener(PlayerInteractEvent.EntityInteract.class, EventHandler::cancelIfUnconscious);
        game.addListener(PlayerInteractEvent.EntityInteractSpecific.class, EventHandler::cancelIfUnconscious);
        game.addListener(PlayerInteractEvent.LeftClickBlock.class, EventHandler::cancelIfUnconscious);
        game.addListener(EventPriority.LOWEST, LivingIncomingDamageEvent.class, EventHandler::onIncomingDamage);
        game.addListener(PlayerTickEvent.Post.class, EventHandler::tickPlayer);
    }

    /** First Aid's HUD: its hearts in place of the vanilla ones, and the per-part overlay. */
    private static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(MODID, "status_overlay"),
                (graphics, delta) -> FirstaidIngameGui.renderHealth(Minecraft.getInstance().gui, graphics.guiWidth(), graphics.guiHeight(), graphics));
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(MODID, "hud_overlay"),
                (graphics, delta) -> renderParts(graphics));
    }

    /** The per-part overlay at the top left: each part of the local player's body, green when whole, red when empty. */
    private static void renderParts(GuiGraphics graphics) {
        if (Minecraft.getInstance().player == null) return;
        // x, y, width, height of each part in EnumPlayerPart order: head, left arm, left leg, left foot, body, right arm, right leg, right foot
        int[][] boxes = {{12, 2, 10, 10}, {26, 14, 6, 16}, {18, 32, 6, 12}, {18, 44, 6, 6}, {12, 14, 12, 18}, {4, 14, 6, 16}, {12, 32, 6, 12}, {12, 44, 6, 6}};
        for (AbstractDamageablePart part : CommonUtils.getDamageModel(Minecraft.getInstance().player)) {
            int[] box = boxes[part.part.ordinal()];
            int green = Math.round(255 * Math.max(0, part.currentHealth) / part.getMaxHealth());
            graphics.fill(box[0], box[1], box[0] + box[2], box[1] + box[3], 0xC0000000 | (255 - green) << 16 | green << 8);
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToClient(MessageSyncDamageModel.TYPE, MessageSyncDamageModel.CODEC, MessageSyncDamageModel::handle)
                .playToServer(MessageApplyHealing.TYPE, MessageApplyHealing.CODEC, MessageApplyHealing::handle);
    }
}
