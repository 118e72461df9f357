/*
 * Loads a URL from the fragment arguments into a web view. newInstance stores the URL under a
 * private key, and onCreateView reads it back and passes it to the web view.
 */
package com.obvivia.vehicledunia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.obvivia.vehicledunia.R

class PlaceholderFragment : Fragment() {

    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View =  inflater.inflate(R.layout.fragment_url, container, false)

        val webView: WebView = view.findViewById<WebView>(R.id.webView)
        progressBar = view.findViewById(R.id.progressBar)
        // The !! throws if the key is absent, so this fragment must be created through
        // newInstance.
        val url = requireArguments().getString(IMAGE_URL)!!

        webView.loadUrl(url)
        webView.settings.allowFileAccess = false

        return view
    }

    companion object {
        /**
         * newInstance writes the URL under this key and onCreateView reads it back with the same
         * key.
         */
        private const val IMAGE_URL = "image_url"
        @JvmStatic
        fun newInstance(imageUrl: String): PlaceholderFragment {
            val fragment = PlaceholderFragment()
            val args = Bundle()
            args.putString(IMAGE_URL, imageUrl)
            fragment.arguments = args
            return fragment
        }
    }
}
