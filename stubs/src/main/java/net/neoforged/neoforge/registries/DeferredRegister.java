// Stand-in of NeoForge 21.1 (DeferredRegister): plain replacement written from the mod's calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries of one mod for one registry. They are created and registered (in the order given) when the
 * mod bus gets the RegisterEvent of that registry, after {@link #register(IEventBus)}.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean listening;
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /**
     * Only this Supplier form exists in this stub; NeoForge also offers one taking a Function of
     * the entry's ResourceLocation.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        if (registered) throw new IllegalStateException("Cannot add " + name + ": " + registryKey.location() + " is already registered");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(registryKey, id);
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        }
        entries.put(holder, factory);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id) {
        return DeferredHolder.create(registryKey, id);
    }

    /** Listens on the mod bus for the RegisterEvent of this register's registry. */
    public void register(IEventBus modBus) {
        if (listening) throw new IllegalStateException("DeferredRegister for " + registryKey.location() + " already hooked to a bus");
        listening = true;
        modBus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey) || registered) return;
        registered = true;
        // This stub fetches the registry from BuiltInRegistries and registers into it directly,
        // where NeoForge hands each entry to RegisterEvent.register.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.byKey(registryKey);
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            ((DeferredHolder<T, T>) entry.getKey()).bind(value);
        }
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        // A snapshot copy, so entries added later do not appear in it, unlike NeoForge's live
        // unmodifiable view of its entries.
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * This stub has no registerSimpleBlock, which NeoForge's Blocks offers.
     */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> factory) {
            return (DeferredBlock<B>) super.register(name, factory);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name,
                Function<BlockBehaviour.Properties, ? extends B> factory, BlockBehaviour.Properties properties) {
            return register(name, () -> factory.apply(properties));
        }

        @Override
        protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<? extends Registry<Block>> registryKey,
                ResourceLocation id) {
            return DeferredBlock.createBlock(id);
        }
    }

    /**
     * This stub has no registerSimpleItem, which NeoForge's Items offers.
     */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            return (DeferredItem<I>) super.register(name, factory);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                Item.Properties properties) {
            return register(name, () -> factory.apply(properties));
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            return registerItem(name, factory, new Item.Properties());
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block,
                Item.Properties properties) {
            return register(name, () -> new BlockItem(block.get(), properties));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) {
            return registerSimpleBlockItem(name, block, new Item.Properties());
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ?> block, Item.Properties properties) {
            return registerSimpleBlockItem(block.getId().getPath(), block, properties);
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ?> block) {
            return registerSimpleBlockItem(block, new Item.Properties());
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<? extends Registry<Item>> registryKey,
                ResourceLocation id) {
            return DeferredItem.createItem(id);
        }
    }
}
