/*
 * Holds the user's continent, country and optional region, and copies them field by field to and
 * from LocationResponse. ConfigurationRepository compares country against each location's name and
 * code, region against listed states, and continent against a location's region.
 */
package ai.zenverex.sdk.data.repository

import ai.zenverex.sdk.data.remote.dto.LocationResponse

/**
 * Simplified location data.
 */
data class LocationData(
    val continent: String,
    val country: String,
    val region: String?,
) {
    companion object {
        fun fromResponse(response: LocationResponse): LocationData =
            LocationData(
                continent = response.continent,
                country = response.country,
                region = response.region,
            )

        fun toResponse(data: LocationData): LocationResponse =
            LocationResponse(
                continent = data.continent,
                country = data.country,
                region = data.region,
            )
    }
}
