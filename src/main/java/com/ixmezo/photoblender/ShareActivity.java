/*
 * Shows an edited or picked image and offers sharing, posting to the community screen, premium or
 * watermark removal, and a feedback prompt. onCreate reads the image URI and its "from" source
 * from the launching intent, loads the image into a zoomable view, and wires the tabs, feedback
 * rows and buttons to listeners. Sign-in, post and premium screens report back through
 * onActivityResult, keyed by request code. Some of those results call saveAndContinue, which
 * writes the held bitmap on a worker thread and then, on the main thread, reloads the view and may
 * open the post screen. imageUri, bitmap, postKey and watermarkRemoved are the state these paths
 * share.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ads.NativeAdTemplate.StyleOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import listeners.ShareRequestListener;
import brarora.ColorIds;
import brarora.CrashReporter;
import brarora.DrawableIds;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;
import utils.ContentPathResolver;
import utils.ImageSizeReader;

import java.io.Serializable;

/**
 * Implements ShareRequestListener so the ad manager can call back into onShareRequested once its
 * interstitial step is done.
 */
public class ShareActivity extends Activity implements OnClickListener, ShareRequestListener {

	/**
	 * Taken from the launching intent's "postKey" extra and forwarded to PostActivity only when
	 * non-null.
	 */
	private String postKey = null;
	/**
	 * Stays null when the Application is not a MainApplication; every ad and premium path checks
	 * it before use.
	 */
	private MainApplication app = null;

	TextView titleText  ;
	/**
	 * Set only when the source is PhotoEditor; saveAndContinue hands it to
	 * ContentPathResolver.saveBitmap.
	 */
	Bitmap bitmap;
	/**
	 * Set after a rewarded watermark result, so later premium clicks no longer ask for the reward
	 * video dialog.
	 */
	private boolean watermarkRemoved = false;



	/**
	 * SINGLE_TOP with CLEAR_TOP reuses an existing NewMainActivity and drops the activities above
	 * it; finish() then closes this screen as well.
	 */
	private void goToHome(){
		Intent goToHomeIntent = new Intent(getApplicationContext(), NewMainActivity.class);
		goToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		goToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToHomeIntent);
		finish();
	}

	/**
	 * Read handle on the same "MY_PREFS_NAME" file that prefsEditor writes, used to decide whether
	 * the feedback prompt is shown.
	 */
	SharedPreferences sharedPrefs ;
	/**
	 * Builds a mailto URI with an encoded subject and body; ACTION_SENDTO with a mailto scheme
	 * resolves only to email apps. Request code 2299 makes onActivityResult hide the feedback
	 * panel on return, and a missing email app gives a toast plus a crash report.
	 */
	private void sendFeedbackEmail() {
		String mailto = "mailto:support@photoapp.example" +
				"?cc=" + "" +
				"&subject=" + Uri.encode(getResources().getString(StringIds.appName) + " V" + "2.6" + " 23") +
				"&body=" + Uri.encode(getResources().getString(StringIds.feedbackEmailBody));

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailto));

		try {
			startActivityForResult(emailIntent, 2299);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ShareActivity.this, getResources().getString(StringIds.noEmailApp), Toast.LENGTH_SHORT).show();
			new CrashReporter().reportError(e, "Exception");
		}
	}

	/**
	 * Reached either from the ad manager after the interstitial or directly from the share button
	 * when app is null.
	 */
	@Override
	public void onShareRequested() {
		shareImage();
	}

	/**
	 * Holds the intent's "from" extra; the empty default stays only when the intent carries no
	 * data URI.
	 */
	String fromSource = "";
	private void shareImage() {

		String extraText = getResources().getString(StringIds.shareTextStart) + " " + getResources().getString(StringIds.appName) + " " + getResources().getString(StringIds.shareTextEnd) ;

		// Without a MainApplication the share always goes out as not premium.
		boolean premiumUnlocked = app != null && app.isPremiumUnlocked();
		ImageSizeReader.share(this, imageUri, getResources().getString(StringIds.appName), extraText, premiumUnlocked, ContentPathResolver.PathType.IMAGE, new CrashReporter());

	}

	Button homeButton, shareButton, premiumButton;
	LinearLayout feedbackLayout;
	LinearLayout optionsLayout;
	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;

	RelativeLayout headerLayout, bannerLayout;

	/**
	 * Starts as the intent's data URI and is replaced by saveBitmap's result, so later shares and
	 * posts use the saved location.
	 */
	private Uri imageUri ;

	/**
	 * Index 0 is left, 1 middle and 2 right for all three arrays; onCreate fills them, and tab
	 * clicks rely on that order.
	 */
	View [] tabBackgrounds = new View[3];
	RelativeLayout [] tabPanels = new RelativeLayout[3];
	TextView [] tabLabels = new TextView[3];

	SubsamplingScaleImageView imageView ;


	/**
	 * The dialog blocks the screen while a worker thread saves; the dismiss listener then does the
	 * view work, because it runs on the main thread. withPost chooses whether PostActivity opens
	 * afterwards.
	 */
	public void saveAndContinue(final boolean withPost){

		// Made non-cancelable so the user cannot act on the old URI until the save has finished.
		final ProgressDialog progressDialog = ProgressDialog.show(ShareActivity.this, "", getString(StringIds.processingMessage), true);
		progressDialog.setCancelable(false);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try{
					imageUri = ContentPathResolver.saveBitmap(ShareActivity.this, bitmap, imageUri,new CrashReporter());
					Thread.sleep(1000);

				} catch (Exception e){
					new CrashReporter().reportError(e, "Exception");
				}

				progressDialog.dismiss();
			}

		};
		new Thread(runnable).start();
		// Any dismissal triggers this listener, including the one from the worker thread above.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				try{
					imageView.setImage(ImageSource.uri(imageUri));

					// Post the image only when asked to and a user is signed in.
					if (withPost && FirebaseUserHelper.getCurrentUserId() != null){
						Intent intent = new Intent(ShareActivity.this, PostActivity.class);
						intent.setData(imageUri);
						intent.putExtra("postText", "");
						if (postKey !=null){
							intent.putExtra("postKey", postKey);
						}
						// Request code 105 leads onActivityResult to the post-success dialog on
						// RESULT_OK.
						startActivityForResult(intent, 105);


					}
				}catch (Exception | Error e){
					e.printStackTrace();
					new CrashReporter().reportError(e, "Exception");
					showMessageDialog(getString(StringIds.errorTitle), getString(StringIds.processingMessage), "", getResources().getString(StringIds.ok));
				}

			}
		});

	}

	/**
	 * A null or empty label hides its button. The left button closes the dialog and finishes the
	 * activity; the right one only closes the dialog. For example, the load-error call passes OK
	 * as the left label, so tapping it leaves the screen.
	 */
	private void showMessageDialog(String titleText, String message, String leftButtonText, String rightButtonText){
		final Dialog messageDialog;
		messageDialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		messageDialog.setContentView(LayoutIds.messageDialog);
		messageDialog.setCancelable(true);

		final SimpleButton leftButton = (SimpleButton) messageDialog.findViewById(ViewIds.dialogLeftButton);
		final SimpleButton rightButton = (SimpleButton) messageDialog.findViewById(ViewIds.dialogRightButton);

		TextView titleTextView = (TextView)messageDialog.findViewById(ViewIds.dialogTitle);
		TextView messageTextView = (TextView)messageDialog.findViewById(ViewIds.dialogMessage);
		titleTextView.setText(titleText);
		messageTextView.setText(message);

		leftButton.setText(leftButtonText);
		rightButton.setText(rightButtonText);

		if (leftButtonText == null || leftButtonText.equals("")){
			leftButton.setVisibility(View.GONE);
		}

		if (rightButtonText == null || rightButtonText.equals("")){
			rightButton.setVisibility(View.GONE);
		}

		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
				finish();

			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageDialog.dismiss();

			}
		});
		messageDialog.show();
	}

	/**
	 * Request codes map to the callers: 2299 feedback email or store, 103 save only, 104 sign-in,
	 * 105 post, 1111 premium.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// Checked before the result-code test, so the feedback panel is swapped for the ad
		// container whatever the email or store app returns.
		if (requestCode == 2299){
			feedbackLayout.setVisibility(View.GONE);
			findViewById(ViewIds.adContainer).setVisibility(View.VISIBLE);
		}

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 103){
				saveAndContinue(false);

			}
			// Comes from the sign-in dialog: saves, then posts, but saveAndContinue posts only if
			// a user id now exists.
			if (requestCode == 104){
				saveAndContinue(true);

			}
			if (requestCode == 105){
				final Dialog postSuccessDialog;
				postSuccessDialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
				postSuccessDialog.setContentView(LayoutIds.postSuccessDialog);
				postSuccessDialog.setCancelable(true);
				postSuccessDialog.findViewById(ViewIds.dialogOkButton).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						postSuccessDialog.dismiss();

						// OK returns to WelcomeActivity with CLEAR_TOP and asks it to open the
						// community page; cancel only closes the dialog.
						Intent goToHomeIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
						goToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						goToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						goToHomeIntent.putExtra("showCommunityPage", true);
						startActivity(goToHomeIntent);
						finish();


					}
				});

				postSuccessDialog.findViewById(ViewIds.dialogCancelButton).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						postSuccessDialog.cancel();



					}
				});
				postSuccessDialog.show();

			}
			// Coming back from PremiumActivity, a purchase takes priority over a reward: premium
			// updates the ad manager, re-saves and hides the banner.
			if (requestCode == 1111 && data != null) {
				Serializable dialogTypeExtra = data.getSerializableExtra("rewardVideoDialogType");
				// An extra of any other type becomes null, so the reward branch below never
				// matches it.
				PremiumActivity.RewardVideoDialogType rewardVideoDialogType = dialogTypeExtra instanceof PremiumActivity.RewardVideoDialogType
						? (PremiumActivity.RewardVideoDialogType) dialogTypeExtra
						: null;
				if (app != null && app.isPremiumUnlocked()) {
					app.adManager.setPremium(app.isPremiumUnlocked());
					saveAndContinue(false);
					bannerLayout.setVisibility(View.GONE);
				} else if (data.getBooleanExtra("isGetRewarded", false)){
					if (rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.WATERMARK) {
						saveAndContinue(false);
						watermarkRemoved = true;
						premiumButton.setText(getResources().getString(StringIds.goPremium));
					}

				}
			}

		}



	}




	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}



	/**
	 * All three feedback rows store "feedBack" = true with a synchronous commit, so the next
	 * launch shows the ad container instead of the prompt. The rate row opens the store listing
	 * with request code 2299, which has the same effect on return.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.feedbackDislike){
			prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();
			sendFeedbackEmail();
		} else if (v.getId() == ViewIds.feedbackSuggestion){
			prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();
			sendFeedbackEmail();
		} else if (v.getId() == ViewIds.feedbackRate) {
			prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();
			String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
			Intent storeIntent = new Intent(Intent.ACTION_VIEW);
			storeIntent.setData(Uri.parse(url));
			startActivityForResult(storeIntent, 2299);
		} else if (v.getId() == ViewIds.middleTab || v.getId() == ViewIds.middleTabLayout) {
			optionsLayout.setVisibility(View.GONE);
			tabBackgrounds[0].setBackgroundResource(DrawableIds.tabLeft);
			tabBackgrounds[1].setBackgroundResource(DrawableIds.tabMiddleSelected);
			tabBackgrounds[2].setBackgroundResource(DrawableIds.tabRight);
			highlightTab(ViewIds.middleTabLabel);
			showPanel(ViewIds.middlePanel);
		} else if (v.getId() == ViewIds.leftTab || v.getId() == ViewIds.leftTabLayout){
			optionsLayout.setVisibility(View.GONE);
			tabBackgrounds[0].setBackgroundResource(DrawableIds.tabLeftSelected);
			tabBackgrounds[1].setBackgroundResource(DrawableIds.tabMiddle);
			tabBackgrounds[2].setBackgroundResource(DrawableIds.tabRight);
			highlightTab(ViewIds.leftTabLabel);
			showPanel(ViewIds.leftPanel);
		} else if (v.getId() == ViewIds.rightTab || v.getId() == ViewIds.rightTabLayout){
			optionsLayout.setVisibility(View.GONE);
			tabBackgrounds[0].setBackgroundResource(DrawableIds.tabLeft);
			tabBackgrounds[1].setBackgroundResource(DrawableIds.tabMiddle);
			tabBackgrounds[2].setBackgroundResource(DrawableIds.tabRightSelected);
			highlightTab(ViewIds.rightTabLabel);
			showPanel(ViewIds.rightPanel);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(LayoutIds.activityShare);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		Typeface fontBold ;
		if (this.getApplication() instanceof MainApplication) {
			app = (MainApplication) this.getApplication();
		}

		postKey = getIntent().getStringExtra("postKey");

		// The native ad is requested only with a MainApplication; text colors come from resources
		// and the typeface is named as an asset file.
		if (app!= null){
			StyleOptions options = new StyleOptions();
			options.primaryTextColor = getResources().getColor(ColorIds.adPrimary);
			options.primaryTypeface = "kalinga.ttf";
			options.secondaryTextColor = getResources().getColor(ColorIds.adSecondary);
			options.secondaryTypeface = "kalinga.ttf";
			options.tertiaryTextColor = getResources().getColor(ColorIds.adPrimary);

			app.adManager.showNativeAd(ShareActivity.this,
					(ViewGroup) findViewById(ViewIds.adContainer),
					options);
		}

		headerLayout = (RelativeLayout)findViewById(ViewIds.headerLayout);
		bannerLayout = (RelativeLayout)findViewById(ViewIds.bannerLayout);
		imageView = (SubsamplingScaleImageView)findViewById(ViewIds.imageView);
		homeButton = (Button) findViewById(ViewIds.homeButton);
		shareButton = (Button)findViewById(ViewIds.shareButton);
		LinearLayout shareWithPostButton = (LinearLayout)findViewById(ViewIds.postButton);
		premiumButton = (Button)findViewById(ViewIds.premiumButton);
		titleText = (TextView)findViewById(ViewIds.titleText);
		fontBold = Typeface.createFromAsset(getAssets(), "kalinga.ttf");



		((RelativeLayout)findViewById(ViewIds.middleTabLayout)).setOnClickListener(this);

		((RelativeLayout)findViewById(ViewIds.leftTabLayout)).setOnClickListener(this);

		((RelativeLayout)findViewById(ViewIds.rightTabLayout)).setOnClickListener(this);


		((RelativeLayout)findViewById(ViewIds.middleTab)).setOnClickListener(this);



		((RelativeLayout)findViewById(ViewIds.leftTab)).setOnClickListener(this);


		((RelativeLayout)findViewById(ViewIds.rightTab)).setOnClickListener(this);

		// The editor and the reader point at the same preferences file, so flags written in
		// onClick are seen by the check below.
		prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE) .edit();
		sharedPrefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE) ;

		tabBackgrounds[0] = findViewById(ViewIds.leftTabBackground);
		tabBackgrounds[1] = findViewById(ViewIds.middleTabBackground);
		tabBackgrounds[2] = findViewById(ViewIds.rightTabBackground);

		tabLabels[0] = (TextView)findViewById(ViewIds.leftTabLabel);
		tabLabels[1] = (TextView)findViewById(ViewIds.middleTabLabel);
		tabLabels[2] = (TextView)findViewById(ViewIds.rightTabLabel);


		tabPanels[0] = (RelativeLayout)findViewById(ViewIds.leftPanel);
		tabPanels[1] = (RelativeLayout)findViewById(ViewIds.middlePanel);
		tabPanels[2] = (RelativeLayout)findViewById(ViewIds.rightPanel);


		((RelativeLayout)findViewById(ViewIds.feedbackDislike)).setOnClickListener(this);

		((RelativeLayout)findViewById(ViewIds.feedbackSuggestion)).setOnClickListener(this);

		((RelativeLayout)findViewById(ViewIds.feedbackRate)).setOnClickListener(this);


		feedbackLayout = (LinearLayout) findViewById(ViewIds.feedbackLayout);
		optionsLayout = (LinearLayout) findViewById(ViewIds.optionsLayout);


		TextView pleaseRateText = (TextView)findViewById(ViewIds.ratePromptText);
		pleaseRateText.setText(getResources().getString(StringIds.ratePromptStart) + " " + getResources().getString(StringIds.ratePromptEnd) + "?");

		if (sharedPrefs.getBoolean("feedBack", false) == true){
			feedbackLayout.setVisibility(View.GONE);
			findViewById(ViewIds.adContainer).setVisibility(View.VISIBLE);
		} else {
			feedbackLayout.setVisibility(View.VISIBLE);
			findViewById(ViewIds.adContainer).setVisibility(View.GONE);

		}


		// Without a data URI nothing can be shown, so the else branch opens an error dialog whose
		// OK button finishes the activity.
		if (getIntent() != null && getIntent().getData() != null){

			imageUri = getIntent().getData();
			fromSource = getIntent().getStringExtra("from");
			// The bitmap comes from PhotoEditor's static field, not from the URI. saveAndContinue
			// writes this bitmap. Only PhotoEditor hands one over, so a Gallery photo is not overwritten.
			bitmap = "PhotoEditor".equalsIgnoreCase(fromSource) ? PhotoEditor.finalBitmap : null;
			imageView.setImage(ImageSource.uri(imageUri));
			// Only PhotoEditor results get the saved-to notice, shown with only a right button so
			// it just closes.
			if (fromSource.equalsIgnoreCase("PhotoEditor")){

				showMessageDialog(getResources().getString(StringIds.appName), getResources().getString(StringIds.savedTo) + " " + Environment.DIRECTORY_PICTURES + " :-> Photo Overlays",  "", getResources().getString(StringIds.ok));

			}

		} else {
			showMessageDialog(getResources().getString(StringIds.errorTitle), getResources().getString(StringIds.imageLoadError), getResources().getString(StringIds.ok), "");

		}

		// Check if user is signed in (non-null) and update UI accordingly.
		if (FirebaseUserHelper.getCurrentUserId() == null && !"Gallery".equals(getIntent().getStringExtra("from"))){
			// Signed-out users with a non-Gallery image are offered watermark removal; everyone
			// else sees the go-premium label.
			premiumButton.setText(getResources().getString(StringIds.removeWatermark));

		} else {
			premiumButton.setText(getResources().getString(StringIds.goPremium));
		}
		// Premium users never see the banner, either here or after a purchase result.
		if (app!= null && app.isPremiumUnlocked()){
			bannerLayout.setVisibility(View.GONE);
		}

		premiumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent premiumIntent = new Intent(ShareActivity.this, PremiumActivity.class);

				// Reward video for watermark removal is requested only under the same signed-out,
				// non-Gallery condition, and only until a reward has already removed it.
				if (FirebaseUserHelper.getCurrentUserId() == null && !"Gallery".equals(getIntent().getStringExtra("from")) && !watermarkRemoved){
					premiumIntent.putExtra("showRewardVideoDialog", true);
					premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);

				} else {
					premiumIntent.putExtra("showRewardVideoDialog", false);
				}
				// Request code 1111 routes the outcome to the premium branch of onActivityResult.
				startActivityForResult(premiumIntent, 1111);

			}
		});

		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToHome();

			}
		});


		findViewById(ViewIds.backButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// With a MainApplication the share waits for the interstitial, and the ad manager then
		// calls onShareRequested on this activity.
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app != null){
					app.adManager.showInterstitial(ShareActivity.this, ShareActivity.this);
				} else {
					onShareRequested();
				}

			}
		});

		// Signed-in users go straight to PostActivity with request code 105; others get the
		// sign-in dialog, whose sign-in result (104) saves and then posts.
		shareWithPostButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FirebaseUserHelper.getCurrentUserId() != null){
					Intent postIntent = new Intent(ShareActivity.this, PostActivity.class);
					postIntent.setData(imageUri);
					postIntent.putExtra("postText", "");
					if (postKey !=null){
						postIntent.putExtra("postKey", postKey);
					}
					startActivityForResult(postIntent, 105);
				} else {
					showPrivacyDialog();
				}

			}
		});

	}

	/**
	 * Matches labels by view id. For example, highlightTab(ViewIds.middleTabLabel) gives index 1
	 * the selected color and indexes 0 and 2 the normal one. The tabLabels entries must already be
	 * filled.
	 */
	public void highlightTab(int viewId){
		for (int i = 0; i< tabLabels.length; i++){
			if (tabLabels[i].getId() == viewId){
				tabLabels[i].setTextColor(ContextCompat.getColor(ShareActivity.this, ColorIds.tabTextSelected));
			} else {
				tabLabels[i].setTextColor(ContextCompat.getColor(ShareActivity.this, ColorIds.tabText));
			}
		}
	}

	/**
	 * Makes only the panel with the given id visible and sets the other two to GONE; it relies on
	 * tabPanels having been filled in onCreate.
	 */
	public void showPanel(int viewId){
		for (int i = 0; i< tabPanels.length; i++){
			if (tabPanels[i].getId() == viewId){
				tabPanels[i].setVisibility(View.VISIBLE);
			} else {
				tabPanels[i].setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The two links open a browser and leave the dialog open. OK starts SigninActivity with
	 * request code 104 and closes the dialog, and cancel only closes it.
	 */
	public void showPrivacyDialog(){
		final Dialog privacyDialog;
		privacyDialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		privacyDialog.setContentView(LayoutIds.signInDialog);
		privacyDialog.setCancelable(true);
		privacyDialog.findViewById(ViewIds.privacyPolicy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/photo-overlays-privacy-policy/"));
				startActivity(browserIntent);
			}
		});
		privacyDialog.findViewById(ViewIds.termsOfUse).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/photo-overlays-terms-of-use/"));
				startActivity(browserIntent);
			}
		});
		privacyDialog.findViewById(ViewIds.dialogOkButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareActivity.this, SigninActivity.class);
				startActivityForResult(intent, 104);
				privacyDialog.dismiss();


			}
		});
		privacyDialog.findViewById(ViewIds.dialogCancelButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				privacyDialog.dismiss();



			}
		});
		privacyDialog.show();

	}
}
