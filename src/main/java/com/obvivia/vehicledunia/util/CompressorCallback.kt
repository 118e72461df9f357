/*
 * Receives a compression result as a success flag and an output file, which may be null.
 */
package com.obvivia.vehicledunia.util

import java.io.File

interface CompressorCallback {
    fun onComplete(status: Boolean, file: File?)
}
