package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.remote.dto.BehaviorResult

/**
 * Internal model for tracking match score during behavior filtering.
 */
internal data class BehaviorWithLocationMatchScore(
  val behavior: BehaviorResult,
  val score: Int,
)
