package ai.zenverex.sdk.manager

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ConsentUpdateEvent
import ai.zenverex.sdk.domain.model.ConsentUpdateSource
import ai.zenverex.sdk.util.SdkLogger

import android.content.Context
import android.content.Intent

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Notifies about consent state changes using SharedFlow events and Android broadcasts.
 */
class ConsentUpdateNotifier(private val context: Context) {

    /**
     * Default MutableSharedFlow has no replay and no buffer: emit suspends until every current
     * subscriber takes the event, and events emitted with no subscribers are dropped.
     */
    private val _consentUpdates = MutableSharedFlow<ConsentUpdateEvent>()
    val consentUpdates: SharedFlow<ConsentUpdateEvent> = _consentUpdates.asSharedFlow()

    /**
     * Notifies about consent state changes using SharedFlow events and Android broadcasts.
     *
     * @param consentState Current consent state
     * @param source Source of the update
     */
    suspend fun notifyConsentUpdate(consentState: ConsentState, source: ConsentUpdateSource) {
        val consentEvent = ConsentUpdateEvent(consentState, source)

        SdkLogger.d(
            TAG,
            "Emitting consent update event: source=$source, processingActivityConsents=${consentState.processingActivityConsents.size}"
        )

        // Emit the event to flow collectors
        _consentUpdates.emit(consentEvent)

        // Also send an Android broadcast
        sendBroadcast(consentEvent)
    }

    /**
     * Runs only after emit has returned, so a slow flow collector delays the broadcast.
     */
    private fun sendBroadcast(consentEvent: ConsentUpdateEvent) {
        val broadcastIntent = Intent(ACTION_CONSENT_UPDATE).apply {
            // putExtra requires ConsentUpdateEvent to be Parcelable or Serializable.
            putExtra(EXTRA_CONSENT_EVENT, consentEvent)
            // Set package name to ensure only our app receives it
            setPackage(context.packageName)
        }
        context.sendBroadcast(broadcastIntent)
    }

    companion object {
        private const val TAG = "ConsentUpdateNotifier"
        /**
         * Receivers match this action and read the event under EXTRA_CONSENT_EVENT.
         */
        const val ACTION_CONSENT_UPDATE = "ai.zenverex.sdk.CONSENT_UPDATE"
        const val EXTRA_CONSENT_EVENT = "consent_event"
    }
}
