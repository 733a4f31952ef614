/*
 * Holds fixed tag strings for elements of the consent banner and preference center. It also builds
 * per-row tags by appending a processing activity id to a fixed prefix, so tests can find each
 * row, its toggle and its name.
 */
package ai.zenverex.sdk.presentation

/**
 * Stable [Modifier.testTag][androidx.compose.ui.Modifier.testTag] identifiers for the consent UI.
 */
object TestTags {
    const val BANNER_CONTAINER: String = "banner_container"
    const val BANNER_TITLE: String = "banner_title"
    const val BANNER_DESCRIPTION: String = "banner_description"
    const val BANNER_CLOSE_BUTTON: String = "banner_close_button"
    const val BANNER_ACCEPT_ALL_BUTTON: String = "banner_accept_all_button"
    const val BANNER_REJECT_ALL_BUTTON: String = "banner_reject_all_button"
    const val BANNER_MANAGE_PREFERENCES_BUTTON: String = "banner_manage_preferences_button"

    const val PREFERENCE_CENTER_CONTAINER: String = "preference_center_container"
    const val PREFERENCE_CENTER_LIST: String = "preference_center_list"
    const val PREFERENCE_CENTER_TITLE: String = "preference_center_title"
    const val PREFERENCE_CENTER_DESCRIPTION: String = "preference_center_description"
    const val PREFERENCE_CENTER_CLOSE_BUTTON: String = "preference_center_close_button"
    const val PREFERENCE_CENTER_SAVE_BUTTON: String = "preference_center_save_button"
    const val PREFERENCE_CENTER_ACCEPT_ALL_BUTTON: String = "preference_center_accept_all_button"
    const val PREFERENCE_CENTER_REJECT_ALL_BUTTON: String = "preference_center_reject_all_button"

    /**
     * The id is appended as is: processingActivityItem("42") gives "processing_activity_42".
     * Because this prefix also begins the toggle and name tags, an id such as "toggle_42" yields
     * the same string as processingActivityToggle("42").
     */
    fun processingActivityItem(paId: String): String = "processing_activity_$paId"
    fun processingActivityToggle(paId: String): String = "processing_activity_toggle_$paId"
    fun processingActivityName(paId: String): String = "processing_activity_name_$paId"
}
