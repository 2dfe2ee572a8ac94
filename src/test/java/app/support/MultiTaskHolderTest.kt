/*
 * Tests MultiTaskHolder, whose behaviour depends on which constructor builds it. The constructors
 * cover a subscriber wrapper, an action-mode callback wrapper, a histogram, stopping and
 * cancelling sessions, releasing pooled locks, dropping finished tasks and storing a timestamp in
 * shared preferences. The session tests work through process-wide singletons and policy flags.
 * Those are reset before each test so that one test's sessions never leak into the next. The
 * callback tests record every call in one list and compare its order with the order expected.
 */
package app.support

import actionmode.ActionModeCallback
import actionmode.ActionModeHandle
import android.app.Activity
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import appcompat.ActionModeHost
import appcompat.DelegateImpl
import appcontext.AppContextHolder
import buffer.SessionBuffer
import composite.CompositeError
import kotlinx.coroutines.Job
import locks.LockEntry
import locks.LockPool
import menu.ActionMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import playservice.TaskSource
import reactive.ErrorMappingSource
import reactive.Subscriber
import session.PlayCoreLogger
import session.SessionCore
import session.SessionFlags
import session.SessionIds
import session.SessionPolicy
import session.SessionState
import session.SessionTiming
import store.SessionStore
import subscription.SubscriptionToken
import tasks.TaskCompletion
import utils.PathUtils
import viewcompat.ViewCompatHelper
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.locks.ReentrantLock

@RunWith(RobolectricTestRunner::class)
class MultiTaskHolderTest {
    /**
     * The Robolectric application serves as the context for AppContextHolder, for
     * cancelPendingSession and for the shared-preferences test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every callback appends here in call order. JUnit 4 builds a new test instance per test
     * method, so each test starts with an empty list.
     */
    private val seen = ArrayList<Any?>()

    @Before
    fun reset() {
        // Setting the singletons to null means cancelPendingSession has to create its own
        // SessionCore and SessionStore. The later `instance!!` reads depend on that.
        AppContextHolder.context = app
        SessionCore.instance = null
        SessionStore.instance = null
        SessionBuffer.instance = null
        SessionPolicy.recording = false
        SessionPolicy.uploadPending = false
        SessionPolicy.cancelPending = false
        SessionIds.restartPending = false
    }

    /**
     * Each Subscriber call appends its argument unchanged, so the assertions see exactly what
     * MultiTaskHolder passed on.
     */
    private val subscriber = object : Subscriber {
        override fun forward(token: SubscriptionToken) { seen.add(token) }
        override fun onError(e: Throwable) { seen.add(e) }
        override fun onSuccess(value: Any?) { seen.add(value) }
    }

    @Test
    fun subscriberCallsReachTheWrappedSubscriberWithMappedErrors() {
        val holder = MultiTaskHolder(subscriber, object : ErrorMappingSource {})
        val token = object : SubscriptionToken {}
        val cause = IllegalStateException("cause")
        val plain = IllegalArgumentException("plain")
        holder.forward(token)
        holder.onSuccess(7)
        // An ExecutionException reaches the subscriber as its cause, while any other error passes
        // through as it is. The expected list shows this as cause and then plain.
        holder.onError(ExecutionException(cause))
        holder.onError(plain)
        assertEquals(listOf(token, 7, cause, plain), seen)

        // If the second argument is not an ErrorMappingSource, onError still reaches the
        // subscriber. It arrives as a CompositeError whose cause is a ClassCastException, with the
        // original error as its only suppressed exception.
        MultiTaskHolder(subscriber, "no mapping source").onError(plain)
        val composite = seen.last() as CompositeError
        assertTrue(composite.cause is ClassCastException)
        assertSame(plain, composite.suppressed.single())
    }

    @Test
    fun actionModeWrapperForwardsAndFinishFadesTheModeViewOut() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val overlay = FrameLayout(activity)
        val modeView = View(activity)
        // `other` carries the animation placed in delegate.fadeAnimation below. finishActionMode
        // has to replace that animation with the fade of modeView.
        val other = View(activity)
        overlay.addView(modeView)
        overlay.addView(other)
        activity.setContentView(overlay)
        val mode = object : ActionModeHandle {}
        val menu = object : ActionMenu {}
        val inner = object : ActionModeCallback {
            override fun onCreateMode(mode: ActionModeHandle, menu: ActionMenu) = seen.add("create")
            override fun onPrepareMode(mode: ActionModeHandle, menu: ActionMenu) = seen.add("prepare")
            override fun handleMenuItem(mode: ActionModeHandle, item: MenuItem) = seen.add(item.itemId)
            override fun finishActionMode(mode: ActionModeHandle) { seen.add("finish") }
        }
        val delegate = DelegateImpl(activity.window)
        val holder = MultiTaskHolder(inner, delegate)
        delegate.actionBarOverlay = overlay
        delegate.actionModeContext = modeView
        delegate.activityCallback = object : ActionModeHost {
            override fun onSupportActionModeFinished(mode: ActionModeCallback?) { seen.add(mode) }
        }
        delegate.actionModeCallbackWrapper = holder
        delegate.updateStatus()
        delegate.fadeAnimation = other.animate().alpha(0.5f)

        // Each call returns whatever the inner callback returned. Here that is ArrayList.add,
        // which is always true, so all three must be forwarded for the check to pass.
        assertTrue(holder.onCreateMode(mode, menu) && holder.onPrepareMode(mode, menu) && holder.handleMenuItem(mode, RoboMenuItem(5)))
        holder.finishActionMode(mode)
        // The inner finish runs first. After it, the host's onSupportActionModeFinished receives
        // the holder itself.
        assertEquals(listOf("create", "prepare", 5, "finish", holder), seen)
        assertSame(ViewCompatHelper.animate(modeView), delegate.fadeAnimation)
        // Finishing detaches the wrapper from the delegate. The delegate also stops handling back
        // presses.
        assertNull(delegate.actionModeCallbackWrapper)
        assertFalse(delegate.handlesBackPress)

        // Advancing the looper by one second lets the fade finish. modeView ends at alpha 0 and
        // GONE, and the delegate clears fadeAnimation. `other` stays at alpha 1 because its 0.5
        // animation never ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, other.alpha)
        assertEquals(0f, modeView.alpha)
        assertEquals(View.GONE, modeView.visibility)
        assertNull(delegate.fadeAnimation)
    }

    @Test
    fun histogramHasOneMoreCounterThanBreakPoints() {
        // Two break points, 10 and 20, give three zeroed counters, serialized next to the break
        // points. An empty break-point array is rejected.
        assertEquals("""{"bin":[10,20],"data":[0,0,0]}""", MultiTaskHolder(intArrayOf(10, 20)).toJson().toString())
        assertThrows(IllegalArgumentException::class.java) { MultiTaskHolder(intArrayOf()) }
    }

    @Test
    fun stopUxCamSessionStopsTheClockAndFinishesTheCurrentSession() {
        // The test builds SessionCore here so that stopUxCamSession stops this instance's clock.
        SessionCore.instance = SessionCore(SessionStore(), SessionBuffer())
        val clock = SessionCore.instance!!.clock()
        clock.running = true
        clock.elapsed = 5
        val flags = SessionFlags()
        flags.active = true
        SessionPolicy.recording = true
        // With no current session, the clock is stopped and reset to zero and flags.active is
        // cleared. The recording policy stays on.
        MultiTaskHolder(flags, null).stopUxCamSession()
        assertTrue(clock.stopped && !clock.running && clock.elapsed == 0L && !flags.active)
        assertTrue(SessionPolicy.recording)

        // With a current session, the same call also turns recording off and marks an upload as
        // pending.
        flags.currentSession = "s1"
        MultiTaskHolder(flags, null).stopUxCamSession()
        assertFalse(SessionPolicy.recording)
        assertTrue(SessionPolicy.uploadPending)
    }

    @Test
    fun cancelPendingSessionClearsTheSessionAndRunsOneBranch() {
        val flags = SessionFlags()
        flags.started = true
        flags.currentSession = "s1"
        val state = SessionState("old")
        val holder = MultiTaskHolder(flags, state)
        SessionPolicy.recording = true
        SessionPolicy.uploadPending = true
        SessionPolicy.cancelPending = true
        SessionTiming.lastEventTime = 9
        // The first call runs with recording on. It clears the session flags, sets status 2,
        // zeroes the event time, resets the tracker to -1, clears uploadPending and empties the
        // state. cancelPending stays set.
        holder.cancelPendingSession(app)
        // This job is placed into the SessionCore that the first call created. The second call can
        // then be seen cancelling it.
        val job = Job()
        SessionCore.instance!!.jobHolder.value.job = job
        assertTrue(!flags.started && flags.currentSession == null && flags.status == 2 && SessionTiming.lastEventTime == 0L)
        assertEquals(-1, SessionStore.instance!!.tracker.index)
        assertTrue(!SessionPolicy.uploadPending && SessionPolicy.cancelPending && state.value == "")

        SessionPolicy.recording = false
        SessionIds.restartPending = true
        // With recording off, the call cancels the job and clears cancelPending, but leaves
        // restartPending set. It also writes one folder holding a session file and its cancel_
        // file.
        holder.cancelPendingSession(app)
        assertTrue(job.isCancelled)
        assertFalse(SessionPolicy.cancelPending)
        assertTrue(SessionIds.restartPending)
        val folder = File(PathUtils.baseDirectory(false)).listFiles()!!.single()
        assertEquals(setOf("session-4", "cancel_session-4"), folder.list()!!.toSet())

        // A third call is what finally clears restartPending.
        holder.cancelPendingSession(app)
        assertFalse(SessionIds.restartPending)
    }

    @Test
    fun releaseLockReturnsTheEntryToThePoolAtZero() {
        val entry = LockEntry()
        // The count of 2 matches the lock being held twice, once for each release below.
        entry.count = 2
        entry.lock.lock()
        entry.lock.lock()
        val map = hashMapOf<String, Any>("k" to entry)
        val pool = LockPool()
        val holder = MultiTaskHolder(map, pool)
        // The first release drops the count to 1. The map entry stays and the pool is untouched.
        holder.releaseLock("k")
        assertTrue(entry.count == 1 && map.containsKey("k") && pool.entries.isEmpty())
        // At zero, the entry leaves the map, goes back into the pool and the lock is fully
        // unlocked. Releasing the missing key afterwards throws a NullPointerException.
        holder.releaseLock("k")
        assertTrue(map.isEmpty() && pool.entries.single() === entry)
        assertFalse((entry.lock as ReentrantLock).isHeldByCurrentThread)
        assertThrows(NullPointerException::class.java) { holder.releaseLock("k") }

        map["k"] = entry
        // An entry that is in the map but already at count 0 is rejected with an
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { holder.releaseLock("k") }
        entry.count = 1
        entry.lock.lock()
        // Nine idle entries are already in the pool. The release adds a tenth, so the pool accepts
        // an entry while it holds nine.
        repeat(9) { pool.entries.add(LockEntry()) }
        holder.releaseLock("k")
        assertEquals(10, pool.entries.size)
    }

    @Test
    fun onCompleteDropsTheCompletionFromItsSource() {
        val source = TaskSource(app, PlayCoreLogger("test"))
        val completion = TaskCompletion()
        source.pendingTasks.add(completion)
        // onComplete removes this completion from the source's pending list.
        MultiTaskHolder(source, completion).onComplete(completion.task)
        assertTrue(source.pendingTasks.isEmpty())
    }

    @Test
    fun storeAppSetIdLastUsedTimeStoresTheTime() {
        val before = System.currentTimeMillis()
        MultiTaskHolder.storeAppSetIdLastUsedTime(app)
        // The value is read back both straight from the "app_set_id_storage" file and through
        // getAppSetIdPrefs. This shows that both name the same preferences.
        val stored = app.getSharedPreferences("app_set_id_storage", 0).getLong("app_set_id_last_used_time", 0)
        assertTrue(stored in before..System.currentTimeMillis())
        assertEquals(stored, MultiTaskHolder.getAppSetIdPrefs(app).getLong("app_set_id_last_used_time", 0))
    }
}
