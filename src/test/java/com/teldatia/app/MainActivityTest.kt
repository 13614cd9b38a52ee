/*
 * Robolectric tests that drive MainActivity's OAuth method channel by sending calls through its
 * engine's messenger and checking the replies. Fake providers are registered with the shadow
 * package manager for the OAuth action. For the two OAuth methods, a test reads the intent the
 * activity started for a result, checks its target and extras, then feeds back a result to fill
 * the pending reply.
 */
package com.teldatia.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val action = "com.blogsafar.action.OAUTH"

    /**
     * Every callback writes to the same field: success stores its value, error stores only its
     * code, and notImplemented stores the literal "notImplemented". This lets each test compare a
     * single value whichever callback ran.
     */
    private class Reply : MethodChannel.Result {
        var answer: Any? = null
        override fun success(result: Any?) { answer = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
        override fun notImplemented() { answer = "notImplemented" }
    }

    private fun start(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * The Reply is returned as soon as send returns. For the OAuth methods its answer stays null
     * until receiveResult delivers the provider's result.
     */
    private fun call(activity: MainActivity, method: String, arguments: Map<String, Any?>? = null) = Reply().also {
        activity.flutterEngine.dartExecutor.binaryMessenger
            .send("com.teldatia.app/blogsafar_oauth", MethodCall(method, arguments), it)
    }

    /**
     * Each call adds one resolve entry for the action under the given package, so several
     * providers can coexist.
     */
    private fun addProvider(packageName: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(action), ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Auth" } })

    @Test
    fun launchIntentStartsMainActivityWhoseChannelAnswers() {
        assertEquals("com.teldatia.app", app.packageName)
        val launch = app.packageManager.getLaunchIntentForPackage("com.teldatia.app")!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // With no provider registered, the launched activity's channel answers false.
        assertEquals(false, call(start(launch), "isBlogSafarInstalled").answer)
    }

    @Test
    fun oauthStartsProviderAndAnswersItsCode() {
        addProvider("org.example.sso")
        addProvider("com.blogsafar.app")
        val activity = start()
        assertEquals(true, call(activity, "isBlogSafarInstalled").answer)
        // Each triple holds a method, its arguments and the result extra it reads.
        // startBlogSafarOAuth sends no arguments, so the extras must fall back to "YOUR_APP_ID"
        // and "TeldaTia". launchNativeSSO must forward "42" and "Reader".
        for ((method, arguments, extra) in listOf(
            Triple("startBlogSafarOAuth", null, "code"),
            Triple("launchNativeSSO", mapOf("app_id" to "42", "calling_app_name" to "Reader"), "oauth_code"))) {
            val reply = call(activity, method, arguments)
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(action, started.action)
            assertEquals("com.blogsafar.app", started.`package`)
            assertEquals(arguments?.get("app_id") ?: "YOUR_APP_ID", started.getStringExtra("app_id"))
            assertEquals(arguments?.get("calling_app_name") ?: "TeldaTia", started.getStringExtra("calling_app_name"))
            // For example, launchNativeSSO gets back "c-launchNativeSSO" under "oauth_code".
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(extra, "c-$method"))
            assertEquals("c-$method", reply.answer)
        }
    }

    @Test
    fun providerAnswersWithoutCodeOrCancelled() {
        addProvider("com.blogsafar.app")
        val activity = start()
        // An OK result without a code extra answers NO_CODE, and a cancelled one answers
        // CANCELLED.
        for ((resultCode, error) in listOf(Activity.RESULT_OK to "NO_CODE", Activity.RESULT_CANCELED to "CANCELLED")) {
            val reply = call(activity, "startBlogSafarOAuth")
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, Intent())
            assertEquals(error, reply.answer)
        }
    }

    @Test
    fun missingOrUnreachableProviderAndUnknownMethods() {
        val activity = start()
        assertEquals("NOT_INSTALLED", call(activity, "launchNativeSSO").answer)
        assertEquals("notImplemented", call(activity, "signOut").answer)
        // This package has no activity for the action, yet it still counts as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.blogsafar.news" })
        assertEquals(true, call(activity, "isBlogSafarInstalled").answer)
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // reply becomes LAUNCH_FAILED.
        shadowOf(app).checkActivities(true)
        assertEquals("LAUNCH_FAILED", call(activity, "startBlogSafarOAuth").answer)
    }
}
