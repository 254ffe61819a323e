/*
 * Forwards app foreground, background and critical memory events to the orchestrator as JavaScript
 * calls. It also hides and rebuilds an optional dialog across activity pauses and recreation. The
 * dialogWasShowing flag links the steps: pausing sets it and dismisses the dialog, saving state
 * writes it to the bundle, and creation reads it back. Creation or resume then rebuilds the dialog
 * through refreshDialogDimensions and clears the flag. The orchestrator is read once, at
 * construction.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.models.TRError
import orchestrator.Orchestrator

class TRAppLifecycleObserver(private val dialog: Dialog?) : DefaultLifecycleObserver, ComponentCallbacks2,
    Application.ActivityLifecycleCallbacks {
    private val orchestrator: Orchestrator = MinoLin.orchestrator
    /**
     * Set only when a showing dialog is hidden on pause, and cleared once the dialog is rebuilt.
     */
    private var dialogWasShowing: Boolean = false

    override fun onResume(owner: LifecycleOwner) {
        Log.d("TRAppLifecycleObserver", "onResume")
        orchestrator.evaluateJavascript("appDidBecomeActive()")
        
        // Shows the dialog again only if the flag is still set, that is, if no activity callback
        // has already rebuilt it and cleared the flag.
        if (dialogWasShowing && dialog != null) {
            dialog.show()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.d("TRAppLifecycleObserver", "onPause")
        orchestrator.evaluateJavascript("appDidEnterBackground()")
    }
    override fun onStop(owner: LifecycleOwner) {
        Log.d("TRAppLifecycleObserver", "onStop")
        // onPause, onStop and onDestroy all send the same call, so one trip to the background can
        // send appDidEnterBackground more than once.
        orchestrator.evaluateJavascript("appDidEnterBackground()")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.d("TRAppLifecycleObserver", "onDestroy")
        orchestrator.evaluateJavascript("appDidEnterBackground()")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() {}
       
    override fun onTrimMemory(level: Int) {
        // Lower trim levels are ignored, so only the critical level sends outOfMemoryWarning.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.d("TRAppLifecycleObserver", "Critical Memory Pressure")
            orchestrator.evaluateJavascript("outOfMemoryWarning()")
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("TRAppLifecycleObserver", "onActivityCreated")
        // After recreation the flag comes from the bundle, because this instance may not have seen
        // the pause.
        if (savedInstanceState != null) {
            dialogWasShowing = savedInstanceState.getBoolean("dialog_state", false)
        }
        
        if (dialogWasShowing && dialog != null) {
            dialog.dismiss()
            // The dialog is dismissed and then rebuilt through MinoLin rather than shown again
            // directly; errors are only logged.
            MinoLin.refreshDialogDimensions(dialog, object : TRErrorCallback {
                override fun onError(trError: TRError) {
                    Log.e("TRAppLifecycleObserver", "Error refreshing dialog dimensions: ${trError.description}")
                }
            })
            dialogWasShowing = false
        }
    }
    
    override fun onActivityStarted(activity: Activity) {
        Log.d("TRAppLifecycleObserver", "onActivityStarted")
    }
    
    override fun onActivityResumed(activity: Activity) {
        Log.d("TRAppLifecycleObserver", "onActivityResumed")
        // Same rebuild as in onActivityCreated, for an activity that was paused but not recreated.
        if (dialogWasShowing && dialog != null) {
            dialog.dismiss()
            MinoLin.refreshDialogDimensions(dialog, object : TRErrorCallback {
                override fun onError(trError: TRError) {
                    Log.e("TRAppLifecycleObserver", "Error refreshing dialog dimensions: ${trError.description}")
                }
            })
            dialogWasShowing = false
        }
    }
    
    override fun onActivityPaused(activity: Activity) {
        Log.d("TRAppLifecycleObserver", "onActivityPaused")
        // Remember the visible dialog so it can be rebuilt once the activity is back
        if (dialog != null && dialog.isShowing) {
            dialogWasShowing = true
            dialog.dismiss()
        }
    }
    
    override fun onActivityStopped(activity: Activity) {
        Log.d("TRAppLifecycleObserver", "onActivityStopped")
    }
    
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d("TRAppLifecycleObserver", "onActivitySaveInstanceState")
        // Saved under the same key that onActivityCreated reads back.
        outState.putBoolean("dialog_state", dialogWasShowing)
    }
    
    override fun onActivityDestroyed(activity: Activity) {
        Log.d("TRAppLifecycleObserver", "onActivityDestroyed")
    }
}
