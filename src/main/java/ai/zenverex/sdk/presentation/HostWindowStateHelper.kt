package ai.zenverex.sdk.presentation

import ai.zenverex.sdk.util.SdkLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Utility for capturing and applying the host app's window/status-bar state.
 *
 * A separately launched Activity runs in its own Window and does not inherit the
 * host's status-bar visibility, light/dark content appearance, or system-bar
 * colours. [captureHostState] stores these in the launching Intent;
 * [enableEdgeToEdgeWithHostStyle], [applyHostState] and [applyWindowAppearance]
 * restore them in the target Activity, and [forwardHostState] passes them on
 * to a further Activity.
 *
 * ### What is captured / restored
 * - `FLAG_SECURE` from the host's window flags.
 * - The status-bar / navigation-bar colours of the host window.
 * - Status-bar / navigation-bar foreground colour (light vs. dark content).
 * - Whether the host hides system bars (immersive mode).
 * - Whether the host enforces bar contrast (API 29+).
 */
internal object HostWindowStateHelper {

    private const val TAG = "HostWindowStateHelper"

    // Extra keys used to pass host state through the Intent.
    private const val EXTRA_HOST_WINDOW_FLAGS = "host_window_flags"
    /**
     * Every key here must also appear in INT_EXTRAS or BOOLEAN_EXTRAS, or forwardHostState drops
     * it.
     */
    private const val EXTRA_HOST_IMMERSIVE = "host_immersive"
    private const val EXTRA_HOST_LIGHT_STATUS_BARS = "host_light_status_bars"
    private const val EXTRA_HOST_LIGHT_NAV_BARS = "host_light_nav_bars"

    /**
     * The ARGB colours of the host Window's status bar and navigation bar
     * at capture time.
     */
    private const val EXTRA_HOST_STATUS_BAR_COLOR = "host_status_bar_color"
    private const val EXTRA_HOST_NAV_BAR_COLOR = "host_nav_bar_color"

    // On Android 10+ the window may enforce a contrast scrim over the status/nav
    // bar.  When the host enforces a contrast scrim the child should too, so that
    // system icons remain visible on any content behind the bars.
    private const val EXTRA_HOST_NAV_BAR_CONTRAST = "host_nav_bar_contrast"
    private const val EXTRA_HOST_STATUS_BAR_CONTRAST = "host_status_bar_contrast"

    // All Intent extras carrying host state, partitioned by type so that each
    // type has its own safe access path without an unchecked cast.
    private val INT_EXTRAS = listOf(
        EXTRA_HOST_WINDOW_FLAGS,
        EXTRA_HOST_STATUS_BAR_COLOR,
        EXTRA_HOST_NAV_BAR_COLOR,
    )

    private val BOOLEAN_EXTRAS = listOf(
        EXTRA_HOST_IMMERSIVE,
        EXTRA_HOST_LIGHT_STATUS_BARS,
        EXTRA_HOST_LIGHT_NAV_BARS,
        EXTRA_HOST_NAV_BAR_CONTRAST,
        EXTRA_HOST_STATUS_BAR_CONTRAST,
    )

    /**
     * Inject the host window's current state into [intent] so the target
     * Activity can inherit it.
     *
     * Call this *before* [android.content.Context.startActivity].
     *
     * @param intent  The Intent being built for the target Activity.
     * @param context The host Context (ignored unless it is an Activity).
     */
    fun captureHostState(intent: Intent, context: Context) {
        // A non-Activity context has no window to read, so the Intent gets no host extras and
        // every reader falls back to its defaults: light icons, transparent bars, not immersive,
        // no FLAG_SECURE.
        if (context !is android.app.Activity) return

        // 1. Raw window flags.
        intent.putExtra(EXTRA_HOST_WINDOW_FLAGS, context.window.attributes.flags)

        // 2. Immersive mode  ──────────────────────────────────────────────────
        val isImmersive = isImmersiveMode(context)
        intent.putExtra(EXTRA_HOST_IMMERSIVE, isImmersive)

        // 3. ARGB colours of the host window's status-bar and navigation-bar.
        val statusBarColor = context.window.statusBarColor
        val navBarColor = context.window.navigationBarColor
        // Colours are stored as raw ARGB ints; 0xFF000000 is opaque black, and a missing extra
        // reads back as Color.TRANSPARENT (0).
        intent.putExtra(EXTRA_HOST_STATUS_BAR_COLOR, statusBarColor)
        intent.putExtra(EXTRA_HOST_NAV_BAR_COLOR, navBarColor)

        // 4. Foreground icon appearance  ─────────────────────────────────────
        val controller = WindowInsetsControllerCompat(context.window, context.window.decorView)
        val lightStatusBars = controller.isAppearanceLightStatusBars
        val lightNavBars = controller.isAppearanceLightNavigationBars
        intent.putExtra(EXTRA_HOST_LIGHT_STATUS_BARS, lightStatusBars)
        intent.putExtra(EXTRA_HOST_LIGHT_NAV_BARS, lightNavBars)

        // 5. Contrast scrim flags (API 29+)  ─────────────────────────────────
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // These extras are written only on API 29+, so readers must tolerate their absence.
            intent.putExtra(EXTRA_HOST_NAV_BAR_CONTRAST, context.window.isNavigationBarContrastEnforced)
            intent.putExtra(EXTRA_HOST_STATUS_BAR_CONTRAST, context.window.isStatusBarContrastEnforced)
        }

        SdkLogger.d(
            TAG,
            "captureHostState: immersive=$isImmersive, lightStatusBars=$lightStatusBars, " +
                "lightNavBars=$lightNavBars, statusBarColor=0x${Integer.toHexString(statusBarColor)}, " +
                "navBarColor=0x${Integer.toHexString(navBarColor)}, " +
                "flags=0x${Integer.toHexString(context.window.attributes.flags)}"
        )
    }

    /**
     * Determine whether the host Activity is in immersive / full-screen mode
     * (i.e. the system bars are currently hidden).
     */
    private fun isImmersiveMode(context: android.app.Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = ViewCompat.getRootWindowInsets(context.window.decorView)
            // The mask covers both bars, so hiding just one of them already counts as immersive.
            val barsType = WindowInsetsCompat.Type.statusBars() or
                WindowInsetsCompat.Type.navigationBars()
            // Null insets mean the decor view is not attached yet; this is treated as bars
            // visible, so the host is reported as not immersive.
            val barsVisible = insets?.isVisible(barsType) ?: true
            !barsVisible
        } else {
            @Suppress("DEPRECATION")
            val vis = context.window.decorView.systemUiVisibility
            @Suppress("DEPRECATION")
            val mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                // Any one of these bits counts as immersive. IMMERSIVE_STICKY alone therefore
                // reports true even if no bar is hidden.
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            (vis and mask) != 0
        }
    }

    /**
     * Enable edge-to-edge with bar styles derived from the host window state
     * stored in the activity's Intent.
     *
     * @param activity The [ComponentActivity] whose window should match the host.
     */
    fun enableEdgeToEdgeWithHostStyle(activity: ComponentActivity) {
        val intent = activity.intent
        // The fallback applies both for a null Intent and for a missing extra, giving light bars
        // with dark icons.
        val lightStatusBars = intent?.getBooleanExtra(EXTRA_HOST_LIGHT_STATUS_BARS, true) ?: true
        val lightNavBars = intent?.getBooleanExtra(EXTRA_HOST_LIGHT_NAV_BARS, true) ?: true
        val statusBarColor = intent?.getIntExtra(EXTRA_HOST_STATUS_BAR_COLOR, Color.TRANSPARENT) ?: Color.TRANSPARENT
        val navBarColor = intent?.getIntExtra(EXTRA_HOST_NAV_BAR_COLOR, Color.TRANSPARENT) ?: Color.TRANSPARENT

        val statusBarStyle = if (lightStatusBars) {
            // Passing the same colour for both scrims keeps the host colour whatever the system's
            // dark-mode setting is.
            SystemBarStyle.light(statusBarColor, statusBarColor)
        } else {
            // A dark style takes a single scrim, so the host colour is used as given.
            SystemBarStyle.dark(statusBarColor)
        }
        val navBarStyle = if (lightNavBars) {
            SystemBarStyle.light(navBarColor, navBarColor)
        } else {
            SystemBarStyle.dark(navBarColor)
        }

        SdkLogger.d(
            TAG,
            "enableEdgeToEdgeWithHostStyle: lightStatusBars=$lightStatusBars, lightNavBars=$lightNavBars, " +
                "statusBarColor=0x${Integer.toHexString(statusBarColor)}, navBarColor=0x${Integer.toHexString(navBarColor)}"
        )
        // This may set bar colours itself. Colours and appearance restored later through
        // applyWindowAppearance should run after this call.
        activity.enableEdgeToEdge(statusBarStyle = statusBarStyle, navigationBarStyle = navBarStyle)
    }

    /**
     * Apply the previously-captured host state to [window].
     *
     * @param intent The Intent received by the target Activity (must contain
     *               host-state extras injected by [captureHostState]).
     * @param window The [Window] of the target Activity.
     */
    fun applyHostState(intent: Intent, window: Window) {
        // 1. Raw window flags — carries FLAG_SECURE (0x2000) over from the host
        //    so the target window is protected the same way.
        val hostFlags = intent.getIntExtra(EXTRA_HOST_WINDOW_FLAGS, 0)
        val secure = android.view.WindowManager.LayoutParams.FLAG_SECURE
        // Only FLAG_SECURE is taken from the captured flags. It is only ever added, never cleared,
        // and other host flags are not copied.
        if ((hostFlags and secure) != 0) {
            window.setFlags(secure, secure)
        }

        // 2. Host status/nav bar colours.
        window.statusBarColor = intent.getIntExtra(EXTRA_HOST_STATUS_BAR_COLOR, Color.TRANSPARENT)
        window.navigationBarColor = intent.getIntExtra(EXTRA_HOST_NAV_BAR_COLOR, Color.TRANSPARENT)

        // 3. Bar foreground appearance and immersive mode.
        applyWindowAppearance(intent, window)

        // 4. Contrast scrim flags (API 29+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A missing extra, as when the host context was not an Activity, leaves contrast
            // enforcement on.
            window.isNavigationBarContrastEnforced = intent.getBooleanExtra(EXTRA_HOST_NAV_BAR_CONTRAST, true)
            window.isStatusBarContrastEnforced = intent.getBooleanExtra(EXTRA_HOST_STATUS_BAR_CONTRAST, true)
        }
    }

    /**
     * Apply system-bar appearance (light/dark icons, immersive mode) from the
     * captured host state.  Also re-applies the captured bar colours.
     *
     * @param intent The Intent (or Activity.getIntent()) carrying captured host-state extras.
     * @param window The [Window] to apply the appearance to.
     */
    fun applyWindowAppearance(intent: Intent, window: Window) {
        val immersive = intent.getBooleanExtra(EXTRA_HOST_IMMERSIVE, false)
        val lightStatus = intent.getBooleanExtra(EXTRA_HOST_LIGHT_STATUS_BARS, true)
        val lightNav = intent.getBooleanExtra(EXTRA_HOST_LIGHT_NAV_BARS, true)
        val sbColor = intent.getIntExtra(EXTRA_HOST_STATUS_BAR_COLOR, Color.TRANSPARENT)
        val nbColor = intent.getIntExtra(EXTRA_HOST_NAV_BAR_COLOR, Color.TRANSPARENT)
        SdkLogger.d(
            TAG,
            "applyWindowAppearance: immersive=$immersive, lightStatus=$lightStatus, lightNav=$lightNav, " +
                "sbColor=0x${Integer.toHexString(sbColor)}, nbColor=0x${Integer.toHexString(nbColor)}"
        )

        // System bar visibility (immersive vs. shown).
        if (immersive) {
            // Bars are only ever hidden here; a non-immersive host does not cause them to be
            // shown.
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars can still be revealed temporarily by a swipe and then hide again.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // Host bar colors — re-apply so they're preserved if lost.
        window.statusBarColor = intent.getIntExtra(EXTRA_HOST_STATUS_BAR_COLOR, Color.TRANSPARENT)
        window.navigationBarColor = intent.getIntExtra(EXTRA_HOST_NAV_BAR_COLOR, Color.TRANSPARENT)

        // Bar foreground appearance (light vs. dark icons).
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // The fallback of true means dark icons when the host state was never captured.
        controller.isAppearanceLightStatusBars = intent.getBooleanExtra(EXTRA_HOST_LIGHT_STATUS_BARS, true)
        controller.isAppearanceLightNavigationBars = intent.getBooleanExtra(EXTRA_HOST_LIGHT_NAV_BARS, true)

    }

    /**
     * Forward host state from [source] Intent to [destination] Intent so that
     * a further Activity can also inherit the host's window flags and bar
     * appearance.
     *
     * @param source      The Intent to read host-state extras from.
     * @param destination The Intent to write host-state extras into.
     */
    fun forwardHostState(source: Intent, destination: Intent) {
        // A new host-state extra is forwarded only if its key is added to INT_EXTRAS or
        // BOOLEAN_EXTRAS under its real type.
        for (key in INT_EXTRAS) {
            if (source.hasExtra(key)) {
                // Only keys present in the source are copied, so a missing key stays missing.
                // Writing the fallback instead would turn the light-icon default of true into
                // false.
                destination.putExtra(key, source.getIntExtra(key, 0))
            }
        }
        for (key in BOOLEAN_EXTRAS) {
            if (source.hasExtra(key)) {
                destination.putExtra(key, source.getBooleanExtra(key, false))
            }
        }
    }
}
