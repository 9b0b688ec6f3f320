/*
 * Runs the photo blending screen: a photo or plain colour fills canvasLayout, and image layers are
 * stacked in layersLayout. Each layer is a wrapper view holding a hidden unblurred copy of a
 * picture and a soft-edged, semi-transparent copy. Pictures arrive in several ways: from the
 * camera or gallery through a crop screen (request 6 makes the canvas photo, request 5 a new
 * layer), from URLs through ImageDecodeTask (requests 7 and 8, or a "full_url" extra at launch),
 * from bundled images, or from a shared stream. Toolbar buttons and seek bars act on the static
 * activeBrushLayer, while a "tut" step counter in the default SharedPreferences decides which
 * buttons are enabled. Saving snapshots canvasLayout into exportBitmap and starts PhotoEditor.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.demo.view.TabHost;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import brarora.CrashReporter;
import com.ixmezo.photoblender.R;
import callback.UriCallback;
import utils.ImageSizeReader;
import utils.PermissionHelper;
import common.LayoutConfig;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Most views and flags are package-visible static fields, so the static advanceTutorial method and
 * code without an instance can reach them. Each onCreate overwrites them with the newest screen's
 * views.
 */
public class MainActivity extends DialogHostActivity {
    RecyclerView topRecycler;
    RecyclerView bottomRecycler;
    /**
     * Raw list that onResume rebuilds on every resume; entries 0 and 1 become the labels of the
     * two tabs.
     */
    ArrayList tabNames;
    String currentTabName;
    FrameLayout fragmentContainer;
    Button sidePanelToggle;
    SidePanelFragment sidePanelFragment;
    ImageView imageView;
    RelativeLayout canvasLayout;
    RelativeLayout layersLayout;
    static RelativeLayout controlsLayout;
    /**
     * Shown only while layerVisible is false. Every path that hides this view also sets
     * layerVisible back to true, so the pair must be changed together.
     */
    static RelativeLayout overlayLayout;
    static Button undoButton;
    static Button redoButton;
    static Button clearButton;
    static Button visibilityButton;
    static Button newPhotoButton;
    static Button toolToggleButton;
    static Button saveButton;
    LinearLayout bottomPanel;
    static SeekBar alphaSeekBar;
    static SeekBar blurSeekBar;
    static SeekBar blueSeekBar;
    static SeekBar greenSeekBar;
    static RelativeLayout tutorialOverlay;
    static RelativeLayout touchOverlay;
    static RelativeLayout brushPanel;
    static TextView tutText1;
    static TextView tutText2;
    static TextView tutText3;
    static TextView tutText4;
    static TextView tutText5;
    static TextView tutText6;
    static TextView tutText7;
    static TextView tutText8;
    static TextView tutText9;
    static TextView tutText10;
    /**
     * Default preferences that hold the "tut" step counter and the "firsttime" flag. The field is
     * static because static and listener code reads the counter without an activity reference.
     */
    static SharedPreferences tutorialSharedPreferences;
    static Button deleteLayerButton;
    /**
     * True while tutorialOverlay is hidden and toolToggleButton shows the down icon;
     * toolToggleButton flips it, and the other reset paths force it back to true.
     */
    static Boolean panelDown;
    RelativeLayout rootLayout;
    RelativeLayout emptyStateLayout;
    static Button brushButton;
    static BrushView brushView;
    private TabHost tabHost;
    RelativeLayout tabPanel;
    /**
     * Unblurred source that the blur bar re-blurs from on every change. This class reads it but
     * never assigns it, so the blur bar needs it set before a drag.
     */
    static Bitmap originalBitmap;
    Bitmap photoBitmap;
    static RelativeLayout tabContentLayout;
    Button backButton;
    /**
     * Layer targeted by the brush, alpha, blur, undo, redo and delete controls; null means no
     * layer is selected. The code in this class only ever resets it to null.
     */
    static BlurDrawView activeBrushLayer;
    int backgroundColor = Color.WHITE;
    /**
     * Kept in a field because addImageLayer has to detach and reattach this exact listener around
     * its own seek bar changes.
     */
    SeekBar.OnSeekBarChangeListener blurChangeListener;
    /**
     * The chained assignment starts both static flags at true: no overlay shown and the tool panel
     * down.
     */
    static Boolean layerVisible = panelDown = true;
    /**
     * Edge blur radius in pixels for the current layer. 150 matches the blur bar's starting
     * progress out of 300; addImageLayer and the blur bar overwrite it.
     */
    int blurRadius = 150;
    int pickerMode = 1;
    static SeekBar redSeekBar;
    /**
     * Static hand-off for the snapshot the save button takes, set just before PhotoEditor is
     * started.
     */
    static Bitmap exportBitmap;
    int screenWidth = 0;
    int screenHeight = 0;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    SharedPreferences defaultPreferences;
    SharedPreferences appPreferences;
    static RelativeLayout lastHintOverlay;
    static TextView tutText11;
    TextView titleText;
    String[] supportedExtensions = { "png", "jpg", "jpeg", "JPG", "JPEG" };
    /**
     * Order sets the bottom list positions: index 0 opens the colour picker, 1 the camera, 2 the
     * gallery, and every later name is passed to loadImageFromResource.
     */
    private String[] itemNames = { "color1", "cam", "gal", "b1", "b26",
            "b27", "b28", "b29", "b30", "b31", "b2", "b3", "b4", "b5", "b6",
            "b7", "b8", "b9", "b10", "b11", "b12", "b13", "b14", "b15", "b16",
            "b17", "b18", "b19", "b20", "b21", "b22", "b23", "b24", "b25" };
    /**
     * False until the first rationale has been shown. It is passed to
     * PermissionHelper.showRationale and set to true after each such call.
     */
    private boolean permissionRationaleShown;
    private ActivityResultLauncher imagePermissionLauncher;
    private ActivityResultLauncher cameraPermissionLauncher;
    /**
     * Each picker entry point nulls both crop callbacks and then creates one, so at most one is
     * non-null; onActivityResult prefers this one when both checks are made.
     */
    private UriCallback photoCropCallback;
    private UriCallback layerCropCallback;
    /**
     * Taken from the launch intent's "postKey" extra and forwarded to PhotoEditor on save. It is
     * cleared whenever the user replaces the canvas photo or background or clears the canvas.
     */
    private String pendingEditorKey = null;
    /**
     * Last bitmap that was added as a layer, whether it came from cropping or from a URL.
     */
    Bitmap cropBitmap;
    /**
     * Screen width minus the canvas_margin dimension, set in onCreate; scaleToFit never makes an
     * image wider than this.
     */
    float canvasMaxWidth;
    /**
     * Height of rootLayout. It is only known once the layout runnable posted in onCreate has run,
     * and stays 0 until then.
     */
    float canvasMaxHeight;
    
    /**
     * Appends the two tab labels to the empty list that onResume has just created. A failed lookup
     * is reported and leaves fewer entries behind.
     */
    private void loadTabNames() {
        try {
            tabNames.add(this.getResources().getString(R.string.layer));
            tabNames.add(this.getResources().getString(R.string.pictures));
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter()
                    .reportError(e, "Exception");
        }
    }
    
    /**
     * Both recycler lists scroll sideways, so each one gets its own horizontal manager from here.
     */
    private LinearLayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        return layoutManager;
    }
    
    /**
     * Loads one of the bundled, natively decrypted background images as the canvas photo.
     */
    private void loadImageFromResource(String name) {
        try {
            // The bytes for the named bundled image (such as "b1") come from JniUtils. A null
            // array makes data.length throw, and that case ends in the catch below with the same
            // toast.
            byte[] data = JniUtils.decryptResourceJNI(this, name);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // decodeByteArray returns null for bytes it cannot read; the canvas then stays as it
            // was and only a toast is shown.
            if (photoBitmap != null) {
                // The photo is scaled to fit the canvas limits, the canvas is sized exactly to it,
                // and any layer that is larger is pulled back inside by clampChildMargins.
                photoBitmap = scaleToFit(photoBitmap);
                imageView.setImageBitmap(photoBitmap);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        photoBitmap.getWidth(), photoBitmap.getHeight());
                canvasLayout.setLayoutParams(params);
                clampChildMargins(photoBitmap.getWidth(), photoBitmap.getHeight());
                // A transparent background stops a colour chosen earlier from showing around or
                // through the new photo.
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                // startTutorial moves step 0 to 1. The key is cleared so that saving does not
                // forward the key of a launch image that has been replaced.
                startTutorial();
                pendingEditorKey = null;
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.loading_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Error | Exception e) {
            e.printStackTrace();
            new CrashReporter()
                    .reportError(e, "Exception");
            Toast.makeText(this, this.getResources().getString(R.string.loading_internet), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Sets up the two horizontal lists; the bottom one offers a background colour,
     * the camera, the gallery and the bundled background images.
     */
    private void setupRecyclerViews() {
        // initialize top recycler view
        topRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        // No adapter is attached to the top list in this method; only its size policy and layout
        // manager are set.
        topRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager topLayoutManager = createLayoutManager();
        topRecycler.setLayoutManager(topLayoutManager);


        // initialize bottom recycler view
        bottomRecycler = (RecyclerView) findViewById(R.id.recyclerview_bottom);
        bottomRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager bottomLayoutManager = createLayoutManager();
        bottomRecycler.setLayoutManager(bottomLayoutManager);

        // The adapter gets the same itemNames array, so the position passed back to the listener
        // below is an index into it.
        final StickerAdapter bottomAdapter = new StickerAdapter(this, itemNames, true);
        bottomRecycler.setAdapter(bottomAdapter);

        bottomAdapter.setOnStickerSelectListener(new StickerAdapter.StickerSelectListener() {

            @Override
            public void onStickerSelected(int position, String name) {

                // Position 0 opens a colour picker seeded with the last accepted colour, which
                // starts as white.
                if (position==0) {
                    AmbilWarnaDialog dialog = new AmbilWarnaDialog(MainActivity.this,
                            backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {

                            canvasLayout.setBackgroundColor(color);

                            // Remembered so the next time the picker opens it starts from this
                            // colour.
                            backgroundColor = color;

                            // Fill the canvas
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The canvas goes back to filling its parent instead of matching a
                            // photo's size. Layers are then clamped to canvasMaxWidth by
                            // canvasMaxHeight; for example, with a 1040-pixel limit, a
                            // 1200-pixel-wide layer gets leftMargin -160.
                            canvasLayout.setLayoutParams(params);
                            clampChildMargins((int)canvasMaxWidth, (int)canvasMaxHeight);
                            // Dropping the photo leaves only the chosen colour as the canvas.
                            imageView.setImageBitmap(null);

                            overlayLayout.setVisibility(View.GONE);
                            layerVisible = true;
                            visibilityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_theme_eye_white, 0, 0);

                            tutorialOverlay.setVisibility(View.GONE);
                            panelDown = true;
                            toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_down, 0, 0);
                            // Same step 0 to 1 change as startTutorial: only newPhotoButton stays
                            // enabled, and the counter is stored as 1.
                            if (MainActivity.tutorialSharedPreferences.getInt("tut", 0) == 0) {
                                MainActivity.tutorialOverlay.setVisibility(View.GONE);
                                MainActivity.panelDown = true;
                                MainActivity.tutText1.setVisibility(View.GONE);
                                MainActivity.tutText2.setVisibility(View.VISIBLE);
                                MainActivity.toolToggleButton.setEnabled(false);
                                MainActivity.newPhotoButton.setEnabled(true);
                                MainActivity.visibilityButton.setEnabled(false);
                                MainActivity.brushButton.setEnabled(false);
                                MainActivity.clearButton.setEnabled(false);
                                MainActivity.deleteLayerButton.setEnabled(false);
                                MainActivity.saveButton.setEnabled(false);
                                SharedPreferences.Editor editor = MainActivity.tutorialSharedPreferences
                                        .edit();
                                editor.putInt("tut", 1);
                                editor.commit();
                            }
                            // A colour background replaces any launch image, so its editor key is
                            // no longer forwarded on save.
                            pendingEditorKey = null;
                        }
                    });
                    dialog.show();
                } else if (position==1) {
                    // photoCropCallback sends the cropped image back as request
                    // 6, which makes it the canvas photo. That holds for both the camera and the
                    // gallery item in this list.
                    photoCropCallback = null;
                    layerCropCallback = null;
                    createPhotoCropCallback();

                    PermissionHelper.PermissionType cameraRequestedPermission = PermissionHelper.PermissionType.CAMERA;
                    // Three cases: with the permission the camera opens at once; if the system
                    // asks for a rationale, it is shown and can re-request through
                    // cameraPermissionLauncher; otherwise the request goes straight to the
                    // launcher.
                    if (PermissionHelper.hasPermission(MainActivity.this, cameraRequestedPermission)) {
                        openCamera();
                    } else if (PermissionHelper.shouldShowRationale(MainActivity.this, cameraRequestedPermission)) {
                        PermissionHelper.showRationale(MainActivity.this, MainActivity.this.getResources().getString(R.string.permission_message), permissionRationaleShown, cameraRequestedPermission, cameraPermissionLauncher);
                        // Set after the call, so the first rationale receives false and later ones
                        // receive true.
                        permissionRationaleShown = true;
                    } else {
                        PermissionHelper.requestPermission(cameraPermissionLauncher, cameraRequestedPermission);
                    }
                } else if (position==2) {
                    photoCropCallback = null;
                    layerCropCallback = null;
                    createPhotoCropCallback();
                    PermissionHelper.PermissionType galleryRequestedPermission = PermissionHelper.PermissionType.IMAGE;
                    if (PermissionHelper.hasPermission(MainActivity.this, galleryRequestedPermission)) {
                        // Same three-way permission flow as the camera item, using the image
                        // permission and imagePermissionLauncher.
                        openGallery();
                    } else if (PermissionHelper.shouldShowRationale(MainActivity.this, galleryRequestedPermission)) {
                        PermissionHelper.showRationale(MainActivity.this, MainActivity.this.getResources().getString(R.string.permission_message), permissionRationaleShown, galleryRequestedPermission, imagePermissionLauncher);
                        permissionRationaleShown = true;
                    } else {
                        PermissionHelper.requestPermission(imagePermissionLauncher, galleryRequestedPermission);
                    }

                } else {
                    // Every position from 3 up is a bundled image, and the list passes its name
                    // along.
                    loadImageFromResource(name);
                }
            }
        });
    }

    /**
     * Creates the callback that sends a picked image to cropping; the cropped image
     * becomes the canvas photo (request 6).
     */
    private void createPhotoCropCallback() {
        photoCropCallback = new UriCallback() {

            @Override
            public void onResult(Uri selectedUri) {
                // A null Uri means nothing was picked or read. The dialog then has only the OK
                // button because the positive label is empty, and OK just dismisses it.
                if (selectedUri != null) {
                    Intent intent = new Intent(MainActivity.this, CropActivity1.class);
                    intent.setData(selectedUri);
                    // The crop screen's result arrives in onActivityResult as request 6, where it
                    // becomes the canvas photo.
                    MainActivity.this.startActivityForResult(intent, 6);
                } else {
                    MainActivity.this.showConfirmDialog(MainActivity.this.getResources().getString(R.string.galri1), MainActivity.this.getResources().getString(R.string.error), "", MainActivity.this.getResources().getString(R.string.ok));
                }
            }
        };
    }

    /**
     * Creates the callback that sends a picked image to cropping; the cropped image
     * becomes a new blend layer (request 5).
     */
    private void createLayerCropCallback() {
        layerCropCallback = new UriCallback() {
            @Override
            public void onResult(Uri selectedUri) {
                if (selectedUri != null) {
                    Intent intent = new Intent(MainActivity.this, CropActivity1.class);
                    intent.setData(selectedUri);
                    // Here the crop result arrives as request 5, where addImageLayer turns it into
                    // a new layer.
                    MainActivity.this.startActivityForResult(intent, 5);
                } else {
                    MainActivity.this.showConfirmDialog(MainActivity.this.getResources().getString(R.string.galri1), MainActivity.this.getResources().getString(R.string.error), "", MainActivity.this.getResources().getString(R.string.ok));
                }
            }
        };
    }


    /**
     * Result of the gallery permission request: opens the gallery when granted,
     * otherwise explains why the permission is needed.
     */
    private void onImagePermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType requestedPermission = PermissionHelper.PermissionType.IMAGE;
        // The permission is checked again instead of reading the result map, so the gallery opens
        // whenever access is now held; a refusal shows the rationale again.
        if (PermissionHelper.hasPermission(this, requestedPermission)) {
            openGallery();
        } else {
            PermissionHelper.showRationale(this, this.getResources().getString(R.string.permission_message), permissionRationaleShown, requestedPermission, imagePermissionLauncher);
            permissionRationaleShown = true;
        }
    }


    /**
     * Result of the camera permission request.
     * Logic is symmetric with onImagePermissionResult()
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType requestedPermission = PermissionHelper.PermissionType.CAMERA;
        // The same re-check as for images, but it leads to the camera.
        if (PermissionHelper.hasPermission(this, requestedPermission)) {
            openCamera();
        } else {
            PermissionHelper.showRationale(this, this.getResources().getString(R.string.permission_message), permissionRationaleShown, requestedPermission, cameraPermissionLauncher);
            permissionRationaleShown = true;
        }
    }

    /**
     * Starts capturing a photo with the camera.
     */
    private void openCamera() {
        // The capture result comes back through onActivityResult, where
        // ImageSizeReader.handleCameraResult hands it to the active crop callback.
        ImageSizeReader.captureFromCamera(this, new CrashReporter());
    }

    /**
     * Opens the image picker of the gallery.
     */
    private void openGallery() {
        // The picked image comes back through onActivityResult, where
        // ImageSizeReader.handleGalleryResult hands it to the active crop callback.
        ImageSizeReader.pickFromGallery(this, getResources().getString(R.string.custom_font), new CrashReporter());
    }
    
    /**
     * Pulls layers that are larger than the given canvas size back into it
     * by negative left/top margins.
     */
    private void clampChildMargins(int maxWidth, int maxHeight) {
        // Every child of layersLayout must be a RelativeLayout with RelativeLayout.LayoutParams,
        // as the wrappers built by addImageLayer are; any other child would fail the casts.
        int childCount = layersLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout child = (RelativeLayout) layersLayout.getChildAt(i);
            int childWidth = child.getLayoutParams().width;
            int childHeight = child.getLayoutParams().height;

            // Only oversized layers are changed. For example, a 900-pixel-wide child on a
            // 700-pixel canvas gets leftMargin -200, and a child that fits keeps whatever margins
            // it already had.
            if (childWidth > maxWidth) {
                ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin = maxWidth - childWidth;
            }
            if (childHeight > maxHeight) {
                ((RelativeLayout.LayoutParams) child.getLayoutParams()).topMargin = maxHeight - childHeight;
            }
        }
    }
    
    /**
     * Replaces the contents of the fragmentContainer with the given fragment
     * using the deprecated FragmentManager API
     */
    private void showFragment(Fragment fragment) {
        // replace removes any fragment already in the container, so repeated calls leave only the
        // newest one, tagged "fragment".
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment, "fragment").commit();
    }
    
    /**
     * Shows a one-button error dialog that optionally closes the screen when dismissed.
     */
    private void showErrorDialog(final boolean finishAfter, String message) {
        // Shown when a URL image or a shared image cannot be used. finishAfter is true for the
        // images that arrive at launch, so the screen closes once the message is read.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCancelable(true);
        TextView viewHeader = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView viewContent = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView btPositive = (TextView) dialog.findViewById(R.id.txtPositive);
        TextView btNegative = (TextView) dialog.findViewById(R.id.txtNegative);

        Resources res = this.getResources();

        viewHeader.setText(res.getString(R.string.resources));
        viewContent.setText(message);
        btNegative.setText(res.getString(R.string.ok));
        // Only the negative button is kept, relabelled OK, so the dialog has a single way out
        // besides cancelling.
        btPositive.setVisibility(View.GONE);

        btNegative.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finishAfter) finish();
            }
        });
        dialog.show();
    }

    /**
     * Moves the tutorial from step 0 to step 1 once a photo is on the canvas.
     */
    private void startTutorial() {
        // Only acts at step 0. Loading another photo at a later step leaves the tutorial and the
        // button states as they are.
        if (tutorialSharedPreferences.getInt("tut", 0) == 0) {
            tutorialOverlay.setVisibility(View.GONE);
            panelDown = true;
            toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_down, 0, 0);
            tutText1.setVisibility(View.GONE);
            tutText2.setVisibility(View.VISIBLE);
            toolToggleButton.setEnabled(false);
            newPhotoButton.setEnabled(true);
            visibilityButton.setEnabled(false);
            brushButton.setEnabled(false);
            clearButton.setEnabled(false);
            deleteLayerButton.setEnabled(false);
            // Only newPhotoButton stays enabled, which steers the user to add a layer next.
            saveButton.setEnabled(false);
            SharedPreferences.Editor editor = tutorialSharedPreferences
                    .edit();
            editor.putInt("tut", 1);
            editor.commit();
        }
    }

    /**
     * If the tutorial is at step 4, shows the last hints and locks the toolbar
     * until touchOverlay is touched, then advances the counter to 5.
     */
    public static void advanceTutorial() {
        // Only acts at step 4. The counter is written as 5 immediately, and the buttons are
        // unlocked only when touchOverlay is touched. lastHintOverlay then shows the last hint
        // and hides itself on the next touch.
        if (MainActivity.tutorialSharedPreferences
                .getInt("tut", 0) == 4) {
            MainActivity.tutText1.setVisibility(View.GONE);
            MainActivity.tutText2.setVisibility(View.GONE);
            MainActivity.tutText3.setVisibility(View.GONE);
            MainActivity.tutText9.setVisibility(View.GONE);
            MainActivity.tutText10.setVisibility(View.GONE);
            MainActivity.tutText4.setVisibility(View.GONE);
            MainActivity.tutText5.setVisibility(View.GONE);
            MainActivity.tutText6.setVisibility(View.VISIBLE);
            MainActivity.tutText8.setVisibility(View.VISIBLE);
            MainActivity.tutText7.setVisibility(View.VISIBLE);
            // brushButton is not touched here, so it keeps whatever enabled state it had when step
            // 4 ended.
            MainActivity.toolToggleButton.setEnabled(false);
            MainActivity.newPhotoButton.setEnabled(false);
            MainActivity.visibilityButton.setEnabled(false);
            MainActivity.clearButton.setEnabled(false);
            MainActivity.deleteLayerButton.setEnabled(false);
            MainActivity.saveButton.setEnabled(false);
            // This listener replaces any earlier one on touchOverlay; the first touch re-enables
            // all seven toolbar buttons and hides the step texts.
            MainActivity.touchOverlay
                    .setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v,
                                               MotionEvent event) {
                            MainActivity.toolToggleButton.setEnabled(true);
                            MainActivity.newPhotoButton.setEnabled(true);
                            MainActivity.visibilityButton
                                    .setEnabled(true);
                            MainActivity.brushButton.setEnabled(true);
                            MainActivity.clearButton.setEnabled(true);
                            MainActivity.deleteLayerButton.setEnabled(true);
                            MainActivity.saveButton.setEnabled(true);
                            MainActivity.tutText1.setVisibility(View.GONE);
                            MainActivity.tutText2.setVisibility(View.GONE);
                            MainActivity.tutText3.setVisibility(View.GONE);
                            MainActivity.tutText9.setVisibility(View.GONE);
                            MainActivity.tutText6.setVisibility(View.GONE);
                            MainActivity.tutText8.setVisibility(View.GONE);
                            MainActivity.tutText7.setVisibility(View.GONE);
                            MainActivity.tutText10.setVisibility(View.GONE);
                            MainActivity.tutText5.setVisibility(View.GONE);
                            MainActivity.touchOverlay
                                    .setVisibility(View.GONE);
                            MainActivity.lastHintOverlay
                                    .setVisibility(View.VISIBLE);
                            MainActivity.tutText11
                                    .setVisibility(View.VISIBLE);
                            MainActivity.lastHintOverlay
                                    .setOnTouchListener(new OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v,
                                                               MotionEvent event) {
                                            MainActivity.lastHintOverlay
                                                    .setVisibility(View.GONE);
                                            return true;
                                        }
                                    });
                            return true;
                        }
                    });
            // Written before any touch happens, so the step is stored as 5 even if the screen
            // closes while the hints are still shown.
            SharedPreferences.Editor editor = MainActivity.tutorialSharedPreferences
                    .edit();
            editor.putInt("tut", 5);
            editor.commit();
        }
    }
    
    /**
     * Shows a custom two-button confirm/choice dialog.
     */
    public void showConfirmDialog(String title, String message,
                                  String positiveLabel, String negativeLabel) {
        // Shared dialog for the exit question and for picking errors; an empty or null label hides
        // its button.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCancelable(true);

        SimpleButton btPositive = (SimpleButton) dialog
                .findViewById(R.id.txtPositive);
        SimpleButton btNegative = (SimpleButton) dialog.findViewById(R.id.txtNegative);
        TextView viewHeader = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView viewContent = (TextView) dialog.findViewById(R.id.txtMessage);

        viewHeader.setText(title);
        viewContent.setText(message);
        btPositive.setText(positiveLabel);
        btNegative.setText(negativeLabel);

        if (positiveLabel == null || positiveLabel.equals(""))
            btPositive.setVisibility(View.GONE);

        if (negativeLabel == null || negativeLabel.equals(""))
            btNegative.setVisibility(View.GONE);

        // The positive button always closes the screen. Callers that only want to report something
        // pass an empty positive label so that this button stays hidden.
        btPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        btNegative.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    
    /**
     * The fonts and debug flag are set on LayoutConfig before it is opened. The tab passes 7 and
     * the online button 8, the same codes that onActivityResult handles as URL results for the
     * canvas photo and for a new layer. The argument hides the field of the same name.
     */
    public void openEditorPicker(int pickerMode) {
        LayoutConfig.setTitleFont("PICOWA__.ttf");
        LayoutConfig.setTextFont("kalinga.ttf");
        LayoutConfig.setDebug(false);
        LayoutConfig.open(this, getPackageName(), pickerMode);
    }
    
    /**
     * Scales a bitmap to the canvas limits while keeping its aspect ratio. It reads
     * canvasMaxHeight, which is only set after rootLayout has been laid out. Example with limits
     * 1000 by 1600: a 2000 by 1000 image (ratio 2) fits by width as 1000 by 500, while a 1000 by
     * 2000 image (ratio 0.5) would be 2000 tall at full width, so it fits by height as 800 by
     * 1600.
     */
    Bitmap scaleToFit(Bitmap bitmap) {
        try {
            float ratioAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();

            float newHeight;
            float newWidth;
            float heightAspectWidth = canvasMaxWidth / ratioAspect;
            float widthAspectHeight = canvasMaxHeight * ratioAspect;

            // The width-fitted size is taken when its height, the width limit divided by the
            // ratio, stays within the height limit.
            if (canvasMaxWidth <= canvasMaxWidth && heightAspectWidth <= canvasMaxHeight) {
                newWidth = canvasMaxWidth;
                newHeight = heightAspectWidth;
            } else if (widthAspectHeight <= canvasMaxWidth && canvasMaxHeight <= canvasMaxHeight) {
                newWidth = widthAspectHeight;
                newHeight = canvasMaxHeight;
            } else {
                newWidth = 0;
                newHeight = 0;
            }

            // Smaller images are enlarged as well as larger ones reduced, so every result touches
            // one of the two limits; filtering smooths the resampling.
            return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter()
                    .reportError(e, "Exception");
            return bitmap;
        }
    }
    
    Bitmap fitToCanvas(Bitmap bitmap) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales to the current size of layersLayout, so it needs that view laid out; the display
        // metrics read above do not take part.
        return ImageSizeReader.scaleToSize(bitmap, layersLayout.getWidth(), layersLayout.getHeight(), new CrashReporter());
    }
    
    /**
     * Switching modes changes the brush button icon and the visibility of the brush panel
     * together, and passes the flag to the selected layer when there is one.
     */
    public void setDrawMode(boolean enable) {
        if (enable) {
            brushButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_tick, 0, 0);
            brushPanel.setVisibility(View.VISIBLE);
            if (activeBrushLayer != null) {
                activeBrushLayer.setBrushEnabled(true);
            }
        } else {
            brushButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_edit, 0, 0);
            brushPanel.setVisibility(View.INVISIBLE);
            if (activeBrushLayer != null) {
                activeBrushLayer.setBrushEnabled(false);
            }
        }
    }
    
    /**
     * Produces a copy of src whose edges fade out. An opaque rectangle inset by margin on every
     * side is drawn with a blur of radius margin, and src is then painted only where that mask has
     * alpha. Example: a 600 by 400 image with margin 66 keeps its full strength inside
     * (66,66)-(534,334) and fades towards the borders.
     */
    Bitmap createBlurredBitmap(Bitmap src, int margin) {
        try {
            // A blank bitmap of the same size and configuration acts as the alpha mask.
            Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            Canvas canvas = new Canvas(dest);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
            Path path = new Path();
            path.moveTo(margin, margin);
            path.lineTo(canvas.getWidth() - margin, margin);
            path.lineTo(canvas.getWidth() - margin, canvas.getHeight() - margin);
            path.lineTo(margin, canvas.getHeight() - margin);
            path.lineTo(margin, margin);
            path.close();
            // The paint keeps its default opaque colour, so the rectangle is solid and only the
            // blur softens its edges.
            canvas.drawPath(path, paint);
            // SRC_IN keeps the source pixels only where the mask has alpha, scaled by it, which
            // gives the soft edge.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, 0, 0, paint);
            return dest;
        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter()
                    .reportError(e, "Exception");
            // On failure the unblurred source is returned, so callers always get a bitmap to show.
            return src;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both ImageSizeReader handlers see every result, including crop and URL results. They
        // receive whichever crop callback the last picker entry point created, which decides
        // whether the picked image goes on to crop request 5 or 6.
        ImageSizeReader.handleCameraResult(this, requestCode, resultCode, photoCropCallback != null
                ? photoCropCallback : layerCropCallback, new CrashReporter());
        ImageSizeReader.handleGalleryResult(this, requestCode, resultCode,
                data, photoCropCallback != null ? photoCropCallback : layerCropCallback, new CrashReporter());
        // Cancelled or failed results do nothing beyond the two handler calls above.
        if (resultCode == RESULT_OK) {
            
            switch (requestCode) {
                case 5:
                    if (resultCode == RESULT_OK) {
                        try {
                            // The crop screen leaves its output in the static
                            // CropActivity1.croppedBitmap rather than in the result intent.
                            cropBitmap = CropActivity1.croppedBitmap;
                            if (cropBitmap == null) {
                                Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                addImageLayer(cropBitmap);
                                
                                // First layer during step 1: the text for step 2 is shown, only
                                // the visibility and brush buttons are enabled, and the counter
                                // moves to 2.
                                if (tutorialSharedPreferences.getInt("tut", 0) == 1) {
                                    tutText1.setVisibility(View.GONE);
                                    tutText2.setVisibility(View.GONE);
                                    tutText3.setVisibility(View.VISIBLE);
                                    toolToggleButton.setEnabled(false);
                                    newPhotoButton.setEnabled(false);
                                    visibilityButton.setEnabled(true);
                                    brushButton.setEnabled(true);
                                    clearButton.setEnabled(false);
                                    deleteLayerButton.setEnabled(false);
                                    saveButton.setEnabled(false);
                                    SharedPreferences.Editor editor = tutorialSharedPreferences
                                            .edit();
                                    editor.putInt("tut", 2);
                                    editor.commit();
                                }
                            }
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                            new CrashReporter()
                                    .reportError(e, "Exception");
                            Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 6:
                    if (resultCode == RESULT_OK) {
                        try {
                            photoBitmap = CropActivity1.croppedBitmap;
                            if (photoBitmap == null) {
                                Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Same flow as a bundled image: scale, show, size the canvas to
                                // the photo and clamp the layers, then reset the overlay and tool
                                // panel states.
                                photoBitmap = scaleToFit(photoBitmap);
                                imageView.setImageBitmap(photoBitmap);
                                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                                // Just after picking a photo the canvas becomes photo-sized
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoBitmap.getWidth(), photoBitmap.getHeight());
                                canvasLayout.setLayoutParams(params);
                                clampChildMargins(photoBitmap.getWidth(), photoBitmap.getHeight());
                                overlayLayout.setVisibility(View.GONE);
                                layerVisible = true;
                                visibilityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_theme_eye_white, 0, 0);
                                tutorialOverlay.setVisibility(View.GONE);
                                panelDown = true;
                                toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_down, 0, 0);
                                // A photo the user picked replaces any launch image, so its editor
                                // key is dropped.
                                pendingEditorKey = null;
                                // This step 0 to 1 change leaves brushButton as it is, unlike
                                // startTutorial.
                                if (tutorialSharedPreferences.getInt("tut", 0) == 0) {
                                    tutorialOverlay.setVisibility(View.GONE);
                                    panelDown = true;
                                    toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_down, 0, 0);
                                    tutText1.setVisibility(View.GONE);
                                    tutText2.setVisibility(View.VISIBLE);
                                    toolToggleButton.setEnabled(false);
                                    newPhotoButton.setEnabled(true);
                                    visibilityButton.setEnabled(false);
                                    clearButton.setEnabled(false);
                                    deleteLayerButton.setEnabled(false);
                                    saveButton.setEnabled(false);
                                    SharedPreferences.Editor editor = tutorialSharedPreferences
                                            .edit();
                                    editor.putInt("tut", 1);
                                    editor.commit();
                                }
                            }
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                            new CrashReporter()
                                    .reportError(e, "Exception");
                            Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 7:
                    // Request 7 comes from the tab's picker. The returned "ImagePath" is loaded
                    // off the main thread as the canvas photo, and a failure only shows an error.
                    String path = data.getStringExtra("ImagePath");
                    new ImageDecodeTask(true, false)
                            .execute(new String[]{path});
                    break;
                case 8:
                    // Request 8 comes from the online button's picker, and its image becomes a new
                    // layer.
                    String layerPath = data.getStringExtra("ImagePath");
                    new ImageDecodeTask(false, false)
                            .execute(new String[]{layerPath});
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Loads an image from a URL on a background thread and applies it on the main thread.
     * setAsMainImage chooses between canvas photo and new layer, and finishOnError makes a failure
     * close the screen, which is used only for the launch "full_url" image.
     */
    private class ImageDecodeTask extends AsyncTask {
        private boolean setAsMainImage;
        private boolean finishOnError;
        
        /**
         * Constructor — receives the flags that control where the decoded
         * bitmap will be used and whether a failure closes the screen.
         */
        public ImageDecodeTask(boolean setAsMainImage, boolean finishOnError) {
            this.setAsMainImage = setAsMainImage;
            this.finishOnError = finishOnError;
        }
        
        /**
         * Decodes a bitmap from the given URL string and scales it to the canvas.
         */
        protected Bitmap decodeUrl(String... params) {
            // Only the first string is used; callers always pass a one-element array.
            String url = params[0];
            try {
                // The URL is opened and read here on the worker thread, since doInBackground is
                // what calls this method.
                InputStream in = new URL(url).openStream();
                Bitmap image = BitmapFactory.decodeStream(in);
                in.close();
                // Scaling happens on the worker thread as well, reading the canvas limits set on
                // the main thread.
                if (image != null) {
                    return scaleToFit(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReporter()
                        .reportError(e, "Exception");
            }
            // Both an unreadable image and any exception end here, and the post step turns null
            // into an error dialog.
            return null;
        }

        /**
         * Handles the decoded bitmap based on the
         * setAsMainImage flag.
         */
        protected void handleDecodedBitmap(Bitmap image) {
            super.onPostExecute(image);
            // The wait dialog opened in onPreExecute is closed before anything else, on success
            // and on failure alike.
            dismissDialog();

            if (image == null) {
                showErrorDialog(finishOnError, MainActivity.this.getResources().getString(R.string.failed_to_resources));
                return;
            }

            // URL images are already scaled by decodeUrl, so unlike the other photo paths this
            // branch shows the bitmap as it is.
            if (setAsMainImage) {
                // The image becomes the canvas photo.
                try {
                    imageView.setImageBitmap(image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            image.getWidth(), image.getHeight());
                    canvasLayout.setLayoutParams(params);
                    MainActivity.this.clampChildMargins(image.getWidth(), image.getHeight());
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    startTutorial();
                    // A launch image keeps the key from the launch intent, so a later save
                    // forwards it; images chosen by the user clear it.
                    if (!finishOnError) {
                        pendingEditorKey = null;
                    }
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    new CrashReporter()
                            .reportError(e, "Exception");
                    showErrorDialog(finishOnError, MainActivity.this.getResources().getString(R.string.failed_to_resources));
                }
            } else {
                // The image becomes a new blend layer.
                try {
                    // Same path as a cropped layer, including the step 1 to 2 tutorial change.
                    cropBitmap = image;
                    addImageLayer(image);
                    if (tutorialSharedPreferences.getInt("tut", 0) == 1) {
                        tutText1.setVisibility(View.GONE);
                        tutText2.setVisibility(View.GONE);
                        tutText3.setVisibility(View.VISIBLE);
                        toolToggleButton.setEnabled(false);
                        newPhotoButton.setEnabled(false);
                        visibilityButton.setEnabled(true);
                        brushButton.setEnabled(true);
                        clearButton.setEnabled(false);
                        deleteLayerButton.setEnabled(false);
                        saveButton.setEnabled(false);
                        SharedPreferences.Editor editor = tutorialSharedPreferences.edit();
                        editor.putInt("tut", 2);
                        editor.commit();
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    new CrashReporter()
                            .reportError(e, "Exception");
                    Toast.makeText(getApplicationContext(), MainActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes an Object array; it is cast back to the String array that
            // execute received.
            return decodeUrl((String[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, which the view changes in handleDecodedBitmap require.
            handleDecodedBitmap((Bitmap) result);
        }
        
        /**
         * Displays a progress dialog while the image is loaded.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the download starts and closed at the start of handleDecodedBitmap.
            showDialog(MainActivity.this.getResources().getString(R.string.please_wait));
        }
    }
    
    @Override
    public void onBackPressed() {
        try {
            // Back never closes the screen directly: "Yes" is the positive button, which finishes,
            // and "No" only dismisses the dialog.
            MainActivity.this.showConfirmDialog(MainActivity.this.getResources().getString(R.string.exit_app), MainActivity.this.getResources().getString(R.string.sure_want_to_exit), "Yes", "No");
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter()
                    .reportError(e, "Exception");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the system rejects
        // them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.act_main);
        
        // appPreferences, defaultPreferences and tutorialSharedPreferences all point to the same
        // default preference store.
        this.appPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Launchers are registered in onCreate because the activity result API requires
        // registration before the activity is started.
        imagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onImagePermissionResult);
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);
        titleText = (TextView) findViewById(R.id.title_text);
        
        imageView = (ImageView) findViewById(R.id.imageview);
        brushView = (BrushView) findViewById(R.id.brushview);
        
        newPhotoButton = (Button) findViewById(R.id.new_pic_btn);
        toolToggleButton = (Button) findViewById(R.id.back_btn);
        visibilityButton = (Button) findViewById(R.id.roundVisibilityBtn);
        saveButton = (Button) findViewById(R.id.savebtn);
        deleteLayerButton = (Button) findViewById(R.id.bt1);
        clearButton = (Button) findViewById(R.id.restore);
        undoButton = (Button) findViewById(R.id.undo);
        redoButton = (Button) findViewById(R.id.redo);
        
        tutorialOverlay = (RelativeLayout) findViewById(R.id.top_tutorial_layout);
        emptyStateLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        backButton = (Button) findViewById(R.id.close_btn);
        tabHost = (TabHost) findViewById(R.id.finalhost);
        
        // The recycler views are set up right after setContentView, since they are looked up in
        // that layout.
        setupRecyclerViews();
        
        blueSeekBar = (SeekBar) findViewById(R.id.seek_bar_blue);
        greenSeekBar = (SeekBar) findViewById(R.id.seek_bar_green);
        redSeekBar = (SeekBar) findViewById(R.id.seek_bar_red);
        // The red bar runs from 0 to 60 and starts at 15; its value goes with the green and blue
        // bars to the brush of each layer.
        redSeekBar.setMax(60);
        redSeekBar.setProgress(15);
        tabPanel = (RelativeLayout) findViewById(R.id.middle_left_part_layout);
        controlsLayout = (RelativeLayout) findViewById(R.id.controls_layout);
        bottomPanel = (LinearLayout) findViewById(R.id.controlstableau);
        bottomPanel.setVisibility(View.INVISIBLE);
        alphaSeekBar = (SeekBar) findViewById(R.id.seek_bar_alpha);
        // Alpha bar range 0 to 255, starting at 125; the listener below inverts its value.
        alphaSeekBar.setMax(255);
        alphaSeekBar.setProgress(125);
        blurSeekBar = (SeekBar) findViewById(R.id.activity_main_second_blus_seek_bar);
        // Blur bar range 0 to 300, starting at blurRadius, 150, until addImageLayer sizes it to an
        // image.
        blurSeekBar.setMax(300);
        blurSeekBar.setProgress(this.blurRadius);
        canvasLayout = (RelativeLayout) findViewById(R.id.image_layout);
        this.layersLayout = (RelativeLayout) findViewById(R.id.layersLayout);
        
        tabContentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        overlayLayout = (RelativeLayout) findViewById(R.id.image2_layout);
        brushButton = (Button) findViewById(R.id.blur_btn);
        touchOverlay = (RelativeLayout) findViewById(R.id.tutclickimage);
        lastHintOverlay = (RelativeLayout) findViewById(R.id.click_remixer);
        brushPanel = (RelativeLayout) findViewById(R.id.activity_main_blur_control_layout);
        
        tutText1 = (TextView) findViewById(R.id.tuttext);
        tutText2 = (TextView) findViewById(R.id.tuttext2);
        tutText11 = (TextView) findViewById(R.id.tuttext11);
        tutText3 = (TextView) findViewById(R.id.tuttext3);
        tutText4 = (TextView) findViewById(R.id.tuttext4);
        tutText5 = (TextView) findViewById(R.id.tuttext5);
        tutText6 = (TextView) findViewById(R.id.tuttext6);
        tutText7 = (TextView) findViewById(R.id.tuttext7);
        tutText8 = (TextView) findViewById(R.id.tuttext8);
        tutText9 = (TextView) findViewById(R.id.tuttext9);
        tutText10 = (TextView) findViewById(R.id.tuttext10);
        
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        sidePanelToggle = (Button) findViewById(R.id.toggle_button);
        slideInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_up);
        slideOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_down);
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.startAnimation(slideInAnimation);
        this.defaultPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        tutorialSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // On the first run "coins" is set to 10 and "firsttime" to false, so this block runs only
        // once per install.
        boolean first = tutorialSharedPreferences
                .getBoolean("firsttime", true);
        if (first) {
            SharedPreferences.Editor editor = tutorialSharedPreferences
                    .edit();
            editor.putInt("coins", 10);
            editor.putBoolean("firsttime", false);
            editor.commit();
        }
        // Restores the button locks for steps 0 and 1 only. At step 0 only the tool toggle is
        // enabled, and at step 1 only the new-photo button; later steps keep the layout's own
        // states.
        if (tutorialSharedPreferences.getInt("tut", 0) == 0) {
            tutText1.setVisibility(View.VISIBLE);
            toolToggleButton.setEnabled(true);
            newPhotoButton.setEnabled(false);
            visibilityButton.setEnabled(false);
            brushButton.setEnabled(false);
            clearButton.setEnabled(false);
            deleteLayerButton.setEnabled(false);
            saveButton.setEnabled(false);
        } else if (tutorialSharedPreferences.getInt("tut", 0) == 1) {
            tutText2.setVisibility(View.VISIBLE);
            toolToggleButton.setEnabled(false);
            newPhotoButton.setEnabled(true);
            visibilityButton.setEnabled(false);
            brushButton.setEnabled(false);
            clearButton.setEnabled(false);
            deleteLayerButton.setEnabled(false);
            saveButton.setEnabled(false);
        }
        
        // Screen size is stored for the activity; canvas sizing below reads the display again on
        // its own.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        
        sidePanelToggle.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opening the panel first drops the selected layer: brush mode is turned off, the
                // layer's bitmap is cleared, and the layer is deselected.
                if (fragmentContainer.getVisibility() == View.GONE) {
                    if (activeBrushLayer != null) {
                        setDrawMode(false);
                        activeBrushLayer.setBitmap(null);
                        activeBrushLayer = null;
                        deleteLayerButton.setVisibility(View.INVISIBLE);
                        overlayLayout.setVisibility(View.GONE);
                        layerVisible = true;
                        visibilityButton.setCompoundDrawablesWithIntrinsicBounds(
                                0, R.drawable.ic_theme_eye_white, 0, 0);
                    }
                    sidePanelFragment.setOpen(true);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    sidePanelToggle.setVisibility(View.GONE);
                    // The container slides to its own left edge when opening and to minus its
                    // right edge, fully off screen, when closing.
                    fragmentContainer
                            .animate()
                            .translationX(
                                    (float) fragmentContainer.getLeft())
                            .setDuration(200)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                } else {
                    
                    fragmentContainer
                            .animate()
                            .translationX(
                                    -(float) fragmentContainer.getRight())
                            .setDuration(200)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                    // The 200 ms delay matches the slide duration, so the container is hidden only
                    // after it has moved off screen.
                    new Handler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            fragmentContainer.setVisibility(View.GONE);
                            sidePanelToggle.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                    
                }
                
            }
        });
        
        // The fragment gets the layer container and the toggle and container views before it is
        // shown, so it can act on them once attached.
        sidePanelFragment = new SidePanelFragment();
        sidePanelFragment.setup(this.layersLayout,
                sidePanelToggle, fragmentContainer);
        showFragment(sidePanelFragment);
        tabHost.setOnTabClickListener(new TabHost.OnTabClickListener() {
            
            @Override
            public void onTabClick(int position, String tabName) {
                // Tab 0 shows the content area; tab 1 opens the picker whose result comes back as
                // request 7, a URL image for the canvas.
                if (position == 0) {
                    MainActivity.this.emptyStateLayout
                            .setVisibility(View.GONE);
                    tabContentLayout.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    openEditorPicker(7);
                }
                
            }
        });
        brushButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Toggles draw mode for the selected layer. Entering it also hides overlayLayout
                // and folds the tool panel.
                if (activeBrushLayer != null) {
                    if (activeBrushLayer.isBrushEnabled()) {
                        setDrawMode(false);
                    } else {
                        setDrawMode(true);
                        overlayLayout.setVisibility(View.INVISIBLE);
                        layerVisible = true;
                        visibilityButton.setCompoundDrawablesWithIntrinsicBounds(
                                0, R.drawable.ic_theme_eye_white, 0, 0);
                        tutorialOverlay.setVisibility(View.GONE);
                        panelDown = true;
                        toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.img_down, 0, 0);
                        // At step 4 entering draw mode locks the brush button and swaps hint 4 for
                        // hint 5.
                        if (MainActivity.tutorialSharedPreferences
                                .getInt("tut", 0) == 4) {
                            brushButton.setEnabled(false);
                            tutText4.setVisibility(View.INVISIBLE);
                            tutText5.setVisibility(View.VISIBLE);
                        }
                    }
                } else
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.select_layer), Toast.LENGTH_SHORT).show();
                
            }
        });
        
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The close button goes through onBackPressed, so it asks for confirmation
                    // too.
                    MainActivity.this.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    new CrashReporter()
                            .reportError(e, "Exception");
                }
            }
        });
        
        newPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // States are reset before the source dialog opens: draw mode off, overlay hidden,
                // tool panel folded.
                setDrawMode(false);
                overlayLayout.setVisibility(View.GONE);
                layerVisible = true;
                visibilityButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_theme_eye_white, 0, 0);
                tutorialOverlay.setVisibility(View.GONE);
                panelDown = true;
                toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.img_down, 0, 0);
                
                final Dialog dialog = new Dialog(MainActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                dialog.setContentView(R.layout.newpictorial);
                Button btnCamera = (Button) dialog.findViewById(R.id.camera_btn);
                // Camera and gallery both create layerCropCallback, so their crop result arrives
                // as request 5 and becomes a layer.
                btnCamera.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // These buttons create layerCropCallback, so the crop comes back as
                        // request 5 and is added as a new layer, whichever source was picked.
                        photoCropCallback = null;
                        layerCropCallback = null;
                        createLayerCropCallback();

                        PermissionHelper.PermissionType cameraRequestedPermission = PermissionHelper.PermissionType.CAMERA;
                        if (PermissionHelper.hasPermission(MainActivity.this, cameraRequestedPermission)) {
                            openCamera();
                        } else if (PermissionHelper.shouldShowRationale(MainActivity.this, cameraRequestedPermission)) {
                            PermissionHelper.showRationale(MainActivity.this, MainActivity.this.getResources().getString(R.string.permission_message), permissionRationaleShown, cameraRequestedPermission, cameraPermissionLauncher);
                            permissionRationaleShown = true;
                        } else {
                            PermissionHelper.requestPermission(cameraPermissionLauncher, cameraRequestedPermission);
                        }

                    }
                });
                Button btnGallery = (Button) dialog.findViewById(R.id.gallery_btn);
                btnGallery.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoCropCallback = null;
                        layerCropCallback = null;
                        createLayerCropCallback();

                        PermissionHelper.PermissionType galleryRequestedPermission = PermissionHelper.PermissionType.IMAGE;
                        if (PermissionHelper.hasPermission(MainActivity.this, galleryRequestedPermission)) {
                            openGallery();
                        } else if (PermissionHelper.shouldShowRationale(MainActivity.this, galleryRequestedPermission)) {
                            PermissionHelper.showRationale(MainActivity.this, MainActivity.this.getResources().getString(R.string.permission_message), permissionRationaleShown, galleryRequestedPermission, imagePermissionLauncher);
                            permissionRationaleShown = true;
                        } else {
                            PermissionHelper.requestPermission(imagePermissionLauncher, galleryRequestedPermission);
                        }

                        // Unlike the camera button, this one dismisses the dialog after starting
                        // the permission flow instead of before it.
                        dialog.dismiss();
                    }
                });

                Button btnOnlineImage = (Button) dialog.findViewById(R.id.online_btn);
                btnOnlineImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Request 8 brings back a URL image that becomes a new layer.
                        MainActivity.this.openEditorPicker(8);
                    }
                });
                dialog.show();
            }
        });
        
        toolToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawMode(false);
                // Opening the panel also hides overlayLayout; closing it only folds the panel.
                if (panelDown) {
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    panelDown = false;
                    toolToggleButton
                            .setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.img_up, 0, 0);
                    overlayLayout.setVisibility(View.GONE);
                    layerVisible = true;
                    visibilityButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.ic_theme_eye_white, 0, 0);
                } else {
                    tutorialOverlay.setVisibility(View.GONE);
                    panelDown = true;
                    toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.img_down, 0, 0);
                }
                // Hides the first hint whichever way the panel was toggled.
                tutText1.setVisibility(View.INVISIBLE);
            }
        });
        
        visibilityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawMode(false);
                // With a layer selected, the button toggles overlayLayout and the eye icon;
                // showing the overlay also folds the tool panel.
                if (activeBrushLayer != null) {
                    if (layerVisible) {
                        overlayLayout.setVisibility(View.VISIBLE);
                        layerVisible = false;
                        visibilityButton
                                .setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.ic_theme_eye_white_off,
                                        0, 0);
                        tutorialOverlay.setVisibility(View.GONE);
                        panelDown = true;
                        toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(
                                0, R.drawable.img_down, 0, 0);
                    } else {
                        overlayLayout.setVisibility(View.GONE);
                        layerVisible = true;
                        visibilityButton
                                .setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.ic_theme_eye_white, 0,
                                        0);
                    }
                } else
                    Toast.makeText(
                            MainActivity.this.getApplicationContext(),
                            MainActivity.this.getResources().getString(
                                    R.string.select_layer),
                            Toast.LENGTH_SHORT).show();
                // At step 2 the hint tutText9 appears on every press, whether or not a layer is
                // selected.
                if (MainActivity.tutorialSharedPreferences
                        .getInt("tut", 0) == 2) {
                    MainActivity.tutText9.setVisibility(View.VISIBLE);
                }
            }
        });
        
        alphaSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int pos,
                            boolean fromUser) {
                        try {
                            
                            // The bar is inverted: progress 0 gives alpha 255 (opaque), 255 gives
                            // 0 (transparent), and 100 gives 155.
                            pos = alphaSeekBar.getMax() - pos;
                            activeBrushLayer.setImageAlpha(pos);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            new CrashReporter()
                                    .reportError(e, "Exception");
                        }
                        
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        
                    }
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // At step 3, the first release of the alpha bar or the blur bar moves the
                        // tutorial to step 4 and leaves only the brush button enabled.
                        if (MainActivity.tutorialSharedPreferences
                                .getInt("tut", 0) == 3) {
                            MainActivity.tutText1.setVisibility(View.GONE);
                            MainActivity.tutText2.setVisibility(View.GONE);
                            MainActivity.tutText3.setVisibility(View.GONE);
                            MainActivity.tutText9.setVisibility(View.GONE);
                            MainActivity.tutText10.setVisibility(View.GONE);
                            MainActivity.tutText4.setVisibility(View.VISIBLE);
                            MainActivity.toolToggleButton.setEnabled(false);
                            MainActivity.newPhotoButton.setEnabled(false);
                            MainActivity.visibilityButton.setEnabled(false);
                            MainActivity.clearButton.setEnabled(false);
                            MainActivity.deleteLayerButton.setEnabled(false);
                            MainActivity.saveButton.setEnabled(false);
                            MainActivity.brushButton.setEnabled(true);
                            SharedPreferences.Editor editor = MainActivity.tutorialSharedPreferences
                                    .edit();
                            editor.putInt("tut", 4);
                            editor.commit();
                        }
                        
                    }
                });
        
        // This listener drives the blur bar. addImageLayer
        // detaches and reattaches it by this field, so it must stay stored here.
        this.blurChangeListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                try {
                    
                    // Progress 0 is sent as radius 1, so the blur radius passed to
                    // createBlurredBitmap stays positive.
                    if (progress == 0) {
                        Bitmap blurredBitmap = createBlurredBitmap(originalBitmap, 1);
                        MainActivity.activeBrushLayer.setBitmap(blurredBitmap);
                        MainActivity.activeBrushLayer.setContentDescription("1");
                        MainActivity.this.blurRadius = 1;
                    } else {
                        
                        Bitmap blurredBitmap = createBlurredBitmap(originalBitmap,
                                progress);
                        MainActivity.activeBrushLayer.setBitmap(blurredBitmap);
                        // The layer's content description carries its blur radius as text, for
                        // example "66".
                        MainActivity.activeBrushLayer.setContentDescription("" + progress);
                        MainActivity.this.blurRadius = progress;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new CrashReporter()
                            .reportError(e, "Exception");
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.tutorialSharedPreferences
                        .getInt("tut", 0) == 3) {
                    MainActivity.tutText1.setVisibility(View.GONE);
                    MainActivity.tutText2.setVisibility(View.GONE);
                    MainActivity.tutText3.setVisibility(View.GONE);
                    MainActivity.tutText9.setVisibility(View.GONE);
                    MainActivity.tutText10.setVisibility(View.GONE);
                    MainActivity.tutText4.setVisibility(View.VISIBLE);
                    MainActivity.toolToggleButton.setEnabled(false);
                    MainActivity.newPhotoButton.setEnabled(false);
                    MainActivity.visibilityButton.setEnabled(false);
                    MainActivity.clearButton.setEnabled(false);
                    MainActivity.deleteLayerButton.setEnabled(false);
                    MainActivity.saveButton.setEnabled(false);
                    MainActivity.brushButton.setEnabled(true);
                    SharedPreferences.Editor editor = MainActivity.tutorialSharedPreferences
                            .edit();
                    editor.putInt("tut", 4);
                    editor.commit();
                }
                
            }
        };
        
        // Attached only after blurChangeListener has been assigned above. Attaching earlier would
        // pass null.
        blurSeekBar.setOnSeekBarChangeListener(this.blurChangeListener);
        
        SeekBar.OnSeekBarChangeListener brushChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the layer; programmatic changes to the colour bars
                // are ignored.
                if (fromUser) {
                    final int MARGIN = 15;
                    int min = (seekBar.getMax() / 2) + MARGIN;
                    int max = (seekBar.getMax() / 2) - MARGIN;
                    
                    if (progress >= min && progress <= max) {
                        seekBar.setProgress(seekBar.getMax() / 2);
                    }
                    
                    // All three colour bars share this listener, so any one of them sends the
                    // current values of all three to the layer.
                    activeBrushLayer.setBrushParameters(
                            redSeekBar.getProgress(),
                            greenSeekBar.getProgress(),
                            blueSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // brushView draws only while one of the colour bars is being dragged.
                brushView.setDrawingEnable(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushView.setDrawingEnable(false);
            }
        };
        
        redSeekBar.setOnSeekBarChangeListener(brushChangeListener);
        greenSeekBar.setOnSeekBarChangeListener(brushChangeListener);
        blueSeekBar.setOnSeekBarChangeListener(brushChangeListener);
        
        undoButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Undo and redo go straight to the selected layer, so they require
                // activeBrushLayer to be set.
                activeBrushLayer.undo();
            }
        });
        
        redoButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                activeBrushLayer.redo();
            }
        });
        
        clearButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing asks first, because it removes every layer and the photo.
                final Dialog dialog = new Dialog(
                        MainActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                dialog.setContentView(R.layout.dialog_confirm);
                dialog.setCancelable(true);
                TextView viewHeader = (TextView) dialog.findViewById(R.id.txtTitle);
                TextView viewContent = (TextView) dialog.findViewById(R.id.txtMessage);
                viewHeader.setText(MainActivity.this.getResources().getString(R.string.clear));
                viewContent.setText(MainActivity.this.getResources().getString(R.string.all_layer_lost));
                dialog.findViewById(R.id.txtPositive).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        overlayLayout.setVisibility(View.GONE);
                        layerVisible = true;
                        visibilityButton.setCompoundDrawablesWithIntrinsicBounds(
                                0, R.drawable.ic_theme_eye_white, 0,
                                0);
                        tutorialOverlay.setVisibility(View.GONE);
                        panelDown = true;
                        toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(
                                0, R.drawable.img_down, 0, 0);
                        setDrawMode(false);
                        deleteLayerButton.setVisibility(View.INVISIBLE);
                        
                        // All layer wrappers are removed together; the background colour is reset
                        // below, but the backgroundColor value is kept for the colour picker.
                        layersLayout.removeAllViews();
                        
                        imageView.setImageBitmap(null);
                        canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                        
                        activeBrushLayer = null;
                        // The key is dropped so that a later save does not forward the key of the
                        // image that was cleared.
                        pendingEditorKey = null;
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.txtNegative).setOnClickListener(
                        new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // cancel rather than dismiss, so the canvas stays untouched.
                                dialog.cancel();
                                
                            }
                        });
                
                dialog.show();
            }
        });
        
        deleteLayerButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (activeBrushLayer != null) {
                    activeBrushLayer.setBitmap(null);
                    // The selected layer's parent is the wrapper that addImageLayer created, and
                    // removing the wrapper also takes its unblurred sibling.
                    RelativeLayout layerWrapper = (RelativeLayout) activeBrushLayer
                            .getParent();
                    layerWrapper.removeAllViews();
                    layerWrapper.setOnTouchListener(null);
                    MainActivity.this.layersLayout.removeView(layerWrapper);
                    activeBrushLayer = null;
                    
                    deleteLayerButton.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.GONE);
                    layerVisible = true;
                    visibilityButton
                            .setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_theme_eye_white, 0,
                                    0);
                    setDrawMode(false);
                }
            }
        });
        
        saveButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The overlay, tool panel and draw mode are reset before the snapshot, so the
                // capture shows the canvas in its normal state.
                MainActivity.overlayLayout.setVisibility(View.GONE);
                MainActivity.layerVisible = true;
                MainActivity.visibilityButton
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.ic_theme_eye_white, 0, 0);
                MainActivity.tutorialOverlay.setVisibility(View.GONE);
                MainActivity.panelDown = true;
                MainActivity.toolToggleButton
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.img_down, 0, 0);
                MainActivity.this.setDrawMode(false);
                try {
                    
                    // The drawing cache is only enabled around the capture; the bitmap is taken
                    // from it before it is disabled again.
                    MainActivity.this.canvasLayout.setDrawingCacheEnabled(true);
                    
                    MainActivity.exportBitmap = Bitmap.createBitmap(MainActivity.this.canvasLayout.getDrawingCache());
                    
                    MainActivity.this.canvasLayout.setDrawingCacheEnabled(false);
                    // The snapshot is scaled to the canvas limits like every canvas photo before
                    // it goes to the editor.
                    MainActivity.exportBitmap = MainActivity.this.scaleToFit(MainActivity.exportBitmap);
                    
                    Intent editorIntent = new Intent(MainActivity.this, PhotoEditor.class);
                    editorIntent.setAction(Intent.ACTION_MAIN);
                    // The key is added only when a launch image is still on the canvas.
                    if (MainActivity.this.pendingEditorKey != null) {
                        editorIntent.putExtra("postKey", MainActivity.this.pendingEditorKey);
                    }
                    MainActivity.this.startActivity(editorIntent);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    new CrashReporter()
                            .reportError(e, "Exception");
                    // A failed capture or launch only shows a toast, and the screen stays open.
                    Toast.makeText(MainActivity.this.getApplicationContext(),
                            MainActivity.this.getString(R.string.galri1) + " " + MainActivity.this.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    
                }
                
            }
        });
        
        // Keeps touches on the brush panel from reaching the canvas below it
        findViewById(R.id.activity_main_blur_control_layout)
                .setOnTouchListener(new OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width limit example: on a 1080-pixel screen with a 40-pixel canvas_margin,
        // canvasMaxWidth is 1040.
        canvasMaxWidth = dm.widthPixels
                - getResources().getDimension(R.dimen.canvas_margin);

        // Posting defers the work until rootLayout has been laid out, so its height is known
        // before any launch image is scaled.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                // Set before the intent images below are handled, because both loading paths call
                // scaleToFit.
                canvasMaxHeight = rootLayout.getHeight();
                String fullUrl = MainActivity.this.getIntent().getStringExtra(
                        "full_url");
                pendingEditorKey = MainActivity.this.getIntent().getStringExtra(
                        "postKey");
                // A launch URL failure closes the screen, since the task is created with
                // finishOnError set.
                if (fullUrl != null) {
                    new ImageDecodeTask(true, true)
                            .execute(new String[]{fullUrl});
                }

                Intent receivedIntent = MainActivity.this.getIntent();
                String action = receivedIntent.getAction();
                // A shared image is read and decoded on the main thread, then shown the same way
                // as a bundled one.
                if (Intent.ACTION_SEND.equals(action)) {
                    Uri sharedUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (sharedUri != null) {
                        try {
                            photoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(sharedUri));
                            photoBitmap = scaleToFit(photoBitmap);
                            imageView.setImageBitmap(photoBitmap);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    photoBitmap.getWidth(), photoBitmap.getHeight());
                            canvasLayout.setLayoutParams(params);
                            clampChildMargins(photoBitmap.getWidth(), photoBitmap.getHeight());
                            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                            startTutorial();
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                            new CrashReporter()
                                    .reportError(e, "Exception");
                            // Passing true closes the screen after the error is acknowledged.
                            showErrorDialog(true, MainActivity.this.getResources().getString(R.string.error));
                        }
                    }
                }
            }
        });
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Tabs are rebuilt from scratch on every resume, so old tabs are removed before the two
        // labels are added again.
        this.tabNames = new ArrayList();
        this.tabHost.removeAllTabs();
        loadTabNames();
        this.tabHost.addTab(this.tabNames.get(0).toString());
        this.tabHost.addTab(this.tabNames.get(1).toString());
        // Selecting tab 0 and showing the content area returns the screen to its first tab after
        // each resume.
        this.tabHost.setTabSelected(0);
        if (!this.tabNames.isEmpty()) {
            this.currentTabName = this.tabNames.get(0).toString();
            this.emptyStateLayout.setVisibility(View.GONE);
            tabContentLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds one layer: a wrapper centred in layersLayout holds a hidden BlurDrawView with the
     * scaled image and a visible one with its edge-blurred copy at alpha 125. The wrapper responds
     * to touch through StickerTouchListener. activeBrushLayer and originalBitmap are left
     * unchanged here.
     */
    public void addImageLayer(Bitmap sourceBitmap) {
        // The image is scaled to the current size of layersLayout, so a layer starts no larger
        // than its container.
        Bitmap scaledBitmap = fitToCanvas(sourceBitmap);
        RelativeLayout newLayer = new RelativeLayout(MainActivity.this.getApplicationContext());
        RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(
                scaledBitmap.getWidth(), scaledBitmap.getHeight());
        layerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        newLayer.setLayoutParams(layerParams);
        newLayer.setContentDescription("Unlocked");
        BlurDrawView sourceLayer = new BlurDrawView(getApplicationContext());
        
        sourceLayer.setBitmap(scaledBitmap);
        // Stays invisible as the unblurred first child of the wrapper, next to the blurred copy.
        sourceLayer.setVisibility(View.INVISIBLE);
        newLayer.addView(sourceLayer);
        BlurDrawView blurredLayer = new BlurDrawView(getApplicationContext());

        // Detached so that changing max and progress below does not run blurChangeListener, which
        // would re-blur originalBitmap into the previously selected layer.
        MainActivity.blurSeekBar.setOnSeekBarChangeListener(null);

        int imageWidth = scaledBitmap.getWidth();
        int imageHeight = scaledBitmap.getHeight();
        // The blur range follows the shorter side. Example: a 600 by 400 image gets max 133 and
        // progress and radius 66; a square 500 image gets max 166 and radius 83. Max is set before
        // progress, so the progress is not clamped to an older, smaller max.
        if (imageHeight < imageWidth) {
            MainActivity.blurSeekBar.setMax(imageHeight/3);
            MainActivity.blurSeekBar.setProgress(imageHeight/6);
            this.blurRadius = imageHeight/6;
        } else if (imageWidth < imageHeight) {
            MainActivity.blurSeekBar.setMax(imageWidth/3);
            MainActivity.blurSeekBar.setProgress(imageWidth/6);
            this.blurRadius = imageWidth/6;
        } else {
            MainActivity.blurSeekBar.setMax(imageWidth/3);
            MainActivity.blurSeekBar.setProgress(imageWidth/6);
            this.blurRadius = imageWidth/6;
        }

        // The blurred copy starts at the same radius the bar now shows.
        Bitmap blurredBitmap = createBlurredBitmap(scaledBitmap, this.blurRadius);
        blurredLayer.setBitmap(blurredBitmap);
        blurredLayer.setContentDescription(this.blurRadius+"");
        blurredLayer.setImageAlpha(125);
        blurredLayer.setBrushView(brushView);
        newLayer.addView(blurredLayer);
        // The new layer starts with the current brush colour values from the three bars.
        blurredLayer.setBrushParameters(redSeekBar.getProgress(),greenSeekBar.getProgress(),blueSeekBar.getProgress());
        // The listener is reattached only after every seek bar change above has been made.
        MainActivity.blurSeekBar.setOnSeekBarChangeListener(this.blurChangeListener);
        newLayer.setOnTouchListener(new StickerTouchListener());
        this.layersLayout.addView(newLayer);
    }
}
