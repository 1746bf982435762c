package repository

import app.tone.ToneModel

/**
 * The app's tone catalogue. The part of fileName before the first dot names a sound in res/raw,
 * and that of image a drawable; an empty image shows the app icon.
 */
object ToneRepository {
    /**
     * This order is the home list's order and the player's previous/next order. ToneAdapter sends
     * indexes into this list, and fields left out take ToneModel's defaults.
     */
    val all: ArrayList<ToneModel> = arrayListOf(
        ToneModel(image = "img_bell.png", title = "Bell", fileName = "bell.ogg", duration = "00:03"),
        ToneModel(
            lineColor = "#FF00897B", image = "img_chime.png", title = "Chime",
            fileName = "chime.ogg", duration = "00:04"
        ),
        ToneModel(backgroundColor = "#3343A047", image = "", title = "Beep", fileName = "beep.ogg", duration = "00:02")
    )
}
