/*
 * Registers the mod's content and event wiring under the namespace model_injuries. Static fields
 * queue sounds, items and a creative tab on deferred registers. The static block at the end runs
 * after those fields during class initialization and adds one item per treatment declared after
 * BURN_DRESSING and one per medicine. Because the class is initialized before its constructor
 * runs, every item is queued before the constructor attaches the registers to the mod bus. The
 * constructor then registers configs, the network and creative-tab listeners, and game-bus
 * handlers, with one compat hook added only when another mod is loaded.
 */
package dev.belravia;

import dev.belravia.compat.EnvironmentImpacts;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.compat.PhysicalCare;
import dev.belravia.compat.TaczCareEvents;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.item.ExaminationItem;
import dev.belravia.item.HearingProtectionItem;
import dev.belravia.item.MedicineItem;
import dev.belravia.item.TreatmentItem;
import dev.belravia.next.MobilityFeatures;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("model_injuries")
public final class BelraVia {
    public static final String ID = "model_injuries";
    /**
     * Every item registered here, including those added in the static block, is listed in the
     * creative tabs through supplies.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT,
            ID);
    /**
     * Each sound's event name is built with id, so it matches the registered path under this mod's
     * namespace.
     */
    public static final Supplier<SoundEvent> HEARTBEAT = SOUNDS.register("heartbeat",
            () -> SoundEvent.createVariableRangeEvent(id("heartbeat")));
    public static final Supplier<SoundEvent> BREATHING = SOUNDS.register("breathing",
            () -> SoundEvent.createVariableRangeEvent(id("breathing")));
    public static final DeferredItem<HearingProtectionItem> EAR_DEFENDERS = ITEMS.register("ear_defenders",
            HearingProtectionItem::new);
    public static final Supplier<SoundEvent> RINGING = SOUNDS.register("ringing",
            () -> SoundEvent.createVariableRangeEvent(id("ringing")));
    public static final DeferredItem<ExaminationItem> PULSE_PROBE = ITEMS.register("pulse_probe",
            () -> new ExaminationItem(false));
    public static final DeferredItem<ExaminationItem> ULTRASOUND_SCANNER = ITEMS.register("ultrasound_scanner",
            () -> new ExaminationItem(true));
    public static final DeferredItem<TreatmentItem> DRESSING = ITEMS.register("wound_dressing",
            () -> new TreatmentItem(InjuryState.Treatment.DRESSING));
    public static final DeferredItem<TreatmentItem> SPLINT = ITEMS.register("splint",
            () -> new TreatmentItem(InjuryState.Treatment.SPLINT));
    public static final DeferredItem<TreatmentItem> BURN_DRESSING = ITEMS.register("burn_dressing",
            () -> new TreatmentItem(InjuryState.Treatment.BURN_DRESSING));
    /**
     * Filled only in the static block; a treatment whose ordinal is at or below BURN_DRESSING's
     * has no entry, so get returns null for it.
     */
    public static final Map<InjuryState.Treatment, DeferredItem<TreatmentItem>>
            RECOVERY_TREATMENTS = new EnumMap<>(InjuryState.Treatment.class);
    public static final Map<Medicine, DeferredItem<MedicineItem>> MEDICINES =
            new EnumMap<>(Medicine.class);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister
            .create(Registries.CREATIVE_MODE_TAB, ID);
    /**
     * The icon and the contents are lambdas, so DRESSING.get() and the item list are read only
     * when the tab is built, after the items are registered.
     */
    public static final Supplier<CreativeModeTab> MEDICAL_TAB = TABS
            .register("medical_supplies", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.model_injuries"))
                    .icon(() -> new ItemStack(DRESSING.get())).displayItems((parameters, output) -> supplies(output))
                    .build());

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    public BelraVia(IEventBus bus, ModContainer container) {
        MobilityFeatures.register(bus);
        ITEMS.register(bus);
        InjuryData.TYPES.register(bus);
        SOUNDS.register(bus);
        TABS.register(bus);
        container.registerConfig(ModConfig.Type.SERVER, InjuryConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, InjuryConfig.CLIENT_SPEC);
        bus.addListener(InjuryNetwork::register);
        bus.addListener(BelraVia::creative);
        NeoForge.EVENT_BUS.register(InjuryEvents.class);
        PhysicalCare.register();
        NeoForge.EVENT_BUS.register(EnvironmentImpacts.class);
        // TaczCareEvents is registered only when a mod with id tacz is loaded; otherwise that hook
        // is skipped entirely.
        if (ModList.get().isLoaded("tacz"))
            TaczCareEvents.register();
        NeoForge.EVENT_BUS.register(ImpactContacts.class);
    }

    private static void creative(BuildCreativeModeTabContentsEvent e) {
        // Adds all items to the vanilla tools tab and to any tab located at firstaid:main_tab,
        // matched by its ResourceLocation; if no tab has that location, only the vanilla tab
        // receives them.
        if (e.getTabKey().equals(CreativeModeTabs.TOOLS_AND_UTILITIES) || e.getTabKey().location()
                .equals(ResourceLocation.fromNamespaceAndPath("firstaid", "main_tab")))
            supplies(e);
    }

    private static void supplies(CreativeModeTab.Output output) {
        for (var item : ITEMS.getEntries())
            output.accept(item.get());
    }

    static {
        // Treatments after BURN_DRESSING each get their own recovery item.
        for (InjuryState.Treatment t : InjuryState.Treatment.values())
            if (t.ordinal() > InjuryState.Treatment.BURN_DRESSING.ordinal())
                RECOVERY_TREATMENTS.put(t, ITEMS.register(t.key(), () -> new TreatmentItem(t)));
        // Every Medicine constant gets an item registered under its key(), so adding an enum
        // constant adds an item without other changes here.
        for (Medicine m : Medicine.values())
            MEDICINES.put(m, ITEMS.register(m.key(), () -> new MedicineItem(m)));
    }
}
