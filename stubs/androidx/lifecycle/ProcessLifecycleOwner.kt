// Stand-in for androidx.lifecycle's process lifecycle (Google's Maven is not reachable here): the
// process is started while any of the host's activities is started, and stopped when none is.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

interface LifecycleOwner {
    val lifecycle: Lifecycle
}

interface LifecycleObserver

interface DefaultLifecycleObserver : LifecycleObserver {
    fun onStart(owner: LifecycleOwner) {}
    fun onStop(owner: LifecycleOwner) {}
}

abstract class Lifecycle {
    abstract fun addObserver(observer: LifecycleObserver)
    abstract fun removeObserver(observer: LifecycleObserver)
}

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val observers = CopyOnWriteArrayList<DefaultLifecycleObserver>()
    private var startedActivities = 0
    private var watchedApplication: Application? = null

    override val lifecycle: Lifecycle = object : Lifecycle() {
        override fun addObserver(observer: LifecycleObserver) {
            watchActivities()
            // Unlike androidx, an observer is not brought to the current state when added: if an
            // activity is already started it gets no onStart, and observers other than
            // DefaultLifecycleObserver are ignored.
            if (observer is DefaultLifecycleObserver) observers.add(observer)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }
    }

    /** Follows the activities of the running application, once for each application. */
    private fun watchActivities() {
        val application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
        if (application === watchedApplication) return
        watchedApplication = application
        startedActivities = 0
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) observers.forEach { it.onStart(this@ProcessLifecycleOwner) }
            }

            override fun onActivityStopped(activity: Activity) {
                // The stop is reported at once, whereas androidx's ProcessLifecycleOwner waits a
                // short delay before dispatching it.
                if (--startedActivities == 0) observers.forEach { it.onStop(this@ProcessLifecycleOwner) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        private val instance = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): ProcessLifecycleOwner = instance
    }
}
