/*
 * Holds an optional Uri together with an integer id.
 */
package com.obvivia.vehicledunia.model

import android.net.Uri

class ImageTemp {
    var uri: Uri? = null
    var id: Int = -1

    constructor(uri: Uri?, id: Int) {
        this.uri = uri
        this.id = id
    }

}
