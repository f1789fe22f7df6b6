/*
 * Client panel for a bench block: it keeps the server's latest bench snapshot plus the player's
 * local choices, and rebuilds its whole widget set from them whenever something that affects the
 * widgets changes. init() adds the tab buttons and the settings cog, then hands off to one builder
 * for the active tab or sub-page: workshop setup, template list or import browser, placement list,
 * merge picker, or materials bill. extractRenderState draws the matching text through a parallel
 * set of extract methods. Button handlers either change local fields and call rebuildWidgets, or
 * send a payload and wait for update, templatesChanged or placementsChanged to deliver fresh data.
 * tick polls client-side state and rebuilds when it shifts, and removed() tells the server the
 * session ended unless the panel is only stepping aside for the settings screen.
 */
package com.prototype.client;

import com.prototype.Prototype;
import com.prototype.block.Placeholders;
import com.prototype.client.projection.ClientCounts;
import com.prototype.client.projection.ClientExports;
import com.prototype.client.projection.ClientImports;
import com.prototype.client.projection.ClientLitematica;
import com.prototype.client.projection.Projection;
import com.prototype.client.projection.ProjectionHud;
import com.prototype.client.projection.Projections;
import com.prototype.core.material.Bill;
import com.prototype.core.text.Compact;
import com.prototype.net.Payloads;
import com.prototype.template.Templates;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The single workshop panel: create/enter controls for the plot, template pasting, and the list
 * of live placements with move/turn/remove controls.
 *
 * <p>Every button sends a request and the panel rebuilds when a fresh {@link
 * com.prototype.net.Payloads.BenchView} or a changed template/placement list arrives. Intent lives
 * in fields here (chosen kind, size, selected placement); truth lives in the server's state.
 */
public final class BenchScreen extends Screen {
    /**
     * Outer size of the centred panel; every widget and text position is an offset from left() and
     * top().
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 214;
    /**
     * Vertical pitch of list rows: a 20-pixel button plus a 2-pixel gap.
     */
    private static final int ROW_H = 22;
    private static final int TAB_W = 58;
    /**
     * Number of placement rows shown on the build tab; it also bounds buildScroll.
     */
    private static final int BUILD_ROWS = 3;

    public enum Tab {
        WORKSHOP, TEMPLATES, BUILD
    }

    /**
     * Latest snapshot from the server. update() replaces it as a whole, and most widgets read
     * their enabled state from it.
     */
    private Payloads.BenchView view;
    /**
     * True while a READY plot shows the setup page again for a rebuild. update() clears it once
     * the server reports any state other than READY.
     */
    private boolean rebuilding;
    /**
     * The chosen plot kind and size. send() includes both in every Act, whatever the op.
     */
    private boolean flat;
    private int size;
    /**
     * Last refusal text from the server. Sending any new request clears it, so a stale reason
     * never sits next to a new attempt.
     */
    private @Nullable Component error;

    private Tab tab = Tab.WORKSHOP;

    // templates tab
    private int scroll;
    /**
     * Text of the name box, kept here because rebuildWidgets throws the EditBox away and init
     * builds a new one seeded from this field.
     */
    private String name = "";
    /**
     * Paste options sent with every TemplateAct. The buttons keep turns in 0..3 quarter turns and
     * mirror in 0..2.
     */
    private boolean pasteAtCorner;
    private int turns;
    private int mirror;
    /**
     * Id of the template whose delete button is waiting for a second click; -1 means none is
     * armed.
     */
    private int confirmDelete = -1;
    private @Nullable EditBox nameBox;
    /**
     * Id of the chosen template row. selectedTemplate() swaps it for the first entry when that id
     * is no longer in the list.
     */
    private int selectedTemplate = -1;
    private boolean importing;
    /**
     * Snapshot of ClientImports.list(), taken when the browser opens or Refresh is pressed rather
     * than on every frame.
     */
    private List<ClientImports.Entry> importFiles = List.of();
    private int importScroll;
    /**
     * Last import state seen by tick(), so a change in state triggers exactly one rebuild.
     */
    private ClientImports.State importSeen = ClientImports.State.IDLE;

    // build tab
    private boolean linkSeen;
    private int buildScroll;
    /**
     * Id of the selected placement, or -1. selectedEntry() falls back to the first placement when
     * this id has gone.
     */
    private int selected = -1;
    /**
     * Set just before a request that should create a placement. The next placement list then
     * selects its highest id.
     */
    private boolean selectNewest;
    private int confirmRemove = -1;
    /**
     * Set while the settings screen is open on top, so removed() keeps the server session open.
     */
    private boolean toSettings;
    private boolean materials;
    /**
     * Whether the materials button was last built active. tick() rebuilds when a projection's load
     * state stops matching it.
     */
    private boolean billSeen;
    private boolean merging;
    /**
     * Ids ticked in the merge picker. It is cleared every time the picker opens or closes.
     */
    private final Set<Integer> mergePicked = new HashSet<>();
    private String mergeName = "";
    private int mergeScroll;
    private boolean missingOnly = true;
    private int matScroll;
    /**
     * Ticks since the open bill was last recomputed.
     */
    private int billAge;
    private List<Bill.Line<Item>> billLines = List.of();
    /**
     * Totals array from the bill. Index 2 and index 0 go into the "left" summary, and index 0
     * above zero picks the "done" text over the "empty" text.
     */
    private long @Nullable [] billTotals;
    /**
     * Projection the current bill was computed from. copyMaterials and filterLabel use it to check
     * that a bill exists and which projection it belongs to.
     */
    private @Nullable Projection billProjection;
    private @Nullable Component notice;

    /**
     * Opens on the workshop tab. Flat is kept only when the server still allows it, and the size
     * falls back to the first offered size when the saved one is not offered: sizes [4, 8] with a
     * saved size of 6 gives 4.
     */
    public BenchScreen(Payloads.BenchView view) {
        super(Component.translatable("block.prototype.bench"));
        this.view = view;
        this.flat = view.flat() && view.allowFlat();
        this.size = view.sizes().contains(view.size()) ? view.size() : view.sizes().getFirst();
    }

    /**
     * Matches payloads to this open panel by bench identity only, so a newer view for the same
     * bench counts as the same panel.
     */
    public boolean shows(Payloads.BenchView other) {
        return this.view.bench().equals(other.bench());
    }

    public void update(Payloads.BenchView next) {
        // Only these fields change which widgets exist or what they hold. Progress and other values
        // are read while drawing, so a progress update alone does not rebuild the buttons.
        boolean changed = next.state() != this.view.state()
                || next.inner() != this.view.inner()
                || next.occupied() != this.view.occupied()
                || next.plotId() != this.view.plotId()
                || next.mayCreate() != this.view.mayCreate()
                || next.allowFlat() != this.view.allowFlat()
                || !next.sizes().equals(this.view.sizes());
        this.view = next;
        // A state other than READY, such as BUILDING after a rebuild request, ends rebuild mode.
        // When the plot becomes READY again the panel shows the ready controls, not the setup
        // page.
        if (next.state() != Payloads.PlotState.READY) {
            this.rebuilding = false;
        }
        if (changed) {
            this.rebuildWidgets();
        }
    }

    /**
     * The build tab is hidden from inside a plot, so a request for it lands on the workshop
     * instead. Every sub-page, message and armed confirmation is reset, so switching tabs always
     * opens the tab's main page.
     */
    public void showTab(Tab next) {
        this.tab = next == Tab.BUILD && this.view.inner() ? Tab.WORKSHOP : next;
        this.materials = false;
        this.merging = false;
        this.importing = false;
        this.notice = null;
        this.error = null;
        this.confirmDelete = -1;
        this.confirmRemove = -1;
        this.rebuildWidgets();
    }

    /** A fresh template list is in: a just-imported file gets selected in the new row set. */
    void templatesChanged() {
        // Runs before any rebuild, so the row set built next already shows the newly imported
        // template as chosen.
        if (ClientImports.state() == ClientImports.State.DONE
                && ClientImports.lastImported() >= 0) {
            this.selectedTemplate = ClientImports.lastImported();
        }
        // The workshop tab shows no template widgets, so it skips the rebuild.
        if (this.tab != Tab.WORKSHOP) {
            this.rebuildWidgets();
        }
    }

    /** The live placement list changed: snap to a requested placement, rebuild the row set. */
    void placementsChanged() {
        // The newest placement is taken to be the one with the highest id: ids 3, 7 and 5 select
        // 7. getAsInt cannot fail here because the list was checked to be non-empty.
        var list = Projections.placements();
        if (this.selectNewest && !list.isEmpty()) {
            this.selected = list.stream().mapToInt(Payloads.PlacementEntry::id).max().getAsInt();
            this.selectNewest = false;
        }
        // The bill depends on the selected placement's projection, so a changed list recomputes
        // it.
        if (this.materials) {
            this.refreshBill();
        }
        if (this.tab == Tab.BUILD) {
            this.rebuildWidgets();
        }
    }

    /**
     * The reason code is lowercased into a translation key, so "PLOT_OCCUPIED" becomes
     * prototype.reason.plot_occupied. A refused request also cancels selectNewest, so a later
     * unrelated placement is not selected by mistake.
     */
    public void refused(String code) {
        this.error = Component.translatable("prototype.reason." + code.toLowerCase(Locale.ROOT));
        this.selectNewest = false;
    }

    /**
     * Centres the panel horizontally: a 400-pixel-wide screen gives (400 - 300) / 2 = 50.
     */
    private int left() {
        return (this.width - PANEL_W) / 2;
    }

    private int top() {
        return (this.height - PANEL_H) / 2;
    }

    @Override
    protected void init() {
        // init runs on every rebuildWidgets, so the export listener is registered again each time.
        // removed() clears it. An export result shows as a notice and clears any error.
        ClientExports.listen(said -> {
            this.notice = said;
            this.error = null;
        });
        // Tabs whose content makes no sense from inside the plot are hidden, not disabled.
        List<Tab> tabs = this.view.inner() ? List.of(Tab.WORKSHOP, Tab.TEMPLATES) : List.of(Tab.values());
        // Right-aligns the tab row against a 6-pixel margin. With three tabs, x = left + 300 - 6 -
        // 180 + 2 = left + 116, so the tabs sit at +116, +176 and +236, and the last one ends at
        // +294.
        int tx = this.left() + PANEL_W - 6 - tabs.size() * (TAB_W + 2) + 2;
        for (Tab t : tabs) {
            Button b = Button.builder(
                    Component.translatable("prototype.ui.tab." + t.name().toLowerCase(Locale.ROOT)),
                    button -> this.showTab(t)
            ).bounds(tx, this.top() + 6, TAB_W, 16).build();
            // The active tab's button is disabled, which also marks it as the current tab.
            b.active = t != this.tab;
            this.addRenderableWidget(b);
            tx += TAB_W + 2;
        }
        // Settings cog at the left of the panel header, opposite the tabs.
        Button settings = Button.builder(Component.literal("\u2699"), b -> {
            // Set before setScreen, because setScreen calls removed() on this panel and that call
            // must not send CLOSE.
            this.toSettings = true;
            this.minecraft.gui.setScreen(new SettingsScreen(this));
        }).bounds(this.left() + 6, this.top() + 6, 16, 16).build();
        settings.setTooltip(Tooltip.create(Component.translatable("prototype.settings.title")));
        this.addRenderableWidget(settings);
        // The header widgets above are shared; only this switch differs per tab.
        switch (this.tab) {
            case WORKSHOP -> this.initWorkshop();
            case TEMPLATES -> this.initTemplates();
            case BUILD -> this.initBuild();
        }
    }

    /**
     * Leave and Enter close the panel after sending (close = true). Creating, rebuilding and
     * getting the square keep it open, so the next view update can redraw it.
     */
    private void initWorkshop() {
        int x = this.left() + 20;
        int w = PANEL_W - 40;
        int y = this.top() + 30;
        if (this.view.inner()) {
            this.addRenderableWidget(this.squareButton(x, this.top() + PANEL_H - 56, w));
            this.addRenderableWidget(Button.builder(Component.translatable("prototype.ui.leave"),
                    b -> this.send(Payloads.Op.LEAVE, true)).bounds(x, this.top() + PANEL_H - 30, w, 20).build());
            return;
        }
        switch (this.view.state()) {
            case NONE -> this.setup(x, y, w);
            // BUILDING adds no widgets; extractWorkshop draws the progress text and bar.
            case BUILDING -> {
            }
            case READY -> {
                if (this.rebuilding) {
                    this.setup(x, y, w);
                } else {
                    this.addRenderableWidget(this.squareButton(x, this.top() + PANEL_H - 82, w));
                    Button enter = Button.builder(Component.translatable("prototype.ui.enter"),
                            b -> this.send(Payloads.Op.ENTER, true)).bounds(x, this.top() + PANEL_H - 56, w, 20).build();
                    this.addRenderableWidget(enter);
                    Button rebuild = Button.builder(Component.translatable("prototype.ui.rebuild"), b -> {
                        this.rebuilding = true;
                        this.error = null;
                        this.rebuildWidgets();
                    }).bounds(x, this.top() + PANEL_H - 30, w, 20).build();
                    // Rebuilding needs permission and an empty plot. Only the occupied case gets
                    // an explanatory tooltip.
                    rebuild.active = this.view.mayCreate() && !this.view.occupied();
                    if (this.view.occupied()) {
                        rebuild.setTooltip(Tooltip.create(
                                Component.translatable("prototype.reason.plot_occupied")));
                    }
                    this.addRenderableWidget(rebuild);
                }
            }
        }
    }

    /**
     * Sends GIVE_SQUARE without closing the panel. The tooltip text depends on whether the player
     * is inside the plot.
     */
    private Button squareButton(int x, int y, int w) {
        Button square = Button.builder(Component.translatable("prototype.ui.get_square"),
                b -> this.send(Payloads.Op.GIVE_SQUARE, false)).bounds(x, y, w, 20).build();
        square.setTooltip(Tooltip.create(Component.translatable(this.view.inner()
                ? "prototype.ui.get_square_hint.inside" : "prototype.ui.square_hint")));
        return square;
    }

    /**
     * Splits the width into two halves with a 4-pixel gap: w = 260 gives half = 128. choice()
     * marks the selected kind and size, and each click only changes local fields and rebuilds.
     */
    private void setup(int x, int y, int w) {
        int half = (w - 4) / 2;
        this.addRenderableWidget(Button.builder(choice(Component.translatable("prototype.ui.kind.copy"), !this.flat), b -> {
            this.flat = false;
            this.rebuildWidgets();
        }).bounds(x, y + 14, half, 20).build());
        Button flatButton = Button.builder(choice(Component.translatable("prototype.ui.kind.flat"), this.flat), b -> {
            this.flat = true;
            this.rebuildWidgets();
        }).bounds(x + half + 4, y + 14, half, 20).build();
        // The flat option is drawn but disabled when the server forbids it. The constructor
        // already forced flat off in that case.
        flatButton.active = this.view.allowFlat();
        this.addRenderableWidget(flatButton);

        List<Integer> sizes = this.view.sizes();
        // Shares the width between the size buttons, with 4-pixel gaps: three sizes in 260 pixels
        // gives (260 - 8) / 3 = 84, at offsets 0, 88 and 176.
        int each = (w - 4 * (sizes.size() - 1)) / sizes.size();
        for (int i = 0; i < sizes.size(); i++) {
            int s = sizes.get(i);
            this.addRenderableWidget(Button.builder(choice(Component.literal(s + "×" + s), this.size == s), b -> {
                this.size = s;
                this.rebuildWidgets();
            }).bounds(x + i * (each + 4), y + 54, each, 20).build());
        }

        // In rebuild mode the build button sends REBUILD and takes half the width to make room for
        // Back. Otherwise it sends CREATE at full width.
        Button build = Button.builder(
                Component.translatable(this.rebuilding ? "prototype.ui.do_rebuild" : "prototype.ui.build"),
                b -> this.send(this.rebuilding ? Payloads.Op.REBUILD : Payloads.Op.CREATE, false)
        ).bounds(x, this.top() + PANEL_H - 30, this.rebuilding ? half : w, 20).build();
        build.active = this.view.mayCreate();
        if (!this.view.mayCreate()) {
            build.setTooltip(Tooltip.create(Component.translatable("prototype.reason.not_allowed")));
        }
        this.addRenderableWidget(build);

        if (this.rebuilding) {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> {
                this.rebuilding = false;
                this.rebuildWidgets();
            }).bounds(x + half + 4, this.top() + PANEL_H - 30, half, 20).build());
        }
    }

    /**
     * Inside a plot the save, box and paste-option controls take the upper area, so the template
     * list starts lower.
     */
    private int listTop() {
        return this.top() + (this.view.inner() ? 100 : 54);
    }

    /**
     * Rows that fit between listTop and the bottom button strip, at least 1. Outside a plot: (214
     * - 32 - 54) / 22 = 5. Inside: (214 - 32 - 100) / 22 = 3.
     */
    private int visibleRows() {
        return Math.max(1, (this.top() + PANEL_H - 32 - this.listTop()) / ROW_H);
    }

    /**
     * Resolves the stored id against the current list. If that id is gone, for example after a
     * delete, the first entry becomes the selection and is written back. Returns null only when
     * the list is empty.
     */
    private Payloads.@Nullable TemplateEntry selectedTemplate() {
        List<Payloads.TemplateEntry> list = ClientTemplates.list();
        for (Payloads.TemplateEntry e : list) {
            if (e.id() == this.selectedTemplate) {
                return e;
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        this.selectedTemplate = list.getFirst().id();
        return list.getFirst();
    }

    /**
     * Inside a plot the name box is 104 pixels narrower to leave room for the 100-pixel Save
     * button and a gap.
     */
    private void initTemplates() {
        if (this.importing) {
            this.initImport();
            return;
        }
        int x = this.left() + 12;
        int w = PANEL_W - 24;

        this.nameBox = new EditBox(this.font, x, this.top() + 28, w - (this.view.inner() ? 104 : 0), 18,
                Component.translatable("prototype.ui.template_name"));
        this.nameBox.setMaxLength(Templates.MAX_NAME);
        this.nameBox.setHint(Component.translatable("prototype.ui.template_name"));
        this.nameBox.setValue(this.name);
        this.nameBox.setResponder(s -> this.name = s);
        this.addRenderableWidget(this.nameBox);

        if (this.view.inner()) {
            Payloads.Box mine = ClientTemplates.mine();
            Button save = Button.builder(Component.translatable("prototype.ui.save"),
                    b -> this.sendTemplate(Payloads.TemplateOp.SAVE, 0))
                    .bounds(x + w - 100, this.top() + 27, 100, 20).build();
            // Saving needs both corners of the player's marked box.
            save.active = mine != null && mine.a() != null && mine.b() != null;
            if (!save.active) {
                save.setTooltip(Tooltip.create(Component.translatable("prototype.reason.no_selection")));
            }
            this.addRenderableWidget(save);

            Button boxPasted = Button.builder(Component.translatable("prototype.ui.box_pasted"),
                    b -> this.sendTemplate(Payloads.TemplateOp.BOX_PASTED, 0))
                    .bounds(x + w - 100, this.top() + 49, 100, 16).build();
            boxPasted.setTooltip(Tooltip.create(Component.translatable("prototype.ui.box_pasted_hint")));
            this.addRenderableWidget(boxPasted);

            // Splits the paste-option row into three buttons with 4-pixel gaps: (276 - 8) / 3 = 89
            // pixels each.
            int third = (w - 8) / 3;
            this.addRenderableWidget(Button.builder(Component.translatable(pasteAtCorner
                            ? "prototype.ui.paste_at.corner" : "prototype.ui.paste_at.designed"),
                    b -> {
                        this.pasteAtCorner = !this.pasteAtCorner;
                        this.rebuildWidgets();
                    }).bounds(x, this.top() + 74, third, 18).build());
            this.addRenderableWidget(Button.builder(
                            Component.translatable("prototype.ui.turn", turns * 90), b -> {
                                // The turn label shows turns * 90, so the cycle reads 0, 90, 180,
                                // 270, then back to 0.
                                this.turns = (this.turns + 1) % 4;
                                this.rebuildWidgets();
                            }).bounds(x + third + 4, this.top() + 74, third, 18).build());
            this.addRenderableWidget(Button.builder(
                            Component.translatable("prototype.ui.mirror." + this.mirror), b -> {
                                this.mirror = (this.mirror + 1) % 3;
                                this.rebuildWidgets();
                            }).bounds(x + 2 * (third + 4), this.top() + 74, third, 18).build());
        }

        List<Payloads.TemplateEntry> list = ClientTemplates.list();
        Payloads.TemplateEntry sel = this.selectedTemplate();
        // Clamps scroll to the range 0..size - rows. Seven templates in five rows allow a scroll
        // of up to 2. With fewer templates than rows the min goes negative and the max lifts it
        // back to 0.
        this.scroll = Math.max(0, Math.min(this.scroll, list.size() - this.visibleRows()));
        for (int r = 0; r < this.visibleRows() && this.scroll + r < list.size(); r++) {
            Payloads.TemplateEntry e = list.get(this.scroll + r);
            // The label is cut to w - 110 pixels while the button is w - 78 wide, which leaves
            // margin for choice()'s markers.
            String label = this.font.plainSubstrByWidth(e.name(), w - 110);
            Button row = Button.builder(choice(Component.literal(label), sel != null && e.id() == sel.id()), b -> {
                this.selectedTemplate = e.id();
                this.confirmDelete = -1;
                this.rebuildWidgets();
            }).bounds(x, this.listTop() + r * ROW_H, w - 78, 20).build();
            row.setTooltip(Tooltip.create(Component.translatable("prototype.ui.template_row",
                    e.name(), e.author(), e.blocks())));
            this.addRenderableWidget(row);
        }

        // Fits five buttons and four 4-pixel gaps into the width: (276 - 16) / 5 = 52.
        int fifth = (w - 16) / 5;
        int y = this.top() + PANEL_H - 28;
        // Outside a plot the first button shows the template as a placement instead of pasting it.
        Button first;
        if (this.view.inner()) {
            first = Button.builder(Component.translatable("prototype.ui.paste"),
                    b -> this.sendTemplate(Payloads.TemplateOp.PASTE, sel.id()))
                    .bounds(x, y, fifth, 20).build();
        } else {
            first = Button.builder(Component.translatable("prototype.ui.show"), b -> {
                this.selectNewest = true;
                // SHOW carries the template id and zero offsets. selectNewest makes the resulting
                // placement the selection on the build tab this handler switches to.
                this.sendPlacement(Payloads.PlacementOp.SHOW, 0, sel.id(), 0, 0, 0, BlockPos.ZERO);
                this.showTab(Tab.BUILD);
            }).bounds(x, y, fifth, 20).build();
            first.setTooltip(Tooltip.create(Component.translatable("prototype.ui.show_hint")));
        }
        Button export = Button.builder(Component.translatable("prototype.ui.export"), b -> {
            // The export runs on the client. Its outcome arrives later through the listener
            // registered in init, which replaces this "working" notice.
            this.notice = Component.translatable("prototype.ui.export.working", sel.name());
            this.error = null;
            ClientExports.export(sel.id(), sel.name());
        }).bounds(x + (fifth + 4), y, fifth, 20).build();
        export.setTooltip(Tooltip.create(Component.translatable("prototype.ui.export_hint")));
        // Rename has no field of its own; the new name is the name-box text that sendTemplate puts
        // into every TemplateAct.
        Button rename = Button.builder(Component.translatable("prototype.ui.rename"),
                b -> this.sendTemplate(Payloads.TemplateOp.RENAME, sel.id()))
                .bounds(x + 2 * (fifth + 4), y, fifth, 20).build();
        rename.setTooltip(Tooltip.create(Component.translatable("prototype.ui.rename_hint")));
        // Delete needs two clicks on the same template. The first click arms confirmDelete and
        // relabels the button; the second sends DELETE. Picking another row disarms it.
        Button delete = Button.builder(Component.translatable(
                sel != null && this.confirmDelete == sel.id()
                        ? "prototype.ui.delete_sure" : "prototype.ui.delete"), b -> {
            if (this.confirmDelete == sel.id()) {
                this.confirmDelete = -1;
                this.sendTemplate(Payloads.TemplateOp.DELETE, sel.id());
            } else {
                this.confirmDelete = sel.id();
                this.rebuildWidgets();
            }
        }).bounds(x + 3 * (fifth + 4), y, fifth, 20).build();
        // With no selection these four buttons are inactive, so their handlers, which dereference
        // sel, never run.
        for (Button b : List.of(first, export, rename, delete)) {
            b.active = sel != null;
            this.addRenderableWidget(b);
        }
        // Import acts on no row, so it stays active without a selection.
        Button importButton = Button.builder(Component.translatable("prototype.ui.import"),
                b -> this.showImport(true)).bounds(x + 4 * (fifth + 4), y, fifth, 20).build();
        importButton.setTooltip(Tooltip.create(Component.translatable("prototype.ui.import_hint")));
        this.addRenderableWidget(importButton);
    }

    /** Enter or leave the import browser. Leaving clears panel state and forgets the last file. */
    public void showImport(boolean show) {
        // Import is only offered on the templates tab, so any other tab turns this into a close.
        this.importing = show && this.tab == Tab.TEMPLATES;
        this.importFiles = this.importing ? ClientImports.list() : List.of();
        this.importScroll = 0;
        this.error = null;
        this.notice = null;
        if (!show) {
            // keep a just-imported template selected
            if (ClientImports.state() == ClientImports.State.DONE && ClientImports.lastImported() >= 0) {
                this.selectedTemplate = ClientImports.lastImported();
            }
            ClientImports.clear();
        }
        this.rebuildWidgets();
    }

    /**
     * The import browser shows a fixed four rows, starting at top + 56.
     */
    private int importRows() {
        return 4;
    }

    private void initImport() {
        int x = this.left() + 12;
        int w = PANEL_W - 24;
        // During a transfer both the file rows and Refresh are disabled, so a second import cannot
        // start before the first finishes. tick() rebuilds when the state moves on.
        boolean busy = ClientImports.state() == ClientImports.State.SENDING
                || ClientImports.state() == ClientImports.State.READING;

        // Each row is a button: clicking one starts the import of that file.
        this.importScroll = Math.max(0, Math.min(this.importScroll, this.importFiles.size() - this.importRows()));
        for (int r = 0; r < this.importRows() && this.importScroll + r < this.importFiles.size(); r++) {
            ClientImports.Entry e = this.importFiles.get(this.importScroll + r);
            Button row = Button.builder(Component.literal(this.font.plainSubstrByWidth(e.shown(), w - 60)),
                    b -> {
                        this.error = null;
                        // Starting an import only hands the path to ClientImports. Progress is
                        // polled from its state in tick() and extractImport.
                        ClientImports.start(e.path());
                        this.rebuildWidgets();
                    }).bounds(x, this.top() + 56 + r * ROW_H, w - 52, 20).build();
            row.active = !busy;
            row.setTooltip(Tooltip.create(Component.translatable("prototype.ui.import.row", e.shown())));
            this.addRenderableWidget(row);
        }

        int half = (w - 4) / 2;
        int y = this.top() + PANEL_H - 28;
        Button refresh = Button.builder(Component.translatable("prototype.ui.import.refresh"), b -> {
            this.importFiles = ClientImports.list();
            this.rebuildWidgets();
        }).bounds(x, y, half, 20).build();
        refresh.active = !busy;
        this.addRenderableWidget(refresh);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> this.showImport(false))
                .bounds(x + half + 4, y, half, 20).build());
    }

    /**
     * Draws the title, the folder, each visible file's size, and the import status. The row
     * buttons themselves come from initImport.
     */
    private void extractImport(GuiGraphicsExtractor g, int x0, int y0) {
        int x = x0 + 12;
        int w = PANEL_W - 24;
        g.text(this.font, Component.translatable("prototype.ui.import.title"), x, y0 + 28, 0xFFFFFFFF);
        Path dir = ClientImports.folder();
        // Show the folder as "parent/name/".
        String shown = (dir.getParent() != null && dir.getParent().getFileName() != null
                ? dir.getParent().getFileName() + "/" : "") + dir.getFileName() + "/";
        g.text(this.font, this.font.plainSubstrByWidth(shown, w), x, y0 + 40, 0xFF9A9AB0);

        if (this.importFiles.isEmpty()) {
            this.lines(g, x, y0 + 60, Component.translatable("prototype.ui.import.none"));
        }
        // File sizes, right-aligned beside each row's button
        for (int r = 0; r < this.importRows() && this.importScroll + r < this.importFiles.size(); r++) {
            ClientImports.Entry e = this.importFiles.get(this.importScroll + r);
            // Sizes round up to whole KB with a minimum of 1: 0 or 1 byte shows 1 KB, 1024 bytes
            // shows 1 KB, and 1025 bytes shows 2 KB.
            String kb = Compact.count(Math.max(1L, (e.size() + 1023L) / 1024L)) + " KB";
            g.text(this.font, kb, x + w - this.font.width(kb), y0 + 62 + r * ROW_H, 0xFF9A9AB0);
        }

        // IDLE has no status, so nothing is drawn. DONE and FAILED show the result message
        // ClientImports produced.
        Component status = switch (ClientImports.state()) {
            case SENDING -> Component.translatable("prototype.ui.import.sending",
                    ClientImports.name(), Math.round(ClientImports.progress() * 100f));
            case READING -> Component.translatable("prototype.ui.import.reading", ClientImports.name());
            case DONE, FAILED -> ClientImports.result();
            case IDLE -> null;
        };
        if (status != null) {
            // Red for failure, green for success, light grey while in progress.
            int colour = ClientImports.state() == ClientImports.State.FAILED ? 0xFFFF6060
                    : ClientImports.state() == ClientImports.State.DONE ? 0xFF80E080 : 0xFFE0E0E0;
            List<FormattedCharSequence> split = this.font.split(status, w);
            int dy = 0;
            // anchor the status text just above the bottom buttons
            int top = y0 + PANEL_H - 32 - split.size() * 10;
            for (FormattedCharSequence line : split) {
                g.text(this.font, line, x, top + dy, colour);
                dy += 10;
            }
        }
    }

    /**
     * Every template op carries the current name, turns, mirror and corner choice, whatever the
     * op. PASTE also closes the panel.
     */
    private void sendTemplate(Payloads.TemplateOp op, int id) {
        this.error = null;
        ClientPlayNetworking.send(new Payloads.TemplateAct(op, id, this.name, this.turns, this.mirror, this.pasteAtCorner));
        if (op == Payloads.TemplateOp.PASTE) {
            this.onClose();
        }
    }

    /**
     * Same fallback as selectedTemplate(): a vanished id is replaced by the first placement, and
     * null means there are no placements.
     */
    private Payloads.@Nullable PlacementEntry selectedEntry() {
        List<Payloads.PlacementEntry> list = Projections.placements();
        for (Payloads.PlacementEntry p : list) {
            if (p.id() == this.selected) {
                return p;
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        this.selected = list.getFirst().id();
        return list.getFirst();
    }

    /** Open the merge picker for "the selected placement plus more". */
    public void showMerge(boolean show) {
        // The merge picker belongs to the build tab; any other tab turns this into a close.
        this.merging = show && this.tab == Tab.BUILD;
        this.mergeScroll = 0;
        this.mergePicked.clear();
        var sel = this.selectedEntry();
        // The picker starts with the selected placement already ticked, when it is one of the
        // candidates.
        if (this.merging && sel != null && this.mergeable().contains(sel)) {
            this.mergePicked.add(sel.id());
        }
        this.error = null;
        this.rebuildWidgets();
    }

    /** Merge-able candidates: placements in the current dimension. */
    private List<Payloads.PlacementEntry> mergeable() {
        // Without a loaded level there is no current dimension, so there are no candidates.
        if (this.minecraft == null || this.minecraft.level == null) {
            return List.of();
        }
        ResourceKey<Level> here = this.minecraft.level.dimension();
        // Compares dimension keys with ==, the same comparison the link button and status() use.
        return Projections.placements().stream()
                .filter(e -> e.dimension() == here)
                .toList();
    }

    private int mergeRows() {
        return 4;
    }

    /**
     * The picker lists four candidates at a time under the name box. Each row shows a tick, the
     * template name and the origin coordinates.
     */
    private void initMerge() {
        int x = this.left() + 12;
        int w = PANEL_W - 24;

        EditBox box = new EditBox(this.font, x, this.top() + 28, w, 18, Component.translatable("prototype.ui.merge.name"));
        box.setMaxLength(Templates.MAX_NAME);
        box.setHint(Component.translatable("prototype.ui.merge.name"));
        box.setValue(this.mergeName);
        box.setResponder(s -> this.mergeName = s);
        this.addRenderableWidget(box);

        var list = this.mergeable();
        // Clamped the same way as the template list, against mergeRows().
        this.mergeScroll = Math.max(0, Math.min(this.mergeScroll, list.size() - this.mergeRows()));
        for (int r = 0; r < this.mergeRows() && this.mergeScroll + r < list.size(); r++) {
            var e = list.get(this.mergeScroll + r);
            boolean on = this.mergePicked.contains(e.id());
            String label = (on ? "✔ " : "   ")
                    + ProjectionHud.name(e.templateId())
                    + "  (" + e.origin().getX() + ", " + e.origin().getY() + ", " + e.origin().getZ() + ")";
            this.addRenderableWidget(Button.builder(Component.literal(this.font.plainSubstrByWidth(label, w - 12)), b -> {
                // Toggles the id: remove returns false when the id was not picked, and then the id
                // is added.
                if (!this.mergePicked.remove(e.id())) {
                    this.mergePicked.add(e.id());
                }
                this.rebuildWidgets();
            }).bounds(x, this.top() + 52 + r * ROW_H, w, 20).build());
        }

        int half = (w - 4) / 2;
        int y = this.top() + PANEL_H - 28;
        // The label shows how many placements are picked.
        Button go = Button.builder(
                Component.translatable("prototype.ui.merge.go", this.mergePicked.size()), b -> {
                    // Order follows the list, not the pick order.
                    List<Integer> ids = list.stream().map(Payloads.PlacementEntry::id)
                            .filter(this.mergePicked::contains).toList();
                    ClientPlayNetworking.send(new Payloads.PlacementMerge(ids, this.mergeName));
                    this.selectNewest = true; // select the merged placement when it arrives
                    this.merging = false;
                    this.rebuildWidgets();
                }).bounds(x, y, half, 20).build();
        // Merging needs at least two placements.
        go.active = this.mergePicked.size() >= 2;
        go.setTooltip(Tooltip.create(Component.translatable("prototype.ui.merge.go_hint")));
        this.addRenderableWidget(go);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> this.showMerge(false))
                .bounds(x + half + 4, y, half, 20).build());
    }

    /**
     * Sub-pages take the whole tab: the materials page is checked before the merge page, and both
     * replace the placement list.
     */
    private void initBuild() {
        if (this.materials) {
            this.initMaterials();
            return;
        }
        if (this.merging) {
            this.initMerge();
            return;
        }
        int x = this.left() + 12;
        int w = PANEL_W - 24;
        var list = Projections.placements();
        Payloads.PlacementEntry sel = this.selectedEntry();

        // Same clamp as the other lists, against BUILD_ROWS.
        this.buildScroll = Math.max(0, Math.min(this.buildScroll, list.size() - BUILD_ROWS));
        for (int r = 0; r < BUILD_ROWS && this.buildScroll + r < list.size(); r++) {
            var e = list.get(this.buildScroll + r);
            // Each row is an eye toggle at x, an info toggle at x + 22, and the selectable name
            // button from x + 44.
            int ry = this.top() + 28 + r * ROW_H;
            // The eye toggles this placement's overlay.
            boolean hidden = Projections.isHidden(e.id());
            var eye = SpriteIconButton
                    .builder(Component.translatable(hidden ? "prototype.ui.unhide" : "prototype.ui.hide"),
                            b -> {
                                // The hidden flag is captured when the row is built; the rebuild
                                // afterwards makes the next click use the new value.
                                Projections.setHidden(e.id(), !hidden);
                                this.rebuildWidgets();
                            }, true)
                    .sprite(Prototype.id(hidden ? "eye_closed" : "eye"), 11, 11)
                    .size(20, 20)
                    .build();
            // The tooltip carries the details the row cannot: what this structure is, where it was
            // placed, and its standing.
            eye.setTooltip(Tooltip.create(
                    Component.translatable(hidden ? "prototype.ui.eye.hidden" : "prototype.ui.eye.shown",
                                    ProjectionHud.name(e.templateId()))
                            .append("\n").append(where(e))
                            .append("\n").append(this.status(e, false))));
            eye.setX(x);
            eye.setY(ry);
            this.addRenderableWidget(eye);
            // The info toggle: whether this placement is quiet.
            boolean quiet = Projections.isQuiet(e.id());
            var info = SpriteIconButton
                    .builder(Component.translatable(quiet ? "prototype.ui.info.off" : "prototype.ui.info.on"),
                            b -> {
                                Projections.setQuiet(e.id(), !quiet);
                                this.rebuildWidgets();
                            }, true)
                    .sprite(Prototype.id(quiet ? "info_off" : "info"), 11, 11)
                    .size(20, 20)
                    .build();
            info.setTooltip(Tooltip.create(
                    Component.translatable(quiet ? "prototype.ui.info.off" : "prototype.ui.info.on")));
            info.setX(x + 22);
            info.setY(ry);
            this.addRenderableWidget(info);
            String label = this.font.plainSubstrByWidth(ProjectionHud.name(e.templateId()), w - 114);
            Button row = Button.builder(choice(Component.literal(label), sel != null && e.id() == sel.id()), b -> {
                this.selected = e.id();
                this.confirmRemove = -1;
                this.rebuildWidgets();
            }).bounds(x + 44, ry, w - 90, 20).build();
            this.addRenderableWidget(row);
        }

        // Every control below acts on one placement, so with no placements the tab is only the
        // empty list.
        if (sel == null) {
            return;
        }
        int id = sel.id();
        int rowA = this.top() + PANEL_H - 76;
        // Fits six nudge buttons and five 4-pixel gaps: (276 - 20) / 6 = 42.
        int sixth = (w - 20) / 6;
        // Nudge moves the origin: 1 block per click, 16 with shift.
        String[] axes = {"X−", "X+", "Y−", "Y+", "Z−", "Z+"};
        for (int i = 0; i < 6; i++) {
            // Maps index i to an axis and a direction: i = 3 gives axis 1 (Y) and sign +1,
            // matching the "Y+" label. With shift held, dy = +16.
            int axis = i / 2;
            int sign = i % 2 == 0 ? -1 : 1;
            Button nudge = Button.builder(Component.literal(axes[i]), b -> {
                int step = sign * (this.minecraft.hasShiftDown() ? 16 : 1);
                // The 0 after id fills the templateId slot; MOVE carries only the offsets.
                this.sendPlacement(Payloads.PlacementOp.MOVE, id,
                        0, axis == 0 ? step : 0, axis == 1 ? step : 0, axis == 2 ? step : 0, BlockPos.ZERO);
            }).bounds(x + i * (sixth + 4), rowA, sixth, 20).build();
            nudge.setTooltip(Tooltip.create(Component.translatable("prototype.ui.nudge_hint")));
            this.addRenderableWidget(nudge);
        }
        // Three-column and four-column widths: (276 - 8) / 3 = 89 and (276 - 12) / 4 = 66.
        int third = (w - 8) / 3;
        // With Litematica present the bottom row holds four buttons, otherwise three.
        int quarter = (w - 12) / 4;
        int rowB = this.top() + PANEL_H - 52;
        Button turn = Button.builder(Component.translatable("prototype.ui.turn_placement"),
                        b -> this.sendPlacement(Payloads.PlacementOp.TURN, id, 0, 0, 0, 0, BlockPos.ZERO))
                .bounds(x, rowB, third, 20).build();
        turn.setTooltip(Tooltip.create(Component.translatable("prototype.ui.turn_hint")));
        this.addRenderableWidget(turn);
        this.addRenderableWidget(Button.builder(Component.translatable("prototype.ui.mirror_placement"),
                        b -> this.sendPlacement(Payloads.PlacementOp.MIRROR, id, 0, 0, 0, 0, BlockPos.ZERO))
                .bounds(x + third + 4, rowB, third, 20).build());
        // The bill needs the projection, which may still be on the way — disable rather than
        // open an empty panel, and say why.
        Button bill = Button.builder(Component.translatable("prototype.ui.materials"),
                        b -> this.showMaterials(true))
                .bounds(x + 2 * (third + 4), rowB, third, 20).build();
        // billSeen remembers the state this button was built with, so tick() can tell when a
        // projection finishes loading.
        bill.active = Projections.projection(id) != null;
        this.billSeen = bill.active;
        bill.setTooltip(Tooltip.create(bill.active
                ? Component.translatable("prototype.ui.materials_hint") : this.status(sel, false)));
        this.addRenderableWidget(bill);
        int rowC = this.top() + PANEL_H - 28;
        boolean litematica = ClientLitematica.available();
        // next counts the cells already used in the bottom row. Layers always takes cell 0. With
        // the link button, merge is cell 2 and remove cell 3; without it, merge is cell 1 and
        // remove cell 2.
        int cell = litematica ? quarter : third;
        Button layers = Button.builder(Component.translatable("prototype.ui.layers."
                        + Projections.layerMode().name().toLowerCase(Locale.ROOT)), b -> {
                    Projections.cycleLayerMode();
                    this.rebuildWidgets();
                }).bounds(x, rowC, cell, 20).build();
        layers.setTooltip(Tooltip.create(Component.translatable("prototype.ui.layers_hint")));
        this.addRenderableWidget(layers);
        int next = 1;
        if (litematica) {
            // Link or unlink this placement with Litematica.
            boolean on = ClientLitematica.linked(id);
            // choice() marks the button when this placement is linked. The toggle gets the
            // placement and its display name.
            Button lit = Button.builder(choice(Component.translatable("prototype.ui.litematica"), on),
                            b -> {
                                ClientLitematica.toggle(sel, ProjectionHud.name(sel.templateId()));
                                this.rebuildWidgets();
                            })
                    .bounds(x + cell + 4, rowC, cell, 20).build();
            lit.setTooltip(Tooltip.create(Component.translatable(on
                    ? "prototype.ui.litematica_off_hint" : "prototype.ui.litematica_hint")));
            // Only placements in the current dimension can be linked.
            lit.active = this.minecraft.level != null
                    && this.minecraft.level.dimension() == sel.dimension();
            this.addRenderableWidget(lit);
            next = 2;
        }
        // Merging needs the whole list, and the rows only show three, so this opens its own picker.
        Button merge = Button.builder(Component.translatable("prototype.ui.merge"),
                        b -> this.showMerge(true))
                .bounds(x + next * (cell + 4), rowC, cell, 20).build();
        merge.setTooltip(Tooltip.create(Component.translatable("prototype.ui.merge_hint")));
        this.addRenderableWidget(merge);
        next++;
        // Remove needs two clicks on the same placement, like template delete. Selecting another
        // row disarms it.
        this.addRenderableWidget(Button.builder(Component.translatable(
                        this.confirmRemove == id ? "prototype.ui.remove_sure" : "prototype.ui.remove"), b -> {
                    if (this.confirmRemove == id) {
                        this.confirmRemove = -1;
                        this.sendPlacement(Payloads.PlacementOp.REMOVE, id, 0, 0, 0, 0, BlockPos.ZERO);
                    } else {
                        this.confirmRemove = id;
                        this.rebuildWidgets();
                    }
                }).bounds(x + next * (cell + 4), rowC, cell, 20).build());
    }

    /** Open or leave the materials bill. */
    public void showMaterials(boolean show) {
        // Opening the bill is only possible on the build tab. Leaving sets materials to false
        // first, so refreshBill then just empties the bill.
        this.materials = show && this.tab == Tab.BUILD;
        this.matScroll = 0;
        this.notice = null;
        this.refreshBill();
        this.rebuildWidgets();
    }

    /**
     * Recompute the bill from the selected placement's loaded projection and ask
     * {@link ClientCounts} for the counts of the items it lists.
     */
    private void refreshBill() {
        // Clears the old bill first, so each early return below leaves no stale numbers from a
        // previous placement.
        this.billLines = List.of();
        this.billTotals = null;
        this.billProjection = null;
        if (!this.materials || this.minecraft == null || this.minecraft.level == null) {
            return;
        }
        Payloads.PlacementEntry sel = this.selectedEntry();
        Projection p = sel == null ? null : Projections.projection(sel.id());
        if (p == null) {
            return;
        }
        // The bill is computed against the current level and the projection's current layer
        // selection, so it follows layer-mode changes on the next refresh.
        Bill<Item> bill = p.bill(this.minecraft.level, Projections.layers(p));
        this.billProjection = p;
        this.billTotals = bill.totals();
        // Lines are named by each item's hover name. missingOnly is passed on to the bill as its
        // filter flag.
        this.billLines = bill.lines(item -> new ItemStack(item).getHoverName().getString(), this.missingOnly);
        // Asks for counts of every item key in the bill; extractMaterials later reads the bank
        // counts back through ClientCounts.bank.
        ClientCounts.want(bill.keys());
    }

    @Override
    public void tick() {
        // Each check below watches one piece of client-side state that has no event of its own,
        // and rebuilds only when that state changes.
        super.tick();
        // The link button follows the selected placement's link state; rebuild when it changes.
        if (this.tab == Tab.BUILD && !this.materials && ClientLitematica.available()) {
            Payloads.PlacementEntry sel = this.selectedEntry();
            boolean linked = sel != null && ClientLitematica.linked(sel.id());
            if (linked != this.linkSeen) {
                this.linkSeen = linked;
                this.rebuildWidgets();
            }
        }
        // The materials button's enabledness follows whether the projection has loaded.
        if (this.tab == Tab.BUILD && !this.materials && !this.merging) {
            var sel = this.selectedEntry();
            // Rebuilding runs initBuild, which updates billSeen again, so this fires once per
            // change and not on every tick.
            if (sel != null && (Projections.projection(sel.id()) != null) != this.billSeen) {
                this.rebuildWidgets();
            }
        }
        // The import state is polled; a change swaps the browser's widgets.
        if (this.importing && ClientImports.state() != this.importSeen) {
            this.importSeen = ClientImports.state();
            this.rebuildWidgets();
        }
        // Refresh the open bill once a second.
        if (this.materials && ++this.billAge >= 20) {
            this.billAge = 0;
            this.refreshBill();
        }
    }

    /**
     * Height of one bill row. matRows fits (214 - 90) / 18 = 6 rows.
     */
    private static final int MAT_ROW = 18;
    private int matRows() {
        return Math.max(1, (PANEL_H - 90) / MAT_ROW);
    }

    /** Bill columns: right edges, relative to the panel's left inset. */
    private static final int COL_LEFT = 150;
    private static final int COL_NEED = 186;
    private static final int COL_HAVE = 226;
    private static final int COL_BANKS = 276;

    /**
     * The bill rows themselves are drawn, not widgets. Only the filter toggle, Copy and Back are
     * buttons.
     */
    private void initMaterials() {
        int x = this.left() + 12;
        int w = PANEL_W - 24;
        int third = (w - 8) / 3;
        int row = this.top() + PANEL_H - 28;
        this.addRenderableWidget(Button.builder(Component.translatable(this.missingOnly
                        ? "prototype.ui.materials.missing_only" : "prototype.ui.materials.all"), b -> {
                    // Changing the filter changes which lines exist, so the scroll resets and the
                    // bill is recomputed before the rebuild.
                    this.missingOnly = !this.missingOnly;
                    this.matScroll = 0;
                    this.refreshBill();
                    this.rebuildWidgets();
                }).bounds(x, row, third, 20).build());
        Button copy = Button.builder(Component.translatable("prototype.ui.materials.copy"),
                        b -> this.copyMaterials())
                .bounds(x + third + 4, row, third, 20).build();
        copy.setTooltip(Tooltip.create(Component.translatable("prototype.ui.materials.copy_hint")));
        this.addRenderableWidget(copy);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                        b -> this.showMaterials(false))
                .bounds(x + 2 * (third + 4), row, third, 20).build());
    }

    /** Copy exactly what the list contains to the clipboard: no more, no fewer. */
    public void copyMaterials() {
        // Does nothing until a bill has been computed for a selected placement. The text is a
        // title line, then one line per bill entry with left, name and need.
        Payloads.PlacementEntry sel = this.selectedEntry();
        if (sel == null || this.billProjection == null) {
            return;
        }
        StringBuilder text = new StringBuilder(Component.translatable("prototype.materials.export.title",
                ProjectionHud.name(sel.templateId()), this.filterLabel()).getString());
        for (Bill.Line<Item> l : this.billLines) {
            text.append('\n').append(Component.translatable("prototype.materials.export.line",
                    l.left(), l.name(), l.need()).getString());
        }
        this.minecraft.keyboardHandler.setClipboard(text.toString());
        this.notice = Component.translatable("prototype.ui.materials.copied", this.billLines.size());
    }

    /** The layer-filter segment of the bill identity: which bands the numbers answer for. */
    private Component filterLabel() {
        // Names a layer band only when a layer mode other than ALL is on and the bill's projection
        // is the focused one; otherwise the bill counts all layers. The layer is shown 1-based:
        // layer() = 0 of 5 layers reads as 1 and 5.
        Projection p = this.billProjection;
        if (p == null || Projections.layerMode() == Projections.LayerMode.ALL
                || p != Projections.focus()) {
            return Component.translatable("prototype.ui.materials.filter.all");
        }
        return Component.translatable("prototype.ui.materials.filter."
                        + Projections.layerMode().name().toLowerCase(Locale.ROOT),
                Projections.layer() + 1, p.layers());
    }

    /**
     * Without a selection or a computed bill this shows only a reason line, from the same status()
     * text the build tab uses.
     */
    private void extractMaterials(GuiGraphicsExtractor g, int x0, int y0, int mx, int my) {
        int x = x0 + 12;
        int w = PANEL_W - 24;
        Payloads.PlacementEntry sel = this.selectedEntry();
        if (sel == null || this.billProjection == null || this.billTotals == null) {
            this.lines(g, x, y0 + 32, sel == null
                    ? Component.translatable("prototype.ui.no_placements") : this.status(sel, false));
            return;
        }
        g.text(this.font, this.font.plainSubstrByWidth(
                        Component.translatable("prototype.ui.materials.title",
                                ProjectionHud.name(sel.templateId()), this.filterLabel()).getString(), w - 90),
                x, y0 + 28, 0xFFFFFFFF);
        // Totals at the right of the title line.
        Component sum = Component.translatable("prototype.ui.materials.left",
                Compact.count(this.billTotals[2]), Compact.count(this.billTotals[0]));
        g.text(this.font, sum, x + w - this.font.width(sum), y0 + 28, 0xFFC79AF5);

        // Without bank data the banks header and column are skipped, and bank counts as 0 in the
        // colouring below.
        boolean banks = ClientCounts.banks();
        int hy = y0 + 44;
        g.text(this.font, Component.translatable("prototype.ui.materials.col.item"), x, hy, 0xFF9A9AB0);
        right(g, Component.translatable("prototype.ui.materials.col.left"), x + COL_LEFT, hy, 0xFF9A9AB0);
        right(g, Component.translatable("prototype.ui.materials.col.need"), x + COL_NEED, hy, 0xFF9A9AB0);
        right(g, Component.translatable("prototype.ui.materials.col.have"), x + COL_HAVE, hy, 0xFF9A9AB0);
        if (banks) {
            right(g, Component.translatable("prototype.ui.materials.col.banks"), x + COL_BANKS, hy, 0xFF9A9AB0);
        }

        if (this.billLines.isEmpty()) {
            // An empty list under "missing only" with needed blocks above zero means everything is
            // done; otherwise the bill has nothing in it.
            this.lines(g, x, y0 + 60, Component.translatable(this.missingOnly && this.billTotals[0] > 0
                    ? "prototype.ui.materials.done" : "prototype.ui.materials.empty"));
        }
        // The clamp runs while drawing, because a refresh every second can shrink billLines under
        // the current scroll.
        this.matScroll = Math.max(0, Math.min(this.matScroll, this.billLines.size() - this.matRows()));
        for (int r = 0; r < this.matRows() && this.matScroll + r < this.billLines.size(); r++) {
            Bill.Line<Item> l = this.billLines.get(this.matScroll + r);
            int y = y0 + 56 + r * MAT_ROW;
            g.item(new ItemStack(l.key()), x, y);
            g.text(this.font, this.font.plainSubstrByWidth(l.name(), 98), x + 20, y + 5, 0xFFE0E0E0);
            // carried() counts what the player holds right now, at every frame, rather than values
            // stored with the bill.
            long have = this.carried(l.key());
            long bank = banks ? ClientCounts.bank(l.key()) : 0;
            // The "left" cell is tinted by whether carried (and banked) items cover it.
            int leftColour = l.left() == 0 ? 0xFF7A7A7A
                    : have >= l.left() ? 0xFF80E080
                    : have + bank >= l.left() ? 0xFFE0C060 : 0xFFFFFFFF;
            right(g, Component.literal(Compact.count(l.left())), x + COL_LEFT, y + 5, leftColour);
            right(g, Component.literal(Compact.count(l.need())), x + COL_NEED, y + 5, 0xFFB0B0B0);
            right(g, Component.literal(Compact.count(have)), x + COL_HAVE, y + 5, 0xFFB0B0B0);
            if (banks) {
                right(g, Component.literal(Compact.count(bank)), x + COL_BANKS, y + 5, 0xFFB0B0B0);
            }
            // Hit-tests the full row width and MAT_ROW height to show the placed and needed counts
            // as a tooltip.
            if (mx >= x && mx < x + w && my >= y && my < y + MAT_ROW) {
                g.setTooltipForNextFrame(Component.translatable("prototype.ui.materials.row",
                        l.name(), l.placed(), l.need()), mx, my);
            }
        }
        if (this.notice != null) {
            g.centeredText(this.font, this.notice, this.width / 2, y0 + PANEL_H - 40, 0xFF80E080);
        }
    }

    /**
     * Right-aligns text so its last pixel sits at rightEdge.
     */
    private void right(GuiGraphicsExtractor g, Component text, int rightEdge, int y, int colour) {
        g.text(this.font, text, rightEdge - this.font.width(text), y, colour);
    }

    /**
     * Every placement op shares one payload shape; ops that do not move send zero offsets and
     * BlockPos.ZERO.
     */
    private void sendPlacement(Payloads.PlacementOp op, int id, int templateId,
                               int dx, int dy, int dz, BlockPos pos) {
        this.error = null;
        ClientPlayNetworking.send(new Payloads.PlacementAct(op, id, templateId, dx, dy, dz, pos));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (this.tab == Tab.TEMPLATES && this.importing && dy != 0) {
            // Scrolling the wheel up gives dy > 0, and the signum step moves the index one row
            // toward 0. The result is clamped to 0..size - rows.
            int next = Math.max(0, Math.min(Math.max(0, this.importFiles.size() - this.importRows()), this.importScroll - (int) Math.signum(dy)));
            if (next != this.importScroll) {
                this.importScroll = next;
                this.rebuildWidgets();
            }
            return true;
        }
        if (this.tab == Tab.TEMPLATES && dy != 0) {
            int max = Math.max(0, ClientTemplates.list().size() - this.visibleRows());
            int next = Math.max(0, Math.min(max, this.scroll - (int) Math.signum(dy)));
            if (next != this.scroll) {
                this.scroll = next;
                this.rebuildWidgets();
            }
            return true;
        }
        if (this.tab == Tab.BUILD && this.merging && dy != 0) {
            int next = Math.max(0, Math.min(Math.max(0, this.mergeable().size() - this.mergeRows()),
                    this.mergeScroll - (int) Math.signum(dy)));
            if (next != this.mergeScroll) {
                this.mergeScroll = next;
                this.rebuildWidgets();
            }
            return true;
        }
        if (this.tab == Tab.BUILD && this.materials && dy != 0) {
            // The bill rows are drawn each frame, so changing matScroll is enough and needs no
            // rebuild.
            this.matScroll = Math.max(0, Math.min(Math.max(0, this.billLines.size() - this.matRows()),
                    this.matScroll - (int) Math.signum(dy)));
            return true;
        }
        if (this.tab == Tab.BUILD && dy != 0) {
            int max = Math.max(0, Projections.placements().size() - BUILD_ROWS);
            int next = Math.max(0, Math.min(max, this.buildScroll - (int) Math.signum(dy)));
            if (next != this.buildScroll) {
                this.buildScroll = next;
                this.rebuildWidgets();
            }
            return true;
        }
        // Zero dy, and the workshop tab, fall through to the default handling.
        return super.mouseScrolled(mx, my, dx, dy);
    }

    private static Component choice(Component label, boolean chosen) {
        // Marks a chosen option with arrows on both sides; used for kind, size, template,
        // placement and link buttons.
        return chosen ? Component.literal("▶ ").append(label).append(" ◀") : label;
    }

    /**
     * Every bench Act carries the bench, the chosen kind and the chosen size, even for ops that
     * ignore them.
     */
    private void send(Payloads.Op op, boolean close) {
        this.error = null;
        ClientPlayNetworking.send(new Payloads.Act(op, this.view.bench(), this.flat, this.size));
        if (close) {
            this.onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // The super call runs first so the text below is drawn over the panel and its widgets.
        super.extractRenderState(g, mx, my, pt);
        int x0 = this.left();
        int y0 = this.top();
        // The title starts at x0 + 28 to clear the 16-pixel settings cog at x0 + 6.
        g.text(this.font, this.title, x0 + 28, y0 + 10, 0xFFFFFFFF);

        switch (this.tab) {
            case WORKSHOP -> this.extractWorkshop(g, x0, y0);
            case TEMPLATES -> this.extractTemplates(g, x0, y0);
            case BUILD -> {
                if (this.materials) {
                    this.extractMaterials(g, x0, y0, mx, my);
                } else if (this.merging) {
                    // Below two candidates the help text is swapped for a notice that there is
                    // nothing to merge.
                    this.lines(g, x0 + 12, y0 + PANEL_H - 54,
                            Component.translatable(this.mergeable().size() < 2
                                    ? "prototype.ui.merge.none" : "prototype.ui.merge.help"));
                } else {
                    this.extractBuild(g, x0, y0);
                }
            }
        }
        if (this.error != null) {
            // The setup pages have size buttons where the usual error line would land
            boolean setupPage = this.tab == Tab.WORKSHOP && !this.view.inner()
                    && (this.view.state() == Payloads.PlotState.NONE || this.rebuilding);
            // The error row is placed where each page has free space: above the bottom buttons on
            // most pages, and below the name box on the template tab.
            int ey = y0 + switch (this.tab) {
                case WORKSHOP -> PANEL_H - (setupPage ? 42 : 76);
                case TEMPLATES -> view.inner() ? 62 : 48;
                case BUILD -> PANEL_H - 88;
            };
            g.centeredText(this.font, this.error, this.width / 2, ey, 0xFFFF6060);
        }
    }

    /**
     * Inside a plot only a fixed message is shown. Outside, the text follows the server state, and
     * rebuild mode reuses the setup text.
     */
    private void extractWorkshop(GuiGraphicsExtractor g, int x0, int y0) {
        int x = x0 + 20;
        int y = y0 + 28;
        if (this.view.inner()) {
            this.lines(g, x, y, Component.translatable("prototype.ui.inside"));
            return;
        }
        switch (this.view.state()) {
            case BUILDING -> {
                this.lines(g, x, y, Component.translatable("prototype.ui.building",
                        Math.round(this.view.progress() * 100)));
                // The bar's track spans x to x0 + 280, which is 260 pixels, and the fill is 260 ×
                // progress: a progress of 0.5 fills 130 pixels.
                int barY = y0 + 107;
                g.fill(x, barY, x0 + PANEL_W - 20, barY + 8, 0xFF2A2A2A);
                g.fill(x, barY, x + Math.round(260 * this.view.progress()), barY + 8, 0xFF9566D6);
            }
            case READY -> {
                if (!this.rebuilding) {
                    this.lines(g, x, y, Component.translatable(
                            this.view.flat() ? "prototype.ui.ready.flat" : "prototype.ui.ready.copy",
                            this.view.plotId(), this.view.size(), this.view.size()));
                    return;
                }
                this.setupText(g, x, y);
            }
            default -> this.setupText(g, x, y);
        }
    }

    /**
     * Captions sit above the kind and size buttons that setup() places at y + 14 and y + 54.
     */
    private void setupText(GuiGraphicsExtractor g, int x, int y) {
        g.text(this.font, Component.translatable(this.rebuilding
                ? "prototype.ui.rebuild_title" : "prototype.ui.setup_title"), x, y, 0xFFFFFFFF);
        // The size shown in the description is size × 16 blocks on each side: size 4 gives 64 ×
        // 64.
        int blocks = this.size * 16;
        // Caption above the size picker.
        g.text(this.font, Component.translatable("prototype.ui.size_label"), x, y + 44, 0xFFC0C0C0);
        this.lines(g, x, y + 84, Component.translatable(this.flat
                ? "prototype.ui.describe.flat" : "prototype.ui.describe.copy", blocks, blocks));
        if (this.rebuilding) {
            this.lines(g, x, y + 118, Component.translatable("prototype.ui.rebuild_warning"));
        }
    }

    private void extractTemplates(GuiGraphicsExtractor g, int x0, int y0) {
        if (this.importing) {
            this.extractImport(g, x0, y0);
            return;
        }
        int x = x0 + 12;
        int w = PANEL_W - 24;
        // A notice is hidden while an error is present, because both use the same row.
        if (this.notice != null && this.error == null) {
            g.centeredText(this.font, this.notice, this.width / 2, y0 + (this.view.inner() ? 62 : 48), 0xFF80E080);
        }
        if (this.view.inner()) {
            Payloads.Box mine = ClientTemplates.mine();
            // Box sizes are inclusive of both corners: x = 10 and x = 14 give 5 blocks.
            Component box = mine == null || mine.a() == null || mine.b() == null
                    ? Component.translatable("prototype.ui.mark_hint")
                    : Component.translatable("prototype.ui.box",
                    Math.abs(mine.a().getX() - mine.b().getX()) + 1,
                    Math.abs(mine.a().getY() - mine.b().getY()) + 1,
                    Math.abs(mine.a().getZ() - mine.b().getZ()) + 1);
            // Leave room for the buttons to the right.
            g.text(this.font, this.font.plainSubstrByWidth(box.getString(), w - 108), x, y0 + 53, 0xFFC0C0C0);
        }
        List<Payloads.TemplateEntry> list = ClientTemplates.list();
        if (list.isEmpty()) {
            this.lines(g, x, this.listTop() + 4, Component.translatable("prototype.ui.no_templates"));
            return;
        }
        // Sizes in the row's right gutter; the buttons carry the names
        for (int r = 0; r < this.visibleRows() && this.scroll + r < list.size(); r++) {
            Payloads.TemplateEntry e = list.get(this.scroll + r);
            String dims = e.sizeX() + "×" + e.sizeY() + "×" + e.sizeZ();
            g.text(this.font, this.font.plainSubstrByWidth(dims, 72),
                    x + w - 72, this.listTop() + r * ROW_H + 6, 0xFF9A9AB0);
        }
    }

    /**
     * Each visible row gets its brief status in the right gutter. Below the list come the selected
     * placement's position and its full status, starting at y0 + 28 + 3 × 22 + 2 = y0 + 96.
     */
    private void extractBuild(GuiGraphicsExtractor g, int x0, int y0) {
        int x = x0 + 12;
        int w = PANEL_W - 24;
        List<Payloads.PlacementEntry> list = Projections.placements();
        if (list.isEmpty()) {
            this.lines(g, x, y0 + 32, Component.translatable("prototype.ui.no_placements"));
            return;
        }
        for (int r = 0; r < BUILD_ROWS && this.buildScroll + r < list.size(); r++) {
            var e = list.get(this.buildScroll + r);
            g.text(this.font, this.status(e, true), x + w - 42, y0 + 34 + r * ROW_H, 0xFFC79AF5);
        }
        Payloads.PlacementEntry sel = this.selectedEntry();
        if (sel == null) {
            return;
        }
        int y = y0 + 28 + BUILD_ROWS * ROW_H + 2;
        g.text(this.font, where(sel), x, y, 0xFFC0C0C0);
        g.text(this.font, this.status(sel, false), x, y + 11, 0xFFE0E0E0);
    }

    /** How many of the item the player carries; a placeholder item counts every stack that fits it. */
    private long carried(Item item) {
        // With no player the count is 0.
        if (this.minecraft.player == null) {
            return 0L;
        }
        // A normal item is counted with the inventory's own count. A placeholder item adds up
        // every inventory slot whose item fits its kind.
        var kind = Placeholders.kindOf(item);
        if (kind == null) {
            return this.minecraft.player.getInventory().countItem(item);
        }
        long n = 0L;
        Inventory inv = this.minecraft.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && Placeholders.itemFits(kind, s.getItem())) {
                n += s.getCount();
            }
        }
        return n;
    }

    /** Where a placement sits and how it is oriented. */
    private static Component where(Payloads.PlacementEntry e) {
        return Component.translatable("prototype.ui.placement.where",
                e.origin().getX(), e.origin().getY(), e.origin().getZ(),
                Math.floorMod(e.turns(), 4) * 90,
                Component.translatable("prototype.ui.mirror." + e.mirror()));
    }

    /**
     * Checks run in a fixed order: hidden, then another dimension, then projection not yet loaded,
     * then progress. The brief form is either a short label or a bare percentage for the list
     * gutter.
     */
    private Component status(Payloads.PlacementEntry e, boolean brief) {
        // Hidden outranks everything else.
        if (Projections.isHidden(e.id())) {
            return Component.translatable(brief ? "prototype.ui.placement.hidden_short"
                    : "prototype.ui.placement.hidden");
        }
        if (this.minecraft.level == null || this.minecraft.level.dimension() != e.dimension()) {
            return Component.translatable(brief ? "prototype.ui.placement.elsewhere_short"
                    : "prototype.ui.placement.elsewhere");
        }
        Projection p = Projections.projection(e.id());
        if (p == null) {
            return Component.translatable(brief ? "prototype.ui.placement.loading_short"
                    : "prototype.ui.placement.loading");
        }
        // Progress is treated as a fraction: 0.425 rounds to 43%.
        int pct = Math.round(p.progress() * 100);
        if (brief) {
            return Component.literal(pct + "%");
        }
        return Component.translatable("prototype.ui.placement.progress",
                pct, p.built(), p.wanted(), p.missing(), p.wrong());
    }

    /**
     * Wraps text at PANEL_W - 40 pixels and steps 10 pixels per line, so callers must leave room
     * for the longest translation.
     */
    private void lines(GuiGraphicsExtractor g, int x, int y, Component text) {
        int dy = 0;
        for (FormattedCharSequence line : this.font.split(text, PANEL_W - 40)) {
            g.text(this.font, line, x, y + dy, 0xFFE0E0E0);
            dy += 10;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);
        int x0 = this.left();
        int y0 = this.top();
        // A translucent panel body with one-pixel accent lines along its top and bottom edges.
        g.fill(x0, y0, x0 + PANEL_W, y0 + PANEL_H, 0xE0101018);
        g.fill(x0, y0, x0 + PANEL_W, y0 + 1, 0xFF9566D6);
        g.fill(x0, y0 + PANEL_H - 1, x0 + PANEL_W, y0 + PANEL_H, 0xFF9566D6);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    @Override
    public void removed() {
        super.removed();
        // Clears the export listener set in init, so no result arrives at a closed panel.
        ClientExports.listen(null);
        // The settings screen comes back to this panel: the server session stays open.
        if (this.toSettings) {
            this.toSettings = false;
            return;
        }
        // CLOSE is sent only when the Act channel can still send, which is not the case when the
        // panel closes because the connection is gone.
        if (ClientPlayNetworking.canSend(Payloads.Act.TYPE)) {
            ClientPlayNetworking.send(new Payloads.Act(Payloads.Op.CLOSE, this.view.bench(), false, 0));
        }
    }
}
