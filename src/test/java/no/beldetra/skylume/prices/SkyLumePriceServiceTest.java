package no.beldetra.skylume.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import host.LocalApiServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The feeds come from the local API stand-in, serving files this test writes. */
class SkyLumePriceServiceTest {
    @TempDir
    Path api;

    @Test
    void failedFeedIsReportedThenRefetchedAndUnchangedDataKeepsTheSnapshot() throws Exception {
        write("v2/skyblock/bazaar.json", "{\"success\":true,\"lastUpdated\":" + System.currentTimeMillis()
                + ",\"products\":{\"ENCHANTED_DIAMOND\":{\"quick_status\":{\"buyPrice\":172.4,\"sellPrice\":160.1,"
                + "\"buyVolume\":1234567,\"buyOrders\":50,\"buyMovingWeek\":99999,\"sellVolume\":4000,\"sellOrders\":12}}}}");
        write("v2/resources/skyblock/items.json",
                "{\"success\":true,\"items\":[{\"id\":\"HYPERION\",\"name\":\"§dHyperion\",\"tier\":\"LEGENDARY\"}]}");
        write("auction_averages_lbin/3day.json", "{\"HYPERION\":1.05E9}");
        try (LocalApiServer server = LocalApiServer.start(api, 0)) {
            System.setProperty(MarketHttpClient.BASE_URL_PROPERTY, server.baseUrl());
            MarketPriceSnapshot first = SkyLumePriceService.refreshForCommand(true, true, 3).get();
            assertTrue(first.error().startsWith("Lowest BIN feed: prices request failed with HTTP 404"), first.error());
            assertEquals(new BigDecimal("172.4"),
                    first.price("ENCHANTED_DIAMOND").quote(PriceKind.BAZAAR_BUY_ESTIMATE).coins());
            BazaarActivity activity = first.feeds().get(MarketFeed.BAZAAR).data().bazaarActivity().get("ENCHANTED_DIAMOND");
            assertEquals(1_234_567L, activity.buyVolume());
            assertNull(activity.sellMovingWeek());
            assertEquals("§dHyperion", first.feeds().get(MarketFeed.ITEMS).data().itemNames().get("HYPERION"));
            assertNull(first.price("HYPERION").quote(PriceKind.LOWEST_BIN));

            write("lowestbin.json", "{\"HYPERION\":1000000000,\"BROKEN\":\"n/a\"}");
            MarketPriceSnapshot second = SkyLumePriceService.refreshForCommand(true, true, 3).get();
            assertEquals("", second.error());
            PriceQuote lowest = second.price("HYPERION").quote(PriceKind.LOWEST_BIN);
            assertEquals(MarketFeed.LOWEST_BIN, lowest.feed());
            assertFalse(lowest.stale(System.currentTimeMillis()));
            assertEquals(new BigDecimal("1.05E9"), second.price("HYPERION").quote(PriceKind.AVERAGE_BIN_3D).coins());
            assertTrue(second.price("BROKEN").quotes().isEmpty());
            assertSame(second, SkyLumePriceService.refreshForCommand(true, true, 3).get());
        } finally {
            System.clearProperty(MarketHttpClient.BASE_URL_PROPERTY);
        }
    }

    private void write(String path, String json) throws Exception {
        Path file = api.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
