/*
 * Centres a config panel of at most 500 by 400 on screen, leaving a margin of 100 over gui scale,
 * at least 2.
 */
package no.beldetra.skylume.config;

public record ConfigPanelLayout(int x, int y, int width, int height, int sidebarWidth) {
	public static ConfigPanelLayout fit(int screenWidth, int screenHeight, double guiScale) {
		int margin = Math.max(2, (int) (100 / Math.max(1, guiScale)));
		int width = Math.min(500, screenWidth - margin);
		int height = Math.min(400, screenHeight - margin);
		width = Math.max(1, width);
		height = Math.max(1, height);
		// Panels under 400 wide give the sidebar 28%, clamped to 64..140, so width 300 gives 84.
		int sidebarWidth = width >= 400 ? 140 : Math.min(140, Math.max(64, width * 28 / 100));
		return new ConfigPanelLayout((screenWidth - width) / 2, (screenHeight - height) / 2, width, height, sidebarWidth);
	}
}
