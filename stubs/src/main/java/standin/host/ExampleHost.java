// Example host: does the part of NeoForge and Minecraft that loads the mod and runs a single-player world, and no more.
package standin.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod the way the loader does (once per JVM), then runs one overworld, its client twin and one operator.
 * {@link #main} reads commands from standard input and prints what a player would be shown.
 */
public final class ExampleHost {
    public static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static ModContainer container;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    /** Everything the host prints: messages, changed blocks, entities, what the client received. */
    public final List<String> shown = new ArrayList<>();
    private final Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
    private Set<Entity> entitiesBefore = new HashSet<>();

    /** Loads the mod with the config files in {@code configDir}, once; later calls only reload the config. */
    public static synchronized void load(Path configDir) {
        if (container == null) {
            FMLEnvironment.dist = Dist.CLIENT;
            Bootstrap.bootStrap();
            Path root = modRoot();
            container = new ModContainer(modId(root));
            ModList.get().addMod(container.getModId(), root);
            try {
                List<Class<?>> classes = modClasses(root);
                for (Class<?> c : classes) {
                    if (c.isAnnotationPresent(Mod.class)) {
                        // Only an (IEventBus, ModContainer) constructor is used here; NeoForge
                        // also builds mod classes whose constructors take other mixes of its
                        // injectable arguments, such as Dist alone.
                        c.getConstructor(IEventBus.class, ModContainer.class).newInstance(MOD_BUS, container);
                    }
                }
                for (Class<?> c : classes) {
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    // The annotation's modid is not checked here, so every subscriber for this
                    // dist is registered, while NeoForge registers one only for the mod it names.
                    if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                        (sub.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUS : NeoForge.EVENT_BUS).register(c);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load the mod", e);
            }
            // RegisterEvent is posted only for these three registries; NeoForge posts one for
            // every registry.
            MOD_BUS.post(new RegisterEvent(Registries.BLOCK));
            MOD_BUS.post(new RegisterEvent(Registries.ITEM));
            MOD_BUS.post(new RegisterEvent(Registries.PARTICLE_TYPE));
            TagLoader.loadAll();
            loadConfig(configDir);
            MOD_BUS.post(new FMLCommonSetupEvent());
            MOD_BUS.post(new RegisterPayloadHandlersEvent());
            MOD_BUS.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            MOD_BUS.post(new RegisterColorHandlersEvent.Block(Minecraft.getInstance().getBlockColors()));
            // Only server data gets this event here; NeoForge also posts it for client resources.
            MOD_BUS.post(new AddPackFindersEvent(PackType.SERVER_DATA));
            dispatcher = new CommandDispatcher<>();
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        } else {
            loadConfig(configDir);
        }
    }

    private static void loadConfig(Path configDir) {
        for (ModConfig config : container.getConfigs()) {
            config.load(configDir);
            MOD_BUS.post(new ModConfigEvent.Loading(config));
        }
    }

    public static CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** A new world: a flat overworld with chunks around the origin loaded, one operator at {@code (0, 1, 0)}. */
    public ExampleHost(long seed) {
        level = new ServerLevel(seed);
        for (int cx = -4; cx <= 4; cx++) {
            for (int cz = -4; cz <= 4; cz++) {
                level.loadChunk(cx, cz);
            }
        }
        player = new ServerPlayer(level, "Player");
        player.setPermissionLevel(2);
        player.setPos(0.5, 1, 0.5);
        player.setMessageSink(message -> shown.add(message.getString()));
        level.addPlayer(player);
        clientLevel = new ClientLevel(level);
        localPlayer = new LocalPlayer(clientLevel);
        localPlayer.setPos(0.5, 1, 0.5);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        level.addBlockChangeListener(changed::put);
        PacketDistributor.setListener(payload -> shown.add("client received " + payload));
        entitiesBefore = new HashSet<>(level.getAllEntities());
    }

    /** One game tick of the server, then one client tick and one frame. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
        level.tickTime();
        level.tickBlocks(3);
        level.tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.particleEngine.tick();
        minecraft.getSoundManager().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // These three viewport events carry the same fixed numbers every frame rather than values
        // the game derives from the camera and world.
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(minecraft.gameRenderer.getMainCamera(), 1.0F, 0, 0, 0));
        NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(minecraft.gameRenderer.getMainCamera(), FogType.NONE, 1.0F, 0, 192));
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(minecraft.gameRenderer.getMainCamera(), 1.0F, 0.7F, 0.8F, 1.0F));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Runs one line as the player would type it and returns the command's result (0 on failure). */
    public int run(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        String[] a = command.trim().split("\\s+");
        int result = 1;
        try {
            switch (a[0]) {
                // Only a plain block id with its default state is read; vanilla /setblock also
                // takes state properties, NBT and a destroy, keep or replace mode.
                case "setblock" -> setBlock(pos(a, 1), state(a[4]));
                case "fill" -> {
                    // No volume limit or fill mode here, unlike vanilla /fill, which refuses more
                    // than 32768 blocks by default and takes replace, hollow and other modes.
                    BlockState state = state(a[7]);
                    for (BlockPos p : BlockPos.betweenClosed(pos(a, 1), pos(a, 4))) {
                        setBlock(p.immutable(), state);
                    }
                }
                // Any word but clear turns rain on and the duration is fixed at 6000 ticks, where
                // vanilla /weather accepts only clear, rain or thunder and takes an optional
                // duration.
                case "weather" -> level.setWeatherParameters(0, 6000, !a[1].equals("clear"), a[1].equals("thunder"));
                case "tp" -> {
                    BlockPos p = pos(a, 1);
                    player.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
                    localPlayer.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
                }
                case "tick" -> tick(Integer.parseInt(a[2]));
                case "drop" -> drop(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1, player.blockPosition());
                default -> {
                    CommandSourceStack source = new CommandSourceStack(level, player, player.getPermissionLevel(), m -> shown.add(m.getString()));
                    result = dispatcher.execute(command, source);
                }
            }
        } catch (CommandSyntaxException e) {
            shown.add(e.getMessage());
            result = 0;
        } catch (RuntimeException e) {
            shown.add("Bad command: " + line + " (" + e.getMessage() + ")");
            result = 0;
        }
        report();
        return result;
    }

    /** Drops a stack on the ground as a player would, and returns its item entity. */
    public ItemEntity drop(Item item, int count, BlockPos pos) {
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, new ItemStack(item, count));
        level.addFreshEntity(entity);
        return entity;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
    }

    /** Moves what happened since the last report into {@link #shown}. */
    public void report() {
        changed.forEach((pos, state) -> shown.add("block " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " is now "
                + BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        changed.clear();
        Set<Entity> now = new HashSet<>(level.getAllEntities());
        for (Entity e : now) {
            if (!entitiesBefore.contains(e)) shown.add("added " + describe(e));
        }
        for (Entity e : entitiesBefore) {
            if (!now.contains(e)) shown.add("removed " + describe(e));
        }
        entitiesBefore = now;
    }

    private static String describe(Entity e) {
        String what = e instanceof ItemEntity item
                ? item.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(item.getItem().getItem())
                : e.getClass().getSimpleName();
        return what + " at " + e.blockPosition().getX() + " " + e.blockPosition().getY() + " " + e.blockPosition().getZ();
    }

    private BlockPos pos(String[] a, int from) {
        BlockPos at = player.blockPosition();
        return new BlockPos(coord(a[from], at.getX()), coord(a[from + 1], at.getY()), coord(a[from + 2], at.getZ()));
    }

    private static int coord(String s, int base) {
        // Handles absolute and ~ relative integers only, not vanilla's ^ local coordinates or
        // decimals.
        return s.startsWith("~") ? base + (s.length() > 1 ? Integer.parseInt(s.substring(1)) : 0) : Integer.parseInt(s);
    }

    private static BlockState state(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        return block.defaultBlockState();
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    /** The classpath folder that holds the mod, found by its metadata file as the loader finds it. */
    private static Path modRoot() {
        try {
            URL url = ExampleHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (url == null) throw new IllegalStateException("No mod on the classpath");
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String modId(Path root) {
        try {
            for (String line : Files.readAllLines(root.resolve("META-INF/neoforge.mods.toml"))) {
                // Takes the first double-quoted value on the first line starting with modId,
                // rather than parsing the TOML file as the loader does.
                if (line.trim().startsWith("modId")) return line.split("\"")[1];
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No modId in neoforge.mods.toml");
    }

    private static List<Class<?>> modClasses(Path root) throws ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString).filter(n -> n.endsWith(".class")).sorted().toList();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = ExampleHost.class.getClassLoader();
        for (String name : names) {
            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.'), false, loader));
        }
        return classes;
    }

    /** Reads commands from standard input, one a line, and prints what the player is shown. */
    public static void main(String[] args) throws IOException {
        load(Path.of(args.length > 0 ? args[0] : "config"));
        ExampleHost host = new ExampleHost(0L);
        System.out.println("World ready: flat overworld, you stand at 0 1 0 as an operator. Type /dynamicenvironment <event>, "
                + "/setblock, /fill, /weather, /tp, /tick step N or /drop <item> [count].");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.run(line.trim());
            host.shown.forEach(System.out::println);
            host.shown.clear();
        }
    }
}
