/*
 * Acts as the launch screen. It shows the build version and then asks the server whether this
 * build must be updated. The OkHttp callbacks run off the main thread, so every UI step is posted
 * back through runOnUiThread. A 200 reply is parsed with Gson into ForceUpdateResponse. If the
 * reply's status and isForceUpdateRequired are both true, a dialog sends the user to a store page.
 * In every other case, including failure, the app opens SpaHome and closes this task's activities.
 */
package com.fenvarix.charlespenzon

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fenvarix.charlespenzon.constants.Globals
import com.fenvarix.charlespenzon.customviews.CustomDialog
import com.fenvarix.charlespenzon.network.HttpClientSingleton
import com.fenvarix.charlespenzon.pojos.ForceUpdateResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

@SuppressLint(value = ["SetTextI18n"])
class SplashActivity : AppCompatActivity() {

    lateinit var tvVersion: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        tvVersion = findViewById(R.id.tvVersion)

        tvVersion.text = "Version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
        getAPICall()
    }

    private fun getAPICall() {
        // The headers identify the salon, platform and exact build, so the server can decide per
        // build whether an update is forced.
        val request = Request.Builder()
            .url(Globals.checkAppForceUpdate).apply {
                addHeader("salon_id", "${Globals.SALON_ID}")
                addHeader("brand-slug", "")
                addHeader("device-type", "android")
                addHeader("build-version", BuildConfig.VERSION_NAME)
                addHeader("build-number", "${BuildConfig.VERSION_CODE}")
                addHeader("build-identifier", BuildConfig.APPLICATION_ID)
                addHeader("api-key", getString(R.string.api_key))
            }.build()

        // the api key is left out of the logged request
        val loggedRequest = request.newBuilder().removeHeader("api-key").build()
        Globals.log(this, "API_CALL :: request : $loggedRequest")
        Globals.log(this, "API_CALL :: request.headers : ${loggedRequest.headers}")

        // The client is shared across the app. enqueue runs the call asynchronously and delivers
        // its result on a background thread.
        HttpClientSingleton.getInstance().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // A network failure goes on to the home screen, as a non-200 reply does.
                Globals.log(this, "error")
                runOnUiThread { navigateNextScreen() }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and so its body, once the block ends, whether the
                // branch returns normally or throws.
                response.use {
                    Globals.log(this, "API_CALL ::response.code : ${response.code}")
                    // The body is read before the status check, so it is consumed even when the
                    // reply is not 200.
                    val responseBodyString = response.body!!.string()
                    if (response.code == 200) handleResponse(responseBodyString)
                    else runOnUiThread { navigateNextScreen() }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun handleResponse(response: String) = runOnUiThread {
        try {
            Globals.log(this@SplashActivity, "API_CALL :: responseBodyString : $response")
            val specificVoObject = getSpecificVoObject(response, ForceUpdateResponse::class.java)
            if (specificVoObject != null && specificVoObject.status) {
                // The update dialog appears only when status is true and isForceUpdateRequired is
                // true. Every other parsed case goes straight to the next screen.
                if (specificVoObject.data.isForceUpdateRequired) {
                    CustomDialog(this)
                        .title(specificVoObject.data.alertTitle)
                        .message(specificVoObject.data.alertMessage)
                        .positiveButton("Update") {
                            try {
                                val link = if (!TextUtils.isEmpty(specificVoObject.data.storeUrl))
                                    specificVoObject.data.storeUrl else "market://details?id=${BuildConfig.APPLICATION_ID}"
                                val url = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                startActivity(url)
                                finishAffinity()
                            } catch (anfe: ActivityNotFoundException) {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                    )
                                )
                                finishAffinity()
                            }
                        }.show()
                } else navigateNextScreen()
            } else navigateNextScreen()
        } catch (e: Exception) {
            e.printStackTrace()
            navigateNextScreen()
        }
    }

    fun navigateNextScreen() {
        startActivity(Intent(this, SpaHome::class.java))
        // finishAffinity removes the splash screen from the back stack, so Back from SpaHome does
        // not return here.
        finishAffinity()
    }

    /**
     * Only malformed JSON is turned into null here. Other exceptions reach the caller's catch.
     */
    fun <T> getSpecificVoObject(jsonString: String?, aClass: Class<T>?): T? {
        return try {
            val gson = Gson()
            gson.fromJson(jsonString, aClass)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }
}
