/*
 * Draws quick access buttons over the inventory screen and turns left clicks on them into server
 * commands. register() hooks each InventoryScreen after init, adding a render callback and a click
 * filter that blocks normal click handling whenever handleClick consumed the click. Positions are
 * stored relative to the container's left and top, and bounds() turns them into clamped on-screen
 * squares; rendering, hit testing, REI exclusion areas and setInventoryPosition all go through it.
 * The position editor screen is treated specially: disabled buttons appear there, and clicks on it
 * are left to the editor itself.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.mixin.AbstractContainerScreenAccessor;
import no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition;

public final class QuickAccessOverlay {
    public static final int BASE_SIZE = 22;

    private QuickAccessOverlay() {
    }

    public static void register() {
        // Runs after every screen init; only inventory screens get the per-screen render and click
        // callbacks.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof InventoryScreen)) {
                return;
            }
            ReiCompatibility.registerIfPresent();
            ScreenEvents.afterExtract(screen).register((currentScreen, graphics, mouseX, mouseY, partialTick) ->
                    render(currentScreen, graphics, mouseX, mouseY));
            // allowMouseClick lets the click through on true, so the result of handleClick is
            // negated.
            ScreenMouseEvents.allowMouseClick(screen).register((currentScreen, click) ->
                    !handleClick(currentScreen, click));
        });
    }

    /**
     * Returns true when the click hit an available enabled button and is consumed. Non-left clicks
     * on a button are swallowed without sending anything, and the null-payload and no-connection
     * cases show a message instead of sending.
     */
    public static boolean handleClick(Screen screen, MouseButtonEvent click) {
        if (screen instanceof QuickAccessPositionEditorScreen) {
            return false;
        }
        QuickAccessButtonDefinition button = buttonAt(screen, click.x(), click.y(), false);
        if (button == null) {
            return false;
        }
        if (click.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return true;
        }
        String command = button.commandPayload();
        Minecraft client = Minecraft.getInstance();
        if (command == null) {
            SkyLumeClient.showOverlay(client, Component.translatable("skylume.quick_access.message.empty",
                    button.name));
            return true;
        }
        if (client.getConnection() == null) {
            SkyLumeClient.showOverlay(client, Component.translatable("skylume.quick_access.message.offline"));
            return true;
        }
        // The payload is sent as is; the tooltip displays it with a leading slash.
        client.getConnection().sendCommand(command);
        SkyLumeClient.showOverlay(client, Component.translatable("skylume.quick_access.message.sent", button.name));
        return true;
    }

    /**
     * True when the pointer is over the editor's own controls or over any button; on the editor
     * screen disabled buttons count as well.
     */
    public static boolean blocksReiMouseInput(double mouseX, double mouseY) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen instanceof QuickAccessPositionEditorScreen editor
                && editor.controlsContain(mouseX, mouseY)) {
            return true;
        }
        return buttonAt(screen, mouseX, mouseY, screen instanceof QuickAccessPositionEditorScreen) != null;
    }

    /**
     * Non-editor screens list only enabled buttons; the editor lists every button plus its control
     * panel area.
     */
    public static List<ReiArea> reiExclusionAreas(Screen screen) {
        if (!available(screen)) {
            return List.of();
        }
        List<ReiArea> areas = new ArrayList<>();
        boolean editorScreen = screen instanceof QuickAccessPositionEditorScreen;
        for (QuickAccessButtonDefinition button : SkyLumeSettings.get().quickAccessButtons) {
            if (!editorScreen && !button.enabled) {
                continue;
            }
            Bounds bounds = bounds(button, screen);
            areas.add(new ReiArea(bounds.x, bounds.y, bounds.width, bounds.height));
        }
        if (screen instanceof QuickAccessPositionEditorScreen editor) {
            areas.add(editor.controlExclusionArea());
        }
        return areas;
    }

    /**
     * Searches from the end of the list because render draws in list order, so the last
     * overlapping button is the one on top and should win the hit. With includeDisabled the
     * availability check is skipped entirely, including the enabled setting and the screen type.
     */
    public static QuickAccessButtonDefinition buttonAt(
            Screen screen, double mouseX, double mouseY, boolean includeDisabled) {
        if (screen == null || !includeDisabled && !available(screen)) {
            return null;
        }
        List<QuickAccessButtonDefinition> buttons = SkyLumeSettings.get().quickAccessButtons;
        for (int index = buttons.size() - 1; index >= 0; index--) {
            QuickAccessButtonDefinition button = buttons.get(index);
            if (!includeDisabled && !button.enabled) {
                continue;
            }
            Bounds bounds = bounds(button, screen);
            if (bounds.contains(mouseX, mouseY)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Side length is round(22 * scale), at least 1, so scale 1.5 gives 33. The square is clamped
     * inside the screen; with origin x 100, stored x 250, screen width 320 and size 22, x becomes
     * 350 clamped to 298. A null screen is treated as 1×1, which pins the square to 0,0.
     */
    public static Bounds bounds(QuickAccessButtonDefinition button, Screen screen) {
        int size = Math.max(1, Math.round(BASE_SIZE * button.scale));
        Origin origin = inventoryOrigin(screen);
        int screenWidth = screen == null ? 1 : screen.width;
        int screenHeight = screen == null ? 1 : screen.height;
        int x = clamp(origin.x + button.x, 0, Math.max(0, screenWidth - size));
        int y = clamp(origin.y + button.y, 0, Math.max(0, screenHeight - size));
        return new Bounds(x, y, size, size);
    }

    /**
     * Inverse of bounds(): the absolute target is clamped with the button's current size, then
     * stored relative to the container origin. The screen must not be null because its width and
     * height are read directly.
     */
    public static void setInventoryPosition(
            QuickAccessButtonDefinition button, Screen screen, int x, int y) {
        Bounds current = bounds(button, screen);
        Origin origin = inventoryOrigin(screen);
        int absoluteX = clamp(x, 0, Math.max(0, screen.width - current.width));
        int absoluteY = clamp(y, 0, Math.max(0, screen.height - current.height));
        button.x = absoluteX - origin.x;
        button.y = absoluteY - origin.y;
    }

    /**
     * Positions come from each button's index in the list, and scale returns to 1.
     */
    public static void resetPositions() {
        List<QuickAccessButtonDefinition> buttons = SkyLumeSettings.get().quickAccessButtons;
        for (int index = 0; index < buttons.size(); index++) {
            QuickAccessButtonDefinition button = buttons.get(index);
            button.x = QuickAccessButtonDefinition.defaultX(index);
            button.y = QuickAccessButtonDefinition.defaultY(index);
            button.scale = 1.0F;
        }
    }

    public static QuickAccessButtonDefinition find(String id) {
        if (id == null) {
            return null;
        }
        for (QuickAccessButtonDefinition button : SkyLumeSettings.get().quickAccessButtons) {
            if (id.equals(button.id)) {
                return button;
            }
        }
        return null;
    }

    /**
     * hovered keeps the last matching button in list order, matching the topmost one that buttonAt
     * picks. The tooltip is drawn after all buttons so it sits above them.
     */
    private static void render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!available(screen)) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        QuickAccessPositionEditorScreen editor =
                screen instanceof QuickAccessPositionEditorScreen value ? value : null;
        QuickAccessButtonDefinition hovered = null;
        for (QuickAccessButtonDefinition button : SkyLumeSettings.get().quickAccessButtons) {
            if (editor == null && !button.enabled) {
                continue;
            }
            renderButton(graphics, screen, button, mouseX, mouseY, editor != null
                    && editor.isSelected(button.id));
            if (bounds(button, screen).contains(mouseX, mouseY)) {
                hovered = button;
            }
        }
        if (hovered != null) {
            renderTooltip(graphics, client, hovered, mouseX, mouseY);
        }
    }

    private static void renderButton(GuiGraphicsExtractor graphics, Screen screen,
                                     QuickAccessButtonDefinition button, int mouseX, int mouseY, boolean selected) {
        Bounds bounds = bounds(button, screen);
        boolean hovered = bounds.contains(mouseX, mouseY);
        // Drawing happens in 22-unit local coordinates, and the scale maps them onto the bounds
        // size; push and pop keep the transform from leaking into later drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(bounds.x, bounds.y);
        graphics.pose().scale(button.scale);
        // A black outer edge, a face that lightens on hover, a light top-left and a dark
        // bottom-right bevel.
        graphics.fill(0, 0, BASE_SIZE, BASE_SIZE, 0xFF000000);
        graphics.fill(1, 1, BASE_SIZE - 1, BASE_SIZE - 1, hovered ? 0xFFE0E0E0 : 0xFFC6C6C6);
        graphics.fill(1, 1, BASE_SIZE - 2, 2, 0xFFFFFFFF);
        graphics.fill(1, 1, 2, BASE_SIZE - 2, 0xFFFFFFFF);
        graphics.fill(2, BASE_SIZE - 2, BASE_SIZE - 1, BASE_SIZE - 1, 0xFF555555);
        graphics.fill(BASE_SIZE - 2, 2, BASE_SIZE - 1, BASE_SIZE - 1, 0xFF555555);
        // Selection in the editor adds a 1-unit accent outline over the black edge.
        if (selected) {
            int accent = SkyLumeTheme.forGroup(SkyLumeTheme.Group.QUICK_ACCESS).highlight;
            graphics.fill(0, 0, BASE_SIZE, 1, accent);
            graphics.fill(0, 0, 1, BASE_SIZE, accent);
            graphics.fill(0, BASE_SIZE - 1, BASE_SIZE, BASE_SIZE, accent);
            graphics.fill(BASE_SIZE - 1, 0, BASE_SIZE, BASE_SIZE, accent);
        }
        ItemStack icon = iconFor(button);
        // A 16 px item at offset 3 sits centred in the 22-unit square.
        graphics.item(icon, 3, 3);
        graphics.pose().popMatrix();
    }

    private static void renderTooltip(GuiGraphicsExtractor graphics, Minecraft client,
                                      QuickAccessButtonDefinition button, int mouseX, int mouseY) {
        List<ClientTooltipComponent> components = new ArrayList<>();
        addWrapped(components, client, Component.literal(button.name).withStyle(ChatFormatting.AQUA));
        if (!button.tooltip.isBlank()) {
            addWrapped(components, client, Component.literal(button.tooltip).withStyle(ChatFormatting.GRAY));
        }
        String command = button.commandPayload();
        Component commandLine = command == null
                ? Component.translatable("skylume.quick_access.tooltip.empty").withStyle(ChatFormatting.RED)
                : Component.literal("/" + command).withStyle(ChatFormatting.DARK_GRAY);
        addWrapped(components, client, commandLine);
        graphics.tooltip(client.font, components, mouseX, mouseY,
                DefaultTooltipPositioner.INSTANCE, null);
    }

    private static void addWrapped(List<ClientTooltipComponent> components, Minecraft client, Component line) {
        // Each line is wrapped at 240 px, and every wrapped piece becomes its own tooltip row.
        for (FormattedCharSequence split : client.font.split(line, 240)) {
            components.add(ClientTooltipComponent.create(split));
        }
    }

    public static ItemStack iconFor(QuickAccessButtonDefinition button) {
        return iconForId(button == null ? null : button.iconId);
    }

    /**
     * Any RuntimeException from parsing or lookup, or a result that is null or air, falls back to
     * a barrier item, so callers always get a stack to draw.
     */
    public static ItemStack iconForId(String iconId) {
        try {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(iconId));
            if (item != null && item != Items.AIR) {
                return item.getDefaultInstance();
            }
        } catch (RuntimeException ignored) {
            // Invalid identifiers fall through to the barrier placeholder.
        }
        return Items.BARRIER.getDefaultInstance();
    }

    /**
     * Requires an inventory screen and at least one button; the global enabled switch is ignored
     * only when the screen is the position editor.
     */
    private static boolean available(Screen screen) {
        return (SkyLumeSettings.get().quickAccessEnabled
                || screen instanceof QuickAccessPositionEditorScreen)
                && screen instanceof InventoryScreen
                && !SkyLumeSettings.get().quickAccessButtons.isEmpty();
    }

    /**
     * Container screens expose their left and top through the mixin accessor; any other screen
     * uses 0,0, so stored positions become absolute.
     */
    private static Origin inventoryOrigin(Screen screen) {
        if (screen instanceof AbstractContainerScreenAccessor accessor) {
            return new Origin(accessor.skylume$getLeftPos(), accessor.skylume$getTopPos());
        }
        return new Origin(0, 0);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public record Bounds(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        public int centerX() {
            return x + width / 2;
        }

        public int centerY() {
            return y + height / 2;
        }

        /**
         * Edges are half-open, so a point on the shared edge of two touching buttons falls into
         * only one.
         */
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < right() && mouseY >= y && mouseY < bottom();
        }
    }

    public record ReiArea(int x, int y, int width, int height) {
    }

    private record Origin(int x, int y) {
    }
}
