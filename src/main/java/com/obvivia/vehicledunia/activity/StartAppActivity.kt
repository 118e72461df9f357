/*
 * Shows a splash screen with the app's version, then opens either the main screen or the login
 * screen after a short delay. On each start, if the device is online, it asks Firebase Dynamic
 * Links for a link carried by the launching intent. When a link is found, the code after its last
 * '=' is posted to the server together with the device's Android ID, to count a download. The
 * outcomes of the lookup and of that request lead to checkPermissions, which calls startApp.
 * startApp posts a delayed task on the main-thread handler and then finishes the activity; onStop
 * clears that handler, so the pending start runs only while the splash is visible.
 */
package com.obvivia.vehicledunia.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.obvivia.vehicledunia.R
import com.obvivia.vehicledunia.util.InternetConnection
import com.obvivia.vehicledunia.util.PrefManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class StartAppActivity : AppCompatActivity() {
    /**
     * Owns the delayed navigation task posted by startApp; passing a null token to
     * removeCallbacksAndMessages in onStop clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        try {
            // If the version lookup fails, the stack trace is printed and the label keeps the text
            // from the layout.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            findViewById<TextView>(R.id.tvversionnumber).text = "Version:$version"
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart rather than onCreate, so the link lookup and the delayed start it leads
        // to run again after every onStop.
        initDynamicLink()
    }

    override fun onStop() {
        // The delayed start is dropped when the splash is left (Back or another app); onStart
        // schedules it again on return, so a return does not queue a second start.
        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    private fun initDynamicLink() {

        // When offline, the link lookup is skipped and the app goes straight to the delayed start.
        // The listeners below are tied to this activity, so the Tasks API removes them when the
        // activity stops.
        if (InternetConnection.checkConnection(this@StartAppActivity)) {
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent).addOnSuccessListener(this) { pendingDynamicLinkData ->

                    if (pendingDynamicLinkData != null) {
                        val deepLink = pendingDynamicLinkData.link
                        if (deepLink != null) {
                            try {
                                // The download code is the value after the last '=' in the link
                                val deepLinkSubString = deepLink.toString()
                                // lastIndexOf gives the last '=', so a link ending in "?code=AB12"
                                // yields "AB12". If the link has no '=', lastIndexOf returns -1
                                // and substring(0) gives back the whole link.
                                val subString = deepLinkSubString.substring(deepLinkSubString.lastIndexOf("=") + 1)

                                Log.d("MYT", "subString$subString")

                                // Connectivity is checked again just before the upload; when
                                // offline, the app starts without counting the download.
                                if (InternetConnection.checkConnection(this)) {
                                    updateDownloadCount(subString)
                                } else {
                                    checkPermissions()
                                }
                            } catch (e: Exception) {
                                checkPermissions()
                                Log.d("MYT", "error" + e.localizedMessage)
                            }

                        } else {
                            checkPermissions()
                        }
                    } else {
                        checkPermissions()
                    }
                }
        .addOnFailureListener(this) { e ->
                Log.d("TAG", "getDynamicLink:onFailure", e)
                checkPermissions()
            }
        } else {
            checkPermissions()
        }
    }

    /**
     * Every link outcome ends here; it hands off directly to startApp.
     */
    private fun checkPermissions() {
        startApp()

    }


    /**
     * Shows an indefinite snackbar on cl_splash. Its action opens this app's system settings page
     * and dismisses the bar.
     */
    private fun showSnackBar() {
        val snackbar =
            Snackbar.make(findViewById(R.id.cl_splash), "Permission Required", Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("Go to Setting") {
            settingPermissionIntent()
            snackbar.dismiss()
        }
        snackbar.show()
    }


    private fun startApp() {
        // The login flag is read when the task fires, 2000 ms after posting, not when it is
        // posted. The comparison ignores case, so "TRUE" also counts; any other value leads to
        // LoginActivity.
        handler.postDelayed({
            if (PrefManager.getString(applicationContext, "IS_USER_LOGGED_IN")
                    .equals("true", ignoreCase = true)
            ) {
                startActivity(
                    Intent(applicationContext, NavigationActivity::class.java)
                        .putExtra("page", "")
                )

            } else {
                startActivity(Intent(applicationContext, LoginActivity::class.java))
            }
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }, 2000L)
    }


    //Api Call For Update the downloadcount
    private fun updateDownloadCount(downloadCode: String) {


        // The device's ANDROID_ID is sent with the code so the server can tie the count to this
        // device.
        val device_id =
            Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)



        val client = OkHttpClient().newBuilder()
            .build()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)


        val postBody: MultipartBody = builder
            .addFormDataPart("device_id", device_id)

            .addFormDataPart("code", downloadCode)

            .build()



        // The endpoint is built by plain string concatenation of the api_local_url resource and
        // the method name.
        val request: Request = Request.Builder()
            .url(getString(R.string.api_local_url) + "increaseAppDownloadCount")
            .method("POST", postBody)
            .build()


        // enqueue returns at once and both callbacks run on a background thread, which is why they
        // hop back with runOnUiThread before continuing to startApp.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    val message = e.message
                    println("buildingList_result=$message")
                    runOnUiThread { checkPermissions() }

                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body!!.string().trim { it <= ' ' }

                    println("buildingList_result= temp $responseBody")

                    // The body is parsed only to check that it is JSON and to log it; its content
                    // does not change where the app goes. A parse error or a missing body lands in
                    // the catch, which still starts the app.
                    val jsonObject = JSONObject(responseBody)
                    println("buildingList_result= temp $jsonObject")

                    runOnUiThread { checkPermissions() }

                } catch (ex: Exception) {
                    checkPermissions()
                    println("buildingList_result= temp $ex")
                    ex.printStackTrace()
                }
            }
        })


    }


    private fun settingPermissionIntent() {
        val intent = Intent()
        // Opens the system "app details" settings screen; the "package" URI scheme with this app's
        // package name selects this app.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }
}
