/*
 * Runs the home screen and sends media into the editing flow. The edit buttons and share intents
 * first check media permissions. The picked or shared item is then resolved to a gallery model and
 * passed to openEditor. Results come back through onActivityResult by request code: 987/988 for
 * the pickers, 999 for the editor and 990 for processing, which chains the editor into
 * MediaProcessingActivity and back again. Media types are 86 for images and 87 for video
 * throughout. onCreate sets permissionRequester, adContainer and headerView, and the click,
 * new-intent, resume and banner paths all depend on them; banner subscriptions collect in
 * disposables until onDestroy.
 */
package com.miravio.removeunwantedobject.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import ads.AdResultConsumer
import bootstrap.core.AppBootstrapper
import callbacks.SetupClickListener
import com.google.android.material.navigation.NavigationView
import com.miravio.removeunwantedobject.R
import com.miravio.removeunwantedobject.RemoveUnwantedApplication
import com.miravio.removeunwantedobject.components.CustomTextView
import com.miravio.removeunwantedobject.model.EditMediaModel
import com.miravio.removeunwantedobject.model.ExtendedFile
import com.miravio.removeunwantedobject.model.gallery.GalleryContentModel
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel
import com.telriro.ads.config.PHAdSize
import com.telriro.permissions.MultiplePermissionsRequester
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.c_2
import com.telriro.premiumhelper.configuration.Configuration as PremiumConfiguration
import com.telriro.premiumhelper.ui.rate.RateHelper
import dialogs.DraftDialogFragment
import gallery.GalleryClickListener
import app.duration.ui.ClickHandler
import initializer.core.AppInitializer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.ConsumerSingleObserver
import java.io.File
import java.util.Date
import app.media.ActionCallback
import app.media.AdLoader
import app.media.MediaPermissions
import app.media.MediaStoreQueries
import app.media.MediaUtils
import app.media.ObjectSerializer
import app.media.PreferenceStore
import reporting.ErrorReporter

/**
 * Acts as the click listener for the three main buttons, so onClick tells them apart by view id.
 */
open class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate from adplaceholder_always_top. loadBannerAd empties and hides it in its
     * else branch, so that path needs onCreate to have run.
     */
    lateinit var adContainer: FrameLayout

    /**
     * Holds each banner observer added by loadBannerAd. It is disposed once in onDestroy, so ad
     * loads still pending at that point stop delivering.
     */
    val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Header of the drawer's NavigationView, set in onCreate. onResume dereferences it with !!,
     * which relies on that order.
     */
    var headerView: View? = null
    /**
     * Built in onCreate over MediaPermissions.getMediaPermissions(). Every requestMediaPermissions
     * call in this activity reuses it.
     */
    lateinit var permissionRequester: MultiplePermissionsRequester

    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 987 and 988 are the results of the video and image pickers
        val isImportImageRequest = (requestCode == 987 || requestCode == 988)
        // Only a picker result (987 or 988) that came back with RESULT_OK goes to the import
        // branch below. Every other case, including a cancelled pick, is handled here by request
        // code 999 or 990.
        if (!isImportImageRequest || (resultCode != Activity.RESULT_OK)) {
            if (requestCode == 999) {
                if (resultCode == Activity.RESULT_OK) {
                    // The result intent carries the edited model under the shared extra key. The
                    // !! expects a RESULT_OK from the editor to always come with an intent.
                    val editModel =
                        intent!!.getSerializableExtra("IntentData_Remove_UnWanted_Object") as EditMediaModel
                    var sourceFile = ExtendedFile(editModel.EditingMedia.ContentPath)
                    // Output goes to the media directory for the model's type and keeps the source
                    // file name. For example, editing .../photo.jpg gives <media dir>/photo.jpg.
                    editModel.OutputPath = File(
                        MediaUtils.getMediaDirectory(editModel.MediaType),
                        sourceFile.getFileName()
                    ).getAbsolutePath()
                    // The incoming result intent is reused and retargeted, so every extra it
                    // arrived with travels on to MediaProcessingActivity along with the updated
                    // model.
                    intent.setClass(this@MainActivity, MediaProcessingActivity::class.java)
                    intent.putExtra("IntentData_Remove_UnWanted_Object", editModel)
                    c_2.a_2.a(this@MainActivity)
                    // Request 990 routes the processing result into the 990 branch below.
                    startActivityForResult(intent, 990)
                    return
                } else {
                    // When the activity was launched by a share, cancelling the editor closes it
                    // instead of leaving the home screen open.
                    if (isSendIntent(getIntent())) {
                        finish()
                        return
                    } else {
                        return
                    }
                }
            } else if (requestCode != 990) {
                // Reached by any code other than 999 and 990, including a cancelled 987 or 988
                // pick. Nothing further happens.
                return
            } else {
                // Only result code 94447 reopens the editor. Any other result from processing is
                // treated like the cancel case below.
                if (resultCode == 94447) {
                    val editModel =
                        intent!!.getSerializableExtra("IntentData_Remove_UnWanted_Object") as EditMediaModel
                    val outputURIStringRepresentation: String? =
                        editModel.OutputURIStringRepresentation
                    // When processing returned a URI string but no file path, the URI is kept on
                    // the model and the path is looked up from it through MediaStoreQueries.
                    if (((outputURIStringRepresentation != null) && (outputURIStringRepresentation.length > 0)) && (editModel.EditingMedia.ContentPath == null)) {
                        val outputUri = Uri.parse(outputURIStringRepresentation)
                        editModel.OutputURI = outputUri
                        editModel.EditingMedia.ContentPath =
                            MediaStoreQueries.getDataPath(this@MainActivity, outputUri)
                    }
                    // A path that is still null means neither the model nor the URI lookup
                    // produced a file, so a long error toast is shown instead.
                    if (editModel.EditingMedia.ContentPath != null) {
                        openEditor(editModel.EditingMedia, editModel.MediaType)
                        return
                    } else {
                        MediaUtils.showToast(
                            Toast.LENGTH_LONG,
                            getString(R.string.str_error_loading_file_title)
                        )
                        return
                    }
                } else {
                    if (isSendIntent(getIntent())) {
                        finish()
                        return
                    } else {
                        return
                    }
                }
            }
        } else {
            // Stays null if anything in the try throws. The checks below then treat a null model
            // as a missing path.
            var model: GalleryContentModel? = null
            try {
                // Without the model extra, the picked URI is resolved by type (987 gives 87 for
                // video, 988 gives 86 for image). With the extra, the serialized model is used
                // directly.
                if (!intent!!.hasExtra("IntentData_Remove_UnWanted_Object")) {
                    val uri: Uri? = intent.getData()
                    val mediaType =
                        if (requestCode == 987) 87 else 86
                    model = MediaStoreQueries.resolveGalleryContent(
                        this@MainActivity,
                        uri,
                        mediaType
                    )
                } else {
                    model =
                        intent.getSerializableExtra("IntentData_Remove_UnWanted_Object") as GalleryContentModel
                }
            } catch (_: Exception) {
            }

            // A null or empty path counts as not found. For example, a ContentPath of "" makes
            // contentPathNotFound true and skips the validity check.
            var contentPathNotFound = (model == null) || (model.ContentPath == null) || (model.ContentPath!!
                .length == 0)
            // Evaluated only when a path exists, so isContentPathValid is never called on a null
            // model.
            var contentPathNotValid = !contentPathNotFound && !model!!.isContentPathValid()
            if (contentPathNotValid) {
                // A path that is present but invalid is reported, and the item is then looked up
                // again by its title.
                ErrorReporter.getInstance()
                    .report(
                        Exception(
                            ("ContentPathNotValid " + model!!.Title + " " + model.ContentPath + " contentPathNotFound:" + contentPathNotFound + " contentPathNotValid:" + contentPathNotValid + " Trying getContentByTitle")
                        )
                    )
                // Same mapping as elsewhere, written the other way round: 988 gives 86, and
                // everything else (987) gives 87.
                var mediaType =
                    if (requestCode == 988) 86 else 87
                model =
                    MediaStoreQueries.findMediaByTitle(this@MainActivity, model.Title, mediaType)
                // Recomputed for the title lookup. A null result from findMediaByTitle makes the
                // import fail below.
                contentPathNotFound = ((model == null) || (model.ContentPath == null)) || (model.ContentPath!!
                    .length == 0)
                val titleContentPathNotValid = !contentPathNotFound && !model!!.isContentPathValid()
                val modelDescription = if (model == null) "N/A" else model.toString()
                // Both outcomes of the retry are reported: success with the found model, failure
                // with the two flags.
                if (!contentPathNotFound && !titleContentPathNotValid) {
                    ErrorReporter.getInstance()
                        .report(Exception(("getContentByTitle succeed " + modelDescription)))
                } else {
                    ErrorReporter.getInstance()
                        .report(
                            Exception(
                                ("GalleryContent Failed " + modelDescription + " contentPathNotFound:" + contentPathNotFound + " contentPathNotValid:" + titleContentPathNotValid)
                            )
                        )
                }
                // Carries the retry's validity into the final decision. contentPathNotFound was
                // already updated above.
                contentPathNotValid = titleContentPathNotValid
            }

            val mediaType =
                if (requestCode == 987) 87 else 86
            // On failure, the in-app MediaGalleryActivity opens with the same request code, so its
            // result comes back through this picker branch again.
            if (contentPathNotFound || contentPathNotValid) {
                MediaUtils.showToast(
                    Toast.LENGTH_LONG,
                    if (requestCode == 987) getString(R.string.str_clip_not_valid_title) else getString(
                        R.string.str_image_not_valid_title
                    )
                )
                val galleryIntent = Intent(this@MainActivity, MediaGalleryActivity::class.java)
                galleryIntent.putExtra("IntentDataMediaType_Remove_UnWanted_Object", mediaType)
                startActivityForResult(galleryIntent, requestCode)
                return
            } else {
                // openEditor starts the editor with request 999, so the edit result lands in the
                // 999 branch above.
                openEditor(model as VisualMediaModel?, mediaType)
                return
            }
        }
    }

    /**
     * Handles the three main-screen buttons. Each path checks media permissions first and, if they
     * are missing, requests them through permissionRequester with a callback built for that
     * button.
     */
    override fun onClick(v: View) {
        if (v.getId() == R.id.btn_main_view_saved_projects) {
            if (MediaPermissions.hasMediaPermissions(this@MainActivity)) {
                // The directory-only extra limits the gallery to
                // MediaUtils.getAppMediaDirectory().
                val galleryIntent = Intent(this@MainActivity, MediaGalleryActivity::class.java)
                galleryIntent.putExtra(
                    "IntentDataSelectMediaInDirectoryOnly_Remove_UnWanted_Object",
                    arrayOf(MediaUtils.getAppMediaDirectory())
                )
                c_2.a_2.a(this@MainActivity)
                startActivity(galleryIntent)
            } else {
                MediaPermissions.requestMediaPermissions(
                    this@MainActivity, this.permissionRequester,
                    GalleryClickListener(this@MainActivity, 11)
                )
            }
        } else if ((v.getId() == R.id.btn_main_edit_photo) || (v.getId() == R.id.btn_main_edit_video)) {
            // Both edit buttons share one path. Without permission, the clicked view goes to
            // ActionCallback with code 7 instead of reaching startEditing directly.
            if (!MediaPermissions.hasMediaPermissions(this@MainActivity)) {
                MediaPermissions.requestMediaPermissions(
                    this@MainActivity,
                    this.permissionRequester,
                    ActionCallback(
                        7,
                        this@MainActivity,
                        v
                    )
                )
            } else {
                this.startEditing(v)
            }
        }
    }

    /**
     * A phone in landscape gets an adaptive anchored banner, while tablets and portrait keep
     * MEDIUM_RECTANGLE. The banner reloads at the chosen size on every configuration change.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var bannerSize = PHAdSize.MEDIUM_RECTANGLE
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && !MediaUtils.isNotPhone(
                this@MainActivity
            )
        ) {
            bannerSize = PHAdSize.adaptiveAnchoredBanner(this@MainActivity)
        }
        this.loadBannerAd(bannerSize)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.process(this@MainActivity)
        AppBootstrapper.attach(this@MainActivity)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_view)
        // Created before the share handling below, which may request permissions through it.
        permissionRequester =
            MultiplePermissionsRequester(this@MainActivity, MediaPermissions.getMediaPermissions())
        adContainer = findViewById<FrameLayout>(R.id.adplaceholder_always_top)
        (findViewById<View>(R.id.btn_main_edit_photo)).setOnClickListener(this)
        (findViewById<View>(R.id.btn_main_edit_video)).setOnClickListener(this)
        (findViewById<View>(R.id.btn_main_view_saved_projects)).setOnClickListener(this)

        // An ACTION_SEND launch is handled at once when permissions are already granted. Otherwise
        // SetupClickListener with code 6 goes to the permission request.
        if (isSendIntent(getIntent())) {
            if (MediaPermissions.hasMediaPermissions(this@MainActivity)) {
                handleSharedMedia(getIntent())
            } else {
                MediaPermissions.requestMediaPermissions(
                    this@MainActivity,
                    this.permissionRequester,
                    SetupClickListener(this@MainActivity, 6)
                )
            }
        }

        // getHeaderView(0) is the first header of the drawer, and every header listener below is
        // attached to views inside it.
        this.headerView = (findViewById<View>(R.id.nav_view) as NavigationView).getHeaderView(0)
        (findViewById<View>(R.id.menu_toggle)).setOnClickListener(
            HeaderClickListener(
                this@MainActivity,
                1
            )
        )
        val headerView = this.headerView
        if (headerView != null) {
            headerView.findViewById<View>(R.id.btn_ispremium_upgrade)
                .setOnClickListener(
                    HeaderActionListener(
                        this@MainActivity,
                        1
                    )
                )
            headerView.findViewById<View>(R.id.cl_header_share)
                .setOnClickListener(
                    DrawerItemClickListener(
                        this@MainActivity,
                        DrawerItemClickListener.CLICK_TYPE_SHARE
                    )
                )
            headerView.findViewById<View>(R.id.cl_header_audio_settings)
                .setOnClickListener(ClickHandler(this@MainActivity, 7))
            // When c_2.b() is true, the upgrade row is hidden rather than wired. onResume repeats
            // this choice on each resume.
            if (!c_2.b()) headerView.findViewById<View>(R.id.cl_header_upgrade)
                .setOnClickListener(
                    HeaderClickListener(
                        this@MainActivity,
                        2
                    )
                )
            else headerView.findViewById<View>(R.id.cl_header_upgrade).setVisibility(
                View.GONE
            )
            headerView.findViewById<View>(R.id.settings_toggle)
                .setOnClickListener(
                    HeaderClickListener(
                        this@MainActivity,
                        0
                    )
                )
            headerView.findViewById<View>(R.id.btn_ispremium_downgrade)
                .setOnClickListener(
                    HeaderActionListener(
                        this@MainActivity,
                        0
                    )
                )
            val privacyPolicyView = headerView.findViewById<View>(R.id.privacy_policy)
            privacyPolicyView.setOnClickListener(
                DrawerItemClickListener(
                    this@MainActivity,
                    DrawerItemClickListener.CLICK_TYPE_PRIVACY
                )
            )
            if (!PremiumHelper.getInstance().h()) {
                privacyPolicyView.setVisibility(View.GONE)
            }
            val themeSwitch =
                headerView.findViewById<SwitchCompat>(R.id.header_theme)
            // Only the night bits of uiMode are compared. NO and UNDEFINED both leave the switch
            // off, and each branch tags the switch with the current time in milliseconds.
            val nightMode =
                (this.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK)
            if ((nightMode == Configuration.UI_MODE_NIGHT_NO) || (nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED)) {
                themeSwitch.setTag(Date().getTime())
                themeSwitch.setChecked(false)
            } else if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                themeSwitch.setTag(Date().getTime())
                themeSwitch.setChecked(true)
            }
            // The stored is_dark_mode value (default 1) then overrides the system-based state. The
            // switch is checked only when that value parses to AppCompatDelegate.MODE_NIGHT_YES.
            themeSwitch.setChecked(
                Integer.parseInt(
                    PreferenceStore.getPreferenceValue(
                        1,
                        "is_dark_mode"
                    ).toString()
                ) == AppCompatDelegate.MODE_NIGHT_YES
            )
            // Attached after both setChecked calls, so the initial state changes above do not
            // reach ThemeSwitchListener.
            themeSwitch.setOnCheckedChangeListener(ThemeSwitchListener())
        }
        // The width is read during onCreate, and when it is 0 fitting is deferred to a global
        // layout listener, provided the observer is still alive.
        val mainLayout = findViewById<View>(R.id.main_content)
        val mainWidth = mainLayout.getWidth()
        if (mainWidth > 0) {
            // Example: a width of 1080 px and a footer margin of 48 px give fitHeaderText(1032).
            val contentWidth =
                mainWidth - getResources().getDimension(R.dimen.main_activity_footer_margin_text_header_top).toInt()
            this.fitHeaderText(contentWidth)
        } else mainLayout.getViewTreeObserver().also { vto ->
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(LayoutReadyListener(this@MainActivity))
            }
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops any banner load still pending from loadBannerAd.
        this.disposables.dispose()
    }

    final override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // setIntent makes getIntent() return the new intent. This share check and the later
        // isSendIntent checks in onActivityResult therefore see the latest launch.
        setIntent(newIntent)
        if (isSendIntent(getIntent())) {
            if (MediaPermissions.hasMediaPermissions(this@MainActivity)) {
                handleSharedMedia(getIntent())
            } else {
                MediaPermissions.requestMediaPermissions(
                    this@MainActivity,
                    this.permissionRequester,
                    SetupClickListener(this@MainActivity, 6)
                )
            }
        }
    }

    final override fun onResume() {
        super.onResume()

        // Re-evaluated on every resume, so the header text and the upgrade row follow c_2.b() at
        // that moment. headerView!! relies on onCreate having run.
        if (c_2.b()) {
            (headerView!!.findViewById<View>(R.id.btn_ispremium_upgrade) as CustomTextView)
                .setText(R.string.premi_header_thanks)
            headerView!!.findViewById<View>(R.id.cl_header_upgrade).setVisibility(
                View.GONE
            )
        } else {
            (headerView!!.findViewById<View>(R.id.btn_ispremium_upgrade) as CustomTextView)
                .setText(R.string.premi_header_summary)
            headerView!!.findViewById<View>(R.id.cl_header_upgrade).setVisibility(
                View.VISIBLE
            )
        }
        // Always requests MEDIUM_RECTANGLE regardless of orientation; only onConfigurationChanged
        // picks the adaptive size.
        this.loadBannerAd(PHAdSize.MEDIUM_RECTANGLE)
    }

    /**
     * canShow comes from the configured RateMode: VALIDATE_INTENT needs the stored rate_intent
     * value to equal "positive", ALL always allows it and NONE never does. When canShow is true,
     * RateHelper.d is called and this method does not finish the activity. Otherwise the activity
     * finishes only if premiumHelper.z.m(this) returns true.
     */
    final override fun showRateOrFinish() {
        val premiumHelper = PremiumHelper.getInstance()
        val helper = premiumHelper.o

        val config = helper.a
        val canShow: Boolean
        // When config.h returns false, no rate mode is read and canShow stays false.
        if (config.h(PremiumConfiguration.C)) {
            val rateMode: RateHelper.RateMode = config.g(PremiumConfiguration.w)
            canShow = when (rateMode) {
                RateHelper.RateMode.VALIDATE_INTENT ->
                    com.telriro.premiumhelper.configuration.a_2.a_3.a(
                        helper.b,
                        "rate_intent",
                        ""
                    ) == "positive"
                RateHelper.RateMode.ALL -> true
                RateHelper.RateMode.NONE -> false
            }
        } else {
            canShow = false
        }

        var finish = false
        if (canShow) {
            RateHelper.d(
                this@MainActivity,
                com.telriro.premiumhelper.g_2(
                    this@MainActivity,
                    premiumHelper
                )
            )
        } else {
            finish = (premiumHelper.z.m(this@MainActivity))
        }

        if (finish) finish()
    }

    /**
     * Shrinks the header and button text until it fits and caches the pixel sizes in preferences.
     * A stored 0f means not yet measured, so measuring runs once per key. Later calls reapply the
     * saved sizes even when availableWidth differs.
     */
    fun fitHeaderText(availableWidth: Int) {
        val maxHeaderHeightDp: Float = 32f
        // 32 dp in pixels, for example 64 px at a density of 2. It is subtracted from the
        // sub-header width below.
        val maxHeaderHeight: Int = android.util.TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP,
            maxHeaderHeightDp,
            RemoveUnwantedApplication.getInstance().getResources().getDisplayMetrics()
        )
            .toInt()

        val textView = findViewById<TextView>(R.id.txt_main_header)
        var fontSize = textView.getTextSize()
        if ((PreferenceStore.getPreferenceValue(
                (0f),
                "main_activity_txt_header_size"
            )) as Float == (0f)
        ) {
            val paint = Paint()
            val bounds = Rect()
            paint.setTypeface(textView.getTypeface())
            paint.setTextSize(fontSize)

            val text = textView.getText().toString()
            paint.getTextBounds(text, 0, text.length, bounds)

            // Steps down 1 px at a time. For example, a header 700 px wide at 60 px with
            // availableWidth 600 retries at 59, 58 and so on until the measured width is 600 or
            // less.
            while (bounds.width() > (availableWidth)) {
                fontSize -= 1f
                paint.setTextSize(fontSize)
                paint.getTextBounds(text, 0, text.length, bounds)
            }
            PreferenceStore.setPreferenceValue(fontSize, "main_activity_txt_header_size")
        } else fontSize =
            PreferenceStore.getPreferenceValue(
                (0f),
                "main_activity_txt_header_size"
            ) as Float

        // The sizes are pixel values, so they are applied with COMPLEX_UNIT_PX rather than sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

        // Example: availableWidth 1032, maxHeaderHeight 64, button height 112 and quarter margin 8
        // give 1032 - 64 - 112 - 8 - 5 = 843 px.
        val subHeaderWidth =
            (availableWidth - maxHeaderHeight - this.getResources()
                .getDimension(R.dimen.material_bottom_nav_btn_height) - this.getResources()
                .getDimension(R.dimen.margin_quarter)) - 5f
        val videoButton = findViewById<Button>(R.id.btn_main_edit_video)
        val photoButton = findViewById<Button>(R.id.btn_main_edit_photo)
        val projectButton = findViewById<Button>(R.id.btn_main_view_saved_projects)
        // The button label with the most characters is the one measured, and the size found for it
        // is applied to all three buttons.
        var subTitleText: String = videoButton.getText().toString()
        if (subTitleText.length < photoButton.getText()
                .toString().length
        ) subTitleText = photoButton.getText().toString()
        if (subTitleText.length < projectButton.getText()
                .toString().length
        ) subTitleText = projectButton.getText().toString()

        var subHeaderSize = videoButton.getTextSize()
        if ((PreferenceStore.getPreferenceValue(
                (0f),
                "main_activity_txt_sub_header_size"
            )) as Float == (0f)
        ) {
            val paint = Paint()
            val bounds = Rect()
            paint.setTypeface(videoButton.getTypeface())
            paint.setTextSize(subHeaderSize)

            paint.getTextBounds(subTitleText, 0, subTitleText.length, bounds)

            // Same 1 px descent as for the header, compared against the width truncated to an int.
            while (bounds.width() > (subHeaderWidth.toInt())) {
                subHeaderSize -= 1f
                paint.setTextSize(subHeaderSize)
                paint.getTextBounds(subTitleText, 0, subTitleText.length, bounds)
            }
            PreferenceStore.setPreferenceValue(subHeaderSize, "main_activity_txt_sub_header_size")
        } else subHeaderSize =
            PreferenceStore.getPreferenceValue(
                (0f),
                "main_activity_txt_sub_header_size"
            ) as Float

        videoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeaderSize)
        photoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeaderSize)
        projectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeaderSize)
    }

    /**
     * Handles shared media from external apps via share intent.
     * Resolves the shared URI to a gallery item and opens the editor.
     */
    fun handleSharedMedia(intent: Intent) {
        val sharedUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        // getType() is non-null here when the caller checked isSendIntent first, as every caller
        // shown does. Any type not starting with video/ is treated as an image (86).
        val isVideo = intent.getType()!!.startsWith("video/")
        val mediaType =
            if (isVideo) 87 else 86

        // Try resolving by URI first
        var model: GalleryContentModel? = MediaStoreQueries.resolveGalleryContent(
            this@MainActivity,
            sharedUri,
            mediaType
        )

        if (model == null) {
            // Try extracting title from URI and searching by title
            var sharedTitle = ""
            // A null URI or a failed query throws inside the try and leaves sharedTitle empty,
            // which skips the title search.
            try {
                this.getContentResolver().query(sharedUri!!, null, null, null, null).use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        sharedTitle =
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                    }
                }
            } catch (_: Exception) {
            }
            if (sharedTitle.length > 0) {
                model = MediaStoreQueries.findMediaByTitle(this@MainActivity, sharedTitle, mediaType)
                if (model == null) {
                    // The second try drops the extension, so a display name of holiday.jpg is
                    // searched again as holiday. A name with no dot gets no second try.
                    val dotIndex = sharedTitle.lastIndexOf(".")
                    if (dotIndex != -1) {
                        model = MediaStoreQueries.findMediaByTitle(
                            this@MainActivity,
                            sharedTitle.substring(0, dotIndex),
                            mediaType
                        )
                    }
                }
            }
        }

        // If every lookup failed, the activity shows a toast and finishes, so an unresolvable
        // share never leaves the home screen open.
        if (model == null) {
            MediaUtils.showToast(
                Toast.LENGTH_SHORT,
                getString(R.string.str_error_loading_file_title)
            )
            finish()
            return
        }
        openEditor(model as VisualMediaModel, mediaType)
    }

    /**
     * Launches the gallery picker using GET_CONTENT.
     * Request codes: 988 = import photo, 987 = import video.
     */
    fun launchGalleryPicker(mediaType: Int) {
        val pickerIntent = Intent()
        pickerIntent.putExtra("playButtonActionText", getString(R.string.str_next_editor))
        pickerIntent.putExtra("IntentDataMediaType_Remove_UnWanted_Object", mediaType)
        pickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

        PremiumHelper.getInstance().g()
        MediaUtils.launchExternalApp(
            this@MainActivity,
            Intent.ACTION_GET_CONTENT,
            null,
            if (mediaType == 86) "image/*" else "video/*",
            getString(if (mediaType == 86) R.string.str_select_image else R.string.str_select_video),
            if (mediaType == 86) 988 else 987,
            getString(
                if (mediaType == 86) R.string.str_image_not_valid_title else R.string.str_clip_not_valid_title
            ),
            pickerIntent
        )
    }

    /**
     * When c_2.b() is false, the AdLoader.load result is subscribed with an AdResultConsumer and
     * the observer is kept in disposables. When it is true, the container is emptied and hidden
     * instead.
     */
    fun loadBannerAd(bannerSize: PHAdSize?) {
        if (!c_2.b()) {
            val adSingle = AdLoader.load(bannerSize)
            val adLoadObserver =
                ConsumerSingleObserver(AdResultConsumer(this@MainActivity, 14), Functions.ON_ERROR_MISSING)
            adSingle.subscribe(adLoadObserver)
            this.disposables.add(adLoadObserver)
        } else {
            adContainer.removeAllViews()
            adContainer.setVisibility(View.GONE)
        }
    }

    /**
     * Tablets (MediaUtils.isNotPhone) go straight to EditMediaActivityTablets with request 999.
     * Phones first look for a saved draft of the button's type. An existing draft file opens
     * DraftDialogFragment; any other case leads to the system picker.
     */
    fun startEditing(v: View) {
        if (MediaUtils.isNotPhone(this@MainActivity)) {
            val intent = Intent(this@MainActivity, EditMediaActivityTablets::class.java)
            intent.putExtra(
                "IntentDataMediaType_Remove_UnWanted_Object",
                if (v.getId() == R.id.btn_main_edit_photo) 86 else 87
            )
            this@MainActivity.startActivityForResult(intent, 999)
        } else {
            // An empty string means no draft is saved for that type.
            var savedEditModelString = ""
            if (v.getId() == R.id.btn_main_edit_photo) {
                savedEditModelString =
                    (PreferenceStore.getPreferenceValue("", "PreferenceSavedImageDraft")) as String
            } else {
                savedEditModelString =
                    (PreferenceStore.getPreferenceValue("", "PreferenceSavedVideoDraft")) as String
            }
            var savedEditModel: EditMediaModel? = null
            var showImportOnEmpty = true
            if (savedEditModelString.length > 0) {
                try {
                    savedEditModel =
                        ObjectSerializer.deserialize(savedEditModelString) as EditMediaModel?
                    val savedContent = savedEditModel!!.EditingMedia
                    val draftFile = File(savedContent.ContentPath!!)
                    // A draft whose file no longer exists is cleared from preferences, and the
                    // picker opens instead.
                    if (!draftFile.exists()) {
                        if (v.getId() == R.id.btn_main_edit_photo) {
                            PreferenceStore.setPreferenceValue("", "PreferenceSavedImageDraft")
                        } else {
                            PreferenceStore.setPreferenceValue("", "PreferenceSavedVideoDraft")
                        }
                    } else {
                        val dialog = DraftDialogFragment()
                        val selectionBundle = Bundle()
                        selectionBundle.putSerializable(
                            "IntentData_Remove_UnWanted_Object",
                            savedEditModel
                        )
                        dialog.setArguments(selectionBundle)
                        dialog.show(
                            getSupportFragmentManager(),
                            DraftDialogFragment::class.java.getName()
                        )
                        showImportOnEmpty = false
                    }
                } catch (exp: Exception) {
                    // Deserialization errors, or a null model hitting the !! above, end here.
                    // showImportOnEmpty stays true, so the picker still opens.
                    exp.printStackTrace()
                    ErrorReporter.getInstance()
                        .report(Exception(("Error while loading draft:" + exp.message)))
                }
            }

            if (showImportOnEmpty) {
                launchGalleryPicker(
                    if (v.getId() == R.id.btn_main_edit_photo) 86 else 87
                )
            }
        }
    }

    /**
     * Request 999 sends the editor's result to the 999 branch of onActivityResult, which forwards
     * it to processing.
     */
    fun openEditor(model: VisualMediaModel?, mediaType: Int) {
        val editIntent = Intent(this@MainActivity, EditMediaActivity::class.java)
        editIntent.putExtra("IntentData_Remove_UnWanted_Object", model)
        editIntent.putExtra("IntentDataMediaType_Remove_UnWanted_Object", mediaType)
        this@MainActivity.startActivityForResult(editIntent, 999)
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0

        @JvmStatic
        fun isSendIntent(intent: Intent?): Boolean {
            return ((intent != null) && (intent.getAction() != null)) && (intent.getAction() == Intent.ACTION_SEND) && (intent.getType() != null)
        }
    }
}
