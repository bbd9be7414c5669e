/*
 * Checks StorageLiveRefreshPolicy.shouldRefresh, which decides from the page last read, the page
 * now, and two flags whether an open storage page is read again.
 */
package no.beldetra.skylume.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** When an open storage page is read again. */
class StorageLiveRefreshPolicyTest {
    @Test
    void anUnchangedPageWithVisualsIsOnlyReadWhenAsked() {
        List<String> page = List.of("0:diamond:1");
        // Only this case skips the read: equal content, even in a separate list, with the third
        // argument true and the fourth false.
        assertFalse(StorageLiveRefreshPolicy.shouldRefresh(page, List.of("0:diamond:1"), true, false));
        // A true fourth argument forces a read of an unchanged page.
        assertTrue(StorageLiveRefreshPolicy.shouldRefresh(page, page, true, true));
        // A false third argument also forces a read.
        assertTrue(StorageLiveRefreshPolicy.shouldRefresh(page, page, false, false));
        // With no earlier page the page is always read.
        assertTrue(StorageLiveRefreshPolicy.shouldRefresh(null, page, true, false));
        // A changed stack count counts as a change.
        assertTrue(StorageLiveRefreshPolicy.shouldRefresh(page, List.of("0:diamond:2"), true, false));
    }
}
