package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Base of SkyLume's menu screens. Subclasses lay out in initMenu and draw in
 * extractMenuRenderState, calling super to draw the widgets. When the window is shorter than
 * minimumContentHeight(), height is raised to that content height and the whole menu scrolls
 * with the mouse wheel or the scrollbar on the right edge; the menu hooks receive mouse positions
 * in content coordinates, so subclasses never deal with the scroll offset.
 */
public abstract class SkyLumeMenuScreen extends SkyLumeScreen {
    private static final int SCROLL_STEP = 24;

    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();
    private int viewportHeight;
    /**
     * Starts at −1, which no window height equals, so the first init takes height as the window
     * height.
     */
    private int contentHeight = -1;
    private int scroll;

    protected SkyLumeMenuScreen(Component title) {
        super(title);
    }

    /** Adds the widgets, laid out against width and the (content) height. */
    protected abstract void initMenu();

    /** The height the content needs; 0, the default, means it always fits. */
    protected int minimumContentHeight() {
        return 0;
    }

    @Override
    protected final void init() {
        // rebuildWidgets() runs init again on the raised height, while a resize sets the window
        // height, so only a height this class did not set is a new window height.
        if (height != contentHeight) {
            viewportHeight = height;
        }
        // Example: a 240 px window with 300 px of content allows up to 60 px of scroll.
        contentHeight = Math.max(viewportHeight, minimumContentHeight());
        // Widgets are laid out against the full content height, not the window height.
        height = contentHeight;
        // Keeps the scroll within the range after a resize makes it smaller.
        scroll = Math.max(0, Math.min(maximumScroll(), scroll));
        configureScrollbar();
        initMenu();
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.pose().pushMatrix();
        // Content is shifted up by scroll, while mouseY is shifted down into content coordinates.
        graphics.pose().translate(0, -scroll);
        extractMenuRenderState(graphics, mouseX, mouseY + scroll, partialTick);
        graphics.pose().popMatrix();
        // The scrollbar is configured again after the menu draws and is drawn outside the shifted
        // pose, so it stays fixed to the window.
        configureScrollbar();
        scrollbar.extractRenderState(graphics);
    }

    /** Draws the menu in content coordinates; super draws the widgets. */
    public void extractMenuRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public final boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The scrollbar sees the click first, in window coordinates.
        if (scrollbar.mouseClicked(event)) {
            return true;
        }
        return menuMouseClicked(toContent(event), doubleClick);
    }

    /** A click in content coordinates; super hands it to the widgets. */
    public boolean menuMouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public final boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (scrollbar.mouseDragged(event)) {
            return true;
        }
        // The drag deltas are passed on unchanged, since the scroll offset does not affect them.
        return super.mouseDragged(toContent(event), deltaX, deltaY);
    }

    @Override
    public final boolean mouseReleased(MouseButtonEvent event) {
        if (scrollbar.mouseReleased(event)) {
            return true;
        }
        return super.mouseReleased(toContent(event));
    }

    /**
     * The menu gets the wheel first; if it does not use it and the content is taller than the
     * window, the menu scrolls by 24 px per notch.
     */
    @Override
    public final boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (menuMouseScrolled(mouseX, mouseY + scroll, horizontal, vertical)) {
            return true;
        }
        if (maximumScroll() <= 0 || vertical == 0) {
            return false;
        }
        // Wheel up (positive) lowers scroll. For example, scroll 48 and one notch up give 24.
        scroll = Math.max(0, Math.min(maximumScroll(), scroll - (int) Math.signum(vertical) * SCROLL_STEP));
        return true;
    }

    /** The wheel in content coordinates; super hands it to the widgets. */
    public boolean menuMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    private int maximumScroll() {
        return Math.max(0, contentHeight - viewportHeight);
    }

    private void configureScrollbar() {
        // A 6 px wide bar, 8 px from the right edge, with 2 px margins above and below.
        scrollbar.configure(width - 8, 2, 6, viewportHeight - 4, scroll, maximumScroll(),
                viewportHeight, contentHeight, value -> scroll = (int) Math.round(value));
    }

    private MouseButtonEvent toContent(MouseButtonEvent event) {
        // With no scroll the original event is passed on without creating a new one.
        return scroll == 0 ? event : new MouseButtonEvent(event.x(), event.y() + scroll, event.buttonInfo());
    }
}
