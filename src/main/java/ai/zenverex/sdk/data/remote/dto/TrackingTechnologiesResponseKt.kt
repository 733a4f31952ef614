@file:JvmName("TrackingTechnologiesResponseKt")

package ai.zenverex.sdk.data.remote.dto

/**
 * The tracking technologies of every result's elements, in order.
 */
fun TrackingTechnologiesResponse.getTrackingTechnologies(): List<TrackingTechnologyDto> =
    results.flatMap { result -> result.elements.map { it.trackingTechnology } }
