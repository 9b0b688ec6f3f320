/*
 * Runs the start screen: a header showing the current Firebase user, a three-page swipeable feed
 * of posts, and buttons that open the editor, the gallery, the premium screen and the privacy
 * page. onCreate binds the views, gets the Firebase auth handle, builds a Google API client and
 * fills a PageAdapter with three PostsFragment pages. The tab clicks, the tab colors and
 * reloadFragments all address these pages by the same positions 0, 1 and 2. onResume and the
 * sign-in result read the current Firebase user and switch the header between signed-in and
 * signed-out views. After a sign-in, a sign-out, a return from the gallery or a
 * "showCommunityPage" intent, the pages are re-armed and the pager jumps to page 0.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

import brarora.ColorIds;
import brarora.CrashReporter;
import brarora.DrawableIds;
import brarora.ImageLoader;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;
import brarora.StyleIds;

/**
 * Serves as its own Google API connection-failure listener and click listener; onClick dispatches
 * on the clicked view's id, and any id it does not match is ignored.
 */
public class WelcomeActivity extends DialogHostActivity
        implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {


    private static final String TAG = "WelcomeActivity";
    /**
     * Request code for SigninActivity; onActivityResult refreshes the header and pages for it only
     * when the result is RESULT_OK.
     */
    private static final int RC_SIGN_IN = 103;

    private FirebaseAuth auth;
    private GoogleApiClient googleApiClient;
    
    /**
     * Default shared preferences, read in onCreate for the "isMainActivityOpened" flag that gates
     * the first-launch jump to MainActivity.
     */
    SharedPreferences preferences;

    private ImageView profileImage;
    private TextView titleText, nameText, subtitleText, hintText;
    TextView versionText;
    TextView privacyButton;
    /**
     * Stays null unless the Application object is a MainApplication, so each premium or ad access
     * below checks it first.
     */
    private MainApplication application = null;
    private ViewPager viewPager;
    private ImageButton filterButton, galleryButton;
    private TextView feedTab, eventsTab, profileTab;
    private PageAdapter pagerAdapter;
    Button premiumButton;


    /**
     * Keeps page fragments and titles in two parallel lists indexed by page position; addFragment
     * appends to both, so index i of each list describes the same page.
     */
    class PageAdapter extends FragmentPagerAdapter {

        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        public PageAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            // Lets a ViewPager already bound to this adapter re-read getCount; in onCreate all
            // three pages are added before setAdapter is called.
            notifyDataSetChanged();
        }

        /**
         * Replaces the arguments of the three existing pages and calls initFeed on each, so the
         * following and own-posts pages pick up the user id current at call time rather than the
         * one given at creation. It reaches the pages through the outer pagerAdapter and casts
         * them to PostsFragment, so it needs at least three pages, all PostsFragment, in the order
         * ALL, FOLLOWING, FOR_SPECIFIC_USER; with fewer pages the list lookup throws
         * IndexOutOfBoundsException.
         */
        public void reloadFragments() {

            PostsFragment feedPage = (PostsFragment) pagerAdapter.getItem(0);
            Bundle feedArgs = new Bundle();
            feedArgs.putInt(Constants.KEY_TYPE, PostsFragment.ALL);
            feedPage.setArguments(feedArgs);
            feedPage.initFeed();

            PostsFragment followingPage = (PostsFragment) pagerAdapter.getItem(1);
            Bundle followingArgs = new Bundle();
            followingArgs.putInt(Constants.KEY_TYPE, PostsFragment.FOLLOWING);
            // The two user-specific pages get the current id under "user_id"; the ALL page gets
            // only its type.
            followingArgs.putString("user_id", FirebaseUserHelper.getCurrentUserId());
            followingPage.setArguments(followingArgs);
            followingPage.initFeed();

            PostsFragment myPostsPage = (PostsFragment) pagerAdapter.getItem(2);
            Bundle myPostsArgs = new Bundle();
            myPostsArgs.putInt(Constants.KEY_TYPE, PostsFragment.FOR_SPECIFIC_USER);
            myPostsArgs.putString("user_id", FirebaseUserHelper.getCurrentUserId());
            myPostsPage.setArguments(myPostsArgs);
            myPostsPage.initFeed();

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating a new one, so the fragments that
            // reloadFragments re-arms are the same objects the pager shows.
            return (Fragment) fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public int getCount() {
            // Three after onCreate, one per addFragment call.
            return fragments.size();
        }
    }


    private void startSigninActivity(){

        Intent intent = new Intent(this, SigninActivity.class);
        // The outcome arrives in onActivityResult under RC_SIGN_IN, not here.
        this.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Name and photo are only overwritten when the user has them; otherwise the name text and
     * avatar keep what was set before, such as the signed-out defaults. The title is always
     * switched to the signed-in text.
     */
    private void showSignedInUi(FirebaseUser user) {
        Log.d(TAG, "Showing signed in UI");

        if (user.getDisplayName() != null) {
            nameText.setText(user.getDisplayName());
            nameText.setTextColor(ContextCompat.getColor(this, ColorIds.signedInName));
        }
        if (user.getPhotoUrl() != null) {
            ImageLoader.loadImageUrl(user.getPhotoUrl().toString(), profileImage, this);
        }
        titleText.setText(getResources().getString(StringIds.signedInTitle));
    }

    private void showSignedOutUi() {
        Log.d(TAG, "Showing signed out UI");

        // Resets the avatar to the default drawable so a photo loaded for an earlier user does not
        // stay visible.
        ImageLoader.loadImageResource(DrawableIds.defaultAvatar, profileImage, this);

        titleText.setText(getResources().getString(StringIds.signedOutTitle));
        nameText.setText(getResources().getString(StringIds.signedOutName));
        nameText.setTextColor(ContextCompat.getColor(this, ColorIds.signedOutName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results, such as a cancelled sign-in, change nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_SIGN_IN) {

                FirebaseUser firebaseUser = auth.getCurrentUser();

                // An anonymous Firebase user counts as signed out, the same rule onResume applies.
                if (firebaseUser == null || firebaseUser.isAnonymous()) {
                    showSignedOutUi();
                    return;
                }
                // Only after a real sign-in is the dialog dismissed, the header filled in and the
                // pages rebuilt with the new user id, with page 0 shown.
                dismissDialog();
                showSignedInUi(firebaseUser);
                pagerAdapter.reloadFragments();
                viewPager.setCurrentItem(0);
            }
            // .. coming from GalleryActivity
            if (requestCode == 8596) {
                // This request code is the one onClick uses when opening GalleryActivity; on
                // return the feeds are reloaded so they reflect any changes made there.
                if (pagerAdapter != null) {
                    pagerAdapter.reloadFragments();
                    viewPager.setCurrentItem(0);
                }
            }
            // .. coming from PremiumActivity
            if (requestCode == 1111) {
                // Example: if PremiumActivity returns RESULT_OK and premium is now unlocked, the
                // ad manager is set to premium; if premium is still locked nothing is changed, so
                // an earlier premium setting is not reverted here.
                if (application != null && application.isPremiumUnlocked()) {
                    application.adManager.setPremium(application.isPremiumUnlocked());
                }
            }
        }
    }

    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, StyleIds.DialogTheme);
        dialog.setContentView(LayoutIds.dialog_exit);
        dialog.setCancelable(true);
        // Failures while filling the native ad slot are printed and reported, and the dialog is
        // still shown without the ad.
        try {
            if (application != null) {
                FrameLayout frameLayout = dialog.findViewById(ViewIds.adLayout);
                application.adManager.showNativeAd(frameLayout, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }



        dialog.findViewById(ViewIds.yesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.exit(0);
                WelcomeActivity.this.finish();
                dialog.dismiss();

            }
        });

        dialog.findViewById(ViewIds.noBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showSignInDialog() {

        // Uses the platform light dialog theme, unlike the exit dialog, which uses
        // StyleIds.DialogTheme.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(LayoutIds.dialog_signin);
        dialog.setCancelable(true);


        dialog.findViewById(ViewIds.privacyText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/photo-overlays-privacy-policy/"));
                startActivity(browserIntent);
            }
        });

        dialog.findViewById(ViewIds.termsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/photo-overlays-terms-of-use/"));
                startActivity(browserIntent);
            }
        });


        // Opens SigninActivity and closes this prompt; the result comes back through
        // onActivityResult under RC_SIGN_IN.
        dialog.findViewById(ViewIds.signInBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startSigninActivity();
                dialog.dismiss();
            }
        });

        dialog.findViewById(ViewIds.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens the exit confirmation and never
        // leaves the screen by itself.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Tapping the avatar or the name opens the user's own profile when a user id exists, and
        // shows the sign-in prompt otherwise; the id is passed under the "user_name" extra.
        if (viewId == ViewIds.profileImage || viewId == ViewIds.nameText) {

            if (FirebaseUserHelper.getCurrentUserId() != null) {
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("user_name", FirebaseUserHelper.getCurrentUserId());
                intent.putExtra("is_my_profile", true);
                startActivity(intent);
            } else {

                showSignInDialog();
            }
        } else if (viewId == ViewIds.filterButton) {
            // no action for this button here
        } else if (viewId == ViewIds.signInBtn) {

            // The sign-in button acts as a toggle: with a user id it signs out, otherwise it shows
            // the sign-in prompt.
            if (FirebaseUserHelper.getCurrentUserId() != null) {

                Log.d(TAG, "SignOut process stated.");
                auth.signOut();
                // Signs out of the Google account too, through the client built in onCreate, not
                // only out of Firebase.
                Auth.GoogleSignInApi.signOut(googleApiClient);
                showSignedOutUi();
                // Pages are re-armed after signing out so the user-specific pages receive the id
                // current after sign-out.
                pagerAdapter.reloadFragments();
                viewPager.setCurrentItem(0);
            } else {

                Log.d(TAG, "SignIn process stated.");
                showSignInDialog();
            }

        } else if (viewId == ViewIds.startButton) {

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        } else if (viewId == ViewIds.galleryButton) { //. gallery button

            Intent intent = new Intent(this, GalleryActivity.class);
            // onActivityResult checks for 8596 to reload the pages when the gallery returns
            // RESULT_OK.
            startActivityForResult(intent, 8596);

        } else if (viewId == ViewIds.feedTab) {

            // Tab positions 0, 1 and 2 match the order in which pages were added in onCreate.
            viewPager.setCurrentItem(0);

        } else if (viewId == ViewIds.eventsTab) {

            viewPager.setCurrentItem(1);

        } else if (viewId == ViewIds.profileTab) {

            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w(TAG, "onConnectionFailed:" + connectionResult);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.welcome);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (getApplication() instanceof MainApplication) {
            application = (MainApplication) getApplication();
        }

        if (application != null && application.isPremiumUnlocked()) {

            application.adManager.setPremium(application.isPremiumUnlocked());
        }

        // views
        {

            profileImage = findViewById(ViewIds.profileImage);
            titleText = findViewById(ViewIds.titleText);
            nameText = findViewById(ViewIds.nameText);
            subtitleText = findViewById(ViewIds.subtitleText);
            hintText = findViewById(ViewIds.hintText);
            viewPager = findViewById(ViewIds.viewPager);
            filterButton = findViewById(ViewIds.filterButton);
            galleryButton = findViewById(ViewIds.galleryButton);
            feedTab = findViewById(ViewIds.feedTab);
            eventsTab = findViewById(ViewIds.eventsTab);
            profileTab = findViewById(ViewIds.profileTab);
            privacyButton = findViewById(ViewIds.privacyButton);
            premiumButton = findViewById(ViewIds.premiumButton);
            versionText = findViewById(ViewIds.versionText);
            // The version label is fixed, so the text reads "V2.6".
            versionText.setText(String.format("V%s", "2.6"));
        }

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WelcomeActivity.this, PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", false);
                // onActivityResult checks for 1111 to apply an unlocked premium to the ad manager.
                startActivityForResult(intent, 1111);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/photo-overlays-privacy-policy/"));
                startActivity(browserIntent);
            }
        });

        // A limit of 3 pages on each side covers all three pages, so none is destroyed while
        // swiping and all stay in memory.
        viewPager.setOffscreenPageLimit(3);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        // Build GoogleAPIClient with the Google Sign-In API and the above options.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // pages
        {
            // Page order matters: reloadFragments addresses pages 0, 1 and 2 with the same types
            // (ALL, FOLLOWING, FOR_SPECIFIC_USER), and tab clicks and tab colors use the same positions.
            pagerAdapter = new PageAdapter(getSupportFragmentManager());
            Fragment feedPage = PostsFragment.newInstance(PostsFragment.ALL);
            pagerAdapter.addFragment(feedPage, "FEED");
            // The user id is read once at creation; after a later sign-in or sign-out the pages
            // get a fresh id only through reloadFragments.
            Fragment followingPage = PostsFragment.newInstanceWithId(PostsFragment.FOLLOWING, FirebaseUserHelper.getCurrentUserId());
            pagerAdapter.addFragment(followingPage, "FEED");
            Fragment myPostsPage = PostsFragment.newInstanceWithId(PostsFragment.FOR_SPECIFIC_USER, FirebaseUserHelper.getCurrentUserId());
            pagerAdapter.addFragment(myPostsPage, "FEED");
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The selected tab's text turns black and the others white; positions beyond 2
                // leave the colors unchanged. The listener is added after the initial
                // setCurrentItem(0), so the first colors come from the layout.
                if (position == 0) {
                    feedTab.setTextColor(Color.BLACK);
                    eventsTab.setTextColor(Color.WHITE);
                    profileTab.setTextColor(Color.WHITE);
                } else if (position == 1) {
                    feedTab.setTextColor(Color.WHITE);
                    eventsTab.setTextColor(Color.BLACK);
                    profileTab.setTextColor(Color.WHITE);
                } else if (position == 2) {
                    feedTab.setTextColor(Color.WHITE);
                    eventsTab.setTextColor(Color.WHITE);
                    profileTab.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // open main activity at first start up
        if (!preferences.getBoolean("isMainActivityOpened", false)) {
            // The flag is written with commit, which saves at once, before MainActivity starts, so
            // later onCreate calls skip this jump.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isMainActivityOpened", true);
            editor.commit();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent with "showCommunityPage" set reloads the feeds and shows page 0; it does
        // nothing if the pager or adapter is missing.
        if (intent.getBooleanExtra("showCommunityPage", false) && viewPager != null) {
            if (pagerAdapter != null) {
                pagerAdapter.reloadFragments();
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The premium label is refreshed on each resume, so returning from PremiumActivity shows
        // the new state.
        if (application != null && application.isPremiumUnlocked()) {
            premiumButton.setText(getResources().getString(StringIds.premiumActive));
        } else {
            premiumButton.setText(getResources().getString(StringIds.goPremium));
        }

        // The header is recomputed on each resume; with no user or an anonymous one it shows
        // signed out and returns before dismissDialog is called.
        FirebaseUser firebaseUser = auth.getCurrentUser();

        if (firebaseUser == null || firebaseUser.isAnonymous()) {
            showSignedOutUi();
            return;
        }
        dismissDialog();
        showSignedInUi(firebaseUser);
    }
}
