/*
 * Three-way consent states for GDPR, CCPA and COPPA.
 */
package droom.daro.core.consent

enum class GdprStatus { OPT_IN, OPT_OUT, UNKNOWN }

enum class CcpaStatus { OPT_IN, OPT_OUT, UNKNOWN }

enum class CoppaStatus { CHILD, NOT_CHILD, UNKNOWN }
