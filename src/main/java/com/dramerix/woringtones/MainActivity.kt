/*
 * Hosts the app's drawer-and-toolbar navigation, banner ad, search box and audio focus, and acts
 * as a hub for permission flows driven by broadcasts. Other components send the
 * "GetStoragePermission" or "GetTonePermission" actions. The two receivers registered in onCreate
 * answer with a dialog or a runtime request. Results come back through onRequestPermissionsResult
 * or onResume, which broadcast "StoragePermissionGranted" or "TonePermissionGranted". Search text
 * is re-broadcast as "SearchTone", audio focus changes pause or resume the shared MusicPlayer, and
 * receivers and focus taken in onCreate are given back in onDestroy.
 */
package com.dramerix.woringtones

import android.Manifest
import android.app.AlertDialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.SearchView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import listeners.AdsInitListener
import listeners.AllowStorageClickListener
import listeners.CancelClickListener
import listeners.OpenSettingsClickListener
import listeners.RejectStorageClickListener
import app.player.MusicPlayer

class MainActivity
    : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, AudioManager.OnAudioFocusChangeListener {
    private var logTag: String = "MainActivity"
    private lateinit var mAdView: AdView

    // Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
    // carrying this value.
    val storageRequestCode = 100
    private lateinit var appBarConfiguration: AppBarConfiguration
    private var audioManager: AudioManager? = null
    // Read in onResume, which clears it before checking write-settings access, so one setting to
    // true yields one check. Nothing in this class sets it to true; it is public.
    var awaitingToneSettings = false

    // Answers the "GetStoragePermission" broadcast. On Android 6.0 and above, when the system says
    // a rationale should be shown, a dialog comes first. Otherwise the runtime request is made at
    // once, and its outcome arrives in onRequestPermissionsResult tagged with storageRequestCode.
    private val storagePermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isAndroidMAndAbove: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            if (isAndroidMAndAbove && ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)

                alertDialog.setCancelable(true)
                alertDialog.setTitle("Storage Permission")
                alertDialog.setMessage("Please allow storage permission for manipulating tones!")
                alertDialog.setPositiveButton("Allow", AllowStorageClickListener(this@MainActivity))
                alertDialog.setNegativeButton("Reject", RejectStorageClickListener())
                alertDialog.show()
            } else {
                ActivityCompat.requestPermissions(
                    this@MainActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    storageRequestCode
                )
            }
        }
    }

    // Answers "GetTonePermission" with a dialog offering the settings screen; below Android 6.0
    // the broadcast is received but nothing happens.
    private val tonePermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isAndroidMAndAbove: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            if (isAndroidMAndAbove) {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)

                alertDialog.setCancelable(true)
                alertDialog.setTitle("Tone Settings")
                alertDialog.setMessage("Please allow write settings permission for setting tones!")
                alertDialog.setPositiveButton("Open Settings", OpenSettingsClickListener(this@MainActivity, context))
                alertDialog.setNegativeButton("Cancel", CancelClickListener())
                alertDialog.show()
            }
        }
    }

    // From the top-level destinations in appBarConfiguration this opens the drawer instead of
    // popping. When NavigationUI cannot navigate up, the default handling runs.
    override fun onSupportNavigateUp(): Boolean {
        val navController: NavController = findNavController(this, R.id.nav_host_fragment_content_main)
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp()
    }

    // onCreate installs this activity as the item listener after setupWithNavController, which
    // replaces the listener that setup installed. Ordinary destinations must therefore be
    // navigated and the drawer closed here by hand. Rate, privacy and share launch external
    // intents and leave the drawer open. Returning true for every item marks it as selected.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        Log.e("tag", "onNavigationItemSelected")
        if (item.getItemId() == R.id.nav_rate) {
            Toast.makeText(this, "Rate app", Toast.LENGTH_SHORT).show()
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dramerix.woringtones"))
            startActivity(i)
        } else {
            if (item.getItemId() == R.id.nav_privacy) {
                Toast.makeText(this, "Open privacy policy", Toast.LENGTH_SHORT).show()
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(Uri.parse("http://policy-pages.example/privacy-policy.html"))
                startActivity(i)
            } else {
                if (item.getItemId() == R.id.nav_share) {
                    Toast.makeText(this, "Share app", Toast.LENGTH_SHORT).show()
                    val shareIntent = Intent()
                    shareIntent.setAction(Intent.ACTION_SEND)
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dramerix.woringtones"
                    )
                    shareIntent.setType("text/plain")
                    // The chooser makes the user pick the receiving app each time instead of using
                    // a remembered default.
                    startActivity(Intent.createChooser(shareIntent, "Send To"))
                } else {
                    val navController = findNavController(this, R.id.nav_host_fragment_content_main)
                    NavigationUI.onNavDestinationSelected(item, navController)
                    val navDrawer: DrawerLayout = findViewById(R.id.drawer_layout)
                    navDrawer.closeDrawer(GravityCompat.START)
                }
            }
        }
        return true
    }

    // Negative codes are losses: AUDIOFOCUS_LOSS (-1), LOSS_TRANSIENT (-2) and
    // LOSS_TRANSIENT_CAN_DUCK (-3) all pause, so volume is never merely lowered. Positive codes
    // such as AUDIOFOCUS_GAIN (1) resume playback only when MusicPlayer.paused is true.
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            Log.e("tag", "pause audio")
            if (MusicPlayer.playing) {
                MusicPlayer.pause()
            }
        } else {
            // AUDIOFOCUS_GAIN
            Log.e("tag", "play audio")
            if (MusicPlayer.paused) {
                MusicPlayer.resume()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The banner and interstitial requests below share one AdRequest built after the SDK
        // starts.
        MobileAds.initialize(this, AdsInitListener())

        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The interstitial result is only logged in both callbacks; no reference to the loaded ad
        // is kept.
        InterstitialAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(logTag, adError.toString())
                }

                override fun onAdLoaded(loaded: InterstitialAd) {
                    Log.d(logTag, "loaded.")
                }
            }
        )

        // Find the toolbar view inside the activity layout
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Must come before setupActionBarWithNavController, which needs an action bar to show
        // titles and the Up or drawer icon.
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)

        val navController: NavController = findNavController(this, R.id.nav_host_fragment_content_main)
        // nav_home and nav_favorites count as top-level: they show the drawer icon, and Up from
        // them opens the drawer.
        appBarConfiguration = AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_favorites)
            .setDrawerLayout(drawerLayout)
            .build()

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        NavigationUI.setupWithNavController(navView, navController)

        navView.setNavigationItemSelectedListener(this)

        // Each receiver registered here is unregistered in onDestroy. That pairing must stay,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(
                storagePermissionReceiver, IntentFilter(
                    "GetStoragePermission"
                ), Context.RECEIVER_EXPORTED
            );

        } else {
            registerReceiver(
                storagePermissionReceiver, IntentFilter(
                    "GetStoragePermission"
                )
            );

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(
                tonePermissionReceiver,
                IntentFilter("GetTonePermission"),
                Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(
                tonePermissionReceiver,
                IntentFilter("GetTonePermission")
            )
        }

        // Focus is requested once at creation with full gain, and later changes are delivered to
        // onAudioFocusChange on this activity.
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            // Because delayed gain is accepted, the grant can arrive later; it then shows up as a
            // positive code in onAudioFocusChange.
            val focusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
            audioManager?.requestAudioFocus(focusRequest)
        } else {
            // Before Android 8.0 the listener is passed directly, together with the music stream.
            audioManager?.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // The searchable info is looked up for this activity's own component.
        val searchManager: SearchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val searchMenuItem: MenuItem = menu.findItem(R.id.search)
        val searchView: SearchView = searchMenuItem.actionView as SearchView
        searchView.imeOptions = EditorInfo.IME_ACTION_DONE
        searchView.queryHint = "Search tone..."
        // Both flags are set so the field starts expanded and stays expanded, rather than
        // collapsing back to an icon.
        searchView.isIconified = false  // Do not iconify the widget; expand it by default
        searchView.isIconifiedByDefault = false
        searchView.background = ContextCompat.getDrawable(this, R.drawable.search_bg)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Each text change is broadcast so the tone lists can filter themselves
        val listener: SearchView.OnQueryTextListener =
            object : SearchView.OnQueryTextListener {
                // Returning false in both callbacks keeps SearchView's default handling; a submit
                // is only logged.
                override fun onQueryTextSubmit(query: String): Boolean {
                    Log.e("tag", query)
                    return false
                }

                // Every keystroke goes out as a "SearchTone" broadcast with the text under
                // "query", so clearing the field sends an empty string too.
                override fun onQueryTextChange(s: String): Boolean {
                    Log.e("tag", s)
                    val intent = Intent("SearchTone")
                    intent.putExtra("query", s)
                    sendBroadcast(intent)
                    return false
                }
            }
        //assigning the created listener
        searchView.setOnQueryTextListener(listener)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(storagePermissionReceiver)
        unregisterReceiver(tonePermissionReceiver)
        // Passing the same listener releases the focus requested in onCreate.
        audioManager?.abandonAudioFocus(this)
    }

    // The grantResults array is ignored, and the permission is re-checked for this process and
    // user id, so the broadcast reflects the current state. Nothing is sent on denial, so
    // listeners hear only about success.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        Log.e("tag", "onRequestPermissionsResult")
        if (requestCode == storageRequestCode) {
            val writePerm = checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.os.Process.myPid(), android.os.Process.myUid()
            )
            if (writePerm == PackageManager.PERMISSION_GRANTED) {
                this@MainActivity.sendBroadcast(Intent("StoragePermissionGranted"))
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // This runs only when awaitingToneSettings is set. The flag is cleared first so later resumes
    // skip the check, and then Settings.System.canWrite decides whether "TonePermissionGranted" is
    // broadcast. A denial sends nothing, and below Android 6.0 the flag is just cleared.
    override fun onResume() {
        super.onResume()

        if (awaitingToneSettings) {
            awaitingToneSettings = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this@MainActivity)) {
                    this@MainActivity.sendBroadcast(Intent("TonePermissionGranted"))
                }
            }
        }
    }

    companion object {
        const val defaultValue: Int = 0
    }
}
