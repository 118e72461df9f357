/*
 * Exposes the activity compress extension as a static method that Java code can call, passing the
 * file, callback and constraints through unchanged.
 */
package com.obvivia.vehicledunia.util

import androidx.appcompat.app.AppCompatActivity
import id.zelory.compressor.constraint.Constraint
import java.io.File

class JavaCompressor{

    companion object{
        @JvmStatic
        fun compress(
            activity: AppCompatActivity,
            inputFile: File,
            callback: CompressorCallback,
            vararg constraints: Constraint
        ) {
            // The spread operator passes the array on as separate varargs.
            activity.compress(inputFile,callback,*constraints)
        }
    }

}
