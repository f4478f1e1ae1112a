// Host stand-in: what Minecraft with the NeoForge loader does to start a mod, join players, tick and route payloads,
// in single player (an integrated server and client in one JVM).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host implements PacketDistributor.Network {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static final Map<Path, java.nio.file.FileSystem> JARS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The class path roots that hold a second copy of a mod already found: their files are not read again. */
    private static final java.util.Set<String> COPIES = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final RegistryAccess registryAccess = new RegistryAccess();
    public final ServerLevel level = new ServerLevel(server, registryAccess);
    public final ClientLevel clientLevel = new ClientLevel(registryAccess);
    public final Minecraft minecraft;
    public final List<ModContainer> mods = new ArrayList<>();
    public final List<PayloadRegistrar> registrars = new ArrayList<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** The HUD's layers (the client's Gui keeps them). */
    public final Map<ResourceLocation, LayeredDraw.Layer> guiLayers;
    public final Map<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();
    public final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
    /** Payloads sent to a player, newest last, for whoever watches the connection. */
    public final List<CustomPacketPayload> sentToClient = new ArrayList<>();
    public final List<CustomPacketPayload> sentToServer = new ArrayList<>();
    /** The client's connection to the integrated server. */
    private final net.minecraft.client.multiplayer.ClientPacketListener connection = new net.minecraft.client.multiplayer.ClientPacketListener();
    /** Where the server keeps the data of players who left, one file per player. */
    private final Path playerData;

    private Host(Path gameDirectory) {
        net.neoforged.fml.ModLoader.addModBus(modBus);
        playerData = gameDirectory.resolve("playerdata");
        minecraft = new Minecraft(gameDirectory.toFile(), new com.mojang.blaze3d.platform.Window(0L, 854, 480, 2), new net.minecraft.server.packs.resources.ResourceManager() {
        });
        minecraft.level = clientLevel;
        guiLayers = minecraft.gui.layers;
    }

    /** Steps 1 to 4 of the host: find and construct the mods, fire the mod-bus events, start the server. */
    public static Host start(Path gameDirectory, List<String> otherMods) throws Exception {
        Host host = new Host(gameDirectory);
        PacketDistributor.network = host;
        Map<String, URL> tomls = new LinkedHashMap<>();
        for (Enumeration<URL> e = Host.class.getClassLoader().getResources(MODS_TOML); e.hasMoreElements(); ) {
            URL toml = e.nextElement();
            Map<String, String> mod = readMod(toml);
            // the agent's jar is on the class path too: a mod found twice is loaded once, and its data read once
            if (host.mods.stream().anyMatch(m -> m.getModId().equals(mod.get("modId")))) {
                COPIES.add(root(toml).toString());
                continue;
            }
            tomls.put(mod.get("modId"), toml);
            host.mods.add(new ModContainer(mod.get("modId"), mod.get("version")));
        }
        for (String other : otherMods) {
            host.mods.add(new ModContainer(other, "stand-in"));
        }
        ModList.of(host.mods);
        if (MixinHostService.transformerFactory == null) {
            throw new IllegalStateException("start the JVM with -javaagent:<host jar> so that the mod's mixins apply");
        }
        // a mod is constructed after the loaded mods that it orders itself AFTER; a mod asked for by id is the
        // host's stand-in of it, constructed from its @Mod class in the host's jar when it has one
        Map<String, List<String>> after = new LinkedHashMap<>();
        tomls.forEach((id, toml) -> after.put(id, afterMods(toml)));
        List<String> order = new ArrayList<>();
        for (ModContainer mod : host.mods) order(mod.getModId(), after, order);
        String jar = Host.class.getProtectionDomain().getCodeSource().getLocation().toString();
        URL standIns = URI.create(jar.endsWith(".jar") ? "jar:" + jar + "!/" : jar).toURL();
        for (String id : order) {
            host.construct(tomls.containsKey(id) ? root(tomls.get(id)) : standIns, id);
        }
        for (ModContainer mod : host.mods) {
            mod.configs.forEach((type, spec) -> loadConfig(gameDirectory.resolve("config")
                    .resolve(mod.getModId() + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml"), spec));
        }
        host.registerAll();
        host.loadData();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.server.getCommands().getDispatcher()));
        return host;
    }

    private static void order(String id, Map<String, List<String>> after, List<String> order) {
        if (order.contains(id)) return;
        for (String first : after.getOrDefault(id, List.of())) if (ModList.get().isLoaded(first)) order(first, after, order);
        order.add(id);
    }

    private void construct(URL root, String modId) throws Exception {
        ModContainer container = ModList.get().getModContainerById(modId).orElseThrow();
        List<String[]> subscribers = new ArrayList<>();
        String modClass = null;
        for (Map.Entry<String, byte[]> c : classesBeside(root).entrySet()) {
            Map<String, Map<String, Object>> annotations = annotations(c.getValue());
            if (annotations.containsKey(MOD) && modId.equals(annotations.get(MOD).get("value"))) modClass = c.getKey();
            Map<String, Object> subscriber = annotations.get(SUBSCRIBER);
            // a jar may carry several mods: a subscriber is registered with the mod it names
            if (subscriber != null && modId.equals(subscriber.get("modid"))) subscribers.add(new String[] {c.getKey(), String.valueOf(subscriber.get("bus"))});
        }
        if (modClass == null) return;
        Class<?> main = Class.forName(modClass);
        main.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        // the integrated client runs in this JVM, so the client-only subscribers are registered as well
        for (String[] s : subscribers) {
            (s[1].equals("MOD") ? modBus : NeoForge.EVENT_BUS).register(Class.forName(s[0]));
        }
    }

    /** A config file, if present, sets the values it names ("key = value" under [section]); the others keep their defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadConfig(Path file, net.neoforged.neoforge.common.ModConfigSpec spec) {
        if (!Files.isRegularFile(file)) return;
        try {
            String section = "";
            for (String line : Files.readAllLines(file)) {
                line = line.strip();
                if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')).strip() + ".";
                if (line.startsWith("#") || !line.contains("=")) continue;
                String path = section + line.substring(0, line.indexOf('=')).strip();
                String text = line.substring(line.indexOf('=') + 1).strip().replace("\"", "");
                for (net.neoforged.neoforge.common.ModConfigSpec.ConfigValue value : spec.values) {
                    if (!value.path.equals(path)) continue;
                    if (value instanceof net.neoforged.neoforge.common.ModConfigSpec.DoubleValue d) {
                        double v = Double.parseDouble(text);
                        d.set(v >= d.min && v <= d.max ? v : d.defaultValue);
                    } else if (value.defaultValue instanceof Boolean) {
                        value.set(Boolean.parseBoolean(text));
                    } else if (value.defaultValue instanceof Enum<?> e) {
                        value.set(Enum.valueOf(e.getDeclaringClass(), text));
                    }
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void registerAll() {
        register(Registries.SOUND_EVENT, null);
        register(Registries.ITEM, BuiltInRegistries.ITEM);
        register(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE);
        register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES);
        register(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB);
        RegisterPayloadHandlersEvent payloads = new RegisterPayloadHandlersEvent();
        modBus.post(payloads);
        registrars.addAll(payloads.registrars);
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layerDefinitions));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(renderers));
        // the player renderers, one per skin model, are built before layers are added to them
        skins.put(PlayerSkin.Model.WIDE, new net.minecraft.client.renderer.entity.player.PlayerRenderer(rendererContext(), false));
        skins.put(PlayerSkin.Model.SLIM, new net.minecraft.client.renderer.entity.player.PlayerRenderer(rendererContext(), true));
        modBus.post(new EntityRenderersEvent.AddLayers(skins));
        List<PreparableReloadListener> reload = new ArrayList<>();
        modBus.post(new RegisterClientReloadListenersEvent(reload));
        for (PreparableReloadListener listener : reload) {
            if (listener instanceof ResourceManagerReloadListener r) r.onResourceManagerReload(minecraft.getResourceManager());
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS, true, registryAccess));
        }
    }

    /** What entity renderers are built from: the registered model layers, baked. */
    public EntityRendererProvider.Context rendererContext() {
        Map<ModelLayerLocation, LayerDefinition> baked = new LinkedHashMap<>();
        layerDefinitions.forEach((location, layer) -> baked.put(location, layer.get()));
        return new EntityRendererProvider.Context(baked);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void register(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        RegisterEvent event = new RegisterEvent(key);
        modBus.post(event);
        if (registry == null) return;
        event.registered.forEach((id, value) -> ((Registry) registry).register(ResourceKey.create((ResourceKey) key, id), value));
    }

    /** The data and assets the game reads from the class path: damage types, tags, the protection enchantments, and the English language files. */
    private void loadData() throws IOException, IllegalAccessException {
        Registry<DamageType> damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        for (ResourceKey<DamageType> key : VanillaData.damageTypes()) {
            damageTypes.register(key, new DamageType(VanillaData.messageId(key.location().getPath()), 0.1f));
        }
        eachResource("data", "damage_type", (id, json) -> damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        VanillaData.tags(damageTypes);
        VanillaData.enchantments(registryAccess.registryOrThrow(Registries.ENCHANTMENT));
        eachResource("data", "tags/damage_type", (id, json) -> fillTag(Registries.DAMAGE_TYPE, id, json, damageTypes));
        eachResource("data", "tags/item", (id, json) -> fillTag(Registries.ITEM, id, json, BuiltInRegistries.ITEM));
        // vanilla bootstraps its built-in registries before reading data, so the effects exist when their tags are filled
        java.lang.invoke.MethodHandles.lookup().ensureInitialized(net.minecraft.world.effect.MobEffects.class);
        eachResource("data", "tags/mob_effect", (id, json) -> fillTag(Registries.MOB_EFFECT, id, json, BuiltInRegistries.MOB_EFFECT));
        // a recipe is read for what it makes, which is all the mod asks of one
        eachResource("data", "recipe", (id, json) -> {
            JsonObject result = json.getAsJsonObject("result");
            net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString()));
            int count = result.has("count") ? result.get("count").getAsInt() : 1;
            level.getRecipeManager().add(new net.minecraft.world.item.crafting.RecipeHolder<>(id,
                    (net.minecraft.world.item.crafting.Recipe<Object>) registries -> new ItemStack(item, count)));
        });
        for (Enumeration<URL> e = Host.class.getClassLoader().getResources("assets"); e.hasMoreElements(); ) {
            URL url = e.nextElement();
            if (!copy(url)) walk(url, path -> {
                if (path.toString().endsWith("/lang/en_us.json")) {
                    try (Reader r = Files.newBufferedReader(path)) {
                        JsonParser.parseReader(r).getAsJsonObject().entrySet()
                                .forEach(entry -> TranslatableContents.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            });
        }
    }

    private static <T> void fillTag(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, JsonObject json, Registry<T> registry) {
        TagKey<T> tag = TagKey.create(registryKey, id);
        for (JsonElement value : json.getAsJsonArray("values")) {
            ResourceLocation memberId = ResourceLocation.parse(value.getAsString());
            T member = registry.containsKey(memberId) ? registry.get(memberId) : null;
            // the stand-in holds only the vanilla content that the mod calls, so other vanilla entries are passed over
            if (member == null && memberId.getNamespace().equals("minecraft")) continue;
            if (member == null) throw new IllegalStateException("tag " + id + " names unknown " + value.getAsString());
            tag.add(member);
        }
    }

    interface JsonConsumer {
        void accept(ResourceLocation id, JsonObject json) throws IOException;
    }

    private interface PathConsumer {
        void accept(Path path) throws IOException;
    }

    /** Every data/<namespace>/<folder>/<path>.json on the class path, by its id namespace:path. */
    static void eachResource(String root, String folder, JsonConsumer consumer) throws IOException {
        for (Enumeration<URL> e = Host.class.getClassLoader().getResources(root); e.hasMoreElements(); ) {
            URL url = e.nextElement();
            if (!copy(url)) walk(url, path -> {
                String rel = path.toString().replace('\\', '/');
                int at = rel.indexOf("/" + root + "/");
                if (at < 0 || !rel.endsWith(".json")) return;
                String[] parts = rel.substring(at + root.length() + 2).split("/", 2);
                if (parts.length < 2 || !parts[1].startsWith(folder + "/")) return;
                String name = parts[1].substring(folder.length() + 1, parts[1].length() - 5);
                if (name.contains("/") && !folder.startsWith("tags")) return;
                try (Reader r = Files.newBufferedReader(path)) {
                    consumer.accept(ResourceLocation.fromNamespaceAndPath(parts[0], name), JsonParser.parseReader(r).getAsJsonObject());
                }
            });
        }
    }

    private static boolean copy(URL url) {
        return COPIES.stream().anyMatch(url.toString()::startsWith);
    }

    private static void walk(URL url, PathConsumer consumer) throws IOException {
        try {
            Path root;
            if (url.getProtocol().equals("jar")) {
                JarURLConnection jar = (JarURLConnection) url.openConnection();
                Path file = Paths.get(jar.getJarFileURL().toURI());
                java.nio.file.FileSystem fs = JARS.computeIfAbsent(file, f -> {
                    try {
                        return java.nio.file.FileSystems.newFileSystem(f);
                    } catch (IOException ex) {
                        throw new java.io.UncheckedIOException(ex);
                    }
                });
                root = fs.getPath(jar.getEntryName() == null ? "/" : "/" + jar.getEntryName());
            } else {
                root = Paths.get(url.toURI());
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) consumer.accept(p);
            }
        } catch (java.net.URISyntaxException ex) {
            throw new IOException(ex);
        }
    }

    private static URL root(URL toml) throws IOException {
        String s = toml.toString();
        return URI.create(s.substring(0, s.length() - MODS_TOML.length())).toURL();
    }

    private static final Map<URL, Map<String, byte[]>> CLASSES = new java.util.concurrent.ConcurrentHashMap<>();

    /** The class files under a class path root (a folder or a jar), by class name. */
    private static Map<String, byte[]> classesBeside(URL root) throws IOException {
        if (CLASSES.containsKey(root)) return CLASSES.get(root);
        Map<String, byte[]> classes = new LinkedHashMap<>();
        CLASSES.put(root, classes);
        walk(root, path -> {
            String rel = path.toString().replace('\\', '/');
            if (!rel.endsWith(".class")) return;
            byte[] bytes = Files.readAllBytes(path);
            classes.put(new ClassReader(bytes).getClassName().replace('/', '.'), bytes);
        });
        return classes;
    }

    /** The class-level annotations of a class file, by descriptor, with their enum and plain values. */
    private static Map<String, Map<String, Object>> annotations(byte[] bytes) {
        Map<String, Map<String, Object>> found = new LinkedHashMap<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new LinkedHashMap<>();
                found.put(descriptor, values);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        values.put(name, value);
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        values.put(name, value);
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return found;
    }

    /** The mods that a mod's toml orders it AFTER. */
    private static List<String> afterMods(URL toml) {
        List<String> after = new ArrayList<>();
        try (InputStream in = toml.openStream()) {
            String modId = null;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (line.startsWith("[")) modId = null;
                else if (line.startsWith("modId")) modId = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
                else if (line.replace(" ", "").equals("ordering=\"AFTER\"") && modId != null) after.add(modId);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return after;
    }

    private static Map<String, String> readMod(URL toml) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        try (InputStream in = toml.openStream()) {
            boolean inMods = false;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (line.startsWith("[")) inMods = line.equals("[[mods]]");
                else if (inMods && line.contains("=") && line.contains("\"")) {
                    values.putIfAbsent(line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
            }
        }
        return values;
    }

    /** A player joins: the server's player, the client's local copy, and the login event. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        Path saved = playerData.resolve(profile.getId() + ".dat");
        if (Files.exists(saved)) {
            try (java.io.DataInputStream in = new java.io.DataInputStream(Files.newInputStream(saved))) {
                player.load(net.minecraft.nbt.NbtIo.read(in));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        level.addNewPlayer(player);
        if (server.getPlayerList().getPlayers().isEmpty()) server.getPlayerList().ops.add(player.getUUID());
        server.getPlayerList().getPlayers().add(player);
        if (minecraft.player == null) playAs(player);
        else {
            // the client sees the other players as remote players with the server's entity ids
            net.minecraft.client.player.RemotePlayer remote = new net.minecraft.client.player.RemotePlayer(clientLevel, profile);
            remote.setId(player.getId());
            clientLevel.addEntity(remote);
        }
        startTracking(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The client in this JVM plays as that joined player from now on: its local copy, and the sender of its payloads. */
    public LocalPlayer playAs(ServerPlayer player) {
        LocalPlayer local = new LocalPlayer(clientLevel, player.getGameProfile(), connection);
        Entity seen = clientLevel.getEntity(player.getId());
        if (seen != null) seen.discard();
        local.setId(player.getId());
        clientLevel.addEntity(local);
        minecraft.player = local;
        return local;
    }

    /** Whether the client in this JVM plays as that player. */
    public static boolean playedHere(Player player) {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** A player disconnects: the logout event, then it leaves its vehicle, the level and the server's list. */
    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        try {
            Files.createDirectories(playerData);
            try (java.io.DataOutputStream out = new java.io.DataOutputStream(Files.newOutputStream(playerData.resolve(player.getUUID() + ".dat")))) {
                out.writeByte(net.minecraft.nbt.Tag.TAG_COMPOUND);
                player.saveWithoutId(new net.minecraft.nbt.CompoundTag()).write(out);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        player.discard();
        Entity seen = clientLevel.getEntity(player.getId());
        if (seen != null && seen != minecraft.player) seen.discard();
        server.getPlayerList().getPlayers().remove(player);
    }

    /** A player goes through a portal into another level: it leaves the old one, the players there start tracking it, then NeoForge's event. */
    public void changeDimension(ServerPlayer player, ServerLevel to) {
        player.serverLevel().players().remove(player);
        player.setLevel(to);
        to.addNewPlayer(player);
        startTracking(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    /**
     * A player comes back (after death, or from the End with everything kept): a new player object
     * in the overworld takes over from the old one (NeoForge's Clone), in the old one's place, then
     * NeoForge's respawn event.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile(), ClientInformation.createDefault());
        player.connection = old.connection;
        player.restoreFrom(old, keepEverything);
        player.setId(old.getId());
        old.serverLevel().players().remove(old);
        old.discard();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.set(players.indexOf(old), player);
        level.addNewPlayer(player);
        // the client of that player plays as the new one from now on
        if (playedHere(player)) playAs(player);
        startTracking(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** The players in the same level start tracking the one who arrived, and it starts tracking them. */
    private void startTracking(ServerPlayer player) {
        for (ServerPlayer other : List.copyOf(player.serverLevel().players())) {
            if (other == player) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    /**
     * The player left-clicks a block and keeps mining it: NeoForge's LeftClickBlock (cancelling it
     * stops the action), then, if the player can mine at all, the block breaks. True if it broke.
     */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        if (post(new PlayerInteractEvent.LeftClickBlock(player)).isCanceled()) return false;
        if (player.getDestroySpeed(player.level().getBlockState(pos), pos) <= 0) return false;
        return player.gameMode.destroyBlock(pos);
    }

    /** One game tick: the levels (sleep, time), every player on the server, then the client and the frame it draws. */
    public void tick() {
        java.util.Set<ServerLevel> levels = new java.util.LinkedHashSet<>(List.of(level));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) levels.add(player.serverLevel());
        for (ServerLevel each : levels) each.tick(() -> true);
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        for (Entity entity : level.tickingEntities()) if (!entity.isRemoved()) entity.tick();
        // riders are moved along with what they ride, as the vehicle positions its passengers
        List<Entity> all = new ArrayList<>(level.tickingEntities());
        all.addAll(server.getPlayerList().getPlayers());
        for (Entity rider : all) if (rider.getVehicle() != null) rider.setPos(rider.getVehicle().getPassengerRidingPosition(rider));
        // the client: its player (unless a pausing screen is open), then the client tick event
        syncInventory();
        track();
        if (minecraft.screen != null) minecraft.screen.tick();
        if (minecraft.player != null && !minecraft.isPaused()) minecraft.player.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.getMainRenderTarget().clear(false);
        renderFrame();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a command line as the player types it, "/" included or not. */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** The player presses use with the item in that hand: NeoForge's event, then the item's own use. */
    public void useItem(ServerPlayer player, InteractionHand hand) {
        if (post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return;
        InteractionResultHolder<ItemStack> result = player.getItemInHand(hand).getItem().use(level, player, hand);
        player.setItemInHand(hand, result.getObject());
    }

    /**
     * The player this client plays as presses use with that hand: NeoForge's InteractionKeyMappingTriggered
     * (cancelling it stops the use), then the held item's use on the client, then on the server.
     */
    public void pressUse(InteractionHand hand) {
        LocalPlayer local = minecraft.player;
        if (post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(1, null, hand)).isCanceled()) return;
        local.getItemInHand(hand).getItem().use(clientLevel, local, hand);
        useItem(server.getPlayerList().getPlayer(local.getUUID()), hand);
    }

    /** The player presses use on a block face with the item in that hand, as the server's game mode handles it. */
    public InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /** The player lets go of use before the item's use time is up: its client, then the server it tells. */
    public void releaseUse(ServerPlayer player) {
        if (playedHere(player)) minecraft.player.releaseUsingItem();
        player.releaseUsingItem();
    }

    /**
     * The player right-clicks another entity: the server checks reach (a block of leeway beyond the player's, as
     * the mod's melee localisation allows), then the click at the aimed point (NeoForge's EntityInteractSpecific,
     * which falls through to the plain click), then NeoForge's event, the entity's interaction and the held item's.
     */
    public void interact(ServerPlayer player, Entity target, InteractionHand hand) {
        if (!player.canInteractWithEntity(target, 1.0)) return;
        post(new PlayerInteractEvent.EntityInteractSpecific(player, hand));
        if (post(new PlayerInteractEvent.EntityInteract(player, hand, target)).isCanceled()) return;
        if (target.interact(player, hand).consumesAction()) return;
        ItemStack stack = player.getItemInHand(hand);
        if (target instanceof LivingEntity living) stack.getItem().interactLivingEntity(stack, player, living, hand);
    }

    /**
     * One frame through the game renderer: the world (nothing drawn here), the HUD layers (each unless a
     * listener cancels it), then the open screen. The game draws with its own GuiGraphics into the same
     * main render target.
     */
    public void renderFrame() {
        minecraft.gameRenderer.render(runsNormally -> 1f, true);
    }

    /**
     * A left click on the open screen at (x, y): NeoForge's Pre events (cancelling one keeps it from the
     * screen), then the screen's press and release.
     */
    public void click(double x, double y) {
        press(x, y);
        release(x, y);
    }

    /** The left button goes down at (x, y) on the open screen (the cursor moves there first). */
    public void press(double x, double y) {
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen != null && !post(new ScreenEvent.MouseButtonPressed.Pre(screen)).isCanceled()) screen.mouseClicked(x, y, 0);
    }

    /** The left button comes up at (x, y). */
    public void release(double x, double y) {
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen != null && !post(new ScreenEvent.MouseButtonReleased.Pre(screen)).isCanceled()) screen.mouseReleased(x, y, 0);
    }

    /** The cursor is dragged with the left button held to (x, y). */
    public void drag(double x, double y) {
        double dx = x - minecraft.mouseHandler.xpos() / minecraft.getWindow().getGuiScale();
        double dy = y - minecraft.mouseHandler.ypos() / minecraft.getWindow().getGuiScale();
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen != null && !post(new ScreenEvent.MouseDragged.Pre(screen)).isCanceled()) screen.mouseDragged(x, y, 0, dx, dy);
    }

    /** The wheel turns over (x, y): positive is away from the user. */
    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        if (screen != null && !post(new ScreenEvent.MouseScrolled.Pre(screen)).isCanceled()) screen.mouseScrolled(x, y, 0, amount);
    }

    /** The cursor moves to (x, y) in GUI units; the game renderer passes it to the open screen. */
    public void moveMouse(double x, double y) {
        int scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.moveTo(x * scale, y * scale);
    }

    /** The client the inventory was last sent to, and what it was sent (vanilla's menu keeps such remote copies). */
    private LocalPlayer inventoryClient;
    private final ItemStack[] inventorySent = new ItemStack[41];

    /** The server sends the client its own player's inventory slots that changed since they were last sent (all of them to a new client). */
    public void syncInventory() {
        if (minecraft.player == null) return;
        ServerPlayer own = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (own == null) return;
        if (inventoryClient != minecraft.player) java.util.Arrays.fill(inventorySent, null);
        inventoryClient = minecraft.player;
        net.minecraft.world.entity.player.Inventory from = own.getInventory(), to = minecraft.player.getInventory();
        for (int slot = 0; slot < inventorySent.length; slot++) {
            if (inventorySent[slot] != null && ItemStack.matches(inventorySent[slot], from.getItem(slot))) continue;
            inventorySent[slot] = from.getItem(slot).copy();
            to.setItem(slot, from.getItem(slot).copy());
        }
    }

    /**
     * What the server sends the client of the entities it sees: each player's health (which tells of a death),
     * and a copy of each entity of a mod's own type, with the same id, that follows the server's position and
     * riders and goes when the server's does.
     */
    private void track() {
        for (ServerPlayer player : server.getPlayerList().getPlayers())
            if (clientLevel.getEntity(player.getId()) instanceof LivingEntity seen) seen.setHealth(player.getHealth());
        for (Entity entity : level.tickingEntities()) {
            if (!ofMod(entity)) continue;
            Entity copy = clientLevel.getEntity(entity.getId());
            if (copy == null) {
                if ((copy = entity.getType().create(clientLevel)) == null) continue;
                copy.setId(entity.getId());
                clientLevel.addEntity(copy);
            }
            copy.setYRot(entity.getYRot());
            copy.setPos(entity.position());
            for (Entity rider : copy.getPassengers()) if (!entity.getPassengers().contains(level.getEntity(rider.getId()))) rider.stopRiding();
            for (Entity rider : entity.getPassengers()) {
                Entity seen = clientLevel.getEntity(rider.getId());
                if (seen != null && seen.getVehicle() != copy) seen.startRiding(copy, true);
            }
        }
        for (Entity copy : clientLevel.tickingEntities()) {
            Entity original = level.getEntity(copy.getId());
            if (ofMod(copy) && (original == null || original.isRemoved())) copy.discard();
        }
    }

    /** Whether the entity's type is one that a mod registered. */
    private static boolean ofMod(Entity entity) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return type != null && !type.getNamespace().equals("minecraft");
    }

    /** A key press: with a screen open, NeoForge's Pre event then the screen's; in game, escape opens the pause menu. */
    public void pressKey(int key) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            if (key == 256) minecraft.setScreen(new PauseScreen(true));
        } else if (!post(new ScreenEvent.KeyPressed.Pre(screen, key)).isCanceled()) screen.keyPressed(key, 0, 0);
    }

    public <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    // Network: payloads are encoded with their codec, decoded and handed to the other side's handler.

    @Override
    public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player instanceof net.neoforged.neoforge.common.util.FakePlayer) return;
        sentToClient.add(payload);
        // only the client of the player this JVM plays as is here; other players' clients are elsewhere
        if (playedHere(player)) deliver(payload, false, minecraft.player);
    }

    @Override
    public void toServer(CustomPacketPayload payload) {
        toServerAs(minecraft.player == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID()), payload);
    }

    /** A payload from the client of the given player (toServer sends as the player this JVM plays as). */
    public void toServerAs(ServerPlayer sender, CustomPacketPayload payload) {
        sentToServer.add(payload);
        deliver(payload, true, sender);
    }

    @Override
    public void toPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer player : List.copyOf(((ServerLevel) entity.level()).players())) {
            toPlayer(player, payload);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        for (PayloadRegistrar registrar : registrars) {
            for (PayloadRegistrar.Entry entry : registrar.entries) {
                if (entry.toServer() != toServer || !entry.type().equals(payload.type())) continue;
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
                entry.codec().encode(buf, payload);
                Object decoded = entry.codec().decode(buf);
                buf.release();
                entry.handler().handle((CustomPacketPayload) decoded, new Context(receiver));
                return;
            }
        }
        throw new IllegalStateException("no handler registered for payload " + payload.type());
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }
    }
}
