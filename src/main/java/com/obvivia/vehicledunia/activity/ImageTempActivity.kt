/*
 * Collects vehicle photos for a listing in progress and forwards them to UrgentSellActivity,
 * together with the listing fields received from the previous screen. A three-column grid shows
 * imageTempList, which starts with one placeholder entry with id -2. addProductImage opens a
 * bottom sheet that launches ImagePickerActivity and remembers the chosen index in position. The
 * result callback fills that entry and appends a fresh placeholder. On submit, addImage gathers
 * the filled entries' URIs. Each one is decoded and rewritten as a JPEG in the cache directory,
 * and the file paths travel on with the other extras.
 */
package com.obvivia.vehicledunia.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obvivia.vehicledunia.R
import com.obvivia.vehicledunia.adapter.ImageTempAdapter
import com.obvivia.vehicledunia.model.ImageTemp
import com.obvivia.vehicledunia.util.ImagePickerActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ImageTempActivity : AppCompatActivity(), ImageTempAdapter.ImageTempAdapterInterface {
    private lateinit var ivBack: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var rvImageTemp: RecyclerView

    private var imageTempList = arrayListOf<ImageTemp>()
    /**
     * The adapter receives this same list object, so each change to imageTempList below is
     * followed by notifyDataSetChanged instead of building a new adapter.
     */
    private val imageAdapter = ImageTempAdapter(imageTempList, this, this)

    /*Post Vehicle*/
    private lateinit var brand: String
    /**
     * These fields, from brand through vehicleInsuranceDate, are read once from the launching
     * intent and copied unchanged onto the intent for UrgentSellActivity.
     */
    private lateinit var model: String
    private lateinit var year: String
    private lateinit var type: String
    private lateinit var fuel: String
    private lateinit var km: String
    private lateinit var owner: String
    private lateinit var price: String
    private lateinit var location: String
    private lateinit var state: String
    private lateinit var nameTransferDoc: String
    private lateinit var finance: String
    private lateinit var description: String
    private lateinit var vehicleType: String
    private lateinit var machineType: String
    private lateinit var vehicleInsurance: String
    private lateinit var vehicleInsuranceDate: String

    /**
     * Holds picked URI strings, not file paths, and is rebuilt by addImage on every submit.
     */
    private var imagePathList = arrayListOf<String>()

    /**
     * Refills imagePathList in grid order, skipping entries without a URI and placeholders marked
     * id -2; for example, [image(-1), image(-1), placeholder(-2)] yields two strings.
     */
    private fun addImage() {
        imagePathList.clear()
        for (image in imageTempList) {
            if (image.uri != null) {
                if (image.id != -2) {
                    imagePathList.add(image.uri.toString())
                }
            }
        }
    }

    private var path: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_temp)

        ivBack = findViewById(R.id.ivback)
        btnSubmit = findViewById(R.id.btnSubmit)
        rvImageTemp = findViewById(R.id.rv_image_temp)

        // Seeds the list with one empty placeholder (null URI, id -2) before any image is picked.
        imageTempList.add(ImageTemp(null, -2))

        ivBack.setOnClickListener {
            finish()
        }

        /*Post Vehicle*/
        brand = intent.getStringExtra("brand")!!
        // Every getStringExtra in this block is forced with !!, so a launch missing any one of the
        // seventeen keys throws NullPointerException here.
        model = intent.getStringExtra("model")!!
        year = intent.getStringExtra("year")!!
        type = intent.getStringExtra("type")!!
        fuel = intent.getStringExtra("fuel")!!
        km = intent.getStringExtra("km")!!
        owner = intent.getStringExtra("owner")!!
        price = intent.getStringExtra("price")!!
        location = intent.getStringExtra("location")!!
        state = intent.getStringExtra("state")!!
        nameTransferDoc = intent.getStringExtra("name_transfer_doc")!!
        finance = intent.getStringExtra("finance")!!
        description = intent.getStringExtra("description")!!
        vehicleType = intent.getStringExtra("vehicle_type")!!
        machineType = intent.getStringExtra("machine_type")!!
        vehicleInsurance = intent.getStringExtra("insurance")!!
        vehicleInsuranceDate = intent.getStringExtra("insurance_date")!!

        setUpRecyclerView()

        btnSubmit.setOnClickListener {
            addImage()

            // The list is empty when only placeholders remain, as on a fresh screen holding just
            // the id -2 entry.
            if (imagePathList.isEmpty()) {
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show()
            } else {
                val finalImagePathList = arrayListOf<String>()
                imagePathList.forEachIndexed { index, path ->
                    var bitmap: Bitmap? = null
                    // MediaStore.Images.Media.getBitmap is used below API 28, where ImageDecoder
                    // does not exist; both paths read the URI through the content resolver.
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(
                            this.contentResolver,
                            Uri.parse(path)
                        )
                    } else {
                        val source = ImageDecoder.createSource(this.contentResolver, Uri.parse(path))
                        bitmap = ImageDecoder.decodeBitmap(source)
                    }

                    // The index names the cache file, so three images become vehicleImage0.jpg,
                    // vehicleImage1.jpg and vehicleImage2.jpg, and a later submit reuses the same
                    // names.
                    val file = bitmapToFile(bitmap!!, index)
                    finalImagePathList.add(file.path)
                    Log.d("finalImagePathList", "finalImagePathList ${file.path}")
                }

                val intent = Intent(this, UrgentSellActivity::class.java)

                /*Post Vehicle*/
                intent.putExtra("brand", brand)
                intent.putExtra("model", model)
                intent.putExtra("year", year)
                intent.putExtra("type", type)
                intent.putExtra("fuel", fuel)
                intent.putExtra("km", km)
                intent.putExtra("owner", owner)
                intent.putExtra("price", price)
                intent.putExtra("location", location)
                intent.putExtra("state", state)
                intent.putExtra("name_transfer_doc", nameTransferDoc)
                intent.putExtra("finance", finance)
                intent.putExtra("description", description)
                intent.putExtra("vehicle_type", vehicleType)
                intent.putExtra("machine_type", machineType)
                // "path" carries the cache file paths as a string ArrayList, not the picked URIs.
                intent.putExtra("path", finalImagePathList)
                intent.putExtra("insurance", vehicleInsurance)
                intent.putExtra("insurance_date", vehicleInsuranceDate)
                startActivity(intent)
            }
        }

    }

    /**
     * Created in a property initializer so that it is registered before the activity starts, as
     * registerForActivityResult requires.
     */
    private val launchActivity: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val data: Intent? = result.data
            if (result.resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the picker must return a Uri under the "path" extra; a missing
                // extra or any other Parcelable type throws here.
                val uri = data!!.getParcelableExtra<Parcelable>("path")!! as Uri

                // Starting from [placeholder] with index 0 chosen, these lines give [image(-1),
                // placeholder(-2)].
                imageTempList[position.toInt()].id = -1
                imageTempList[position.toInt()].uri = uri
                imageTempList.add(ImageTemp(null, -2))
                imageAdapter.notifyDataSetChanged()
            }
        }

    /**
     * Writes the bitmap as a JPEG at quality 100 into cacheDir, under a name built from
     * imageIndex, and returns that File.
     */
    private fun bitmapToFile(bitmap: Bitmap, imageIndex: Int): File {
        val f = File(
            this.cacheDir,
            "vehicleImage$imageIndex" + ".jpg"
        )
        try {
            val out: OutputStream = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return f
    }

    private fun setUpRecyclerView() {
        rvImageTemp.isNestedScrollingEnabled = false
        rvImageTemp.layoutManager = GridLayoutManager(this, 3)
        rvImageTemp.setHasFixedSize(true)
        // The pool keeps zero views of view type 1, so views of that type are never reused from
        // the pool.
        rvImageTemp.recycledViewPool.setMaxRecycledViews(1, 0)
        rvImageTemp.adapter = imageAdapter
    }

    /**
     * Entries after the removed position shift down one index, and notifyDataSetChanged redraws
     * the whole grid.
     */
    override fun onItemRemove(position: Int, data: ImageTemp) {
        imageTempList.removeAt(position)
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Takes an index into imageTempList and offers gallery, camera or cancel in a bottom sheet;
     * the chosen picker's result is written to that index.
     */
    override fun addProductImage(position: Int) {
        val v = layoutInflater.inflate(R.layout.camera_popup, null)
        val gallery: TextView = v.findViewById(R.id.gallery)
        val camera: TextView = v.findViewById(R.id.camera)
        val cancel: TextView = v.findViewById(R.id.cancel)

        val dialog = BottomSheetDialog(this)
        dialog.setContentView(v)
        dialog.show()

        cancel.setOnClickListener {
            dialog.dismiss()
        }

        camera.setOnClickListener {
            launchCameraIntent()
            // The index is kept as a string and parsed back with toInt() in the result callback;
            // launch returns before any result is delivered, so assigning it after launching still
            // comes before the callback.
            this.position = "$position"
            dialog.dismiss()
        }

        gallery.setOnClickListener {
            launchGalleryIntent()
            this.position = "$position"
            dialog.dismiss()
        }
    }

    /**
     * Only the camera and gallery listeners assign it; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var position: String

    /**
     * Differs from launchGalleryIntent only in option value 0, the set_bitmap_max_width_height
     * flag and the larger 2500 by 1200 limits.
     */
    private fun launchCameraIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 2500)
        intent.putExtra("max_height", 1200)
        launchActivity.launch(intent)
    }

    /**
     * Uses option value 1 and the same 1:1 aspect lock, with 1000 by 700 limits and no
     * set_bitmap_max_width_height flag.
     */
    private fun launchGalleryIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 700)
        launchActivity.launch(intent)
    }
}
