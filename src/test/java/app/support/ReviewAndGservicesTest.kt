/*
 * Tests two more MultiTaskHolder constructors. One wraps a ReviewManager and requests an in-app
 * review. The other reads a Gservices key through a content provider, using a static cache that
 * drops its values when the provider reports a change.
 */
package app.support

import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.internal.measurement.GservicesCacheHolder
import com.google.android.gms.internal.measurement.GservicesContext
import com.google.android.gms.internal.measurement.GservicesUris
import gsf.GservicesStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playstore.ReviewServiceStandIn
import review.ReviewManager
import reviewmodel.ReviewException

@RunWith(RobolectricTestRunner::class)
class ReviewAndGservicesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun requestInAppReviewFailsWithoutThePlayStore() {
        // With no Play Store package installed, the task is already complete when returned. It
        // fails with status -1.
        val task = MultiTaskHolder(ReviewManager(app)).requestInAppReview()
        assertTrue(task.isComplete)
        val error = task.exception as ReviewException
        assertEquals(-1, error.statusCode)
        assertTrue(error.message!!.endsWith("#PLAY_STORE_NOT_FOUND)"))
    }

    @Test
    fun requestInAppReviewCompletesWithTheServiceAnswer() {
        val store = PackageInfo()
        store.packageName = "com.android.vending"
        shadowOf(app.packageManager).installPackage(store)
        // Installing the Play Store package and registering the review binder lets bindService
        // connect, as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(store.packageName, "ReviewService"), ReviewServiceStandIn())
        val manager = ReviewManager(app)
        val task = MultiTaskHolder(manager).requestInAppReview()
        // The request waits in the connection's pending list until the main looper delivers the
        // connection.
        assertEquals(1, manager.connection.pendingTasks.size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.packageName, (task.result as Bundle).getString("packageName"))
        assertTrue(manager.connection.pendingTasks.isEmpty())
    }

    @Test
    fun getGservicesStringReadsCachesAndLoadsPrefixesInBulk() {
        Robolectric.setupContentProvider(GservicesStandIn::class.java, "com.google.android.gsf.gservices")
        // The cache is static, so it is reset here before use.
        val cache = GservicesCacheHolder.cache
        cache.values = null
        cache.prefixesLoaded = false
        cache.preloadPrefixes = arrayOf()
        fun insert(key: String, value: String) = app.contentResolver.insert(GservicesUris.CONTENT_URI, ContentValues().apply { put("name", key); put("value", value) })
        fun read(key: String) = MultiTaskHolder(GservicesContext(app), key).getGservicesString()
        insert("a", "1")
        insert("b", "2")
        assertEquals("1", read("a"))
        assertEquals("2", read("b"))
        assertNull(read("missing"))
        // Misses are cached as null entries too.
        assertEquals(mapOf("a" to "1", "b" to "2", "missing" to null), cache.values)

        // The provider's notifyChange empties the cache. After the next read it holds only the key
        // that was just read.
        insert("a", "3")
        assertEquals("3", read("a"))
        assertEquals(mapOf("a" to "3"), cache.values)

        // With a preload prefix, reading p:x loads every row under p: at once and marks the
        // prefixes as loaded. p:y then reads as null.
        cache.preloadPrefixes = arrayOf("p:")
        insert("p:x", "9")
        assertEquals("9", read("p:x"))
        assertTrue(cache.prefixesLoaded)
        assertNull(read("p:y"))

        val noResolver = object : ContextWrapper(app) {
            override fun getContentResolver(): ContentResolver? = null
        }
        // A context with no ContentResolver makes the lookup throw an IllegalStateException.
        assertThrows(IllegalStateException::class.java) { MultiTaskHolder(GservicesContext(noResolver), "a").getGservicesString() }
    }
}
