package ai.zenverex.sdk.util

import ai.zenverex.sdk.ZenverexCmp
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Launches URLs using Chrome Custom Tabs or falls back to external browser.
 */
object CustomTabsLauncher {
    private const val TAG = "CustomTabsLauncher"

    /**
     * Launch a URL using Chrome Custom Tabs with optional toolbar color.
     *
     * @param context An Activity (or a wrapper around one) for Custom Tabs; otherwise the external browser is used
     * @param url The URL to open
     * @param toolbarColor Optional ARGB color for the Custom Tab toolbar (e.g., 0xFF6200EE)
     */
    fun launchUrl(
        context: Context,
        url: String,
        toolbarColor: Int? = null,
    ) {
        // Uri.parse does not validate, so a malformed URL only shows up later as a launch failure.
        val uri = Uri.parse(url)

        // Find the Activity from the context
        val activityContext = findActivity(context)

        if (activityContext != null) {
            // Use Chrome Custom Tabs with Activity context
            launchCustomTab(activityContext, uri, toolbarColor)
        } else {
            // Fall back to external browser if no Activity context available
            SdkLogger.w(TAG, "No Activity context found, falling back to external browser")
            launchExternalBrowser(context, uri)
        }
    }

    private fun launchCustomTab(
        activity: Activity,
        uri: Uri,
        toolbarColor: Int?,
    ) {
        try {
            val builder = CustomTabsIntent.Builder()

            // Set custom toolbar color if provided
            if (toolbarColor != null) {
                val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(toolbarColor)
                    .build()
                builder.setDefaultColorSchemeParams(colorSchemeParams)
            }

            // Hide the URL bar on scroll and show the page title in the toolbar
            builder.setUrlBarHidingEnabled(true)
            builder.setShowTitle(true)

            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(activity, uri)
        } catch (e: ActivityNotFoundException) {
            SdkLogger.d(
                TAG,
                "No browser with Custom Tabs support found, falling back to external browser",
            )
            // This falls back with the Activity itself; FLAG_ACTIVITY_NEW_TASK is set anyway and
            // is harmless here.
            launchExternalBrowser(activity, uri)
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to launch Custom Tab, falling back to external browser", e)
            // Any other launch error also falls back to the external browser instead of
            // propagating to the caller.
            launchExternalBrowser(activity, uri)
        }
    }

    private fun launchExternalBrowser(
        context: Context,
        uri: Uri,
    ) {
        try {
            val intent =
                Intent(Intent.ACTION_VIEW, uri).apply {
                    // Needed when the context is not an Activity (e.g. Application)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            // If this throws, nothing opens and the caller gets no signal; the failure is only
            // logged.
            context.startActivity(intent)
        } catch (e: Exception) {
            SdkLogger.e(TAG, "Failed to launch external browser for URL: $uri", e)
            ZenverexCmp.container?.logManager?.error(
                TAG,
                "Failed to launch external browser for URL: $uri",
                "launchExternalBrowser",
                throwable = e,
            )
        }
    }

    /**
     * Find the Activity from a Context by unwrapping ContextWrappers.
     */
    private fun findActivity(context: Context): Activity? {
        var ctx = context
        // The loop unwraps wrappers such as a themed wrapper around an Activity. It ends when
        // baseContext is no longer a ContextWrapper, for example an Application's base.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }
}
