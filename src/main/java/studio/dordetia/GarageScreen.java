/*
 * Builds and draws the client-side garage menu: a tab bar, grids of circuit, car, helmet and suit
 * cards, race and pit option panels, and a showroom view, with all names taken from a bundled JSON
 * catalog. Player picks live in the static `choices` object. `choose` updates it locally and sends
 * a numbered `GarageNetwork.Action`, and `sync` replaces it whenever the server sends fresh state.
 * `init` recreates every widget for the current tab and page each time `rebuildWidgets` runs.
 * `extractRenderState` paints the background, text and panels first and then lets `super` draw the
 * widgets on top. Starting a race or city locks the widgets until a matching `sync` reply arrives.
 */
package studio.dordetia;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class GarageScreen extends Screen {
    /**
     * Loaded once during class initialisation; `read` throws `IllegalStateException` on any
     * failure, so a missing or malformed resource makes the class itself fail to initialise.
     */
    private static final JsonObject CATALOG = read("garage-catalog.json");
    /**
     * The position in this array is the `tab` value; -1, which is outside the array, selects the
     * showroom, and tabs 4 and 6 get their own option panels instead of card grids.
     */
    private static final String[] TABS = {"CIRCUITS", "CARS", "HELMETS", "SUITS", "RACE", "EXPLORE", "PITS"};
    private static final int BG = 0xFF081424;
    private static final int PANEL = 0xFF10243B;
    private static final int INK = 0xFFEEF6FF;
    private static final int MUTED = 0xFFB5C9E0;
    private static final int ACCENT = 0xFF63B9FF;
    private static final int HOVER = 0xFF18385A;
    private static final int SELECTED = 0xFF12395C;
    private static final int LINE = 0xFF345577;
    private static final int EDGE = 0xFF4F86BD;
    private static final int ICE = 0xFFA8D8FF;
    private static final int SIGNAL = 0xFFFF7A5C;

    /**
     * Static, so every screen instance shares it and it outlives a closed screen. `choose` edits
     * it ahead of the server, and `sync` replaces it wholesale, which discards any local edit the
     * server did not echo back.
     */
    private static JsonObject choices = new JsonObject();

    /**
     * -1 means showroom, 0 to 6 index TABS; `page` is re-clamped in `init` and `pager`, so callers
     * may set it loosely.
     */
    private int tab;
    private int page;
    /**
     * Reset to 1 on every `init` and raised only by `pager`, so `pagerShown` is true only for grid
     * tabs that actually built a pager in this pass.
     */
    private int pages = 1;
    private int left;
    private int wide;
    private int cardHeight;
    private int columns;
    /**
     * Set by `act` while a race (26) or city (44) request is pending; `sync` compares
     * `startAction` with the server's "request" value to decide whether a reply belongs to this
     * request.
     */
    private boolean starting;
    private int startAction;
    private String startMessage = "";
    /**
     * `routes` holds the parsed points of each circuit for the screen's lifetime, while
     * `routeGeometry` holds rasterised paths keyed by circuit and cell size and is cleared on each
     * `init` because cell sizes follow the window size.
     */
    private final Map<Integer, double[][]> routes = new HashMap<>();
    private final Map<String, int[][]> routeGeometry = new HashMap<>();
    /**
     * One cached ItemStack per model path, filled lazily by `iconStack`, so each frame reuses the
     * same stacks instead of building new ones.
     */
    private final Map<String, ItemStack> icons = new HashMap<>();
    private GarageLayout layout;

    /**
     * `requireNonNull` turns a missing resource into an exception inside the try block, so a
     * missing file and a parse failure both surface as the same wrapped error.
     */
    private static JsonObject read(String path) {
        try (var in = GarageScreen.class.getResourceAsStream("/" + path)) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception failure) {
            throw new IllegalStateException("Missing garage catalog", failure);
        }
    }

    public GarageScreen(int initial) {
        super(Component.literal("APEX GRID Garage"));
        // Clamps the requested tab into -1..6; for example 9 becomes 6 and -5 becomes the showroom
        // (-1).
        tab = Math.max(-1, Math.min(TABS.length - 1, initial));
    }

    /**
     * Receives the server's full garage state as JSON text; a malformed string or a non-object
     * throws here before any field is touched.
     */
    public static void sync(String json) {
        choices = JsonParser.parseString(json).getAsJsonObject();
        Minecraft client = Minecraft.getInstance();
        // A missing "apex" key counts as false.
        ApexClient.onGarageState(choices.has("apex") && choices.get("apex").getAsBoolean());
        // Reacts only when the open screen is a GarageScreen waiting on a start and the reply's
        // "request" equals its own `startAction`, so replies to earlier or other requests are
        // ignored.
        if (client.gui.screen() instanceof GarageScreen screen && screen.starting && chosen("request", 0) == screen.startAction) {
            int state = chosen("start", 0);
            // Start states 2 and 3 close the menu after releasing held keys, so no key stays
            // marked as pressed when control returns to the game. A negative state clears
            // `starting`, shows a retry hint and rebuilds, and the rebuilt widgets come back
            // active. Any other state keeps waiting.
            if (state == 2 || state == 3) { KeyMapping.releaseAll(); screen.onClose(); }
            else if (state < 0) { screen.starting = false; screen.startMessage = screen.startAction == 44 ? "City loading failed. Select EXPLORE CITY to retry." : "Grid loading failed. Select START RACE to retry."; screen.rebuildWidgets(); }
        }
    }

    /**
     * Returns `fallback` only when the key is absent; a present but non-numeric value makes
     * `getAsInt` throw. Each caller passes its own default, for example track 6 and team 0.
     */
    private static int chosen(String key, int fallback) { return choices.has(key) ? choices.get(key).getAsInt() : fallback; }

    /**
     * The local value is written before sending, so the chosen tile highlights at once. The server
     * receives only the action id, for example team 3 sends 12 (3 + 9), and must map the id back
     * to key and value itself.
     */
    private void choose(String key, int value, int action) {
        choices.addProperty(key, value);
        ClientPlayNetworking.send(new GarageNetwork.Action(action));
    }

    /**
     * Every action is dropped while a start is pending. Only 26 and 44 keep the screen open and
     * wait for `sync`; every other action is sent and then closes the screen immediately.
     */
    private void act(int action) {
        if (starting) return;
        if (action == 26 || action == 44) {
            starting = true; startAction = action;
            startMessage = action == 44 ? "Preparing your city... Loading car and streets." : "Preparing your race... Loading grid and cars.";
            // Locks the current widgets; a later rebuild recreates them active, which is why
            // `init` repeats this lock at its end.
            for (var child : children()) if (child instanceof AbstractWidget widget) widget.active = false;
            ClientPlayNetworking.send(new GarageNetwork.Action(action));
        } else { ClientPlayNetworking.send(new GarageNetwork.Action(action)); onClose(); }
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        // Drops rasters built for the previous window size; the `routes` point cache is kept
        // because it does not depend on size.
        routeGeometry.clear();
        pages = 1;
        layout = GarageLayout.of(width, height);
        wide = layout.width();
        left = layout.left();
        columns = layout.columns();
        cardHeight = layout.cardHeight();
        // The tab bar order differs from TABS: the entry at position i shows `shortTabs[i]` but
        // switches to `targets[i]`, so PITS (6) is drawn before EXPLORE (5).
        String[] shortTabs = {"HOME", "CIRCUIT", "CARS", "HELMET", "SUITS", "RACE", "PITS", "EXPLORE"};
        int[] targets = {-1, 0, 1, 2, 3, 4, 6, 5};
        for (int i = 0; i < targets.length; i++) {
            int target = targets[i];
            // Each edge is computed from the full width rather than by adding widths, so rounding
            // never accumulates; with `wide` 800, tile 1 starts at left + 100 and is 100 - 3 = 97
            // wide, leaving a 3-pixel gap.
            int tileLeft = left + wide * i / targets.length;
            int tileWidth = wide * (i + 1) / targets.length - wide * i / targets.length - 3;
            // Below 640 pixels every tile uses its short label; otherwise the showroom tile reads
            // SHOWROOM and the others use their TABS name.
            String label = wide < 640 ? shortTabs[i] : target == -1 ? "SHOWROOM" : TABS[target];
            addRenderableWidget(new NavigationTile(tileLeft, 43, tileWidth, 24, label, () -> tab == target, () -> { tab = target; page = 0; rebuildWidgets(); }));
        }

        if (tab == -1) showroomControls();
        else if (tab == 4) raceOptions();
        else if (tab == 6) pitOptions();
        else {
        // Every grid tab shows exactly eight entries, so the catalog's circuits, teams and
        // palettes arrays and `RaceCar.TEAMS` must each hold at least eight.
        int count = 8;
        int pageSize = columns * 2;
        int cardWidth = (wide - (columns - 1) * 8) / columns;
        // This is ceiling division minus one; with 3 columns the page size is 6, so (8 + 5) / 6 -
        // 1 = 1 and the valid pages are 0 and 1.
        int maxPage = Math.max(0, (count + pageSize - 1) / pageSize - 1);
        page = Math.max(0, Math.min(maxPage, page));
        int firstIndex = page * pageSize;
        for (int index = firstIndex; index < Math.min(count, firstIndex + pageSize); index++) {
            final int item = index;
            // `column` is the slot within the current page (0 to pageSize - 1); `% columns` picks
            // the grid column and `/ columns` picks the row, of which there are at most two.
            int column = index - firstIndex;
            int x = left + column % columns * (cardWidth + 8);
            int y = layout.top() + column / columns * (cardHeight + 8);
            String title, subtitle, model;
            int routeId = -1;
            BooleanSupplier selectedTile;
            Runnable action;
            // The circuit and explore tabs list the same circuits; only the subtitle differs, and
            // on the explore tab a tap also starts the city.
            if (tab == 0 || tab == 5) {
                JsonObject circuit = CATALOG.getAsJsonArray("circuits").get(index).getAsJsonObject();
                title = circuit.get("name").getAsString();
                subtitle = tab == 5 ? "CITY / FREE DRIVE" : "Lap: " + circuit.get("length_blocks").getAsInt() + " m";
                model = null; routeId = index;
                // With no stored track, circuit 6 is shown as selected, matching the default used
                // in the header and the pit rules.
                selectedTile = () -> chosen("track", 6) == item;
                // Circuit i sends action i + 1 (1 to 8); on the explore tab `act(44)` follows at
                // once, so the track choice is sent before the start request.
                action = () -> { choose("track", item, item + 1); if (tab == 5) act(44); };
            }
            else if (tab == 1) {
                title = CATALOG.getAsJsonArray("teams").get(index).getAsString(); subtitle = "Team car";
                // Assumes `RaceCar.TEAMS` and the catalog's "teams" array share the same order,
                // since one index feeds both the model path and the title.
                model = "garage/car/" + RaceCar.TEAMS[index];
                selectedTile = () -> chosen("team", 0) == item;
                action = () -> choose("team", item, item + 9);
            }
            else {
                JsonObject palette = CATALOG.getAsJsonArray("palettes").get(index).getAsJsonObject();
                // Helmets (tab 2) and suits (tab 3) list the same palettes but show different
                // fields and store separate keys; their action ids start at 28 and 36
                // respectively.
                title = palette.get(tab == 2 ? "nickname" : "colour_name").getAsString();
                subtitle = palette.get("inspired_by").getAsString();
                String key = tab == 2 ? "helmet" : "suit";
                model = "garage/" + key + "_" + palette.get("slug").getAsString();
                // The fallback -1 matches no index, so no helmet or suit card is highlighted until
                // one has been picked.
                selectedTile = () -> chosen(key, -1) == item;
                action = () -> choose(key, item, (tab == 2 ? 28 : 36) + item);
            }
            addRenderableWidget(new Tile(x, y, cardWidth, cardHeight, title, subtitle, model, selectedTile, action, routeId));
        }
        // `count` is fixed at 8, so a pager appears only when fewer than eight cards fit on one
        // page (columns * 2 < 8).
        if (count > pageSize) pager((count + pageSize - 1) / pageSize);
        }

        // Three equal footer buttons sit 34 pixels above the bottom edge, with two 6-pixel gaps
        // between them, so `buttonWidth` is (wide - 12) / 3.
        final int footerY = height - 34;
        final int footerGap = 6;
        final int buttonWidth = (wide - footerGap * 2) / 3;
        addRenderableWidget(new Tile(left, footerY, buttonWidth, 24, wide < 480 ? "START" : "START RACE", "", "prop/tyre_soft", () -> false, () -> act(26), -1));
        addRenderableWidget(new Tile(left + buttonWidth + footerGap, footerY, buttonWidth, 24, "EXPLORE CITY", "", null, () -> false, () -> act(44), -1));
        addRenderableWidget(new Tile(left + buttonWidth * 2 + footerGap * 2, footerY, buttonWidth, 24, "BACK TO DRIVE", "", null, () -> false, this::onClose, -1));
        // Re-applies the lock from `act` when a rebuild, such as a resize, happens while a start
        // request is still pending.
        if (starting) for (var child : children()) if (child instanceof AbstractWidget widget) widget.active = false;
    }

    /**
     * Places invisible click areas over the artwork that `showroom` paints. `panelRows` uses the
     * same formula as `outfitHeight` there, so the two links cover the helmet and suit halves
     * exactly.
     */
    private void showroomControls() {
        final int panelLeft = layout.sideLeft();
        final int panelTop = layout.top();
        final int panelWidth = layout.sideWidth();
        final int panelRows = (layout.height() - 8) / 2;
        addRenderableWidget(new ShowroomLink(panelLeft, panelTop, panelWidth / 2, panelRows,
                "Select helmet", () -> { tab = 2; page = 0; rebuildWidgets(); }));
        addRenderableWidget(new ShowroomLink(panelLeft + panelWidth / 2, panelTop, panelWidth - panelWidth / 2, panelRows,
                "Select racing suit", () -> { tab = 3; page = 0; rebuildWidgets(); }));
        // With a collection strip, eight car chips run along the bottom of the hero bay; otherwise
        // the whole bay becomes one link to the cars tab.
        if (layout.collectionStrip()) {
            // With `heroWidth` 400, each slot is (400 - 16) / 8 = 48 pixels and each chip is drawn
            // 46 wide, leaving a 2-pixel gap.
            final int chipWidth = (layout.heroWidth() - 16) / TEAM_CHIPS;
            for (int index = 0; index < TEAM_CHIPS; index++)
                addRenderableWidget(new CarChip(left + 8 + index * chipWidth, layout.bottom() - 34, chipWidth - 2, 26, index));
        } else addRenderableWidget(new ShowroomLink(left, layout.top(), layout.heroWidth(), layout.height(),
                "Choose your car", () -> { tab = 1; page = 0; rebuildWidgets(); }));
    }

    /**
     * Returns null when nothing is chosen (-1) or when the stored index falls outside the palettes
     * array, and callers show a placeholder in that case.
     */
    private JsonObject palette(String key) {
        int index = chosen(key, -1);
        var palettes = CATALOG.getAsJsonArray("palettes");
        return index >= 0 && index < palettes.size() ? palettes.get(index).getAsJsonObject() : null;
    }

    /**
     * Paints the showroom artwork; it runs before `super.extractRenderState`, so the showroom
     * links and chips are drawn on top of it.
     */
    private void showroom(GuiGraphicsExtractor graphics) {
        final int x = left, y = layout.top(), width = layout.heroWidth(), height = layout.height();
        // The team index is clamped to 0..7, so a bad value from the server still selects a real
        // car.
        final int team = Math.max(0, Math.min(7, chosen("team", 0)));

        // Hero garage bay for the paddock; every width crops with a scissor.
        graphics.enableScissor(x, y, x + width, y + height);
        graphics.fill(x, y, x + width, y + height, 0xFF0D1E33);
        graphics.outline(x, y, width, height, EDGE);
        // Draws five ceiling light strips spread across the bay, each at least 8 pixels wide.
        for (int i = 0; i < 5; i++) {
            int stripeX = x + 12 + i * (width - 24) / 5;
            graphics.fill(stripeX, y + 4, stripeX + Math.max(8, (width - 44) / 5), y + 6, 0xFFCFE6FF);
            graphics.fill(stripeX, y + 6, stripeX + Math.max(8, (width - 44) / 5), y + 8, 0xFF2C4A6B);
        }
        // The floor line moves 62 pixels up when the car chip strip is shown, leaving room for the
        // chips underneath.
        int floorY = y + height - (layout.collectionStrip() ? 62 : 22);
        graphics.fill(x + 1, floorY - 18, x + width - 1, y + height - 1, 0xFF0B1421);
        for (int i = 1; i < 6; i++) {
            int glowX = x + i * width / 6;
            graphics.fill(glowX, floorY - 18, glowX + 1, y + height - 2, 0xFF203040);
        }
        // Ten rows form an elliptical turntable: the inset is 0 near the middle rows and grows
        // toward the ends. Row 0 gives (0 - 4.5) / 5 = -0.9, so tapered = 1 - sqrt(0.19) ≈ 0.56
        // and the inset is about 0.21 of the width. Row 8 is drawn as a lighter rim.
        for (int row = 0; row < 10; row++) {
            double tapered = 1.0 - Math.sqrt(Math.max(0.0, 1.0 - Math.pow((row - 4.5) / 5.0, 2.0)));
            int inset = (int) (tapered * width * 0.37);
            graphics.fill(x + width / 8 + inset, floorY - 9 + row, x + width * 7 / 8 - inset, floorY - 8 + row,
                    row == 8 ? 0xFF3F74A8 : 0xFF1A3450);
        }
        // The two headings appear only on bays at least 150 pixels tall; shorter bays start the
        // car 13 pixels below the top instead of 43.
        if (height >= 150) {
            graphics.text(font, "THE PADDOCK", x + 12, y + 18, ACCENT, false);
            graphics.text(font, "YOUR CAR", x + 12, y + 31, MUTED, false);
        }
        // The car area is never shorter than 34 pixels, even when the floor sits close to
        // `carTop`.
        int carTop = y + (height >= 150 ? 43 : 13), carHeight = Math.max(34, floorY - carTop + 3);
        fittedIcon(graphics, "garage/car/" + RaceCar.TEAMS[team], x + 12, carTop, width - 24,
            carHeight, true);
        String carName = CATALOG.getAsJsonArray("teams").get(team).getAsString();
        graphics.text(font, font.plainSubstrByWidth(carName, width - 24), x + 12,
            y + height - (layout.collectionStrip() ? 49 : 15), INK, false);
        graphics.disableScissor();

        // Helmet and suit preview tiles.
        int panelLeft = layout.sideLeft(), panelWidth = layout.sideWidth(), outfitY = y,
                outfitHeight = (height - 8) / 2;
        graphics.fill(panelLeft, outfitY, panelLeft + panelWidth, outfitY + outfitHeight, PANEL);
        graphics.outline(panelLeft, outfitY, panelWidth, outfitHeight, EDGE);
        graphics.fill(panelLeft + panelWidth / 2, outfitY + 6, panelLeft + panelWidth / 2 + 1, outfitY + outfitHeight - 6, LINE);
        for (int piece = 0; piece < 2; piece++) {
            String key = piece == 0 ? "helmet" : "suit";
            var palette = palette(key);
            int segX = panelLeft + piece * panelWidth / 2;
            int segWidth = piece == 0 ? panelWidth / 2 : panelWidth - panelWidth / 2;
            graphics.enableScissor(segX, outfitY, segX + segWidth, outfitY + outfitHeight);
            // Scales the 16-pixel item to fit the segment width minus 12 pixels of padding and the
            // height minus 30 pixels of text (at least 16). With `segWidth` 100 and `outfitHeight`
            // 120, the result is min(88 / 16, 90 / 16) = 5.5.
            float scale = Math.min((segWidth - 12) / 16f, Math.max(16, outfitHeight - 30) / 16f);
            // The item spans 16 × scale pixels, so subtracting 8 × scale from the segment centre
            // centres it horizontally.
            if (palette != null) icon(graphics, "garage/" + key + "_" + palette.get("slug").getAsString(), segX + segWidth / 2 - Math.round(8 * scale), outfitY + 5, scale);
            else if (outfitHeight >= 64) {
                String empty = font.plainSubstrByWidth("NOT SELECTED", segWidth - 12);
                graphics.text(font, empty, segX + (segWidth - font.width(empty)) / 2, outfitY + Math.max(8, (outfitHeight - 30) / 2), MUTED, false);
            }
            String name = palette == null ? (piece == 0 ? "Select a helmet" : "Select a suit") : palette.get(piece == 0 ? "nickname" : "colour_name").getAsString();
            if (outfitHeight >= 64) graphics.text(font, font.plainSubstrByWidth(name, segWidth - 12), segX + 6, outfitY + outfitHeight - 26, INK, false);
            graphics.text(font, piece == 0 ? "HELMET >" : "SUIT >", segX + 6, outfitY + outfitHeight - 13, ACCENT, false);
            graphics.disableScissor();
        }

        // Trophy cabinet below the outfit tiles.
        int cabinetTop = outfitY + outfitHeight + 8, cabinetHeight = height - outfitHeight - 8;
        graphics.enableScissor(panelLeft, cabinetTop, panelLeft + panelWidth, cabinetTop + cabinetHeight);
        graphics.fill(panelLeft, cabinetTop, panelLeft + panelWidth, cabinetTop + cabinetHeight, 0xFF18222C);
        graphics.outline(panelLeft, cabinetTop, panelWidth, cabinetHeight, 0xFF705E39);
        graphics.fill(panelLeft + 8, cabinetTop + 4, panelLeft + panelWidth - 8, cabinetTop + 6, 0xFFEAD6A0);
        int shelfY = cabinetTop + cabinetHeight - 23, slotWidth = panelWidth / 3;
        for (int trophy = 0; trophy < 3; trophy++) {
            // Trophy centres fall at 1/6, 3/6 and 5/6 of the panel width, the middle of each
            // third.
            int center = panelLeft + (trophy * 2 + 1) * panelWidth / 6;
            // The middle trophy stands on a taller plinth (8 pixels against 3) and gets a larger
            // size limit.
            int raise = trophy == 1 ? 8 : 3, plinth = Math.max(8, slotWidth - 12);
            graphics.fill(center - plinth / 2, shelfY - raise, center + (plinth + 1) / 2, shelfY, 0xFF0B1421);
            graphics.fill(center - plinth / 2, shelfY - raise, center + (plinth + 1) / 2, shelfY - raise + 1, 0xFF846E42);
            int scaleLimit = Math.max(8, slotWidth - (trophy == 1 ? 6 : 16));
            fittedIcon(graphics, "garage/trophy", center - scaleLimit / 2, cabinetTop + 10, scaleLimit, Math.max(4, shelfY - raise - cabinetTop - 10), true);
        }
        graphics.fill(panelLeft + 8, cabinetTop + cabinetHeight - 19, panelLeft + panelWidth - 8, cabinetTop + cabinetHeight - 17, 0xFF705E39);
        graphics.text(font, font.plainSubstrByWidth("TROPHY CABINET", panelWidth - 12), panelLeft + 6, cabinetTop + cabinetHeight - 12, 0xFFE7CC89, false);
        graphics.disableScissor();
    }

    /**
     * One chip per team, matching the 0..7 clamp and the eight catalog entries.
     */
    private static final int TEAM_CHIPS = 8;


    /**
     * Draws nothing but a hover or focus outline, because the artwork underneath comes from
     * `showroom`.
     */
    private final class ShowroomLink extends Button {
        ShowroomLink(int x, int y, int width, int height, String label, Runnable action) {
            super(x, y, width, height, Component.literal(label), button -> action.run(), DEFAULT_NARRATION);
        }
        @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            if (isHoveredOrFocused()) graphics.outline(getX(), getY(), getWidth(), getHeight(), ACCENT);
        }
    }

    /**
     * A small car button on the showroom strip that picks its team the same way the cars tab does.
     */
    private final class CarChip extends Button {
        private final int team;
        CarChip(int x, int y, int width, int height, int team) {
            super(x, y, width, height, Component.literal("Select " + CATALOG.getAsJsonArray("teams").get(team).getAsString()), button -> {}, DEFAULT_NARRATION);
            this.team = team;
        }
        /**
         * Overriding `onPress` replaces the click behaviour, so the empty handler passed to
         * `super` never runs.
         */
        @Override public void onPress(InputWithModifiers input) { choose("team", team, team + 9); }
        @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            int x = getX(), y = getY(), width = getWidth(), height = getHeight();
            boolean selected = chosen("team", 0) == team;
            graphics.fill(x, y, x + width, y + height, isHoveredOrFocused() ? HOVER : selected ? SELECTED : PANEL);
            graphics.outline(x, y, width, height, selected ? ACCENT : EDGE);
            graphics.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
            // The icon is capped at 1.25 scale and shrinks for narrow chips; a 22-pixel chip gives
            // (22 - 4) / 20 = 0.9.
            float scale = Math.min(1.25f, (width - 4) / 20f);
            icon(graphics, "garage/car/" + RaceCar.TEAMS[team],
                    x + width / 2 - Math.round(8 * scale), y + 2, scale);
            graphics.disableScissor();
            if (selected) graphics.fill(x + 1, y + height - 3, x + width - 1, y + height - 1, ACCENT);
        }
    }

    /**
     * Builds a 3×3 grid with rows for pace, grid size and laps. Each card sends its row's base id
     * plus the column, so 11 cars sends 17 + 2 = 19 and 5 laps sends 20 + 2 = 22.
     */
    private void raceOptions() {
        String[][] labels = {
                {"Practice: top 97 km/h", "Sport: top 144 km/h", "Pro: top 187 km/h"},
                {"4 cars", "7 cars", "11 cars"},
                {"1 lap", "3 laps", "5 laps"}};
        String[] keys = {"pace", "grid", "laps"};
        int[][] values = {{0, 1, 2}, {4, 7, 11}, {1, 3, 5}};
        int[] actions = {23, 17, 20};
        int cardWidth = (wide - 16) / 3;
        // The height is clamped to 22..60, so these tiles always use the compact row layout in
        // `Tile`, which switches to the large layout only above 60.
        int cardHeight = Math.max(22, Math.min(60, (layout.height() - 16) / 3));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) {
                String key = keys[row]; int value = values[row][column], action = actions[row] + column;
                // The pace row shows tyre props from hard to soft, the grid row shows a car, and
                // the laps row has no icon.
                String model = row == 0 ? "prop/tyre_" + new String[] {"hard", "medium", "soft"}[column] : row == 1 ? "car/vela" : null;
                addRenderableWidget(new Tile(left + column * (cardWidth + 8), layout.top() + row * (cardHeight + 8), cardWidth,
                        cardHeight, labels[row][column], row == 0 && cardHeight >= 34 ? new String[] {"Relaxed rivals", "Balanced rivals", "Expert rivals"}[column] : "", model,
                        () -> chosen(key, key.equals("pace") ? 1 : key.equals("grid") ? 4 : 1) == value, () -> choose(key, value, action), -1));
            }
    }

    /**
     * True only on circuit 0 with more than one lap. With no stored choices, the defaults (track
     * 6, 1 lap) give false.
     */
    private boolean rivalPitsLocallyAvailable() {
        return chosen("track", 6) == 0 && chosen("laps", 1) > 1;
    }

    /**
     * Combines three inputs into one line of text: the stored request, the local rule from
     * `rivalPitsLocallyAvailable`, and the server's "rival_pits_available" flag.
     */
    private String rivalPitStatus() {
        boolean requested = chosen("rival_pits", 0) == 1;
        if (!rivalPitsLocallyAvailable())
            return requested ? "ON, but only works at Azure Harbor with 3 or 5 laps" : "OFF (only works at Azure Harbor with 3 or 5 laps)";
        return chosen("rival_pits_available", 0) == 1
            ? (requested ? "ON for the next race grid" : "OFF for the next race grid")
            : (requested ? "ON, waiting for the server to confirm" : "OFF, waiting for the server to confirm");
    }

    /**
     * Two toggle tiles sit 33 pixels below the panel top, below the two status lines that
     * `pitPanel` draws; Off sends 45 and On sends 46.
     */
    private void pitOptions() {
        int rowY = layout.top() + 33;
        int rowWidth = (wide - 24) / 2;
        addRenderableWidget(new Tile(left + 8, rowY, rowWidth, 24, "Off", "", null,
                () -> chosen("rival_pits", 0) == 0, () -> choose("rival_pits", 0, 45), -1));
        addRenderableWidget(new Tile(left + 16 + rowWidth, rowY, rowWidth, 24, "On", "", null,
                () -> chosen("rival_pits", 0) == 1, () -> choose("rival_pits", 1, 46), -1));
    }

    /**
     * Draws the backdrop and text for the pits tab; the toggles from `pitOptions` land between the
     * status line at +17 and the note at +66.
     */
    private void pitPanel(GuiGraphicsExtractor graphics) {
        int panelTop = layout.top();
        graphics.fill(left, panelTop, left + wide, layout.bottom(), PANEL);
        graphics.outline(left, panelTop, wide, layout.height(), EDGE);
        graphics.text(font, font.plainSubstrByWidth("Rival pit visits", wide - 16), left + 8, panelTop + 3, INK, false);
        graphics.text(font, font.plainSubstrByWidth(rivalPitStatus(), wide - 16), left + 8, panelTop + 17, MUTED, false);
        graphics.text(font, font.plainSubstrByWidth("Only at Azure Harbor GP, with 3 or 5 laps", wide - 16),
                left + 8, panelTop + 66, MUTED, false);
    }

    /**
     * Drawing order matters: background, header, identity line and hint text come first, then the
     * showroom or pit panel, and `super` draws the widgets last so they sit on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, BG);
        graphics.fill(0, 0, 4, height, ACCENT);
        graphics.text(font, "APEX GRID  /  MOTORSPORT", left, 16, INK, false);
        String fan = "FAN-MADE · MINECRAFT: JAVA EDITION";
        graphics.text(font, fan, left + Math.max(0, wide - font.width(fan)), 29, MUTED, false);
        // Both lookups clamp their index to 0..7, so out-of-range stored values still name a real
        // circuit and car.
        String identity = CATALOG.getAsJsonArray("circuits").get(Math.max(0, Math.min(7, chosen("track", 6)))).getAsJsonObject().get("name").getAsString()
                + "  /  Car: " + CATALOG.getAsJsonArray("teams").get(Math.max(0, Math.min(7, chosen("team", 0)))).getAsString();
        graphics.text(font, font.plainSubstrByWidth(identity, wide), left, height - 62, ACCENT, false);
        // A pending or failed start message always wins over the per-tab hint.
        String message = !startMessage.isEmpty() ? startMessage : tab == -1 ? "Your car. Your colours. Your next lap." : tab == 5 ? "Visit any city. No clock, no rivals. G returns here." : tab == 6 ? "Changes apply to your next race grid." : tab == 2 || tab == 3 ? "Helmet and suit colours can be mixed independently." : "W/S drive  |  A/D steer  |  G garage  |  F5 camera";
        int messageWidth = wide;
        String drawMessage = font.plainSubstrByWidth(message, wide);
        // When a pager shares the line, the message keeps at least 40 pixels, and `fit` swaps in a
        // shorter wording if the full text does not fit.
        if (pagerShown()) {
            int[] pager = pagerBox();
            messageWidth = Math.max(40, wide - pager[2] - 8);
            drawMessage = fit(message, !startMessage.isEmpty() ? (startAction == 44 ? "City failed. Retry EXPLORE CITY." : "Grid failed. Retry START RACE.") : tab == 5 ? "Free drive in any city. G = garage." : tab == 2 || tab == 3 ? "Mix any helmet with any suit." : "W/S drive  A/D steer  G garage", messageWidth);
        }
        // On the circuits tab, the start-marker legend replaces the hint unless a start message is
        // present.
        if (startMessage.isEmpty() && tab == 0) circuitLegend(graphics, messageWidth);
        else graphics.text(font, drawMessage, left, height - 49, starting ? ACCENT : MUTED, false);
        if (pagerShown()) {
            int[] pager = pagerBox();
            String pageText = "Page " + (page + 1) + "/" + pages;
            graphics.text(font, pageText, pager[0] + (pager[2] - font.width(pageText)) / 2, pager[1] + 4, INK, false);
        }
        if (tab == -1) showroom(graphics);
        if (tab == 6) pitPanel(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Draws a circuit map inside a cell. The points are parsed once per circuit; any read or parse
     * error caches a two-point diagonal instead. `RouteRaster.build` returns `path[0]` as the
     * start point and each later entry as a rectangle (x0, y0, x1, y1) relative to the cell.
     */
    private void route(GuiGraphicsExtractor graphics, int index, int cellLeft, int cellTop, int cellWidth, int cellHeight) {
        double[][] points = routes.computeIfAbsent(index, routeIndex -> {
            JsonObject circuit = CATALOG.getAsJsonArray("circuits").get(routeIndex).getAsJsonObject();
            try (var in = GarageScreen.class.getResourceAsStream("/" + circuit.get("route_file").getAsString())) {
                var array = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in))).getAsJsonArray();
                double[][] values = new double[array.size()][2];
                for (int i = 0; i < array.size(); i++) {
                    values[i][0] = array.get(i).getAsJsonArray().get(0).getAsDouble();
                    values[i][1] = array.get(i).getAsJsonArray().get(1).getAsDouble();
                }
                return values;
            } catch (Exception ignored) { return new double[][] {{0, 0}, {1, 1}}; }
        });
        // The key joins circuit and size, for example "3:184:80", so each card size gets its own
        // raster.
        int[][] path = routeGeometry.computeIfAbsent(index + ":" + cellWidth + ":" + cellHeight,
                key -> RouteRaster.build(points, cellWidth, cellHeight));
        for (int i = 1; i < path.length; i++) {
            int[] segment = path[i];
            graphics.fill(cellLeft + segment[0], cellTop + segment[1], cellLeft + segment[2], cellTop + segment[3], ACCENT);
        }
        // A 5×5 marker is centred on the start point, the same square that the legend explains.
        int startX = cellLeft + path[0][0];
        int startY = cellTop + path[0][1];
        graphics.fill(startX - 2, startY - 2, startX + 3, startY + 3, SIGNAL);
    }

    /**
     * A selectable card. A non-negative `routeId` makes it show a circuit map instead of a model,
     * and the narration joins the label and subtitle.
     */
    private final class Tile extends Button {
        final String label, sub, model;
        final BooleanSupplier selected;
        final int routeId;

        Tile(int x, int y, int width, int height, String label, String sub, String model, BooleanSupplier selected, Runnable action, int routeId) {
            super(x, y, width, height, Component.literal(label + (sub.isEmpty() ? "" : " / " + sub)), button -> action.run(), DEFAULT_NARRATION);
            this.label = label; this.sub = sub; this.model = model; this.selected = selected; this.routeId = routeId;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            int x = getX(), y = getY(), width = getWidth(), height = getHeight();
            boolean selectedState = selected.getAsBoolean();
            graphics.fill(x, y, x + width, y + height, isHoveredOrFocused() ? HOVER : selectedState ? SELECTED : PANEL);
            graphics.outline(x, y, width, height, selectedState ? ACCENT : EDGE);
            if (selectedState) graphics.fill(x + 1, y + 1, x + 4, y + height - 1, ACCENT);
            // Any "garage/" model, cars included, goes through `fittedIcon`; `carIcon` picks out
            // cars for the wider car fit.
            boolean garageIcon = model != null && model.startsWith("garage/");
            boolean carIcon = garageIcon && model.startsWith("garage/car/");
            // Cards taller than 60 pixels use the large layout, with artwork on top and two text
            // lines at the bottom; shorter ones use a row layout with the icon on the left.
            if (height > 60) {
                if (routeId >= 0) GarageScreen.this.route(graphics, routeId, x + 8, y + 7, width - 16, height - 38);
                else if (garageIcon) GarageScreen.this.fittedIcon(graphics, model, x + 8, y + 4, width - 16, height - 34, carIcon);
                else if (model != null) { float scale = 2.5f; icon(graphics, model, x + width / 2 - Math.round(8 * scale), y + 5, scale); }
                graphics.text(font, font.plainSubstrByWidth(label, width - 16), x + 8, y + height - 28, INK, false);
                graphics.text(font, font.plainSubstrByWidth(sub, width - 16), x + 8, y + height - 14, MUTED, false);
            } else {
                int labelLeft = model == null ? 6 : 30;
                if (garageIcon) {
                    int iconHeight = Math.max(16, height - 8);
                    // Car icons may be twice as wide as they are tall, but never wider than a
                    // third of the tile and never under 16 pixels; at height 24 the icon is 16
                    // tall and a car is up to 32 wide.
                    int iconWidth = Math.max(16, Math.min(carIcon ? iconHeight * 2 : iconHeight, width / 3));
                    GarageScreen.this.fittedIcon(graphics, model, x + 6, y + (height - iconHeight) / 2, iconWidth, iconHeight, carIcon);
                    labelLeft = iconWidth + 12;
                } else if (model != null) icon(graphics, model, x + 7, y + (height - 16) / 2, 1);
                // A single line is centred as 8 pixels of text; with a subtitle, the two lines are
                // centred as a 22-pixel block.
                graphics.text(font, font.plainSubstrByWidth(label, width - labelLeft - 4), x + labelLeft, y + (height - (sub.isEmpty() ? 8 : 22)) / 2, INK, false);
                if (!sub.isEmpty()) graphics.text(font, font.plainSubstrByWidth(sub, width - labelLeft - 4), x + labelLeft, y + height / 2 + 4, MUTED, false);
            }
        }
    }

    /**
     * Car and trophy models are drawn around their centre point at `scale` divided by 8 or 6; all
     * other models are drawn from their top-left corner at plain `scale`.
     */
    private void icon(GuiGraphicsExtractor graphics, String model, int x, int y, float scale) {
        ItemStack stack = iconStack(model);
        graphics.pose().pushMatrix();
        if (model.startsWith("garage/car/") || model.equals("garage/trophy")) {
            float modelSize = model.equals("garage/trophy") ? 6 : 8;
            graphics.pose().translate(x + 8 * scale, y + 8 * scale);
            graphics.pose().scale(scale / modelSize);
            graphics.item(stack, -8, -8);
        } else {
            graphics.pose().translate(x, y);
            graphics.pose().scale(scale);
            graphics.item(stack, 0, 0);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Each icon is a paper stack whose item model component points to the path in the "dordetia"
     * namespace, cached per path.
     */
    private ItemStack iconStack(String model) {
        return icons.computeIfAbsent(model, path -> {
            ItemStack stack = new ItemStack(Items.PAPER);
            stack.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath("dordetia", path));
            return stack;
        });
    }

    /**
     * Scales a model so its actual bounding box fills the given rectangle. `PreviewFit` works out
     * the offset and scale, and the `car` flag is passed through to it. Nothing is drawn when the
     * resolved render state is empty.
     */
    private void fittedIcon(GuiGraphicsExtractor graphics, String model, int x, int y, int width, int height, boolean car) {
        ItemStack stack = iconStack(model);
        TrackingItemStackRenderState render = new TrackingItemStackRenderState();
        minecraft.getItemModelResolver().updateForTopItem(render, stack, ItemDisplayContext.GUI, minecraft.level, minecraft.player, 0);
        if (render.isEmpty()) return;
        AABB visible = render.getModelBoundingBox();
        PreviewFit fit = PreviewFit.of(visible.minX, visible.minY, visible.maxX, visible.maxY,
                x, y, width, height, car);
        graphics.pose().pushMatrix();
        graphics.pose().translate(fit.x(), fit.y());
        graphics.pose().scale(fit.scale());
        graphics.item(stack, 0, 0);
        graphics.pose().popMatrix();
    }

    /**
     * A tab bar button; the selected tab gets a 2-pixel accent bar along its top edge, and the
     * label is truncated to fit and then centred.
     */
    private final class NavigationTile extends Button {
        private final String label;
        private final BooleanSupplier selected;

        NavigationTile(int x, int y, int width, int height, String label, BooleanSupplier selected, Runnable action) {
            super(x, y, width, height, Component.literal(label), button -> action.run(), DEFAULT_NARRATION);
            this.label = label;
            this.selected = selected;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            int x = getX(), y = getY(), width = getWidth(), height = getHeight();
            boolean selectedState = selected.getAsBoolean();
            graphics.fill(x, y, x + width, y + height, isHoveredOrFocused() ? HOVER : selectedState ? SELECTED : PANEL);
            graphics.outline(x, y, width, height, selectedState ? ACCENT : EDGE);
            if (selectedState) graphics.fill(x + 1, y + 1, x + width - 1, y + 3, ACCENT);
            String text = font.plainSubstrByWidth(label, width - 4);
            graphics.text(font, text, x + (width - font.width(text)) / 2, y + (height - 8) / 2, INK, false);
        }
    }

    /**
     * Tries the long prefix first, then the short one; if even that does not fit, it draws one
     * truncated line using a ■ glyph in place of the painted start marker.
     */
    private void circuitLegend(GuiGraphicsExtractor graphics, int availableWidth) {
        String first = "GP = Grand Prix (a big race)  ·  ";
        String last = " = start line";
        int legendY = height - 49;
        if (font.width(first) + 5 + font.width(last) > availableWidth) first = "GP = Grand Prix  ·  ";
        if (font.width(first) + 5 + font.width(last) > availableWidth) {
            graphics.text(font, font.plainSubstrByWidth(first + "■" + last, availableWidth), left, legendY, MUTED, false);
            return;
        }
        graphics.text(font, first, left, legendY, MUTED, false);
        int markX = left + font.width(first);
        graphics.fill(markX, legendY + 1, markX + 5, legendY + 6, SIGNAL);
        graphics.text(font, last, markX + 5, legendY, MUTED, false);
    }

    /**
     * Records the page total, clamps `page`, and places previous and next buttons at the two ends
     * of the pager box. Each button is disabled at its end of the range.
     */
    private void pager(int total) {
        pages = total;
        page = Math.max(0, Math.min(total - 1, page));
        int[] box = pagerBox();
        boolean longLabels = box[4] == 1;
        String context = ", page " + (page + 1) + " of " + total;
        addRenderableWidget(new PagerButton(box[0], box[1], box[3], PAGER_H, longLabels ? PREVIOUS : PREVIOUS_SHORT,
                "Previous page" + context, page > 0, () -> { page = Math.max(0, page - 1); rebuildWidgets(); }));
        addRenderableWidget(new PagerButton(box[0] + box[2] - box[3], box[1], box[3], PAGER_H, longLabels ? NEXT : NEXT_SHORT,
                "Next page" + context, page < total - 1, () -> { page = Math.min(pages - 1, page + 1); rebuildWidgets(); }));
    }

    private static final String PREVIOUS = "< PREVIOUS";
    private static final String NEXT = "NEXT >";
    private static final String PREVIOUS_SHORT = "<";
    private static final String NEXT_SHORT = ">";
    private static final int PAGER_H = 16;

    /**
     * Returns {x, y, box width, button width, long labels as 1 or 0}. `pageWidth` is the width
     * of the widest page text, "Page 8/8", plus padding. Short arrows are used when two buttons
     * plus that text exceed `wide` - 40. The box is right-aligned and is never narrower
     * than (wide - 12) / 3 or wider than `wide`.
     */
    private int[] pagerBox() {
        int pageWidth = font.width("Page 8/8") + 12;
        int button = Math.max(font.width(PREVIOUS), font.width(NEXT)) + 12;
        boolean longLabels = true;
        if (button * 2 + pageWidth > wide - 40) {
            button = font.width(PREVIOUS_SHORT) + 14;
            longLabels = false;
        }
        int boxWidth = Math.min(wide, Math.max((wide - 12) / 3, button * 2 + pageWidth));
        return new int[] {left + wide - boxWidth, height - 53, boxWidth, button, longLabels ? 1 : 0};
    }

    /**
     * The pager is hidden while a start is pending and on the showroom, race and pits tabs, which
     * never page.
     */
    private boolean pagerShown() { return pages > 1 && !starting && tab != -1 && tab != 4 && tab != 6; }

    /**
     * Keeps `full` when it fits; otherwise it truncates `compact`, so a too-long compact text is
     * still cut to `maxWidth`.
     */
    private String fit(String full, String compact, int maxWidth) {
        return font.width(full) <= maxWidth ? full : font.plainSubstrByWidth(compact, maxWidth);
    }

    /**
     * The drawn label (an arrow or word) differs from the narrated text, which carries the
     * direction and the page position.
     */
    private final class PagerButton extends Button {
        private final String label;

        PagerButton(int x, int y, int width, int height, String label, String description, boolean enabled, Runnable action) {
            super(x, y, width, height, Component.literal(description), button -> action.run(), DEFAULT_NARRATION);
            this.label = label;
            active = enabled;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // Draws nothing while a start is pending, matching `pagerShown`, which also hides the
            // page text.
            if (starting) return;
            int x = getX(), y = getY(), width = getWidth(), height = getHeight();
            graphics.fill(x, y, x + width, y + height, !active ? 0xFF0C1A2B : isHoveredOrFocused() ? HOVER : PANEL);
            graphics.outline(x, y, width, height, active ? ACCENT : LINE);
            graphics.text(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2,
                    active ? INK : 0xFF5F7590, false);
        }
    }
}
