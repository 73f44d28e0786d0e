/*
 * Per-player scratch state while a sale is set up: the GUI in use, the current step (starting at
 * SELL_OPEN) and the start and buy-now prices. Each price setter also raises its matching flag, so
 * a price that was never entered can be told apart from one entered as 0.0.
 */
package com.elmevik.dpac.obj;

import com.elmevik.dppc.api.inventory.DInventory;

/**
 * 판매 등록 중 플레이어별 임시 상태 (GUI, 진행 단계, 시작가/즉구가).
 */
public class SellSession {
    public enum State { SELL_OPEN, ANVIL_OPEN, DONE }

    private DInventory gui;
    private State state = State.SELL_OPEN;
    private double startPrice = 0.0;
    private boolean startSet = false;
    private double buyNowPrice = 0.0;
    private boolean buyNowSet = false;

    public DInventory getGui() { return gui; }
    public void setGui(DInventory gui) { this.gui = gui; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
    public double getStartPrice() { return startPrice; }
    public void setStartPrice(double startPrice) { this.startPrice = startPrice; this.startSet = true; }
    public boolean isStartSet() { return startSet; }
    public double getBuyNowPrice() { return buyNowPrice; }
    public void setBuyNowPrice(double buyNowPrice) { this.buyNowPrice = buyNowPrice; this.buyNowSet = true; }
    public boolean isBuyNowSet() { return buyNowSet; }
}
