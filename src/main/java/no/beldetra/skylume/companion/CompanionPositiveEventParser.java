package no.beldetra.skylume.companion;

import java.util.Optional;
import java.util.regex.Pattern;

/** Recognises the chat lines the companion cheers for: rare drops, level-ups and big completions. */
public final class CompanionPositiveEventParser {
    private static final Pattern RARE_DROP = Pattern.compile(
            "^(?:RARE|VERY RARE|CRAZY RARE|INSANE|PRAY RNGESUS|RNGESUS INCARNATE) DROP! .+");
    private static final Pattern LEVEL_UP = Pattern.compile("^(?:SKILL|SKYBLOCK|CATACOMBS|[A-Z]+ SLAYER) LEVEL UP\\b.*");
    private static final Pattern SUCCESS = Pattern.compile(
            "^(?:SLAYER QUEST COMPLETE!|NICE! SLAYER BOSS SLAIN!|.*\\bDUNGEON CLEARED\\b).*");

    private CompanionPositiveEventParser() {
    }

    /**
     * Takes a message without formatting codes, e.g. "RARE DROP! Ender Pearl" gives RARE_DROP,
     * "SKILL LEVEL UP Mining XXV" PROGRESSION and "SLAYER QUEST COMPLETE!" MAJOR_SUCCESS. Other
     * lines give empty.
     */
    public static Optional<CompanionGameEvent> parse(String message) {
        if (message == null) return Optional.empty();
        String text = message.strip();
        if (RARE_DROP.matcher(text).matches()) return Optional.of(new CompanionGameEvent(CompanionGameEvent.Type.RARE_DROP));
        if (LEVEL_UP.matcher(text).matches()) return Optional.of(new CompanionGameEvent(CompanionGameEvent.Type.PROGRESSION));
        if (SUCCESS.matcher(text).matches()) return Optional.of(new CompanionGameEvent(CompanionGameEvent.Type.MAJOR_SUCCESS));
        return Optional.empty();
    }
}
