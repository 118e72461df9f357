/*
 * Displays a PDF fetched from a URL and shows a progress bar while it loads. newInstance stores
 * the URL in the arguments, and onCreateView reads it back and starts the renderer on the view's
 * lifecycle. It then attaches a listener that shows the bar when loading starts and hides it on
 * success or error.
 */
package com.obvivia.vehicledunia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.obvivia.vehicledunia.R
import com.rajat.pdfviewer.PdfRendererView

class PdfViewerFragment : Fragment() {

    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_pdf_viewer, container, false)
        val pdfView: PdfRendererView = view.findViewById(R.id.pdfView)

        // Assigned before the listener is attached, because the listener's callbacks write to this
        // lateinit field.
        progressBar = view.findViewById(R.id.progressBar)
        // The !! throws if the URL key is absent, so the fragment must be created through
        // newInstance.
        val url = requireArguments().getString(IMAGE_URL)!!

        // The renderer's coroutine scope belongs to the view, so it is cancelled when the view is
        // destroyed even if the fragment lives on.
        pdfView.initWithUrl(url, lifecycleCoroutineScope = viewLifecycleOwner.lifecycleScope,
            lifecycle = viewLifecycleOwner.lifecycle)
        pdfView.statusListener = statusListener
        return view
    }

    companion object {
        private const val IMAGE_URL = "image_url"
        @JvmStatic
        fun newInstance(imageUrl: String): PdfViewerFragment {
            val fragment = PdfViewerFragment()
            val args = Bundle()
            args.putString(IMAGE_URL, imageUrl)
            fragment.arguments = args
            return fragment
        }
    }

    private val statusListener = object : PdfRendererView.StatusCallBack {
        override fun onError(error: Throwable) {
            super.onError(error)
            progressBar.visibility = View.GONE
        }

        override fun onPdfLoadStart() {
            super.onPdfLoadStart()
            progressBar.visibility = View.VISIBLE
        }

        override fun onPdfLoadSuccess(absolutePath: String) {
            super.onPdfLoadSuccess(absolutePath)
            progressBar.visibility = View.GONE
        }
    }
}
