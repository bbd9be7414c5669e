package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import no.beldetra.skylume.carry.CarryCustomer;

import org.junit.jupiter.api.Test;

/** The one name key every party, carry and dungeon map uses. */
class PartyMemberTest {
    @Test
    void namesNormalizeAlikeInAnyLocale() {
        // The previous default locale is restored in finally so other tests keep their locale.
        Locale previous = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("tr"));
            assertEquals("iris_1", PartyMember.normalizeName("  IRIS_1 "));
            assertEquals(PartyMember.normalizeName(" IRIS_1"), CarryCustomer.normalize(" IRIS_1"));
        } finally {
            Locale.setDefault(previous);
        }
    }
}
