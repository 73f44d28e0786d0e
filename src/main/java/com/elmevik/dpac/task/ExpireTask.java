/*
 * Each time the scheduler runs it, ends every ACTIVE auction whose expire time is already past by
 * calling the manager's endAuction.
 */
package com.elmevik.dpac.task;

import com.elmevik.dpac.manager.AuctionManager;
import com.elmevik.dpac.obj.AuctionEntry;
import com.elmevik.dpac.obj.AuctionStatus;

import java.util.ArrayList;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * 주기적으로 만료된 활성 경매를 감지해 endAuction 을 호출한다.
 */
public class ExpireTask extends BukkitRunnable {
    private final AuctionManager manager;

    public ExpireTask(AuctionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.auctions == null) return;
        long now = System.currentTimeMillis();
        // Loops over a copy of the values, so the loop is not disturbed if endAuction changes the
        // auctions map.
        for (AuctionEntry e : new ArrayList<>(manager.auctions.values())) {
            if (e.getStatus() == AuctionStatus.ACTIVE && now > e.getExpireAt()) {
                manager.endAuction(e);
            }
        }
    }
}
