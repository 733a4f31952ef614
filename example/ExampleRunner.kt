/*
 * Runs the example app under Robolectric, with Device as its Application, against the
 * CmpApiStandIn server, and prints what the app logged. Device starts the server, marks the active
 * network as usable and sets up WorkManager before the app's own onCreate initializes the SDK. The
 * test builds ExampleActivity, polls with waitFor until the banner title node exists, taps Accept
 * all, and polls again until the app logs a consent result. printAppLog echoes the app's tagged
 * log lines between steps, keeping a count so that each line is printed once.
 */
package ai.zenverex.example

import ai.zenverex.example.ExampleApplication.Companion.TAG
import ai.zenverex.sdk.presentation.TestTags
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.work.Configuration
import androidx.work.WorkManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.CmpApiStandIn

/**
 * Runs the example app with Robolectric as the device, against the stand-in CMP API server, and
 * prints what happened: `mvn -B test -Dtest=ExampleRunner` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleRunner.Device::class)
class ExampleRunner {

    /**
     * What the device does before the app starts: the stand-in server is reachable, the network is
     * up and WorkManager is ready.
     */
    class Device : ExampleApplication() {
        /**
         * The order matters: the server, the network state and WorkManager have to be in place
         * before super.onCreate, because that call runs ZenverexCmp.initialize.
         */
        override fun onCreate() {
            standIn.start()
            val connectivity = getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            // The capabilities get both INTERNET and VALIDATED, and are then attached to the
            // active network.
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            // WorkManager is initialized by hand with a default Configuration before the SDK
            // starts.
            WorkManager.initialize(this, Configuration.Builder().build())
            super.onCreate()
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The number of tagged log entries already echoed. For example, with 3 printed and 5 now
     * logged, printAppLog prints entries 4 and 5 and sets this to 5.
     */
    private var printed = 0

    private fun printAppLog() {
        val logs = ShadowLog.getLogsForTag(TAG)
        logs.drop(printed).forEach { println("[example] ${it.msg}") }
        printed = logs.size
    }

    /**
     * Polls done until it returns true. Each round idles the main looper so that posted callbacks
     * run, then sleeps 10 ms. After 20 seconds it prints the pending logs and throws an
     * IllegalStateException naming what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) {
                printAppLog()
                error("the example did not get to: $what")
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, and that starts its
        // isInitialized call.
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        waitFor("the consent banner") {
            // Until the banner's dialog is up there is no Compose hierarchy to look in.
            runCatching { compose.onAllNodesWithTag(TestTags.BANNER_TITLE).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)
        }
        printAppLog()
        // The Text semantics property is a list of annotated strings, so they are joined for
        // printing.
        val title = compose.onNodeWithTag(TestTags.BANNER_TITLE).fetchSemanticsNode().config[SemanticsProperties.Text]
        println("[example] Banner on screen: ${title.joinToString()}")

        println("[example] The user taps Accept all")
        compose.onNodeWithTag(TestTags.BANNER_ACCEPT_ALL_BUTTON).performClick()
        // ExampleActivity's consent onSuccess logs "Consent (changed=...)", so this prefix means
        // the banner reported its result.
        waitFor("the consent result") { ShadowLog.getLogsForTag(TAG).any { it.msg.startsWith("Consent (") } }
        printAppLog()
    }

    companion object {
        /**
         * The server is kept in the companion so that Device, which Robolectric creates as the
         * Application, can start it.
         */
        private val standIn = CmpApiStandIn()
    }
}
