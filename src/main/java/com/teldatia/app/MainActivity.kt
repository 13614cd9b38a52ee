/*
 * Bridges a Flutter method channel to a native sign-in handoff with another installed app. Dart
 * can ask whether a matching app is present, or launch that app's OAuth activity for a result. The
 * channel reply is kept in one field until onActivityResult answers it with the returned code or
 * an error. Only one request waits at a time: a newer launch first fails the older reply with
 * CANCELLED.
 */
package com.teldatia.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * Must match the channel name used on the Dart side, or calls never reach this handler.
     */
    private val CHANNEL = "com.teldatia.app/blogsafar_oauth"
    /**
     * Links the launched activity to the branch in onActivityResult; results with other request
     * codes are ignored there.
     */
    private val REQUEST_CODE_BLOGSAFAR_SSO = 10092

    // Known BlogSafar package names to check
    private val BLOGSAFAR_PACKAGES = listOf(
        "com.blogsafar.app",
        "com.blogsafar",
        "com.blogsafar.android",
        "com.blogsafar.news"
    )

    /**
     * Holds at most one unanswered reply and is cleared once answered, so the same Flutter result
     * is not replied to twice.
     */
    private var pendingOAuthResult: MethodChannel.Result? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "isBlogSafarInstalled" -> result.success(findBlogSafarPackage() != null)

                    "startBlogSafarOAuth", "launchNativeSSO" -> {
                        // Missing arguments fall back to defaults instead of failing the call.
                        val appId = call.argument<String>("app_id") ?: "YOUR_APP_ID"
                        val callingAppName = call.argument<String>("calling_app_name") ?: "TeldaTia"

                        val bsPackageName = findBlogSafarPackage()
                        // Fails before the pending reply is touched, so any earlier request keeps
                        // waiting.
                        if (bsPackageName == null) {
                            result.error("NOT_INSTALLED", "BlogSafar app is not installed", null)
                            return@setMethodCallHandler
                        }

                        try {
                            val intent = Intent("com.blogsafar.action.OAUTH")
                            // Restricting the intent to the found package keeps other apps that
                            // declare the same action from receiving it.
                            intent.setPackage(bsPackageName)
                            intent.putExtra("app_id", appId)
                            intent.putExtra("calling_app_name", callingAppName)

                            // Store the result callback so we can reply in onActivityResult
                            pendingOAuthResult?.error("CANCELLED", "Replaced by a newer authorization request", null)
                            pendingOAuthResult = result
                            // A package found only by the name fallback may not handle the action,
                            // in which case the launch throws and the catch below answers.
                            startActivityForResult(intent, REQUEST_CODE_BLOGSAFAR_SSO)
                        } catch (e: Exception) {
                            // Clearing the field stops onActivityResult from answering a reply
                            // that has already failed here.
                            pendingOAuthResult = null
                            result.error("LAUNCH_FAILED", e.message, null)
                        }
                    }

                    else -> result.notImplemented()
                }
            }
    }

    /**
     * Find the installed BlogSafar app package using the explicit action first,
     * then fallback to known package names.
     */
    private fun findBlogSafarPackage(): String? {
        // 1. Try the explicit OAuth action, answered by a known package only
        try {
            val intent = Intent("com.blogsafar.action.OAUTH")
            val resolveInfos: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
                .filter { it.activityInfo.packageName in BLOGSAFAR_PACKAGES }
            if (resolveInfos.isNotEmpty()) {
                return resolveInfos[0].activityInfo.packageName
            }
        } catch (_: Exception) {
            // Fall through to package name check
        }

        // 2. Fallback: check known package names
        for (pkg in BLOGSAFAR_PACKAGES) {
            try {
                // This throws when the package is absent, so the first listed package that is
                // installed is returned.
                packageManager.getPackageInfo(pkg, 0)
                return pkg
            } catch (_: Exception) {
                continue
            }
        }
        return null
    }

    // Handle the result from BlogSafar after authorization
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_BLOGSAFAR_SSO) {
            // Any result other than OK, or OK with no data, is reported as a cancellation.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Authorization code, under either extra name
                val code = data.getStringExtra("code") ?: data.getStringExtra("oauth_code")
                if (!code.isNullOrBlank()) {
                    pendingOAuthResult?.success(code)
                } else {
                    pendingOAuthResult?.error("NO_CODE", "No authorization code returned", null)
                }
            } else {
                // User denied or cancelled
                pendingOAuthResult?.error("CANCELLED", "User cancelled or denied authorization", null)
            }
            // Cleared after every outcome so the next launch starts with no pending reply.
            pendingOAuthResult = null
        }
    }
}
