/*
 * Checks the orchestrator URL when the Unity player class can be loaded: dev_platform becomes
 * unity, and dev_version comes from the application's MinoLinBridgeVersion metadata. The metadata
 * is set on the package info Robolectric serves before initialize loads the page. Clearing it and
 * calling loadWebView again shows the fallback to the SDK's own version.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.os.Bundle
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs with the Unity stand-in of stubs/ on the class path (the unity-test run of the build).
 */
@RunWith(RobolectricTestRunner::class)
class UnityTest {

    @Test
    fun unityBuildReportsUnityAndTheBridgeVersion() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val application = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
        application.metaData = Bundle().apply { putString("MinoLinBridgeVersion", "2.3.4") }
        // A null user identifier is sent as the text null.
        MinoLin.initialize("token", null, activity, object : TRRewardCallback {
            override fun onReward(rewards: List<TRReward>) {}
        }, object : TRErrorCallback {
            override fun onError(trError: TRError) {}
        })
        val page = shadowOf(MinoLin.orchestrator.orcaWebView)
        assertTrue(page.lastLoadedUrl.contains("&dev_platform=unity&dev_version=2.3.4&user_identifier=null&"))

        application.metaData = null
        MinoLin.orchestrator.loadWebView()
        assertTrue(shadowOf(MinoLin.orchestrator.orcaWebView).lastLoadedUrl.contains("&dev_platform=unity&dev_version=1.0.0&"))
    }
}
