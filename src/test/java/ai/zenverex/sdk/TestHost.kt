package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.presentation.ActivityResultCallback
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.CmpApiStandIn

/**
 * The host's part under Robolectric: the stand-in CMP API server, a validated network, WorkManager,
 * and an SDK with no state left from an earlier test.
 */
internal object TestHost {

    const val APP_ID = "app-0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d"

    val standIn: CmpApiStandIn by lazy { CmpApiStandIn().apply { start() } }

    lateinit var app: Application

    fun setUp(): Application {
        standIn.consents.clear()
        standIn.logs.clear()
        standIn.postFailureStatus = null
        standIn.takeRequests()
        app = ApplicationProvider.getApplicationContext()

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        val configuration = Configuration.Builder().setDefaultProcessName(app.packageName).build()
        // work-runtime's own test WorkManager (work-testing 2.10.0 is not served)
        val createTestWorkManager = Class.forName("androidx.work.impl.WorkManagerImplExtKt")
            .getMethod("createTestWorkManager", Context::class.java, Configuration::class.java, TaskExecutor::class.java)
        WorkManagerImpl.setDelegate(
            createTestWorkManager.invoke(null, app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)) as WorkManagerImpl
        )

        ZenverexCmp.container = null
        ZenverexCmp::class.java.getDeclaredField("implementation").apply { isAccessible = true }.set(ZenverexCmp, null)
        ZenverexCmp.windowCustomizer = null
        ZenverexCmp.darkModeOverride = null
        ActivityResultCallback.clearUIData()
        return app
    }

    /** Lets running work finish before its WorkManager (and its database) goes away. */
    fun tearDown() {
        if (WorkManagerImpl.getInstance() != null) awaitIdleWork()
        WorkManagerImpl.setDelegate(null)
    }

    /**
     * What a device does when its network comes up: WorkManager's network callbacks hear of it, so
     * work the SDK enqueued with a CONNECTED constraint runs.
     */
    fun bringNetworkUp() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        idleUntil { shadowOf(connectivity).networkCallbacks.isNotEmpty() }
        val network = connectivity.activeNetwork!!
        val capabilities = connectivity.getNetworkCapabilities(network)!!
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
    }

    /** Waits until no work runs, then a little longer for WorkManager's own bookkeeping. */
    fun awaitIdleWork() {
        val running = WorkQuery.fromStates(WorkInfo.State.RUNNING)
        idleUntil { WorkManager.getInstance(app).getWorkInfos(running).get().isEmpty() }
        val settled = System.currentTimeMillis() + 100
        idleUntil { System.currentTimeMillis() > settled }
    }

    private val jsonAdapter = com.squareup.moshi.Moshi.Builder().build().adapter(Map::class.java)

    @Suppress("UNCHECKED_CAST")
    fun json(text: String) = jsonAdapter.fromJson(text) as Map<String, Any?>

    /** Initializes as an app does and waits for the outcome of isInitialized. */
    fun initialize(
        appVersion: String = "1.0.0",
        externalUserId: String? = null,
        fontConfig: ZenverexFontConfig? = null,
    ): Result<ConsentState> {
        ZenverexCmp.initialize(app, ZenverexInitConfig(APP_ID, appVersion, LogLevel.DEBUG, fontConfig, externalUserId))
        return awaitResult { onSuccess, onFailure -> ZenverexCmp.isInitialized(onSuccess, onFailure) }
    }

    /** Runs a callback-style SDK call, idling the main looper until one of its callbacks ran. */
    fun <T> awaitResult(call: (onSuccess: (T) -> Unit, onFailure: (ZenverexError) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        call({ result = Result.success(it) }, { result = Result.failure(it) })
        idleUntil { result != null }
        return result!!
    }

    /** Runs a suspend SDK call on the main thread, as an app's UI code does, idling the looper until it returns. */
    fun <T> runSuspend(block: suspend () -> T): T {
        var result: Result<T>? = null
        CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
        idleUntil { result != null }
        return result!!.getOrThrow()
    }

    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the SDK")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
