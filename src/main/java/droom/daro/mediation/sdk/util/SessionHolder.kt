package droom.daro.mediation.sdk.util

import java.util.UUID

/** 앱 프로세스 생존 동안 고정되는 세션 식별자. */
object SessionHolder {
    /**
     * Created once per process, so a restart gives a new ID.
     */
    val sessionId: String = UUID.randomUUID().toString()
}
