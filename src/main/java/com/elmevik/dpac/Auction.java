/*
 * Plugin entry point that ties the auction parts to the Bukkit lifecycle. onLoad loads the config
 * and builds the one AuctionManager. onEnable hands that same manager to the GUI, the event
 * listener, the command tree and a repeating expiry task. onDisable stashes open sell screens,
 * then saves.
 */
package com.elmevik.dpac;

import com.elmevik.dpac.command.AuctionCommand;
import com.elmevik.dpac.config.AConfig;
import com.elmevik.dpac.gui.AuctionGUI;
import com.elmevik.dpac.listener.AuctionListener;
import com.elmevik.dpac.manager.AuctionManager;
import com.elmevik.dpac.task.ExpireTask;
import com.elmevik.dppc.data.DPlugin;
import com.elmevik.dppc.utils.PluginUtil;

public class Auction extends DPlugin {

    public static Auction plugin;
    public AuctionManager manager;
    public AuctionGUI gui;

    public static Auction getInstance() {
        return plugin;
    }

    public Auction() {
        super(true);
        // The static instance is assigned before init() runs, so getInstance() returns this object
        // from that point on.
        plugin = this;
        init();
    }

    @Override
    public void onLoad() {
        PluginUtil.addPlugin(plugin, 31889);
        AConfig.load(this);
        // The manager is created in onLoad because onEnable passes it to every other part, and
        // Bukkit calls onLoad first.
        manager = new AuctionManager(this);
        manager.loadContainers();
    }

    @Override
    public void onEnable() {
        gui = new AuctionGUI(this, manager);
        getServer().getPluginManager().registerEvents(new AuctionListener(this, manager, gui), this);
        new AuctionCommand(this, manager, gui).register();
        // 만료 타이머: 5초 주기로 만료된 경매 처리
        new ExpireTask(manager).runTaskTimer(this, 100L, 100L);
        PluginUtil.addPlugin(this);
    }

    @Override
    public void onDisable() {
        // 판매 화면에 올려 둔 물품은 메모리에만 있으므로, 저장 전에 유찰 보관함으로 옮긴다.
        manager.stashSellSessions();
        saveAllData();
    }
}
