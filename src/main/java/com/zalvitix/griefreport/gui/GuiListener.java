/*
 * Stops players from moving items in the report list menu and turns clicks in it into page
 * changes, filter toggles and teleports. A menu is recognised by its ReportListHolder, whose page
 * and filter decide what ReportListMenu.open builds next. Report items are mapped back to reports
 * through the integer ID stored in their persistent data container.
 */
package com.zalvitix.griefreport.gui;

import com.zalvitix.griefreport.GriefReportPlugin;
import com.zalvitix.griefreport.manager.GriefReportManager;
import com.zalvitix.griefreport.model.GriefReport;
import com.zalvitix.griefreport.util.MessageUtil;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class GuiListener implements Listener {

    private final GriefReportPlugin plugin;
    private final GriefReportManager manager;
    private final GuiConfig gui;
    private final ReportListMenu menu;

    public GuiListener(GriefReportPlugin plugin, GuiConfig gui, ReportListMenu menu) {
        this.plugin = plugin;
        this.manager = plugin.getReportManager();
        this.gui = gui;
        this.menu = menu;
    }

    /**
     * The menu is identified only by its holder type, not by its title.
     */
    private boolean isMenu(Inventory inv) {
        return inv != null && inv.getHolder() instanceof ReportListHolder;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;

        Inventory top = e.getView().getTopInventory();
        if (!isMenu(top)) return;

        // The click is cancelled before the clicked-inventory check, so shift-clicks from the
        // player's own inventory can't push items into the menu either.
        e.setCancelled(true);

        ReportListHolder holder = (ReportListHolder) top.getHolder();

        // Only handle clicks in the TOP inventory (the menu), not the player's own inventory
        Inventory clicked = e.getClickedInventory();
        if (clicked == null || clicked != top) return;

        int size = top.getSize();
        int slot = e.getSlot();

        // The last reachable page for the current filter is recomputed from live report counts on
        // every click.
        int max = menu.maxPage(holder.filter());

        // --- Button clicks ---
        if (slot == gui.prevSlot(size)) {
            // On page 0, or on the last page for next, the click does nothing and the menu stays
            // open.
            if (holder.page() <= 0) return;
            menu.open(p, holder.page() - 1, holder.filter());
            return;
        }

        if (slot == gui.nextSlot(size)) {
            if (holder.page() >= max) return;
            menu.open(p, holder.page() + 1, holder.filter());
            return;
        }

        if (slot == gui.filterSlot(size)) {
            // Toggling keeps the page number; open() clamps it if the other list has fewer pages.
            menu.open(p, holder.page(), holder.filter().next());
            return;
        }

        // --- Report item click (teleport) ---
        ItemStack it = e.getCurrentItem();
        if (it == null) return;

        ItemMeta meta = it.getItemMeta();
        if (meta == null) return;

        // Items without the stored ID, such as filler panes and buttons, yield null and are
        // ignored.
        Integer id = meta.getPersistentDataContainer()
                .get(plugin.key(ReportListMenu.REPORT_ID_KEY), PersistentDataType.INTEGER);
        if (id == null) return;

        GriefReport report = manager.getReport(id);
        if (report == null) {
            MessageUtil.send(p, "report-not-found", Placeholder.unparsed("id", String.valueOf(id)));
            return;
        }

        // Permission is checked after the lookup, so players without teleport rights still see the
        // not-found message for a missing report.
        if (!p.hasPermission("griefreport.teleport")) {
            MessageUtil.send(p, "no-permission");
            return;
        }

        menu.teleportToReport(p, report);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent e) {
        // Any drag is cancelled while the menu is the top inventory, including a drag that touches
        // only the player's own slots.
        if (!isMenu(e.getView().getTopInventory())) return;
        e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent e) {
        if (!isMenu(e.getInventory())) return;
        // nothing else required; menu is already built when opened via ReportListMenu.open(...)
    }
}
