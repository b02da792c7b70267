/*
 * Marks an inventory as the report list and carries its viewer, zero-based page and filter, so
 * click handling can rebuild neighbouring pages.
 */
package com.zalvitix.griefreport.gui;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class ReportListHolder implements InventoryHolder {

    private Inventory inv;

    private final UUID viewer;
    private int page;
    private ReportListFilter filter;

    public ReportListHolder(UUID viewer, int page, ReportListFilter filter) {
        this.viewer = viewer;
        this.page = Math.max(0, page);
        this.filter = filter;
    }

    public UUID viewer() { return viewer; }

    public int page() { return page; }
    public void page(int page) { this.page = Math.max(0, page); }

    public ReportListFilter filter() { return filter; }
    public void filter(ReportListFilter filter) { this.filter = filter; }

    /**
     * Set right after Bukkit.createInventory, since the holder has to exist before its inventory.
     */
    void setInventory(Inventory inv) { this.inv = inv; }

    @Override
    public Inventory getInventory() {
        return inv;
    }
}
