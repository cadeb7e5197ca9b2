package org.elvomex.swthelper

import org.eclipse.swt.graphics.ImageData
import org.eclipse.swt.graphics.ImageDataProvider

/**
 *  Provides the PNG resource [name] at 100 % zoom, and `name@2x` at 200 % if it exists.
 *  At other zooms it provides nothing, and SWT scales the image itself.
 */
class ScaledImageProvider(private val name: String) : ImageDataProvider {
    /**
     * The image data for [zoom], or null if there is none for it.
     */
    override fun getImageData(zoom: Int): ImageData? {
        // Any zoom other than 100 or 200 returns null, so SWT scales from an image it already has.
        val file = when (zoom) {
            100 -> "$name.png"
            200 -> "$name@2x.png"
            else -> return null
        }
        // A missing resource gives null, not an exception. use closes the stream once the data is
        // decoded.
        return javaClass.getResourceAsStream("/$file")?.use { ImageData(it) }
    }
}
