package no.beldetra.skylume;

/**
 * Marks a SkyLume screen on which the mouse wheel and the tooltip keys may move a hovered
 * tooltip, just as on container screens. The marker carries no methods.
 */
public interface TooltipScrollOwnerScreen {
}
