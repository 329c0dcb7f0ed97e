// Stand-in for a Minecraft server, which no registry serves: it loads one plugin as a server does,
// runs its timers at 20 ticks a second and its commands from the console, and prints what players get.
package dev.garvirel.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Usage: {@code java -jar <this jar> <plugin jar> [name[=permission,...]]...}, then console lines
 * {@code [as <player>] <command> [args]}, {@code tab [as <player>] <command> [args]} and {@code stop}.
 * The console has every permission; players have the ones named.
 */
public class StandInServer implements Server, BukkitScheduler {

    /** Every line printed, as "[receiver] text"; log lines have the level as receiver. */
    public final List<String> transcript = new ArrayList<>();

    private final File root;
    private final PrintStream out;
    private final Map<String, Sender> players = new LinkedHashMap<>();
    /**
     * Here the console is a Player, unlike Bukkit, whose console sender is not a player, so
     * instanceof Player cannot tell them apart.
     */
    private final Sender console = new Sender("CONSOLE", null);
    private final List<Task> tasks = new ArrayList<>();
    private final Logger logger = new Logger("plugin", null) {
        @Override
        public void log(LogRecord record) { print(record.getLevel().getName(), record.getMessage()); }
    };
    private JavaPlugin plugin;
    private long currentTick;

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        Arrays.stream(args).skip(1).forEach(server::addPlayer);
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        try {
            thread.submit(() -> server.enable(loader)).get();
            thread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
                String typed = line;
                thread.submit(() -> server.console(typed)).get();
            }
            thread.submit(server::disable).get();
        } finally {
            thread.shutdownNow();
        }
    }

    /** Adds an online player from "name" or "name=permission,permission". */
    public void addPlayer(String spec) {
        String[] parts = spec.split("=", 2);
        players.put(parts[0], new Sender(parts[0], Set.of(parts.length > 1 ? parts[1].split(",") : new String[0])));
    }

    /** Loads the plugin that plugin.yml on this class loader names, gives it its data folder, then enables it. */
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()), logger);
        plugin.onEnable();
        return plugin;
    }

    public void disable() { plugin.onDisable(); }

    /** Runs one console line; see the class comment. */
    public void console(String line) {
        List<String> words = new ArrayList<>(List.of(line.split(" ", -1)));
        boolean tab = words.get(0).equals("tab");
        if (tab) words.remove(0);
        Sender sender = console;
        if (words.size() > 2 && words.get(0).equals("as")) {
            sender = players.get(words.get(1));
            words.subList(0, 2).clear();
        }
        PluginCommand command = plugin.getCommand(words.get(0));
        if (sender == null || command == null) {
            print(console.getName(), "Unknown player or command: " + line);
            return;
        }
        String[] args = words.subList(1, words.size()).toArray(new String[0]);
        try {
            if (tab) print(sender.getName(), "tab " + command.tabComplete(sender, words.get(0), args));
            else command.execute(sender, words.get(0), args);
        } catch (RuntimeException e) {
            e.printStackTrace(out);
        }
    }

    /** Advances the clock, running each timer that is due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.next > currentTick) continue;
                task.next += task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
            }
        }
    }

    /** What was printed to that receiver, in order. */
    public List<String> received(String receiver) {
        String start = "[" + receiver + "] ";
        return transcript.stream().filter(l -> l.startsWith(start)).map(l -> l.substring(start.length())).toList();
    }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    /**
     * Returns a copy taken now, while Bukkit returns an unmodifiable live view of the online
     * players.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        // A delay or period below 1 becomes 1 here, so a negative period repeats every tick,
        // whereas Bukkit runs such a task only once.
        Task task = new Task(runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    private void print(String receiver, String text) {
        String line = "[" + receiver + "] " + text;
        transcript.add(line);
        out.println(line);
    }

    /** A component as its text, then its click action and value and its hover text. */
    private static String render(BaseComponent component) {
        StringBuilder text = new StringBuilder(component.toPlainText());
        if (component.getClickEvent() != null) {
            text.append(" [click ").append(component.getClickEvent().getAction())
                    .append(' ').append(component.getClickEvent().getValue()).append(']');
        }
        if (component.getHoverEvent() != null) {
            for (Content content : component.getHoverEvent().getContents()) {
                Object value = ((Text) content).getValue();
                text.append(" [hover ").append(value instanceof BaseComponent[] parts
                        ? BaseComponent.toPlainText(parts) : value).append(']');
            }
        }
        return text.toString();
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() { cancelled = true; }
    }

    /** A player, or the console when permissions is null (it has them all). */
    private final class Sender implements Player {
        private final String name;
        private final Set<String> permissions;

        private Sender(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) { print(name, message); }

        @Override
        public boolean hasPermission(String permission) {
            // Only listed permissions count, and a null set (the console) grants all. Bukkit also
            // applies permission defaults, such as those given to every player or to operators,
            // and this check ignores them.
            return permissions == null || permissions.contains(permission);
        }

        @Override
        public String getName() { return name; }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent component) { print(name, render(component)); }
            };
        }
    }
}
