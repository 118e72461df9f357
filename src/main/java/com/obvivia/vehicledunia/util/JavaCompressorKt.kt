@file:JvmName("JavaCompressorKt")

package com.obvivia.vehicledunia.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.constraint.default
import kotlinx.coroutines.launch
import java.io.File

fun AppCompatActivity.compress(
    inputFile: File,
    callback: CompressorCallback,
    vararg constraints: Constraint
) {
    var outputFile: File? = null
    // Tied to the activity's lifecycleScope, so it is cancelled when the activity is destroyed.
    lifecycleScope.launch {
        try {
            val result = Compressor.compress(
                this@compress,
                inputFile
            ){
                // An empty vararg falls back to the library defaults; otherwise only the given
                // constraints apply.
                if (constraints.isEmpty()) default()
                else constraints.forEach { constraint(it) }
            }
            outputFile = result
            callback.onComplete(true, result)
        }catch (e: Exception){
            // outputFile is set once compression succeeds. An exception thrown after that comes
            // from the success callback itself and is passed on, not reported as a failure.
            if (outputFile != null) throw e
            callback.onComplete(false, outputFile)
        }

    }
}
