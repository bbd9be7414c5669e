// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.joml.Vector2ic;

/**
 * Collects what one GUI frame would draw. Nothing is rasterised: every text, fill, item, texture
 * and tooltip line is recorded in draw order with its on-screen position (after the pose), so
 * the frame can be printed. Text with a zero alpha colour or outside the scissor area is not
 * drawn, as in the game.
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    /** A frame the size of the game window's GUI-scaled area. */
    public GuiGraphicsExtractor() {
        this(Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight());
    }

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    /** Only the text drawn so far (kinds text and tooltip), in order. */
    public List<Drawn> drawnText() {
        return drawn.stream().filter(entry -> entry.kind().equals("text") || entry.kind().equals("tooltip")).toList();
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a new layer; drawing order is already kept, so nothing else changes. */
    public void nextStratum() {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose);
        ScreenRectangle outer = scissors.peek();
        ScreenRectangle clipped = outer == null ? area : area.intersection(outer);
        scissors.push(clipped == null ? new ScreenRectangle(0, 0, 0, 0) : clipped);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        return scissors.isEmpty() || scissors.peek().containsPoint(x, y);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record("fill", Math.abs(x1 - x0) + "x" + Math.abs(y1 - y0), Math.min(x0, x1), Math.min(y0, y1), color);
    }

    /** A one pixel frame around the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        record("outline", width + "x" + height, x, y, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) recordText(font, StringDecomposer.getPlainText(
                sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink)), x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * The shadow flag is ignored here; when it is true, the game also draws a darker copy one
     * pixel lower and to the right.
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        recordText(font, StringDecomposer.getPlainText(text), x, y, color);
    }

    private void recordText(Font font, String plain, int x, int y, int color) {
        if ((color >>> 24) == 0) return;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        if (!containsPointInScissor(Math.round(at.x), Math.round(at.y) + font.lineHeight / 2)) return;
        drawn.add(new Drawn("text", plain, Math.round(at.x), Math.round(at.y), color));
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getVisualOrderText(), centerX, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** Records the item id, e.g. minecraft:diamond_sword; empty stacks draw nothing. */
    public void item(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            record("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), x, y, 0xFFFFFFFF);
        }
    }

    /** Records the stack count when it is above one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is recorded; the game also draws the durability bar and the cooldown
        // overlay.
        if (stack != null && !stack.isEmpty() && stack.getCount() > 1) {
            text(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9,
                    0xFFFFFFFF, true);
        }
    }

    /** Records a texture drawn into the rectangle (x0, y0)-(x1, y1) from the given UV range. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        // Only the texture id and the top-left corner are kept; the game draws the given UV region
        // stretched over the rectangle.
        record("blit", texture.toString(), x0, y0, 0xFFFFFFFF);
    }

    /**
     * Draws a tooltip: the positioner places the box from the mouse position and the box size,
     * then every text line is recorded from the top-left corner down.
     */
    public void tooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
            ClientTooltipPositioner positioner, Identifier background) {
        if (components.isEmpty()) return;
        int tooltipWidth = 0;
        int tooltipHeight = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            tooltipWidth = Math.max(tooltipWidth, component.getWidth(font));
            tooltipHeight += component.getHeight(font);
        }
        int screenWidth = guiWidth();
        int screenHeight = guiHeight();
        Vector2ic position = positioner.positionTooltip(screenWidth, screenHeight, x, y, tooltipWidth, tooltipHeight);
        int adjustedX = position.x();
        int adjustedY = position.y();
        // The background and frame are not recorded, and only text lines are; the game draws the
        // box and every component.
        pose.pushMatrix();
        int lineY = adjustedY;
        for (ClientTooltipComponent component : components) {
            if (component instanceof ClientTextTooltip text) {
                Vector2f at = pose.transformPosition(adjustedX, lineY, new Vector2f());
                drawn.add(new Drawn("tooltip", StringDecomposer.getPlainText(text.skylume$getText()),
                        Math.round(at.x), Math.round(at.y), 0xFFFFFFFF));
            }
            lineY += component.getHeight(font);
        }
        pose.popMatrix();
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip(font, lines.stream().map(ClientTooltipComponent::create).toList(), x, y,
                DefaultTooltipPositioner.INSTANCE, null);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        setTooltipForNextFrame(font, lines.stream().map(Component::getVisualOrderText).toList(), x, y);
    }

    private void record(String kind, String text, int x, int y, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, text, Math.round(at.x), Math.round(at.y), color));
    }

    /**
     * One recorded draw: kind is text, tooltip, fill, outline, item or blit; text is the plain
     * text, the size for fills and outlines, the item id or the texture id.
     */
    public record Drawn(String kind, String text, int x, int y, int color) {
    }
}
