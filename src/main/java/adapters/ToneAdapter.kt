package adapters

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.player.MusicPlayer
import app.tone.ToneModel
import com.dramerix.woringtones.R
import com.dramerix.woringtones.TonePlayer
import repository.ToneRepository
import storage.FavoriteStore
import java.io.File

/**
 * Rows for the tones in shown. shown starts as all of tones and filter refills it; tones itself
 * is never changed.
 */
class ToneAdapter(
    private val context: Context,
    private val tones: ArrayList<ToneModel>,
    private val shown: ArrayList<ToneModel>
) : RecyclerView.Adapter<ToneAdapter.ToneHolder>(), MusicPlayer.PlaybackCallback {

    /**
     * Both actions go to one receiver, because setRingtone asks for storage first and
     * write-settings second, and either grant can be the last one a waiting tone needs.
     */
    companion object {
        /**
         * Registers a list's receiver for the grants MainActivity broadcasts, so that the tone
         * whose "Set" waited for a permission goes on.
         */
        fun listenForGrants(activity: Activity, receiver: BroadcastReceiver) {
            val granted = IntentFilter("StoragePermissionGranted")
            granted.addAction("TonePermissionGranted")
            // The registerReceiver overload that takes flags exists only from API 26, so older
            // systems get the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.registerReceiver(receiver, granted, Context.RECEIVER_EXPORTED)
            } else {
                activity.registerReceiver(receiver, granted)
            }
        }
    }

    // The tone whose "Set" waits for a permission.
    private var pending: ToneModel? = null

    init {
        // A new list follows a list that stopped its tone when it was left.
        tones.forEach { it.playing = false }
        // addAll appends, so shown must arrive empty or every tone shows twice.
        shown.addAll(tones)
    }

    class ToneHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val duration: TextView = view.findViewById(R.id.duration)
        val image: ImageView = view.findViewById(R.id.image)
        val play: ImageView = view.findViewById(R.id.play)
        val heart: ImageView = view.findViewById(R.id.heart)
        val set: View = view.findViewById(R.id.set)
        val line: View = view.findViewById(R.id.line)
    }

    fun filter(query: String) {
        shown.clear()
        // The order of tones is kept, and an empty query matches every title because every string
        // contains "". For example, "BE" keeps Bell and Beep.
        tones.filterTo(shown) { it.title.contains(query, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ToneHolder(LayoutInflater.from(context).inflate(R.layout.tone_item, parent, false))

    override fun onBindViewHolder(holder: ToneHolder, position: Int) {
        val tone = shown[position]
        holder.title.text = tone.title
        holder.duration.text = tone.duration
        // backgroundColor and lineColor must be strings Color.parseColor accepts, such as
        // "#RRGGBB" or "#AARRGGBB". Any other value makes binding throw.
        holder.itemView.setBackgroundColor(Color.parseColor(tone.backgroundColor))
        holder.line.setBackgroundColor(Color.parseColor(tone.lineColor))
        if (tone.image.isNotEmpty()) {
            // "img_bell.png" gives "img_bell". getIdentifier returns 0 when no drawable has that
            // name.
            holder.image.setImageResource(
                context.resources.getIdentifier(tone.image.split(".")[0], "drawable", context.packageName)
            )
        } else {
            holder.image.setImageResource(R.drawable.icon)
        }
        holder.play.setImageResource(if (tone.playing) R.drawable.pause_tone else R.drawable.play_tone)
        // The heart's listener uses this value as read at bind time, so each tap rebinds the rows
        // to read it again.
        val favorite = context.getSharedPreferences("iRingTones", Context.MODE_PRIVATE).getBoolean(tone.title, false)
        holder.heart.setImageResource(if (favorite) R.drawable.heart2 else R.drawable.heart1)

        holder.play.setOnClickListener {
            // Read before stopping, since onFinished clears playing on every tone. A tap on the
            // playing row then only stops, and a tap on another row hands playback over.
            val start = !tone.playing
            MusicPlayer.stop()
            // This drops the adapter from the callbacks before it is added again, so it is
            // registered at most once.
            onFinished()
            if (start) {
                tone.playing = true
                // Registered before play so that the tone's end reaches onFinished through
                // CompletionListener.
                MusicPlayer.callbacks.add(this)
                MusicPlayer.play(context, tone)
            }
        }
        holder.heart.setOnClickListener {
            FavoriteStore.setFavorite(context, tone.title, !favorite)
            notifyDataSetChanged()
        }
        holder.set.setOnClickListener { setRingtone(tone) }
        // The player moves through ToneRepository.all, so it gets the tone's place there.
        holder.itemView.setOnClickListener {
            // Rows lose their pause icon and the adapter stops listening before the player screen
            // opens.
            onFinished()
            // The position in shown differs from the catalogue's once a filter is on. For example,
            // "chime" puts Chime first in shown, but indexOf still gives 1.
            context.startActivity(Intent(context, TonePlayer::class.java).putExtra("index", ToneRepository.all.indexOf(tone)))
        }
    }

    // The tone ended or was stopped: every row shows play again.
    override fun onFinished() {
        MusicPlayer.removeCallback(this)
        // This runs over tones rather than shown, so a playing tone hidden by the filter is reset
        // too.
        tones.forEach { it.playing = false }
        notifyDataSetChanged()
    }

    /**
     * Called when MainActivity reports a granted permission: the waiting tone goes on.
     */
    fun resumePending() {
        // If a right is still missing, setRingtone keeps the tone pending and asks again.
        pending?.let { setRingtone(it) }
    }

    /**
     * Makes the tone the default ringtone, or asks MainActivity for the permission that is missing
     * and keeps the tone pending.
     */
    fun setRingtone(tone: ToneModel) {
        // Set before the checks so that a later grant finds the tone. It is cleared only once both
        // rights are held.
        pending = tone
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            context.sendBroadcast(Intent("GetStoragePermission"))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            context.sendBroadcast(Intent("GetTonePermission"))
        } else {
            pending = null
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES)
            // mkdirs returns false when the directory already exists, and the result is not read.
            dir.mkdirs()
            // The file is named after fileName, so setting the same tone again overwrites it.
            val file = File(dir, tone.fileName)
            // "bell.ogg" gives "bell", the name looked up in res/raw.
            val id = context.resources.getIdentifier(tone.fileName.split(".")[0], "raw", context.packageName)
            // use closes both streams even when the copy throws.
            context.resources.openRawResource(id).use { input -> file.outputStream().use { input.copyTo(it) } }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file))
            Toast.makeText(context, "${tone.title} is the ringtone now", Toast.LENGTH_SHORT).show()
        }
    }
}
