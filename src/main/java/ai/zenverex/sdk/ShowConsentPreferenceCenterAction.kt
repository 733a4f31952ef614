package ai.zenverex.sdk

import ai.zenverex.sdk.domain.model.ConsentState
import ai.zenverex.sdk.domain.model.ErrorCode
import ai.zenverex.sdk.domain.model.ZenverexError
import ai.zenverex.sdk.manager.ConsentStateResult
import ai.zenverex.sdk.manager.InitializationData
import ai.zenverex.sdk.presentation.ActivityResultCallback
import ai.zenverex.sdk.presentation.ConsentDialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Action handler: Shows the consent preference center UI to the user.
 *
 * The callbacks are stored in [ActivityResultCallback] first; if another consent UI
 * is already showing, the request fails instead of opening a second dialog.
 */
internal suspend fun showConsentPreferenceCenterAction(
    initData: InitializationData,
    beforeState: ConsentStateResult,
    onSuccess: (ConsentState, Boolean) -> Unit,
    onFailure: (ZenverexError) -> Unit,
    activity: FragmentActivity
) {
    val callbackData = ActivityResultCallback.ConsentUICallbackData(
        initData = initData,
        beforeConsentState = beforeState,
        onSuccess = onSuccess,
        onFailure = onFailure
    )

    // This is the same setUIData call the banner action makes. False means callbacks for another
    // consent UI are already stored.
    val scheduled = ActivityResultCallback.setUIData(callbackData)
    if (!scheduled) {
        onFailure(ZenverexError(ErrorCode.UI_ERROR, "Consent UI is already showing"))
        // Return before the fragment manager is used, so no second dialog opens and onSuccess is
        // never called.
        return
    }
    
    val fragmentManager = activity.supportFragmentManager
    ConsentDialogFragment.showPreferenceCenter(fragmentManager)
}
