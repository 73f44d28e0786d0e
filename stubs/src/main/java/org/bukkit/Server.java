// Stand-in for the Minecraft server (the host), not the real one: it loads one plug-in by its
// plugin.yml, runs the scheduler 20 ticks a second on one main thread, hands events and commands
// to the plug-in, and plays the players from a console on standard input, one line a tick.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.elmevik.dppc.api.essentials.MoneyAPI;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, TabExecutor> commands = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    private String loadingName;
    private JavaPlugin plugin;
    /** Ticks the console still lets pass before it reads its next line. */
    public int waitTicks;
    private boolean running = true;

    /** The working folder holds plugins/NAME/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** java -jar server.jar PLUGIN.jar */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.enable(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The end of input stops the server like "stop".
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long next = System.currentTimeMillis() + 50;
            String line = null;
            try {
                if (server.waitTicks > 0) server.waitTicks--;
                else if ((line = input.poll()) != null) server.handle(line);
                if (server.running) server.tick();
            } catch (RuntimeException e) {
                // As on a real server, an error is logged and the server goes on.
                System.out.println("[server] error" + (line == null ? "" : " in line \"" + line + "\"") + ": " + e);
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Reads plugin.yml through the loader, constructs the main class, then onLoad and onEnable. */
    @SuppressWarnings("unchecked")
    public void enable(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((node, p) -> {
            // Only nodes declared with default true are recorded here, so a node with no default
            // is not granted to everyone. Bukkit treats a missing default as op and also knows the
            // values op, not op and false, none of which this stub records.
            if ("true".equals(String.valueOf(p.get("default")))) defaultPermissions.add(node);
        });
        loadingName = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.onLoad();
        plugin.onEnable();
        System.out.println("[server] " + loadingName + " enabled");
    }

    private void stop() {
        plugin.onDisable();
        running = false;
        System.out.println("[server] " + loadingName + " disabled");
    }

    public void tick() {
        scheduler.tick();
    }

    public File getFolder() {
        return folder;
    }

    public String getLoadingName() {
        return loadingName;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    public void registerCommand(String label, TabExecutor executor) {
        // A second registration under the same label replaces the first here. In Bukkit there is
        // no such call: commands are declared in plugin.yml and reached through the plug-in's
        // getCommand.
        commands.put(label, executor);
    }

    public List<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player p : players.values()) if (p.isOnline()) online.add(p);
        return online;
    }

    /** Every name seen keeps one player, online or not. */
    public Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /** One console line; see the README for the lines. */
    public void handle(String line) {
        // Only the start is trimmed: a tab line that ends in a space completes an empty word.
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            command(console, line.substring(1));
            return;
        }
        String[] w = line.split(" ", 3);
        String arg = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "join" -> {
                player(w[1]).online = true;
                System.out.println("[server] " + w[1] + " joined");
            }
            case "quit" -> {
                Player p = player(w[1]);
                pluginManager.callEvent(new PlayerQuitEvent(p));
                p.closeInventory();
                p.online = false;
                System.out.println("[server] " + w[1] + " left");
            }
            case "op" -> player(w[1]).op = true;
            case "money" -> MoneyAPI.setMoney(player(w[1]), Double.parseDouble(w[2]));
            case "wait" -> waitTicks = Integer.parseInt(w[1]);
            case "stop" -> stop();
            default -> {
                Player p = player(w[0]);
                if (!p.isOnline()) {
                    System.out.println("[server] " + w[0] + " is not online");
                } else if (w[1].startsWith("/")) {
                    command(p, line.substring(w[0].length() + 2));
                } else {
                    act(p, w[1], arg);
                }
            }
        }
    }

    private void act(Player p, String verb, String arg) {
        Inventory open = p.getOpenInventory();
        switch (verb) {
            case "tab" -> System.out.println("[" + p.getName() + "] tab: " + tabComplete(p, arg.substring(1)));
            case "give" -> {
                String[] g = arg.split(" ", 3);
                ItemStack item = new ItemStack(Material.valueOf(g[0].toUpperCase()), g.length > 1 ? Integer.parseInt(g[1]) : 1);
                if (g.length > 2) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(g[2]);
                    item.setItemMeta(meta);
                }
                if (!p.getInventory().addItem(item).isEmpty()) System.out.println("[server] no room for " + item);
            }
            case "click" -> {
                if (open == null) {
                    System.out.println("[server] " + p.getName() + " has no screen open");
                    return;
                }
                String[] c = arg.split(" ");
                InventoryClickEvent event = new InventoryClickEvent(p, open, Integer.parseInt(c[0]), c.length > 1 ? c[1] : "left");
                pluginManager.callEvent(event);
                // A click left uncancelled swaps the slot with the cursor.
                if (!event.isCancelled()) {
                    // Every click type gets the same swap here. In the game, a shift-click moves
                    // the stack to the other inventory and a right-click can split it.
                    ItemStack slot = event.getCurrentItem();
                    event.setCurrentItem(p.cursor);
                    p.cursor = slot;
                }
            }
            case "type" -> {
                if (open instanceof AnvilInventory anvil) anvil.setRenameText(arg);
                else System.out.println("[server] " + p.getName() + " has no anvil open");
            }
            case "close" -> p.closeInventory();
            case "show" -> show(p, open);
            default -> System.out.println("[server] unknown line: " + p.getName() + " " + verb);
        }
    }

    /** The completions for the last word of "label args..." (which may be empty). */
    public List<String> tabComplete(CommandSender sender, String text) {
        String[] words = text.split(" ", -1);
        TabExecutor executor = commands.get(words[0]);
        return executor == null ? List.of() : executor.onTabComplete(sender, Arrays.copyOfRange(words, 1, words.length));
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.trim().split("\\s+");
        // The label is looked up exactly as typed, so "/Foo" does not find "foo". Bukkit
        // lowercases the label before looking it up.
        TabExecutor executor = commands.get(words[0]);
        if (executor == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        executor.onCommand(sender, Arrays.copyOfRange(words, 1, words.length));
    }

    private void show(Player p, Inventory open) {
        String tag = "[" + p.getName() + "] ";
        if (open != null) {
            System.out.println(tag + "screen \"" + open.getTitle().replaceAll("§.", "") + "\" (" + open.getSize() + " slots)");
            print(tag, open);
            if (open instanceof AnvilInventory anvil) System.out.println(tag + "  name field: " + anvil.getRenameText());
        }
        System.out.println(tag + "inventory:" + (p.cursor == null ? "" : " (cursor: " + p.cursor + ")"));
        print(tag, p.getInventory());
        System.out.println(tag + "balance: " + MoneyAPI.getMoney(p));
    }

    /** Every slot but the grey filler pane. */
    private static void print(String tag, Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.GRAY_STAINED_GLASS_PANE) System.out.println(tag + "  " + i + ": " + item);
        }
    }
}
