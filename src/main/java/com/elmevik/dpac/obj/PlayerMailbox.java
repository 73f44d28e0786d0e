/*
 * Holds one player's pending deliveries (won items, returned items and unclaimed sale money) and
 * converts them to and from a YamlConfiguration for DataCargo storage. serialize writes the owner
 * and the three lists under fixed keys. deserialize reads the same keys back into fresh lists,
 * skipping entries of the wrong type, and returns this same instance. Callers change the lists
 * through the getters, and isEmpty reports when nothing is left to hand out.
 */
package com.elmevik.dpac.obj;

import com.elmevik.dppc.data.DataCargo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * 한 플레이어의 사물함 — 낙찰 아이템, 만료 아이템, 그리고 판매 수익(미수령)을 모두 담는 DataCargo.
 */
public class PlayerMailbox implements DataCargo {
    /**
     * Null when built with the no-argument constructor until deserialize or setOwner fills it in.
     */
    private UUID owner;
    private List<ItemStack> claims = new ArrayList<>();   // 낙찰됐지만 아직 수령 안 한 아이템
    private List<ItemStack> expired = new ArrayList<>();  // 유찰되어 되돌려줄 아이템
    private List<Double> earnings = new ArrayList<>();    // 판매 수익 (각 항목=미수령 판매금)

    public PlayerMailbox() {
    }

    public PlayerMailbox(UUID owner) {
        this.owner = owner;
    }

    @Override
    public YamlConfiguration serialize() {
        YamlConfiguration data = new YamlConfiguration();
        // The UUID is written as its string form and parsed back with UUID.fromString in
        // deserialize; a null owner is written as null.
        data.set("owner", owner == null ? null : owner.toString());
        data.set("claims", claims);
        data.set("expired", expired);
        data.set("earnings", earnings);
        return data;
    }

    @Override
    public PlayerMailbox deserialize(YamlConfiguration data) {
        String o = data.getString("owner");
        this.owner = o == null ? null : UUID.fromString(o);

        // New lists replace the old ones, so calling deserialize on an already used instance does
        // not append to its earlier contents.
        this.claims = new ArrayList<>();
        List<?> rawClaims = data.getList("claims");
        if (rawClaims != null) {
            for (Object obj : rawClaims) {
                if (obj instanceof ItemStack) claims.add((ItemStack) obj);
            }
        }

        this.expired = new ArrayList<>();
        List<?> rawExpired = data.getList("expired");
        if (rawExpired != null) {
            for (Object obj : rawExpired) {
                if (obj instanceof ItemStack) expired.add((ItemStack) obj);
            }
        }

        this.earnings = new ArrayList<>();
        List<?> rawEarnings = data.getList("earnings");
        if (rawEarnings != null) {
            for (Object obj : rawEarnings) {
                // A number may load back as a different Number type (for example 1500 as an
                // Integer), so each value is converted with doubleValue; non-numbers are skipped.
                if (obj instanceof Number) earnings.add(((Number) obj).doubleValue());
            }
        }
        return this;
    }

    /**
     * True only when all three lists are empty.
     */
    public boolean isEmpty() {
        return claims.isEmpty() && expired.isEmpty() && earnings.isEmpty();
    }

    public UUID getOwner() { return owner; }
    public void setOwner(UUID owner) { this.owner = owner; }
    /**
     * These getters return the lists themselves, so edits made through them are what the next
     * serialize writes.
     */
    public List<ItemStack> getClaims() { return claims; }
    public List<ItemStack> getExpired() { return expired; }
    public List<Double> getEarnings() { return earnings; }
}
