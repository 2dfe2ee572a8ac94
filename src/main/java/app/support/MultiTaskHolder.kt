/*
 * Holds two untyped slots, primary and secondary, and reuses them for several unrelated jobs. Each
 * method casts the slots to the types it needs, so the constructor and slot contents must match
 * the method that will be called, or the cast fails. The callback methods forward to a subscriber
 * or action mode callback kept in primary, and secondary supplies the compat delegate or the error
 * source that goes with it. The other methods work on shared state: the lazily created session
 * singletons, a keyed lock map with a reuse pool, a review service connection, and the shared
 * Gservices cache, each guarded by its own lock. The companion records in private preferences when
 * the app set ID was last used.
 */
package app.support

import reactive.ErrorMappingSource
import reactive.Subscriber

import callbacks.GservicesObserver
import callbacks.ListenerHelper

import utils.PathUtils
import utils.TaskUtils

import errors.ThrowableUtils

import composite.CompositeError

import session.PlayCoreLogger
import session.SessionCore
import session.SessionFileWriter
import session.SessionFlags
import session.SessionIds
import session.SessionLog
import session.SessionPolicy
import session.SessionState
import session.SessionTiming

import viewcompat.ViewCompatHelper
import viewcompat.ViewGroupCompat

import tasks.CompletionListener
import tasks.PendingTask
import tasks.TaskCompletion
import tasks.TaskResult

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup

import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.GservicesCache
import com.google.android.gms.internal.measurement.GservicesCacheHolder
import com.google.android.gms.internal.measurement.GservicesException
import com.google.android.gms.internal.measurement.GservicesContext
import com.google.android.gms.internal.measurement.GservicesQuery
import com.google.android.gms.internal.measurement.GservicesUris

import mapping.ExceptionUnwrapper

import io.sentry.PendingTaskRemover

import appcompat.DelegateImpl
import appcompat.ListenerAdapter

import actionmode.ActionModeCallback
import actionmode.ActionModeHandle

import java.io.File
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.UUID

import menu.ActionMenu

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import playservice.TaskSource

import review.ReviewManager
import review.ReviewTask
import reviewerrors.ReviewErrorCodes
import reviewmodel.ReviewException

import store.SessionStore
import buffer.SessionBuffer
import appcontext.AppContextHolder
import subscription.SubscriptionToken

import locks.LockEntry
import locks.LockPool
import util.Preconditions

/**
 * Open for subclassing; every interface method assumes primary holds an instance of the same
 * interface it implements.
 */
open class MultiTaskHolder : Subscriber, ActionModeCallback, CompletionListener {

    /**
     * First slot. Its type is set only by the constructor or caller, and each method casts it on
     * every use.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second slot, read together with primary: a delegate, lookup key, lock pool, handler, counter
     * array or completion, depending on the method.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores the arguments in order, first into primary and second into secondary.
     */
    constructor(first: Any?, second: Any?) {
        this.primary = first;
        this.secondary = second;
    }

    /**
     * Stores the arguments swapped: first goes to secondary and second to primary, and the Boolean
     * only selects this overload.
     */
    constructor(first: Any?, second: Any?, marker: Boolean) {
        this.secondary = first;
        this.primary = second;
    }

    /**
     * Pairs a review manager in primary with a Handler bound to the main looper in secondary.
     * requestInAppReview reads only primary.
     */
    constructor(reviewManager: ReviewManager) {
        this.secondary = Handler(Looper.getMainLooper());
        this.primary = reviewManager;
    }

    /**
     * Histogram setup: primary keeps the break points and secondary gets one more counter than
     * there are break points, so two break points give three counters, all zero.
     */
    constructor(binBreakPoints: IntArray) {
        if (binBreakPoints.isEmpty()) {
            throw IllegalArgumentException("binBreakPoints[] cannot be empty.");
        }
        this.primary = binBreakPoints;
        val bins = IntArray(binBreakPoints.size + 1);
        secondary = bins;
        Arrays.fill(bins, 0);
    }

    /**
     * Leaves both slots null, so any method called before they are assigned fails at its first
     * cast.
     */
    constructor()

    /**
     * Hands the token straight to the subscriber in primary.
     */
    override fun forward(token: SubscriptionToken) {
        (primary as Subscriber).forward(token);
    }

    /**
     * Requests a new insets pass on the delegate's overlay before the wrapped callback runs, so
     * the request is made even if that callback throws.
     */
    override fun onPrepareMode(mode: ActionModeHandle, menu: ActionMenu): Boolean {
        val contentFrameLayout: ViewGroup? = (secondary as DelegateImpl).actionBarOverlay

        ViewGroupCompat.requestApplyInsets(contentFrameLayout);

        return (primary as ActionModeCallback).onPrepareMode(mode, menu);
    }

    /**
     * Builds an object with "bin" holding the break points and "data" holding the counters, both
     * in index order. Break points {10, 20} with counters {1, 0, 3} give
     * {"bin":[10,20],"data":[1,0,3]}.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        val bins = JSONArray()
        for (n in primary as IntArray) {
            bins.put(n)
        }
        val data = JSONArray()
        for (i in (secondary as IntArray).indices) {
            data.put((secondary as IntArray)[i])
        }
        return try {
            json.put("bin", bins)
            json.put("data", data)
            json
        } catch (e: JSONException) {
            e.printStackTrace()
            json
        }
    }

    override fun onCreateMode(mode: ActionModeHandle, menu: ActionMenu): Boolean {
        return (primary as ActionModeCallback).onCreateMode(mode, menu);
    }

    /**
     * Ends action mode in a fixed order: the wrapped callback finishes, pending hide work is
     * dropped, any old fade is replaced by a fade to transparent, the activity is told, the
     * wrapper is cleared, insets are requested, and the delegate refreshes its status.
     */
    override fun finishActionMode(mode: ActionModeHandle) {
        (primary as ActionModeCallback).finishActionMode(mode);

        val delegate = secondary as DelegateImpl;

        if (delegate.actionModeView != null) {
            // Removes the scheduled hide runnable from the decor view so it does not run for a
            // mode that has already finished.
            delegate.window.decorView.removeCallbacks(delegate.hideActionModeRunnable);
        }

        if (delegate.actionModeContext != null) {
            // Cancels any running fade first so two animations never drive the same view's alpha
            // at once.
            val previousAnimation = delegate.fadeAnimation;
            if (previousAnimation !== null) {
                previousAnimation.cancel();
            }

            val animation = ViewCompatHelper.animate(delegate.actionModeContext);
            animation.alpha(0.0f);
            // Keeps the new animation on the delegate so a later finish can cancel it.
            delegate.fadeAnimation = animation;
            animation.setListener(ListenerAdapter(2, this));
        }
        // The activity callback receives the wrapper before the field is set to null on the next
        // line.
        delegate.activityCallback.onSupportActionModeFinished(delegate.actionModeCallbackWrapper);
        delegate.actionModeCallbackWrapper = null;

        val contentFrameLayout: ViewGroup? = delegate.actionBarOverlay;
        ViewGroupCompat.requestApplyInsets(contentFrameLayout);

        delegate.updateStatus();
    }

    /**
     * Stops recording. It makes sure the session core exists, marks its clock stopped and not
     * running with zero elapsed time, and clears the active flag in primary. When a session is
     * current, it asks the core's controller to finish it with the current app context.
     */
    fun stopUxCamSession() {
        SessionLog.tag("UXCamStopperImpl")

        // Creates any missing singletons in order (store, buffer, then a core built from both) and
        // reuses any that already exist. The same pattern recurs below and in
        // cancelPendingSession.
        if (SessionCore.instance == null) {
            if (SessionStore.instance == null) {
                SessionStore.instance = SessionStore()
            }
            val store = SessionStore.instance!!
            if (SessionBuffer.instance == null) {
                SessionBuffer.instance = SessionBuffer()
            }
            val buffer = SessionBuffer.instance!!
            SessionCore.instance = SessionCore(store, buffer)
        }
        val core = SessionCore.instance!!
        val clock = core.clock()
        clock.stopped = true
        clock.running = false
        clock.elapsed = 0L

        val flags = primary as SessionFlags
        flags.active = false

        if (flags.currentSession != null) {
            // Any exception while finishing is caught and only a tag is logged, so the clock and
            // flag changes made above stay in place.
            try {
                // Checks the core again before use and rebuilds it the same way if it is null at
                // this point.
                if (SessionCore.instance == null) {
                    if (SessionStore.instance == null) {
                        SessionStore.instance = SessionStore()
                    }
                    val store = SessionStore.instance!!
                    if (SessionBuffer.instance == null) {
                        SessionBuffer.instance = SessionBuffer()
                    }
                    val buffer = SessionBuffer.instance!!
                    SessionCore.instance = SessionCore(store, buffer)
                }
                val sessionCore = SessionCore.instance!!
                val controller = sessionCore.controller()
                val appContext = AppContextHolder.current()

                controller.finish(appContext)
                SessionLog.tag("ii")
            } catch (e: Exception) {
                SessionLog.tag("ii")
            }
        }
    }

    /**
     * Cancels the running session job, then resets the timing, flags, current session and tracker
     * index. After that it takes one branch picked by the session policy: while recording, it
     * clears the upload flag and resets the state in secondary; otherwise, if a cancel is pending,
     * it writes an empty session into a new folder and adds a cancel marker file; otherwise it
     * clears a pending restart.
     */
    fun cancelPendingSession(context: Context) {
        if (SessionCore.instance == null) {
            val store = SessionStore.instance ?: run {
                val sessionStore = SessionStore()
                SessionStore.instance = sessionStore
                sessionStore
            }
            val buffer = SessionBuffer.instance ?: run {
                val sessionBuffer = SessionBuffer()
                SessionBuffer.instance = sessionBuffer
                sessionBuffer
            }
            SessionCore.instance = SessionCore(store, buffer)
        }

        val core = SessionCore.instance!!
        val jobHolder = core.jobHolder.value

        val job = jobHolder.job
        if (job != null) {
            // A running job is cancelled with no cause; a null job is skipped.
            job.cancel(null)
        }
        SessionTiming.lastEventTime = 0L

        val flags = primary as SessionFlags

        flags.started = false
        SessionLog.tag("UXCamStopperImpl")

        // The store is created here if it is missing, so resetting the tracker index cannot fail
        // on a null store.
        flags.currentSession = null
        (SessionStore.instance ?: run {
            val sessionStore = SessionStore()
            SessionStore.instance = sessionStore
            sessionStore
        }).tracker.index = -1
        flags.status = 2

        // Errors from any branch are caught and printed, so the resets above still hold when a
        // branch fails.
        try {
            // Only the first matching branch runs, and the cancel and restart flags are cleared
            // only inside their own branch.
            if (SessionPolicy.recording) {
                SessionPolicy.uploadPending = false

                val state = secondary as SessionState
                state.reset("")
            } else if (SessionPolicy.cancelPending) {
                SessionPolicy.cancelPending = false

                // The target is the base directory plus a fresh random UUID folder, for example
                // base/<uuid>/, so each cancelled session gets its own directory.
                val baseDirectory = PathUtils.baseDirectory(true)
                val uuid = UUID.randomUUID()
                val path = "$baseDirectory/$uuid/"
                val sessionCore = SessionCore.instance ?: run {
                    val store = SessionStore.instance ?: run {
                        val sessionStore = SessionStore()
                        SessionStore.instance = sessionStore
                        sessionStore
                    }
                    val buffer = SessionBuffer.instance ?: run {
                        val sessionBuffer = SessionBuffer()
                        SessionBuffer.instance = sessionBuffer
                        sessionBuffer
                    }
                    val newCore = SessionCore(store, buffer)
                    SessionCore.instance = newCore
                    newCore
                }
                // The writer is built from the core's data store and config and writes an empty
                // entry into the new folder.
                val writer = SessionFileWriter(sessionCore.dataStore(), sessionCore.config)
                writer.mode = 4
                writer.write("", null, path)

                SessionPolicy.logEvent("createdCancelledSessionFile", null)
                // A failure to create the marker file is ignored; the event above has already been
                // logged either way.
                try {
                    val cancelSessionFile = File(path, "cancel_session-4")
                    cancelSessionFile.createNewFile()
                } catch (e: Exception) {
                }
            } else if (SessionIds.restartPending) {
                SessionIds.restartPending = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun handleMenuItem(mode: ActionModeHandle, item: MenuItem): Boolean {
        return (primary as ActionModeCallback).handleMenuItem(mode, item);
    }

    /**
     * Releases the lock for the given key. When no thread holds it any longer, the lock entry is
     * removed from the map and offered back to the pool.
     *
     * @param safeKey the key of the lock that has been released
     */
    fun releaseLock(safeKey: String) {
        val lockToRelease: LockEntry
        // The map and counts change only under this object's monitor, and the actual unlock runs
        // after the monitor is released, so the monitor covers bookkeeping only.
        synchronized(this) {
            val entry = (primary as HashMap<String, *>).get(safeKey)
            Preconditions.checkNotNull(entry, "Argument must not be null")
            lockToRelease = entry as LockEntry

            val interestedThreads = lockToRelease.count
            // The count must be at least 1 before release. A count of 2 drops to 1 and the entry
            // stays mapped; a count of 1 drops to 0 and the entry is removed.
            check(interestedThreads >= 1) { "Cannot release a lock that is not held, safeKey: $safeKey, interestedThreads: ${lockToRelease.count}"
            }

            lockToRelease.count = interestedThreads - 1;
            if (lockToRelease.count == 0) {
                val removed = (primary as HashMap<String, *>).remove(safeKey) as LockEntry
                // Confirms that the map gave back the same entry object that was counted down.
                check(removed == lockToRelease) {"Removed the wrong lock, expected to remove: ${lockToRelease}, but actually removed: $removed, safeKey: $safeKey"}
                val pool = secondary as LockPool
                // The pool's queue is guarded by its own monitor, taken while this object's
                // monitor is still held.
                synchronized(pool.entries) {
                    // The pool keeps at most 10 reusable entries.
                    if (pool.entries.size < 10) {
                        pool.entries.offer(removed)
                    }
                }
            }
        }
        lockToRelease.lock.unlock()
    }

    /**
     * Returns a task for the review flow. With no service connection it returns a task that has
     * already failed with a ReviewException. Otherwise it registers a completion with the
     * connection and posts a start task to the connection's handler, then returns the completion's
     * task at once.
     */
    fun requestInAppReview(): PendingTask {
        val reviewManager = primary as ReviewManager;
        val logger = ReviewManager.logger;
        logger.log("requestInAppReview (%s)", arrayOf(reviewManager.packageName));

        val result: PendingTask;
        // A null connection is logged as the store app being missing or unofficial.
        if (reviewManager.connection == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayCoreLogger.format(logger.tag, "Play Store app is either not installed or not the official version", arrayOf()));
            }

            val locale = Locale.getDefault();

            // Both codes are -1, so the message detail comes from the -1 entries of the tables
            // when they exist. Without such an entry the text is "Review Error(-1): " with an
            // empty detail.
            val errorCode: Int = -1;
            val messages = ReviewErrorCodes.messages;
            val lookupCode: Int = -1;

            val format = String.format(locale, "Review Error(%d): %s", errorCode,
                if (!messages.containsKey(lookupCode)) ""
                else (messages.get(lookupCode) as String) + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" + (ReviewErrorCodes.names.get(lookupCode) as String) + ")");

            val status = Status(-1, format, null);

            result = TaskUtils.forException(ReviewException(status));
        } else {
            val taskCompletion = TaskCompletion();

            val connection = reviewManager.connection;
            val reviewTask = ReviewTask(reviewManager, taskCompletion, taskCompletion, 0);

            // Adding the completion to the pending list and attaching the remover listener happen
            // together under the connection lock.
            synchronized(connection.lock) {
                connection.pendingTasks.add(taskCompletion);
                taskCompletion.task.addListener(PendingTaskRemover(connection, 16, taskCompletion));
            }

            synchronized(connection.lock) {
                // getAndIncrement returns the old count, so the first request sees 0 and logs
                // nothing; every later request logs that it is already connected.
                if (connection.requestCount.getAndIncrement() > 0) {
                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                        Log.d("PlayCore", PlayCoreLogger.format(connection.logger.tag, "Already connected to the service.", arrayOf()));
                    }
                }
            }
            val startTask = ReviewTask(connection, taskCompletion, reviewTask, 1);

            // The start task is posted rather than run, so connecting happens on the handler's
            // thread and the caller gets the task back immediately.
            connection.handler().post(startTask);

            result = taskCompletion.task;
        }
        return result;
    }

    /**
     * Returns the Gservices string for the key held in [secondary], using the shared cache and
     * loading all values under a matching prefix at most once.
     */
    fun getGservicesString(): Any? {
        val gservicesProvider = primary as GservicesContext
        val key = secondary as String
        val resolver: ContentResolver? = gservicesProvider.context.getContentResolver()
        val cache: GservicesCache = GservicesCacheHolder.cache
        // The resolver is checked before any cache work, so a missing resolver throws without
        // changing the cache.
        if (resolver == null) {
            throw IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()")
        }
        // snapshot records the generation seen under the lock. result stays null unless a non-null
        // value is found.
        var snapshot: Any? = null
        var result: String? = null
        synchronized(cache) {
            // On first use this creates the map, registers an observer on GservicesUris.CONTENT_URI
            // including descendants, and starts a generation.
            if (cache.values == null) {
                cache.changed.set(false)
                cache.values = HashMap(16, 1.0f)
                cache.generation = Any()
                resolver.registerContentObserver(GservicesUris.CONTENT_URI, true, GservicesObserver(2, cache))
            } else if (cache.changed.getAndSet(false)) {
                cache.values.clear()
                cache.booleanValues.clear()
                cache.intValues.clear()
                cache.longValues.clear()
                cache.floatValues.clear()
                cache.generation = Any()
                cache.prefixesLoaded = false
            }
            snapshot = cache.generation
            // A key cached with a null value also returns here, so a known miss is not queried
            // again until the next reset.
            if (cache.values.containsKey(key)) {
                val cached = cache.values[key]
                if (cached != null) {
                    result = cached
                }
                return result
            }
            // Keys under a prefix in cache.preloadPrefixes are answered only from the bulk load. They
            // never reach the single-key query below, and a miss returns null.
            for (prefix in cache.preloadPrefixes) {
                if (key.startsWith(prefix)) {
                    // The bulk load runs at most once per generation, and prefixesLoaded is set even
                    // when nothing was loaded. On GservicesException, prefixesLoaded stays false, so a
                    // later call tries again.
                    if (!cache.prefixesLoaded) {
                        val prefixes = cache.preloadPrefixes
                        run loading@{
                            val loaded = try {
                                GservicesQuery.getStringsByPrefix(resolver, prefixes, GservicesQuery(2))
                            } catch (e: GservicesException) {
                                return@loading
                            }
                            // Removing from the key set also drops those entries from loaded, so
                            // keys held in the typed caches are not merged into values.
                            if (!loaded.isEmpty()) {
                                val newKeys = loaded.keys
                                newKeys.removeAll(cache.booleanValues.keys)
                                newKeys.removeAll(cache.intValues.keys)
                                newKeys.removeAll(cache.longValues.keys)
                                newKeys.removeAll(cache.floatValues.keys)
                            }
                            if (!loaded.isEmpty()) {
                                // Empty values are replaced by the loaded map itself rather than
                                // copied into.
                                if (cache.values.isEmpty()) {
                                    cache.values = loaded
                                } else {
                                    cache.values.putAll(loaded)
                                }
                            }
                            cache.prefixesLoaded = true
                        }
                        if (cache.values.containsKey(key)) {
                            val cached = cache.values[key]
                            if (cached != null) {
                                result = cached
                            }
                            return result
                        }
                    }
                    return result
                }
            }
        }
        // Runs outside the lock so a slow provider does not block other callers. On
        // GservicesException it returns null and caches nothing.
        var value: String?
        try {
            value = GservicesQuery.getString(resolver, key)
        } catch (e: GservicesException) {
            return result
        }
        if (value != null && value.equals(null)) {
            value = null
        }
        synchronized(cache) {
            // Caches the value only if no reset happened during the unlocked read. A reset puts a
            // new object in cache.generation, so a value read before it is dropped instead of being
            // written into the new map.
            if (snapshot === cache.generation) {
                cache.values.put(key, value)
            }
        }
        if (value != null) {
            result = value
        }
        return result
    }

    /**
     * When the task finishes, removes this completion from the source's pending list under the
     * source's lock.
     */
    override fun onComplete(task: TaskResult) {
        val source = primary as TaskSource
        val completion = secondary as TaskCompletion

        synchronized(source.lock) {
            source.pendingTasks.remove(completion);
        }
    }

    /**
     * Maps the error through the shared unwrapper before passing it on. If the cast or the mapping
     * throws, the subscriber instead gets a CompositeError built from the normalized failure, with
     * the original error attached.
     */
    override fun onError(e: Throwable) {
        var mapped: Throwable;

        try {
            secondary as ErrorMappingSource
            mapped = ExceptionUnwrapper.mapper.invoke(e) as Throwable
        } catch (th: Throwable) {
            mapped = CompositeError(ThrowableUtils.normalize(th), arrayOf<Throwable>(e));
        }

        (primary as Subscriber).onError(mapped);
    }

    override fun onSuccess(value: Any?) {
        (primary as Subscriber).onSuccess(value);
    }

    companion object {
        @JvmField
        var sharedInstance: MultiTaskHolder? = null

        @JvmField
        var callbackHelper: ListenerHelper? = null

        /** Preferences key of the time, in milliseconds since epoch, at which the app set ID was last used. */
        private const val APP_SET_ID_LAST_USED_TIME = "app_set_id_last_used_time"

        /**
         * All app set ID values share this one private preferences file.
         */
        @JvmStatic
        fun getAppSetIdPrefs(context: Context): SharedPreferences {
            return context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)
        }

        /**
         * Writes the current time with a synchronous commit. If commit reports failure, it logs
         * the package name and throws AppSetIdException, so callers learn that the time was not
         * saved.
         */
        @JvmStatic
        @Throws(AppSetIdException::class)
        fun storeAppSetIdLastUsedTime(context: Context) {
            val appSetIdPrefs: SharedPreferences = MultiTaskHolder.getAppSetIdPrefs(context)
            val currentTime = System.currentTimeMillis()
            if (!appSetIdPrefs.edit().putLong(APP_SET_ID_LAST_USED_TIME, currentTime).commit()) {
                Log.e(
                    "AppSet", "Failed to store app set ID last used time for App ${context.packageName}"
                )
                throw AppSetIdException("Failed to store the app set ID last used time.")
            }
        }
    }
}
