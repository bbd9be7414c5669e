/*
 * Reads a minimal session in the carries.json shape with plain Gson. It checks that the fields
 * absent from the JSON get defaults and that the customer name is cleaned.
 */
package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

/** The session as Gson writes and reads it in carries.json. */
class CarrySessionJsonTest {
    private static final Gson GSON = new Gson();

    @Test
    void missingFieldsGetDefaults() {
        // Only an order id, a padded customer name, the slayer, the tier, the count and the price
        // are given. There is no session id, status, payment, note or list.
        CarrySession session = GSON.fromJson("""
                {"orders":[{"orderId":"00000000-0000-0000-0000-000000000001","customer":{"playerName":" Alex "},
                  "slayerType":"VOIDGLOOM","slayerTier":"IV","orderedCarries":2,"pricePerBoss":1000}]}""",
                CarrySession.class);
        // A session id is filled in even though the JSON has none.
        assertNotNull(session.sessionId());
        CarryOrder order = session.orders().getFirst();
        // " Alex " is trimmed for display and also lowercased for the normalized name.
        assertEquals("alex", order.customer().normalizedName());
        assertEquals("Alex", order.customer().displayName());
        assertEquals(CarryStatus.WAITING_FOR_PAYMENT, order.status());
        assertEquals(PaymentStatus.UNPAID, order.paymentStatus());
        // With nothing paid, the 2 carries × 1,000 give 2,000 outstanding.
        assertEquals(2_000L, order.outstandingAmount());
        assertTrue(order.completions().isEmpty() && order.manualCorrections().isEmpty() && order.note().isEmpty());
    }
}
