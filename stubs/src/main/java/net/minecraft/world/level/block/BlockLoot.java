// Stand-in of Minecraft 1.21.1 (block loot): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * What a broken block drops: its loot table {@code data/<ns>/loot_table/blocks/<path>.json} from the classpath when
 * there is one, else its own item. Understood: pools with rolls, entries minecraft:item / alternatives / group,
 * conditions block_state_property, survives_explosion, random_chance, table_bonus, inverted, any_of, all_of
 * (match_tool and unknown conditions fail: nothing here breaks blocks with a tool), functions set_count
 * (others are passed over).
 */
public final class BlockLoot {
    /**
     * Tables are read from the classpath once and kept for good, with an empty Optional for a
     * missing one, while Minecraft loads them from data packs and reloads them.
     */
    private static final Map<ResourceLocation, Optional<JsonObject>> TABLES = new ConcurrentHashMap<>();

    private BlockLoot() {}

    public static List<ItemStack> drops(BlockState state, ServerLevel level, BlockPos pos) {
        Block block = state.getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (state.isAir() || block.properties().noLoot()) return List.of();
        Optional<JsonObject> table = id == null ? Optional.empty() : TABLES.computeIfAbsent(id, BlockLoot::load);
        // Minecraft drops nothing for a block that has no loot table; this stub drops the block's
        // own item instead.
        if (table.isEmpty()) {
            Item own = block.asItem();
            return own == Items.AIR ? List.of() : List.of(new ItemStack(own));
        }
        RandomSource random = level.getRandom();
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : array(table.get(), "pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!conditions(pool, state, random)) continue;
            int rolls = (int) number(pool.get("rolls"), random, 1);
            for (int r = 0; r < rolls; r++) {
                List<JsonObject> candidates = new ArrayList<>();
                for (JsonElement e : array(pool, "entries")) expand(e.getAsJsonObject(), state, random, candidates);
                JsonObject chosen = pick(candidates, random);
                if (chosen == null) continue;
                ItemStack stack = make(chosen, state, random);
                if (stack != null) stack = applyFunctions(pool, stack, state, random);
                // Minecraft splits a loot stack larger than its item's max stack size into several
                // stacks; this stub adds each stack whole.
                if (stack != null && !stack.isEmpty()) out.add(stack);
            }
        }
        return out;
    }

    private static Optional<JsonObject> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = BlockLoot.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            return Optional.of(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad loot table " + path, e);
        }
    }

    private static void expand(JsonObject entry, BlockState state, RandomSource random, List<JsonObject> into) {
        if (!conditions(entry, state, random)) return;
        String type = type(entry);
        switch (type) {
            case "minecraft:alternatives" -> {
                for (JsonElement c : array(entry, "children")) {
                    List<JsonObject> sub = new ArrayList<>();
                    expand(c.getAsJsonObject(), state, random, sub);
                    if (!sub.isEmpty()) { into.addAll(sub); return; }
                }
            }
            // Minecraft's sequence stops at the first child whose conditions fail; here it is
            // expanded like group, so later children still go in.
            case "minecraft:group", "minecraft:sequence" -> {
                for (JsonElement c : array(entry, "children")) expand(c.getAsJsonObject(), state, random, into);
            }
            case "minecraft:item", "minecraft:empty" -> into.add(entry);
            default -> {}
        }
    }

    private static JsonObject pick(List<JsonObject> candidates, RandomSource random) {
        int total = 0;
        for (JsonObject c : candidates) total += weight(c);
        if (total <= 0) return null;
        int n = random.nextInt(total);
        for (JsonObject c : candidates) {
            n -= weight(c);
            if (n < 0) return c;
        }
        return null;
    }

    /**
     * Minecraft's weight also adds quality times the player's luck; this stub reads weight alone,
     * which agrees with Minecraft only at zero luck.
     */
    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    private static ItemStack make(JsonObject entry, BlockState state, RandomSource random) {
        if (!type(entry).equals("minecraft:item")) return null;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(entry.get("name").getAsString()));
        if (item == null || item == Items.AIR) return null;
        return applyFunctions(entry, new ItemStack(item), state, random);
    }

    private static ItemStack applyFunctions(JsonObject owner, ItemStack stack, BlockState state, RandomSource random) {
        for (JsonElement f : array(owner, "functions")) {
            JsonObject fn = f.getAsJsonObject();
            if (!conditions(fn, state, random)) continue;
            String name = fn.get("function").getAsString();
            if (name.equals("minecraft:set_count") || name.equals("set_count")) {
                int count = (int) number(fn.get("count"), random, 1);
                boolean add = fn.has("add") && fn.get("add").getAsBoolean();
                stack.setCount(Math.max(0, add ? stack.getCount() + count : count));
            }
        }
        return stack;
    }

    private static boolean conditions(JsonObject owner, BlockState state, RandomSource random) {
        for (JsonElement c : array(owner, "conditions")) {
            if (!condition(c.getAsJsonObject(), state, random)) return false;
        }
        return true;
    }

    private static boolean condition(JsonObject c, BlockState state, RandomSource random) {
        String name = c.get("condition").getAsString();
        if (!name.contains(":")) name = "minecraft:" + name;
        switch (name) {
            // Minecraft passes this with chance 1/radius when an explosion broke the block; this
            // stub has no explosion, so the condition always passes.
            case "minecraft:survives_explosion": return true;
            case "minecraft:random_chance": return random.nextFloat() < (float) number(c.get("chance"), random, 1);
            // Minecraft picks the chance at the tool's enchantment level, capped at the last
            // entry; this stub always takes the first, as for a tool without the enchantment.
            case "minecraft:table_bonus": return random.nextFloat() < c.getAsJsonArray("chances").get(0).getAsFloat();
            case "minecraft:inverted": return !condition(c.getAsJsonObject("term"), state, random);
            case "minecraft:any_of":
                for (JsonElement t : array(c, "terms")) if (condition(t.getAsJsonObject(), state, random)) return true;
                return false;
            case "minecraft:all_of":
                for (JsonElement t : array(c, "terms")) if (!condition(t.getAsJsonObject(), state, random)) return false;
                return true;
            case "minecraft:block_state_property": return stateMatches(c, state);
            default: return false;
        }
    }

    private static boolean stateMatches(JsonObject c, BlockState state) {
        if (c.has("block")) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id == null || !id.equals(ResourceLocation.tryParse(c.get("block").getAsString()))) return false;
        }
        if (!c.has("properties")) return true;
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("properties").entrySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(e.getKey());
            if (property == null) return false;
            String value = valueName(state, property);
            JsonElement want = e.getValue();
            if (want.isJsonPrimitive()) {
                if (!value.equals(want.getAsString())) return false;
            } else {
                JsonObject range = want.getAsJsonObject();
                int v;
                try { v = Integer.parseInt(value); } catch (NumberFormatException ex) { return false; }
                if (range.has("min") && v < range.get("min").getAsInt()) return false;
                if (range.has("max") && v > range.get("max").getAsInt()) return false;
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /** A number provider: a constant, or {type: constant/uniform/binomial}. */
    private static double number(JsonElement e, RandomSource random, double fallback) {
        if (e == null) return fallback;
        if (e.isJsonPrimitive()) return e.getAsDouble();
        JsonObject o = e.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString() : (o.has("min") ? "minecraft:uniform" : "minecraft:constant");
        return switch (type) {
            case "minecraft:uniform", "uniform" -> {
                double min = number(o.get("min"), random, 0), max = number(o.get("max"), random, 0);
                yield e.isJsonObject() && o.get("min").isJsonPrimitive() && isInt(o.get("min")) && isInt(o.get("max"))
                        ? (int) min + random.nextInt((int) max - (int) min + 1)
                        : min + random.nextDouble() * (max - min);
            }
            case "minecraft:binomial", "binomial" -> {
                int n = (int) number(o.get("n"), random, 0);
                double p = number(o.get("p"), random, 0);
                int hits = 0;
                for (int i = 0; i < n; i++) if (random.nextDouble() < p) hits++;
                yield hits;
            }
            default -> number(o.get("value"), random, fallback);
        };
    }

    private static boolean isInt(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsDouble() == Math.rint(e.getAsDouble());
    }

    private static String type(JsonObject entry) {
        String t = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
        return t.contains(":") ? t : "minecraft:" + t;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
