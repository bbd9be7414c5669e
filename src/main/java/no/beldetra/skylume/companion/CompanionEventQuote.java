package no.beldetra.skylume.companion;

/** Short reaction line for a game event, with the source and subject it refers to. */
public record CompanionEventQuote(
        String id,
        String text,
        CompanionGameEvent.Type trigger,
        String source,
        String sourceSubject,
        CompanionState emotion) {
    /**
     * Id, text and trigger are required; the other fields are normalized so callers never see
     * null: missing source text becomes empty and a missing emotion becomes HAPPY.
     */
    public CompanionEventQuote {
        if (id == null || id.isBlank() || text == null || text.isBlank() || trigger == null) {
            throw new IllegalArgumentException("event quote");
        }
        source = source == null ? "" : source;
        sourceSubject = sourceSubject == null ? "" : sourceSubject;
        emotion = emotion == null ? CompanionState.HAPPY : emotion;
    }
}
