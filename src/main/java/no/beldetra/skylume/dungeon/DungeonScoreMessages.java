package no.beldetra.skylume.dungeon;

/**
 * Fills the score-sharing message templates. Placeholders: {threshold} (270 or 300), {score}
 * (the projected score), {floor}, {secrets}, {deaths} and {time} (m:ss). Unknown counts show as
 * "?".
 */
public final class DungeonScoreMessages {
    private DungeonScoreMessages() {
    }

    /**
     * For example "{floor}: {score} at {time}" gives "F7: 301 at 5:24". A null or blank template
     * gives "", which the caller does not send.
     */
    public static String render(String template, int threshold, int projected, String floor, Integer secrets,
                                Integer deaths, int elapsedSeconds) {
        // A blank template also ends as "", because of strip().
        if (template == null) return "";
        // A negative elapsed time shows as 0:00.
        int seconds = Math.max(0, elapsedSeconds);
        return template
                .replace("{threshold}", String.valueOf(threshold))
                .replace("{score}", String.valueOf(projected))
                .replace("{floor}", floor == null ? "?" : floor)
                .replace("{secrets}", secrets == null ? "?" : secrets.toString())
                .replace("{deaths}", deaths == null ? "?" : deaths.toString())
                .replace("{time}", seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60)
                .strip();
    }
}
