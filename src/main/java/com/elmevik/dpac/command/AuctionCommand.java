/*
 * Defines the /dpac command tree on a CommandBuilder, which installs it under "dpac" with the
 * build call at the end of register(). Bare /dpac and the user subcommands are player-only
 * shortcuts into AuctionGUI screens, each gated by its own dpauction.user.* permission. Admin
 * subcommands under dpauction.admin.* call AuctionManager directly, or print reports built from
 * its auctions and mailboxes maps. The config subcommand writes static AConfig fields and then
 * persists them through AConfig.save. register() needs the manager and GUI passed to the
 * constructor to exist already, since the lambdas and suggestion sources capture them.
 */
package com.elmevik.dpac.command;

import com.elmevik.dpac.Auction;
import com.elmevik.dpac.config.AConfig;
import com.elmevik.dpac.gui.AuctionGUI;
import com.elmevik.dpac.manager.AuctionManager;
import com.elmevik.dpac.obj.AuctionEntry;
import com.elmevik.dpac.obj.AuctionStatus;
import com.elmevik.dpac.obj.PlayerMailbox;
import com.elmevik.dpac.util.AItems;
import com.elmevik.dpac.util.AMsg;
import com.elmevik.dppc.builder.command.ArgumentIndex;
import com.elmevik.dppc.builder.command.ArgumentType;
import com.elmevik.dppc.builder.command.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AuctionCommand {

    private final Auction plugin;
    private final AuctionManager manager;
    private final AuctionGUI gui;

    public AuctionCommand(Auction plugin, AuctionManager manager, AuctionGUI gui) {
        this.plugin = plugin;
        this.manager = manager;
        this.gui = gui;
    }

    public void register() {
        CommandBuilder builder = new CommandBuilder(plugin);

        // The bare command gets no builder-level permission or player filter, so both checks are
        // done by hand here. A console sender gets the player-only message and stops.
        builder.setDefaultAction((sender, args) -> {
            if (!(sender instanceof Player)) {
                AMsg.sendKey(sender, "command_player_only");
                return;
            }
            Player p = (Player) sender;
            // 루트 명령은 일반 유저용 진입점이므로 user.open 권한만 확인한다.
            if (!p.hasPermission("dpauction.user.open")) {
                AMsg.sendKey(p, "command_no_permission");
                return;
            }
            // Same call as /dpac open: newest first with a null query. /dpac search makes the same
            // call but passes a keyword instead.
            gui.openAuctionList(p, AuctionGUI.Sort.LATEST, null);
        });

        // === 일반 사용자 명령 ===

        // /dpac open
        builder.beginSubCommand("open", AMsg.lang("command_desc_open"))
                .withPermission("dpauction.user.open")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openAuctionList(p, AuctionGUI.Sort.LATEST, null);
                    return true;
                });

        // /dpac sell
        builder.beginSubCommand("sell", AMsg.lang("command_desc_sell"))
                .withPermission("dpauction.user.sell")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openSellGUI(p);
                    return true;
                });

        // /dpac my
        builder.beginSubCommand("my", AMsg.lang("command_desc_my"))
                .withPermission("dpauction.user.my")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openMyAuctions(p);
                    return true;
                });

        // /dpac bid
        builder.beginSubCommand("bid", AMsg.lang("command_desc_bid"))
                .withPermission("dpauction.user.bid")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openBidList(p);
                    return true;
                });

        // /dpac claim
        builder.beginSubCommand("claim", AMsg.lang("command_desc_claim"))
                .withPermission("dpauction.user.claim")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openClaimBox(p);
                    return true;
                });

        // /dpac earnings
        builder.beginSubCommand("earnings", AMsg.lang("command_desc_earnings"))
                .withPermission("dpauction.user.earnings")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openEarningsBox(p);
                    return true;
                });

        // /dpac expired
        builder.beginSubCommand("expired", AMsg.lang("command_desc_expired"))
                .withPermission("dpauction.user.expired")
                .playerOnly()
                .executesPlayer((p, args) -> {
                    gui.openExpiredBox(p);
                    return true;
                });

        // /dpac search <키워드>
        builder.beginSubCommand("search", AMsg.lang("command_desc_search"))
                .withPermission("dpauction.user.search")
                .playerOnly()
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING)
                .executesPlayer((p, args) -> {
                    String query = args.getString(ArgumentIndex.ARG_0);
                    // The keyword goes through unchanged, and the results always start in LATEST
                    // order whatever sort the player chose earlier.
                    gui.openAuctionList(p, AuctionGUI.Sort.LATEST, query);
                    return true;
                });

        // /dpac sort <정렬>
        builder.beginSubCommand("sort", AMsg.lang("command_desc_sort"))
                .withPermission("dpauction.user.sort")
                .playerOnly()
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, Arrays.asList("latest", "oldest", "highestbid", "lowestbid", "buynow"))
                .executesPlayer((p, args) -> {
                    // Sort.parse turns the typed word into the enum. The five names listed above
                    // are the suggestions offered for this argument.
                    AuctionGUI.Sort sort = AuctionGUI.Sort.parse(args.getString(ArgumentIndex.ARG_0));
                    gui.openAuctionList(p, sort, null);
                    return true;
                });

        // === 관리자 전용 명령 ===

        // /dpac reload
        builder.beginSubCommand("reload", AMsg.lang("command_desc_reload"))
                .withPermission("dpauction.admin.reload")
                .executes((sender, args) -> {
                    // AConfig.load runs after plugin.reload(), so the static config fields end up
                    // holding what the file contains after both steps.
                    plugin.reload();
                    // 설정 파일도 다시 읽는다.
                    AConfig.load(plugin);
                    AMsg.sendKey(sender, "command_reloaded");
                    return true;
                });

        // /dpac forceend <id>
        builder.beginSubCommand("forceend", AMsg.lang("command_desc_forceend"))
                .withPermission("dpauction.admin.forceend")
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, manager.auctions.keySet())
                .executes((sender, args) -> {
                    String id = args.getString(ArgumentIndex.ARG_0);
                    // forceEnd only reports true or false. A false result gets one generic failure
                    // message that does not say which check failed.
                    if (manager.forceEnd(id)) {
                        AMsg.sendKey(sender, "command_forceend_done", id);
                    } else {
                        AMsg.sendKey(sender, "command_forceend_fail");
                    }
                    return true;
                });

        // /dpac remove <id>
        builder.beginSubCommand("remove", AMsg.lang("command_desc_remove"))
                .withPermission("dpauction.admin.remove")
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, manager.auctions.keySet())
                .executes((sender, args) -> {
                    String id = args.getString(ArgumentIndex.ARG_0);
                    // A false return from adminRemove is always reported as "not found", even
                    // though the failure reason is not exposed here.
                    if (manager.adminRemove(id)) {
                        AMsg.sendKey(sender, "command_remove_done", id);
                    } else {
                        AMsg.sendKey(sender, "message_auction_not_found");
                    }
                    return true;
                });

        // /dpac info <id>
        builder.beginSubCommand("info", AMsg.lang("command_desc_info"))
                .withPermission("dpauction.admin.info")
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, manager.auctions.keySet())
                .executes((sender, args) -> {
                    printInfo(sender, args.getString(ArgumentIndex.ARG_0));
                    return true;
                });

        // /dpac player <닉네임>
        builder.beginSubCommand("player", AMsg.lang("command_desc_player"))
                .withPermission("dpauction.admin.player")
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, this::onlineNames)
                .executes((sender, args) -> {
                    printPlayerAuctions(sender, args.getString(ArgumentIndex.ARG_0));
                    return true;
                });

        // /dpac clear <닉네임>
        builder.beginSubCommand("clear", AMsg.lang("command_desc_clear"))
                .withPermission("dpauction.admin.clear")
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, this::onlineNames)
                .executes((sender, args) -> {
                    String name = args.getString(ArgumentIndex.ARG_0);
                    // Bukkit.getOfflinePlayer(String) returns an object even for a name that never
                    // joined. A mistyped name therefore raises no error here, and the outcome
                    // depends on what clearPlayer finds for that UUID.
                    OfflinePlayer target = Bukkit.getOfflinePlayer(name);
                    // The count returned by clearPlayer is echoed back to the sender next to the
                    // name.
                    int count = manager.clearPlayer(target.getUniqueId());
                    AMsg.sendKey(sender, "command_clear_done", name, count);
                    return true;
                });

        // /dpac stats
        builder.beginSubCommand("stats", AMsg.lang("command_desc_stats"))
                .withPermission("dpauction.admin.stats")
                .executes((sender, args) -> {
                    printStats(sender);
                    return true;
                });

        // /dpac save
        builder.beginSubCommand("save", AMsg.lang("command_desc_save"))
                .withPermission("dpauction.admin.save")
                .executes((sender, args) -> {
                    // manager.saveAll() runs before plugin.saveAllData(). The onDisable path calls
                    // only saveAllData, so this command does the extra manager save.
                    manager.saveAll();
                    plugin.saveAllData();
                    AMsg.sendKey(sender, "command_saved");
                    return true;
                });

        // /dpac config <설정> <값>
        builder.beginSubCommand("config", AMsg.lang("command_desc_config"))
                .withPermission("dpauction.admin.config")
                .withArgument(ArgumentIndex.ARG_0, ArgumentType.STRING, Arrays.asList("duration", "minbid", "limit", "listingfee", "tax"))
                .withArgument(ArgumentIndex.ARG_1, ArgumentType.STRING)
                .executes((sender, args) -> {
                    handleConfig(sender, args.getString(ArgumentIndex.ARG_0), args.getString(ArgumentIndex.ARG_1));
                    return true;
                });

        builder.build("dpac");
    }

    /* ----------------------------- 도우미 ----------------------------- */

    /**
     * 단일 경매의 상세 정보를 관리자용으로 출력한다.
     */
    private void printInfo(CommandSender sender, String id) {
        // getAuction returning null is the only not-found case. Every field below is read only
        // after this check.
        AuctionEntry e = manager.getAuction(id);
        if (e == null) {
            AMsg.sendKey(sender, "message_auction_not_found");
            return;
        }
        AMsg.sendKey(sender, "command_info_header", id);
        AMsg.rawKey(sender, "command_info_seller", e.getSellerName());
        // A missing item prints the "none" text. Otherwise it shows the material name and stack
        // size, e.g. a stack of 3 diamonds becomes "DIAMOND x3".
        String itemStr = e.getItem() == null ? AMsg.lang("common_none")
                : e.getItem().getType().name() + " x" + e.getItem().getAmount();
        AMsg.rawKey(sender, "command_info_item", itemStr);
        AMsg.rawKey(sender, "command_info_status", e.getStatus());
        AMsg.rawKey(sender, "command_info_created", AItems.formatDate(e.getCreatedAt()));
        AMsg.rawKey(sender, "command_info_expire", AItems.formatDate(e.getExpireAt()),
                AItems.formatRemaining(e.getRemainingMillis()));
        AMsg.rawKey(sender, "command_info_start_price", AMsg.money(e.getStartPrice()));
        // A buy-now price of zero or less is treated as "no buy-now" and printed as none.
        String buyNowStr = e.getBuyNowPrice() > 0.0 ? AMsg.money(e.getBuyNowPrice()) : AMsg.lang("common_none");
        AMsg.rawKey(sender, "command_info_buynow", buyNowStr);
        // The highest bid and bidder name appear only when hasBidder() is true, in the form money
        // amount followed by the bidder name in parentheses.
        String highestStr = e.hasBidder()
                ? AMsg.money(e.getHighestBid()) + " (" + e.getHighestBidderName() + ")"
                : AMsg.lang("common_none");
        AMsg.rawKey(sender, "command_info_highest", highestStr);
    }

    /**
     * 특정 플레이어가 현재 등록한 활성 경매 목록을 출력한다.
     */
    private void printPlayerAuctions(CommandSender sender, String name) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(name);
        // Only active listings for the resolved UUID are returned. The header below prints the
        // count even when it is zero.
        List<AuctionEntry> list = manager.getActiveBySeller(target.getUniqueId());
        AMsg.sendKey(sender, "command_player_header", name, list.size());
        if (list.isEmpty()) {
            AMsg.rawKey(sender, "command_player_empty");
            return;
        }
        for (AuctionEntry e : list) {
            // Each line shows only the material name, not the amount. The highest column falls
            // back to "none" when nobody has bid.
            String itemStr = e.getItem() == null ? AMsg.lang("common_none") : e.getItem().getType().name();
            String highestStr = e.hasBidder() ? AMsg.money(e.getHighestBid()) : AMsg.lang("common_none");
            AMsg.rawKey(sender, "command_player_line", e.getId(), itemStr, AMsg.money(e.getStartPrice()), highestStr);
        }
    }

    /**
     * 전체 경매 상태를 한눈에 보기 위한 통계를 출력한다.
     */
    private void printStats(CommandSender sender) {
        int active = 0;
        int withBidder = 0;
        double totalValue = 0.0;
        // Only ACTIVE entries count. Each one adds its highest bid if it has a bidder, otherwise
        // its start price. Example: one active auction started at 100 with a bid of 150, plus one
        // started at 50 with no bids, gives active 2, bidding 1, total value 200.
        for (AuctionEntry e : manager.auctions.values()) {
            if (e.getStatus() != AuctionStatus.ACTIVE) {
                continue;
            }
            active++;
            if (e.hasBidder()) {
                withBidder++;
                totalValue += e.getHighestBid();
            } else {
                totalValue += e.getStartPrice();
            }
        }
        int pendingPlayers = 0;
        // Counts players whose mailbox holds anything, not the number of items waiting.
        for (PlayerMailbox mb : manager.mailboxes.values()) {
            if (!mb.isEmpty()) {
                pendingPlayers++;
            }
        }
        AMsg.sendKey(sender, "command_stats_header");
        AMsg.rawKey(sender, "command_stats_active", active);
        AMsg.rawKey(sender, "command_stats_bidding", withBidder);
        AMsg.rawKey(sender, "command_stats_total_value", AMsg.money(totalValue));
        AMsg.rawKey(sender, "command_stats_pending", pendingPlayers);
        // The last line shows the current static AConfig values, including any changed through
        // /dpac config since the last load.
        AMsg.rawKey(sender, "command_stats_config", AConfig.durationHours, AMsg.money(AConfig.minBidIncrease),
                AConfig.defaultLimit, AMsg.money(AConfig.listingFee), AConfig.taxPercent);
    }

    /**
     * 명령어를 통해 설정값 하나를 갱신하고 즉시 저장한다.
     */
    private void handleConfig(CommandSender sender, String key, String valStr) {
        double val;
        try {
            // Every key, including the integer ones, is parsed as a double first, so "24" and
            // "24.0" are both accepted.
            val = Double.parseDouble(valStr);
        } catch (NumberFormatException ex) {
            AMsg.sendKey(sender, "command_config_not_number");
            return;
        }
        // Negative values are rejected for all keys before the switch, so no field is ever set
        // below zero through this path.
        if (val < 0.0) {
            AMsg.sendKey(sender, "command_config_negative");
            return;
        }
        // Keys are matched case-insensitively, e.g. "TAX" and "tax" both reach the tax branch.
        switch (key.toLowerCase()) {
            case "duration":
                // The cast truncates toward zero, so a value of 2.9 sets the duration to 2 hours.
                // The same applies to limit.
                AConfig.durationHours = (int) val;
                AMsg.sendKey(sender, "command_config_duration", (int) val);
                break;
            case "minbid":
                AConfig.minBidIncrease = val;
                AMsg.sendKey(sender, "command_config_minbid", AMsg.money(val));
                break;
            case "limit":
                AConfig.defaultLimit = (int) val;
                AMsg.sendKey(sender, "command_config_limit", (int) val);
                break;
            case "listingfee":
                AConfig.listingFee = val;
                AMsg.sendKey(sender, "command_config_listingfee", AMsg.money(val));
                break;
            case "tax":
                // Tax has an upper bound of its own. 100 is allowed, 100.5 is refused before
                // anything is changed.
                if (val > 100.0) {
                    AMsg.sendKey(sender, "command_config_tax_range");
                    return;
                }
                AConfig.taxPercent = val;
                AMsg.sendKey(sender, "command_config_tax", val);
                break;
            // An unknown key returns before the save below, so nothing is written.
            default:
                AMsg.sendKey(sender, "command_config_unknown");
                return;
        }
        // The save is reached only after a branch has updated its field. The new value is already
        // live in memory before the file is written.
        AConfig.save(plugin);
    }

    /**
     * 온라인 플레이어 닉네임 목록을 탭 자동완성에 제공한다.
     */
    private List<String> onlineNames(Player who, String[] args) {
        // The player and args parameters are ignored. A fresh list of every online name is built
        // on each call, so results follow joins and quits.
        List<String> names = new ArrayList<>();
        for (Player o : Bukkit.getOnlinePlayers()) {
            names.add(o.getName());
        }
        return names;
    }
}
