/*
 * Builds and opens the paged report list chest for a player and teleports the player to a report
 * chosen from it. open() takes open or closed reports from GriefReportManager, clamps the page and
 * fills every slot with filler. It then places the prev, filter and next buttons from GuiConfig
 * and puts one player head per report into the configured report slots. Each head stores the
 * report ID under REPORT_ID_KEY so GuiListener can map a click back to a report. maxPage() repeats
 * open()'s page arithmetic, so the listener's next-page check agrees with the pages open() allows.
 */
package com.zalvitix.griefreport.gui;

import com.zalvitix.griefreport.GriefReportPlugin;
import com.zalvitix.griefreport.manager.GriefReportManager;
import com.zalvitix.griefreport.model.GriefReport;
import com.zalvitix.griefreport.util.MessageUtil;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ReportListMenu {

    private final GriefReportPlugin plugin;
    private final GriefReportManager manager;
    private final GuiConfig gui;

    /**
     * Timestamps render to the minute in the server's default time zone.
     */
    private final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());

    public static final String REPORT_ID_KEY = "griefreport_id";

    public ReportListMenu(GriefReportPlugin plugin, GuiConfig gui) {
        this.plugin = plugin;
        this.manager = plugin.getReportManager();
        this.gui = gui;
    }

    public int maxPage(ReportListFilter filter) {
        int size = gui.size();
        List<Integer> slots = gui.reportSlots(size);
        int perPage = slots.size();

        List<GriefReport> source = (filter == ReportListFilter.OPEN_ONLY)
                ? manager.getOpenReports()
                : manager.getClosedReports();

        // Pages are zero-based. With 45 slots per page, 0 or 45 reports give 0, 46 or 90 give 1,
        // and 91 give 2; (0 - 1) / 45 is 0 in Java integer division.
        return (perPage <= 0) ? 0 : Math.max(0, (source.size() - 1) / perPage);
    }

    public void open(Player p, int page, ReportListFilter filter) {
        int size = gui.size();

        List<GriefReport> source = (filter == ReportListFilter.OPEN_ONLY)
                ? manager.getOpenReports()
                : manager.getClosedReports();

        List<Integer> slots = gui.reportSlots(size);
        int perPage = slots.size();

        // Clamp page based on current source + filter
        int maxPage = (perPage <= 0) ? 0 : Math.max(0, (source.size() - 1) / perPage);
        // An out-of-range request is pulled back: page 5 when only pages 0 and 1 exist becomes 1,
        // and a negative page becomes 0.
        page = Math.min(Math.max(0, page), maxPage);

        ReportListHolder holder = new ReportListHolder(p.getUniqueId(), page, filter);

        Inventory inv = Bukkit.createInventory(holder, size, gui.titleComponent(holder.page(), holder.filter()));
        holder.setInventory(inv);

        // Filler
        Material fillerMat = gui.fillerMaterial();
        // Choosing AIR as the filler material leaves the unused slots empty.
        if (fillerMat != null && fillerMat != Material.AIR) {
            ItemStack filler = new ItemStack(fillerMat);
            ItemMeta meta = filler.getItemMeta();
            // The empty display name keeps the filler's hover tooltip blank.
            meta.displayName(Component.empty());
            filler.setItemMeta(meta);

            for (int i = 0; i < size; i++) inv.setItem(i, filler);
        }

        // Buttons
        placeButton(inv, gui.prevSlot(size), gui.buttonDef("list.buttons.prev", Material.ARROW));
        placeButton(inv, gui.filterSlot(size), filterButtonDef(holder.filter()));
        placeButton(inv, gui.nextSlot(size), gui.buttonDef("list.buttons.next", Material.ARROW));

        // Report items
        int start = holder.page() * perPage;
        int end = Math.min(source.size(), start + perPage);

        for (int i = start; i < end; i++) {
            int slot = slots.get(i - start);
            GriefReport r = source.get(i);
            inv.setItem(slot, buildReportItem(r, holder.filter()));
        }

        p.openInventory(inv);
    }

    /**
     * Appends two lines showing the active filter after any configured lore, copying the lore into
     * a new list so the ItemDef returned by GuiConfig is left untouched.
     */
    private GuiConfig.ItemDef filterButtonDef(ReportListFilter filter) {
        // Keep it from config, but append current state line safely
        GuiConfig.ItemDef base = gui.buttonDef("list.buttons.filter", Material.HOPPER);

        String state = (filter == ReportListFilter.OPEN_ONLY) ? "OPEN" : "CLOSED";
        List<Component> lore = new ArrayList<>(base.lore());
        lore.add(gui.mm("<gray>Current: <white>" + state + "</white></gray>"));
        lore.add(gui.mm("<gray>Click to toggle</gray>"));

        return new GuiConfig.ItemDef(base.mat(), base.name(), lore);
    }

    private void placeButton(Inventory inv, int slot, GuiConfig.ItemDef def) {
        ItemStack it = new ItemStack(def.mat());
        ItemMeta meta = it.getItemMeta();

        meta.displayName(def.name());
        // Lore is only set when there is at least one line.
        if (!def.lore().isEmpty()) meta.lore(def.lore());

        it.setItemMeta(meta);
        inv.setItem(slot, it);
    }

    private ItemStack buildReportItem(GriefReport r, ReportListFilter filter) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();

        // Heads in the closed list show the player who closed the report, and heads in the open
        // list show the reporter. No owner is set when that UUID is null.
        UUID skullUuid = (filter == ReportListFilter.CLOSED_ONLY) ? r.getClosedBy() : r.getReporter();
        if (skullUuid != null) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(skullUuid);
            meta.setOwningPlayer(op);
        }

        GuiConfig.ItemDef def = gui.reportItemDef(filter);

        // Prepare placeholders
        String world = r.getWorldName();
        // The int cast truncates toward zero, so -12.7 shows as -12.
        String x = String.valueOf((int) r.getX());
        String y = String.valueOf((int) r.getY());
        String z = String.valueOf((int) r.getZ());

        String status = switch (r.getStatus()) {
            case OPEN -> "OPEN";
            case IN_PROGRESS -> "IN_PROGRESS";
            case CLOSED -> "CLOSED";
        };

        String createdAt = (r.getCreatedAt() == null) ? "unknown" : fmt.format(r.getCreatedAt());
        String closedAt = (r.getClosedAt() == null) ? "unknown" : fmt.format(r.getClosedAt());
        String reason = (r.getMessage() == null || r.getMessage().isEmpty()) ? "none" : r.getMessage();

        // Apply placeholders to component name and each lore line using TextReplacement
        Component name = def.name()
                .replaceText(b -> b.matchLiteral("%id%").replacement(String.valueOf(r.getId())))
                .replaceText(b -> b.matchLiteral("%status%").replacement(status));

        // The name only receives %id% and %status%, while each lore line gets the full placeholder
        // set, including %closed_by% and %closed_at%. Replacement happens on components after
        // MiniMessage parsing, so report text such as the reason is inserted as plain text and
        // never read as tags.
        List<Component> lore = new ArrayList<>();
        for (Component line : def.lore()) {
            Component out = line
                    .replaceText(b -> b.matchLiteral("%id%").replacement(String.valueOf(r.getId())))
                    .replaceText(b -> b.matchLiteral("%status%").replacement(status))
                    .replaceText(b -> b.matchLiteral("%created_by%").replacement(r.getReporterName()))
                    .replaceText(b -> b.matchLiteral("%closed_by%").replacement(r.getClosedByName() == null ? "unknown" : r.getClosedByName()))
                    .replaceText(b -> b.matchLiteral("%reason%").replacement(reason))
                    .replaceText(b -> b.matchLiteral("%world%").replacement(world))
                    .replaceText(b -> b.matchLiteral("%x%").replacement(x))
                    .replaceText(b -> b.matchLiteral("%y%").replacement(y))
                    .replaceText(b -> b.matchLiteral("%z%").replacement(z))
                    .replaceText(b -> b.matchLiteral("%created_at%").replacement(createdAt))
                    .replaceText(b -> b.matchLiteral("%closed_at%").replacement(closedAt));
            lore.add(out);
        }

        meta.displayName(name);
        if (!lore.isEmpty()) meta.lore(lore);

        // Store report ID for teleport handler
        meta.getPersistentDataContainer().set(plugin.key(REPORT_ID_KEY), PersistentDataType.INTEGER, r.getId());

        head.setItemMeta(meta);
        return head;
    }

    public void teleportToReport(Player player, GriefReport report) {
        Location loc = report.toLocation();
        // A null location gets the world-missing message, and the menu stays open.
        if (loc == null) {
            MessageUtil.send(player, "teleport-world-missing", Placeholder.unparsed("world", report.getWorldName()));
            return;
        }

        player.closeInventory();
        player.teleport(loc);
        MessageUtil.send(player, "teleported", Placeholder.unparsed("id", String.valueOf(report.getId())));
    }
}
