/*
 * Shared lenient Json: ignores unknown keys, encodes defaults, omits explicit nulls, and tags
 * polymorphic types with _type.
 */
package droom.daro.mediation.sdk.util

import kotlinx.serialization.json.Json

object JsonHolder {
    val json  = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
        classDiscriminator = "_type"
        explicitNulls = false
    }
}
