/*
 * Reads gui.yml from the plugin data folder and turns its entries into Adventure components,
 * materials, inventory sizes and slot lists for the report list menu. Whenever a key is absent or
 * invalid, it falls back to built-in defaults. reload() must run before any other accessor,
 * because every lookup reads the cfg field that reload() sets. All text goes through mm(), which
 * forces non-italic MiniMessage. Item definitions are assembled by itemDef() from a config section
 * plus fallbacks and returned as ItemDef records.
 */
package com.zalvitix.griefreport.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class GuiConfig {

    private final JavaPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    /**
     * Null until reload() runs; every accessor below dereferences it.
     */
    private YamlConfiguration cfg;

    public GuiConfig(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        File f = new File(plugin.getDataFolder(), "gui.yml");
        if (!f.exists()) {
            // Copies the bundled gui.yml out of the jar only when the file is absent, and the
            // false flag leaves any existing file untouched.
            plugin.saveResource("gui.yml", false);
        }
        this.cfg = YamlConfiguration.loadConfiguration(f);
    }

    /**
     * Prefixes the MiniMessage negated-italic tag so names and lore don't show in Minecraft's
     * default italic for custom item text, and turns literal newlines into <newline> tags. A null
     * input becomes an empty string, and a string already starting with <!i> is returned as is so
     * the tag isn't doubled.
     */
    private String noItalic(String s) {
        if (s == null) return "";
        s = s.replace("\n", "<newline>");
        if (s.startsWith("<!i>")) return s;
        return "<!i>" + s;
    }

    public Component mm(String raw) {
        return mm.deserialize(noItalic(raw));
    }

    // Accessors used by ReportListMenu / GuiListener
    public int size() { return listSize(); }

    public Component titleComponent(int page, ReportListFilter filter) {
        return listTitle(page, filter);
    }

    /**
     * Fallback text is picked by the last path segment, so any path ending in .prev, .next or
     * .filter gets matching defaults. For example, 'list.buttons.next' with no config section
     * yields the green 'Next' name and its one lore line.
     */
    public ItemDef buttonDef(String path, Material fallbackMat) {
        String fallbackName;
        List<String> fallbackLore;

        // Provide sane fallbacks if gui.yml is missing something
        if (path.endsWith(".prev")) {
            fallbackName = "<green>Previous</green>";
            fallbackLore = List.of("<gray>Go to previous page</gray>");
        } else if (path.endsWith(".next")) {
            fallbackName = "<green>Next</green>";
            fallbackLore = List.of("<gray>Go to next page</gray>");
        } else if (path.endsWith(".filter")) {
            fallbackName = "<yellow>Filter</yellow>";
            fallbackLore = List.of("<gray>Toggles OPEN / CLOSED</gray>");
        } else {
            fallbackName = "<white>Button</white>";
            fallbackLore = List.of();
        }

        return itemDef(path, fallbackMat, fallbackName, fallbackLore);
    }

    public ItemDef reportItemDef(ReportListFilter filter) {
        return reportItem(filter);
    }

    // Title
    public Component listTitle(int page, ReportListFilter filter) {
        String raw = cfg.getString("list.title", "<red>Grief Reports</red> <gray>(%filter%)</gray> <dark_gray>#%page%</dark_gray>");
        // The page is zero-based internally and shown as page + 1, so page 0 appears as #1. Any
        // filter other than OPEN_ONLY is shown as CLOSED.
        raw = raw.replace("%page%", String.valueOf(page + 1))
                .replace("%filter%", filter == ReportListFilter.OPEN_ONLY ? "OPEN" : "CLOSED");
        return mm(raw);
    }

    // Size
    public int listSize() {
        // Chest sizes must be multiples of 9 from 9 to 54. Values are clamped first, then any
        // non-multiple resets to 54: 5 becomes 9, 72 becomes 54, and 30 becomes 54.
        int size = cfg.getInt("list.size", 54);
        if (size < 9) size = 9;
        if (size > 54) size = 54;
        if (size % 9 != 0) size = 54;
        return size;
    }

    // Slots (support ranges like "0-44" OR explicit lists like [10, 11, 12])
    public List<Integer> reportSlots(int invSize) {
        List<?> raw = cfg.getList("list.report-slots", List.of("0-44"));
        return parseSlots(raw, invSize);
    }

    // Filler
    public Material fillerMaterial() {
        String mat = cfg.getString("list.filler.material", "GRAY_STAINED_GLASS_PANE");
        // A null name is turned into an empty string so it takes the unknown-material path, which
        // ends in gray glass pane.
        Material m = Material.matchMaterial(mat == null ? "" : mat);
        return m == null ? Material.GRAY_STAINED_GLASS_PANE : m;
    }

    // Buttons
    public int prevSlot(int invSize) { return clampSlot(cfg.getInt("list.buttons.prev.slot", invSize - 9), invSize); }
    public int nextSlot(int invSize) { return clampSlot(cfg.getInt("list.buttons.next.slot", invSize - 1), invSize); }
    public int filterSlot(int invSize) { return clampSlot(cfg.getInt("list.buttons.filter.slot", invSize - 5), invSize); }

    public ItemDef reportItem(ReportListFilter filter) {
        // Open and closed lists read separate sections so they can be styled differently, but both
        // share the same fallback head, name and lore.
        String path = (filter == ReportListFilter.OPEN_ONLY) ? "list.report-item.open" : "list.report-item.closed";

        return itemDef(path, Material.PLAYER_HEAD,
                "<green>Report #%id%</green> <gray>(%status%)</gray>",
                List.of(
                        "<gray>Created by:</gray> <white>%created_by%</white>",
                        "<gray>Reason:</gray> <white>%reason%</white>",
                        "<gray>Location:</gray> <white>%world% %x% %y% %z%</white>",
                        "<gray>Created:</gray> <white>%created_at%</white>",
                        "",
                        "<yellow>Click to teleport</yellow>"
                )
        );
    }

    /**
     * Resolved button or report item: a material plus its already deserialized name and lore
     * components.
     */
    public record ItemDef(Material mat, Component name, List<Component> lore) {}

    // Internals
    private ItemDef itemDef(String path, Material fallbackMat, String fallbackName, List<String> fallbackLore) {
        // A missing section means every field uses its fallback. When the lore key is present, the
        // config lore replaces the fallback lore entirely, even if it is an empty list. An unknown
        // material name falls back to fallbackMat.
        ConfigurationSection sec = cfg.getConfigurationSection(path);

        String matName = (sec != null) ? sec.getString("material", fallbackMat.name()) : fallbackMat.name();
        Material mat = Material.matchMaterial(matName == null ? "" : matName);
        if (mat == null) mat = fallbackMat;

        String nameRaw = (sec != null) ? sec.getString("name", fallbackName) : fallbackName;
        Component name = mm(nameRaw == null ? "" : nameRaw);

        List<String> loreRaw;
        if (sec != null && sec.contains("lore")) loreRaw = sec.getStringList("lore");
        else loreRaw = fallbackLore;

        List<Component> lore = new ArrayList<>();
        if (loreRaw != null) {
            for (String line : loreRaw) lore.add(mm(line == null ? "" : line));
        }

        return new ItemDef(mat, name, lore);
    }

    /**
     * Out-of-range slots snap to the nearest edge: -3 becomes 0, and 60 in a 54-slot inventory
     * becomes 53.
     */
    private int clampSlot(int slot, int size) {
        if (slot < 0) return 0;
        if (slot >= size) return size - 1;
        return slot;
    }

    private List<Integer> parseSlots(List<?> list, int invSize) {
        // LinkedHashSet drops duplicate slots while keeping config order, which decides which slot
        // receives the first report on a page.
        Set<Integer> out = new LinkedHashSet<>();

        if (list != null) {
            for (Object o : list) {
                if (o == null) continue;

                if (o instanceof Number n) {
                    int v = n.intValue();
                    if (v >= 0 && v < invSize) out.add(v);
                    continue;
                }

                String s = String.valueOf(o).trim();
                if (s.isEmpty()) continue;

                // A dash marks a range, and the bounds may come in either order, so '44-0' equals
                // '0-44'. Only slots inside the inventory are kept. An entry with a leading minus
                // such as '-5' leaves parts[0] empty, so parsing fails and the entry is skipped,
                // as is any other non-numeric text.
                if (s.contains("-")) {
                    String[] parts = s.split("-", 2);
                    try {
                        int a = Integer.parseInt(parts[0].trim());
                        int b = Integer.parseInt(parts[1].trim());
                        int min = Math.min(a, b);
                        int max = Math.max(a, b);
                        for (int i = min; i <= max; i++) {
                            if (i >= 0 && i < invSize) out.add(i);
                        }
                    } catch (NumberFormatException ignored) {}
                } else {
                    try {
                        int v = Integer.parseInt(s);
                        if (v >= 0 && v < invSize) out.add(v);
                    } catch (NumberFormatException ignored) {}
                }
            }
        }

        // fallback to a sane default if config is blank/broken
        if (out.isEmpty()) {
            // When no valid slot was found, the first 45 slots are used, or fewer for a smaller
            // inventory; for a 27-slot inventory that is 0..26.
            int max = Math.min(invSize, 45);
            for (int i = 0; i < max; i++) out.add(i);
        }

        return new ArrayList<>(out);
    }
}
