// Stand-in for the maker's core library (a small working replacement): builds a command of
// sub-commands with permissions, player-only flags, arguments and their tab suggestions, and
// registers it with the server.
package com.elmevik.dppc.builder.command;

import com.elmevik.dppc.data.DPlugin;
import com.elmevik.dppc.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class CommandBuilder implements TabExecutor {
    private final DPlugin plugin;
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();
    private BiConsumer<CommandSender, String[]> defaultAction;
    private String label;

    public CommandBuilder(DPlugin plugin) {
        this.plugin = plugin;
    }

    /** Runs when the command is given no arguments. */
    public void setDefaultAction(BiConsumer<CommandSender, String[]> action) {
        this.defaultAction = action;
    }

    public SubCommand beginSubCommand(String name, String description) {
        SubCommand sub = new SubCommand(name, description);
        subCommands.put(name, sub);
        return sub;
    }

    public void build(String label) {
        this.label = label;
        plugin.getServer().registerCommand(label, this);
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (args.length == 0) {
            if (defaultAction != null) defaultAction.accept(sender, args);
            return;
        }
        SubCommand sub = subCommands.get(args[0].toLowerCase());
        if (sub == null) {
            tell(sender, "&7사용할 수 있는 명령어:");
            for (SubCommand s : subCommands.values()) if (s.allows(sender)) sender.sendMessage(plugin.prefix + s.usage());
            return;
        }
        if (sub.permission != null && !sender.hasPermission(sub.permission)) {
            tell(sender, "&c권한이 없습니다.");
        } else if (sub.playerOnly && !(sender instanceof Player)) {
            tell(sender, "&c플레이어만 사용할 수 있는 명령어입니다.");
        } else if (args.length - 1 < sub.arguments.size()) {
            tell(sender, "&c사용법: " + sub.usage());
        } else {
            Arguments arguments = new Arguments(args);
            boolean done = sub.playerAction != null ? sub.playerAction.apply((Player) sender, arguments) : sub.action.apply(sender, arguments);
            if (!done) tell(sender, "&c사용법: " + sub.usage());
        }
    }

    /** The sub-command names the sender may use, then each argument's suggestions, by what is typed. */
    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            for (SubCommand s : subCommands.values()) if (s.allows(sender)) options.add(s.name);
        } else {
            SubCommand sub = subCommands.get(args[0].toLowerCase());
            int index = args.length - 2;
            if (sub != null && sub.allows(sender) && index < sub.arguments.size()) {
                options.addAll(sub.arguments.get(index).apply(sender instanceof Player p ? p : null, args));
            }
        }
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }

    private void tell(CommandSender sender, String message) {
        sender.sendMessage(plugin.prefix + ColorUtils.applyColor(message));
    }

    public class SubCommand {
        private final String name;
        private final String description;
        private final List<BiFunction<Player, String[], List<String>>> arguments = new ArrayList<>();
        private String permission;
        private boolean playerOnly;
        private BiFunction<Player, Arguments, Boolean> playerAction;
        private BiFunction<CommandSender, Arguments, Boolean> action;

        private SubCommand(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public SubCommand withPermission(String permission) {
            this.permission = permission;
            return this;
        }

        public SubCommand playerOnly() {
            this.playerOnly = true;
            return this;
        }

        public SubCommand withArgument(ArgumentIndex index, ArgumentType type) {
            return withArgument(index, type, (p, args) -> new ArrayList<>());
        }

        /** The collection is read at each completion, so one that grows offers the new entries. */
        public SubCommand withArgument(ArgumentIndex index, ArgumentType type, Collection<String> suggestions) {
            return withArgument(index, type, (p, args) -> new ArrayList<>(suggestions));
        }

        public SubCommand withArgument(ArgumentIndex index, ArgumentType type, BiFunction<Player, String[], List<String>> suggestions) {
            arguments.add(suggestions);
            return this;
        }

        public SubCommand executesPlayer(BiFunction<Player, Arguments, Boolean> action) {
            this.playerAction = action;
            return this;
        }

        public SubCommand executes(BiFunction<CommandSender, Arguments, Boolean> action) {
            this.action = action;
            return this;
        }

        private boolean allows(CommandSender sender) {
            return (permission == null || sender.hasPermission(permission)) && (!playerOnly || sender instanceof Player);
        }

        private String usage() {
            StringBuilder sb = new StringBuilder("/" + label + " " + name);
            for (int i = 0; i < arguments.size(); i++) sb.append(" <값").append(i + 1).append('>');
            return sb.append(" §7- ").append(description).toString();
        }
    }
}
