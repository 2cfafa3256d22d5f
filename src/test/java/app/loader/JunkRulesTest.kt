/*
 * Unit checks for three helpers of the junk engine: PathScanner.splitPath on a rule path,
 * MediaLibrary.searchPosition on a sorted entry list, and a CacheProviderStore flag round trip.
 * The tests share no state and need only the Robolectric application context.
 */
package app.loader

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.clean.FileCleaner
import app.junk.MediaLibrary
import app.store.CacheProviderStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules the junk engine rests on, where the first commit's slips gave wrong results. */
@RunWith(RobolectricTestRunner::class)
class JunkRulesTest {

    @Test
    fun rulePathSplitKeepsTextAfterCommaUnlessTheAlgorithmStopsThere() {
        val plain = PathScanner.splitPath("a,b+c", 1)!!
        assertArrayEquals(arrayOf<String?>("a,b", "c"), plain.parts)
        assertEquals(null, plain.suffix)
        // With algorithm 7 the split stops at the comma: the first part is "a", the second is
        // null, and everything from the comma on becomes the suffix. With algorithm 1 the comma
        // stays in the first part and "+" splits.
        val stop = PathScanner.splitPath("a,b+c", 7)!!
        assertArrayEquals(arrayOf<String?>("a", null), stop.parts)
        assertEquals(",b+c", stop.suffix)
    }

    @Test
    fun mediaIndexSearchGivesTheInsertionPoint() {
        val items = listOf(FileCleaner.FileEntry("/a/x"), FileCleaner.FileEntry("/b/y"))
        // "/b" sorts after "/a/x" and before "/b/y", so it goes at index 1. "/c" sorts after both,
        // so it gets the list size, 2.
        assertEquals(1, MediaLibrary.searchPosition(items, "/b"))
        assertEquals(0, MediaLibrary.searchPosition(items, "/a"))
        assertEquals(2, MediaLibrary.searchPosition(items, "/c"))
    }

    @Test
    fun providerStoreFlagsAreWrittenThenRead() {
        val store = CacheProviderStore(ApplicationProvider.getApplicationContext<Context>())
        assertTrue(store.writeFlag("junk_rule_flag", true))
        assertTrue(store.readFlag("junk_rule_flag", false))
        store.writeFlag("junk_rule_flag", false)
        assertFalse(store.readFlag("junk_rule_flag", true))
    }
}
