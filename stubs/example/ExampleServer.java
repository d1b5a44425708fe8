// Example host: plays Fabric Loader and the game for one player, so that Spawner Plus can be started and tried here.
// It loads the mod from fabric.mod.json and turns the actions typed on standard input into the game's events.
package example;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class ExampleServer {
    private static final String ACTIONS = "Actions: spawner X Y Z | hold ITEM [ENCHANTMENT LEVEL]... | hold nothing"
            + " | use X Y Z [sneak] [offhand] | break X Y Z | gamemode survival|creative | kill MOB X Y Z [persistent]";
    private static final long WORLD_RUN_MS = 300L;

    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = new ServerLevel(server);
    private final ServerPlayer player = new ServerPlayer(level);

    public static void main(String[] args) throws Exception {
        loadMods();
        ExampleServer example = new ExampleServer();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (!line.isBlank()) {
                example.act(line.trim().split("\\s+"));
            }
        }
    }

    // As Fabric Loader does: creates each class listed under entrypoints.main and calls its onInitialize().
    private static void loadMods() throws Exception {
        String json;
        try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fabric Loader parses fabric.mod.json as JSON, where an entry may also be an object
        // naming a language adapter. This code takes every quoted string inside the first "main"
        // array after "entrypoints", so only plain class-name entries load as they would in
        // Fabric.
        Matcher main = Pattern.compile("\"main\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (!main.find(json.indexOf("\"entrypoints\""))) {
            throw new IllegalStateException("fabric.mod.json lists no main entrypoint");
        }
        Matcher className = Pattern.compile("\"([^\"]+)\"").matcher(main.group(1));
        while (className.find()) {
            ModInitializer mod = (ModInitializer) Class.forName(className.group(1)).getDeclaredConstructor().newInstance();
            mod.onInitialize();
        }
    }

    private void act(String[] words) throws Exception {
        System.out.println("> " + String.join(" ", words));
        int entitiesBefore = level.getEntities().size();
        BlockPos used = null;
        try {
            switch (words[0]) {
                case "spawner" -> {
                    level.setBlock(pos(words), Blocks.SPAWNER.defaultBlockState(), new SpawnerBlockEntity());
                    System.out.println("placed a spawner");
                }
                case "hold" -> hold(words);
                case "use" -> {
                    used = pos(words);
                    use(used, List.of(words).contains("sneak"), List.of(words).contains("offhand"));
                }
                case "break" -> breakBlock(pos(words));
                case "gamemode" -> {
                    if (!words[1].equals("survival") && !words[1].equals("creative")) {
                        throw new IllegalArgumentException(words[1]);
                    }
                    player.setCreative(words[1].equals("creative"));
                    System.out.println("game mode: " + words[1]);
                }
                case "kill" -> kill(words);
                default -> throw new IllegalArgumentException(words[0]);
            }
        } catch (RuntimeException e) {
            System.out.println(ACTIONS);
            return;
        }
        runWorld();
        for (Component message : player.getMessages()) {
            System.out.println("chat: " + message.getString());
        }
        player.getMessages().clear();
        if (used != null && level.getBlockEntity(used) instanceof SpawnerBlockEntity spawner) {
            System.out.println("spawner: " + spawner.getSpawner());
        }
        List<Entity> entities = level.getEntities();
        for (Entity entity : entities.subList(entitiesBefore, entities.size())) {
            if (entity instanceof ItemEntity item) {
                System.out.println("item entity: " + item.getItem().getItem() + " at " + item.getX() + ", " + item.getY() + ", " + item.getZ());
            }
        }
    }

    private void hold(String[] words) throws Exception {
        ItemStack stack = null;
        if (!words[1].equals("nothing")) {
            stack = new ItemStack((Item) constant(Items.class, words[1]));
            for (int i = 2; i + 1 < words.length; i += 2) {
                stack.enchant((Enchantment) constant(Enchantments.class, words[i]), Integer.parseInt(words[i + 1]));
            }
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        System.out.println("holding: " + String.join(" ", List.of(words).subList(1, words.length)));
    }

    // As the game does: the listeners in order, until one answers other than PASS.
    private void use(BlockPos pos, boolean sneak, boolean offhand) {
        player.setShiftKeyDown(sneak);
        // In the game, a main-hand use that passes is followed by a try with the off hand; here
        // one action tries only the hand it names.
        InteractionHand hand = offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        InteractionResult result = InteractionResult.PASS;
        for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
            result = listener.interact(player, level, hand, new BlockHitResult(pos));
            if (result != InteractionResult.PASS) {
                break;
            }
        }
        System.out.println("use: " + result);
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        level.removeBlock(pos);
        System.out.println(state == null ? "nothing to break" : "broke the block");
        // Fabric fires this event only after a real break, but here the listeners are called even
        // where there was no block, with a null state.
        for (PlayerBlockBreakEvents.After listener : PlayerBlockBreakEvents.AFTER.listeners()) {
            listener.afterBlockBreak(level, player, pos, state, blockEntity);
        }
    }

    private void kill(String[] words) throws Exception {
        Mob mob = new Mob((EntityType) constant(EntityType.class, words[1]), level);
        mob.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        if (List.of(words).contains("persistent")) {
            mob.setPersistenceRequired();
        }
        System.out.println("killed " + words[1]);
        for (ServerEntityCombatEvents.AfterKilledOtherEntity listener : ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.listeners()) {
            listener.afterKilledOtherEntity(level, player, mob, new DamageSource(player));
        }
    }

    // Lets the world run: the server thread works off its queued tasks.
    private void runWorld() throws InterruptedException {
        long end = System.currentTimeMillis() + WORLD_RUN_MS;
        while (System.currentTimeMillis() < end) {
            server.runAllTasks();
            Thread.sleep(5L);
        }
        server.runAllTasks();
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static Object constant(Class<?> holder, String name) throws Exception {
        try {
            return holder.getField(name.toUpperCase(Locale.ROOT)).get(null);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(name);
        }
    }
}
