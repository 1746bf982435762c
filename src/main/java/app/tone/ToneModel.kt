/*
 * Describes one tone: its colors, image, title, raw file name, duration, and playing and heart
 * flags.
 */
package app.tone

data class ToneModel(
    var lineColor: String = "#66000000",
    var backgroundColor: String = "#66000000",
    var image: String,
    var title: String,
    var fileName: String,
    var duration: String,
    var playing: Boolean = false,
    var heart: Boolean = false)
