package ai.zenverex.example

import ai.zenverex.example.ExampleApplication.Companion.TAG
import ai.zenverex.sdk.ZenverexCmp
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The example's screen: once the SDK is initialized it shows the consent banner if required, and it
 * logs what the SDK reports and the consent updates it receives.
 */
class ExampleActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            ZenverexCmp.consentUpdates.collect { Log.i(TAG, "Consent update (${it.source}): ${it.consentState}") }
        }
        ZenverexCmp.isInitialized(
            onSuccess = { state ->
                Log.i(TAG, "Initialized: $state")
                ZenverexCmp.showConsentBannerIfRequired(
                    this,
                    onSuccess = { consent, changed -> Log.i(TAG, "Consent (changed=$changed): $consent") },
                    onFailure = { error -> Log.e(TAG, "Consent banner failed: ${error.code} ${error.message}") },
                )
            },
            onFailure = { error -> Log.e(TAG, "Initialization failed: ${error.code} ${error.message}") },
        )
    }
}
