package droom.daro.mediation.sdk.routing

import kotlin.random.Random

/**
 * Holds a randomness source, defaulting to [Random.Default].
 */
internal class RandomSource {
	/**
	 * Every instance shares the process-wide default generator.
	 */
	val random: Random = Random
}
