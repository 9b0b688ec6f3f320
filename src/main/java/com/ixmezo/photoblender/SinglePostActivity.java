/*
 * Shows one post passed in the launching intent: the author's name, avatar and relative post time
 * above a zoomable full-size image. Below them is a three-page pager for the post's likes,
 * comments and remixes. onCreate binds everything, closes the screen early when the post or its
 * author is missing, and picks the starting page from a click-type extra. Signed-out users who tap
 * the author's name get a login prompt that launches SigninActivity; on return, the likes page
 * reloads if a user is now signed in.
 */
package com.ixmezo.photoblender;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jsibbold.zoomage.ZoomageView;

import app.model.Post;
import brarora.CrashReporter;
import brarora.ImageLoader;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;
import brarora.XmlIds;

import java.util.ArrayList;
import java.util.List;

public class SinglePostActivity extends DialogHostActivity implements View.OnClickListener {

    /**
     * Marks the sign-in return in onActivityResult; it is the only request code this activity
     * checks.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9103;

    private ZoomageView photoView;
    private ImageView userImageView;
    private TextView userNameView;
    private TextView timeView;
    private TextView likeTab;
    private TextView commentsTab;
    private TextView remixesTab;
    private ViewPager viewPager;
    /**
     * Holds the three fragments in page order; onActivityResult reads page 0 from it, and it is
     * filled in onCreate before the login prompt can launch sign-in.
     */
    private TabPagerAdapter pagerAdapter;
    boolean pendingLogin = false;
    /**
     * Set from the postDataObject extra; onCreate finishes before any use when it or its author is
     * null, so later code reads the author without checks.
     */
    private Post postData = null;

    /**
     * Checks whether an activity of the given class is the base of a running task.
     */
    private Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many tasks as the system will report.
        List<ActivityManager.RunningTaskInfo>
                tasks =
                activityManager.getRunningTasks(Integer.MAX_VALUE);
        // Matching is by class name against each task's base activity, ignoring case, so an
        // instance sitting above another activity in a task does not count.
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(
                    task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Launched for a result so that onActivityResult can refresh the likes page when sign-in ends.
     */
    private void launchSignIn() {
        Intent signinIntent = new Intent(this, SigninActivity.class);
        startActivityForResult(signinIntent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * The dialog is cancelable, so back closes it too; only the login button leads on to sign-in.
     */
    public void showPolicyDialog() {
        final Dialog dialog = new Dialog(SinglePostActivity.this, android.R
                .style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(LayoutIds.loginPromptDialog);
        dialog.setCancelable(true);

        View privacyPolicy = dialog.findViewById(ViewIds.privacyPolicyLink);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https URI hands the link to whichever app the device
                // resolves for web pages.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://apps.example/privacy-policy/"));
                startActivity(i);
            }
        });
        View termsCond = dialog.findViewById(ViewIds.termsOfUseLink);
        termsCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://apps.example/terms-of-use/"));
                startActivity(i);
            }
        });

        View loginBtn = dialog.findViewById(ViewIds.loginButton);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSignIn();
                dialog.dismiss();
            }
        });

        View cancelBtn = dialog.findViewById(ViewIds.cancelButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called when the activity you launched exits
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read; whether FirebaseUserHelper reports a current user decides
        // whether the likes are reloaded.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (FirebaseUserHelper.getCurrentUserId() != null) {
                // getItem(0) returns the first fragment added in onCreate, the PostDetailFragment,
                // and the cast depends on that order.
                PostDetailFragment
                        likesFragment =
                        (PostDetailFragment) pagerAdapter.getItem(0);
                likesFragment.loadLikes();
            }
        }
    }

    /*
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification and no task is rooted at WelcomeActivity,
        // back opens WelcomeActivity with showCommunityPage set instead of only closing this
        // screen.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            if (!isActivityRunning(WelcomeActivity.class)) {
                Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                // CLEAR_TOP together with SINGLE_TOP lets an existing WelcomeActivity at the top
                // of the cleared stack take the intent rather than a new instance being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("showCommunityPage", true);
                startActivity(i);
                finish();
            } else {
                this.finish();
            }
        } else
            this.finish();
    }

    @Override
    public void onClick(View v) {
        // The three tab labels map to pager positions 0, 1 and 2. The back button goes through
        // onBackPressed so the notification case is handled.
        int viewId = v.getId();
        if (viewId == ViewIds.backButton) {
            onBackPressed();
        } else if (viewId == ViewIds.likeTab) {
            viewPager.setCurrentItem(0);
        } else if (viewId == ViewIds.commentsTab) {
            viewPager.setCurrentItem(1);
        } else if (viewId == ViewIds.remixesTab) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activitySinglePost);

        photoView = findViewById(ViewIds.postImage);
        userImageView = findViewById(ViewIds.userImage);
        userNameView = findViewById(ViewIds.userName);
        timeView = findViewById(ViewIds.postTime);

        likeTab = findViewById(ViewIds.likeTab);
        commentsTab = findViewById(ViewIds.commentsTab);
        remixesTab = findViewById(ViewIds.remixesTab);

        // Both checks end the activity before any view is filled, because the rest of onCreate
        // reads the author unconditionally.
        postData = getIntent().getParcelableExtra("postDataObject");
        if (postData == null) {
            finish();
            return;
        } else {
            if (postData.getAuthor() == null) {
                finish();
                return;
            }
        }
        String authorName = postData.getAuthor().getDisplayName();
        // A null or empty name falls back to the defaultUserName string.
        if (authorName == null || authorName.isEmpty()) {
            authorName = getResources().getString(StringIds.defaultUserName);
        }

        userNameView.setText(authorName);
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no author id the tap does nothing. A signed-in user opens the author's
                // profile, with is_my_profile true when the author is that user; a signed-out user
                // gets the login prompt.
                String authorId = postData.getAuthor().getUserId();
                if (authorId != null) {
                    Context context = v.getContext();
                    String currentUserId = FirebaseUserHelper.getCurrentUserId();
                    if (currentUserId != null) {
                        Intent i = new Intent(context, UserDetailActivity.class);
                        i.putExtra("user_name", authorId);
                        i.putExtra("is_my_profile", authorId.equals(currentUserId));
                        context.startActivity(i);
                    } else {
                        showPolicyDialog();
                    }
                }
            }
        });

        // The timestamp is turned into epoch milliseconds through its string form and then
        // described relative to now; a post made five minutes earlier shows as "5 minutes ago".
        timeView.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(postData.getTimestamp().toString())).toString());
        ImageLoader.loadImageUrl(postData.getAuthor().getPhotoUrl(), userImageView, this);

        // Posting to the view's queue runs the load on the main thread after onCreate has
        // returned.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Resources res = getResources();
                    // The loading animation is built from XML and started by hand so that it
                    // animates while standing in as Glide's placeholder.
                    AnimationDrawable
                            animationDrawable =
                            (AnimationDrawable) Drawable.createFromXml(res, res.getXml(XmlIds.loadingAnimation));
                    animationDrawable.start();
                    // skipMemoryCache keeps the full-size image out of Glide's memory cache, while
                    // DiskCacheStrategy.ALL still caches it on disk for later loads.
                    Glide.with(SinglePostActivity.this)
                            .load(postData.getFullUrl()).skipMemoryCache(true).placeholder(animationDrawable).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(photoView);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    new CrashReporter().reportError(e, "Exception");
                }
            }
        });

        viewPager = findViewById(ViewIds.viewPager);
        // A limit of 3 exceeds the two neighbours any page of this pager can have, so all three
        // fragments stay created while swiping.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment
                likesFragment =
                PostDetailFragment.newInstance(String.valueOf(postData.getPostId()));
        // The order of these calls fixes the positions: likes 0, comments 1, remixes 2. onClick,
        // onPageSelected, onActivityResult and the click-type switch all rely on it.
        pagerAdapter.addFragment(likesFragment, "LIKE");
        CommentsFragment
                commentsFragment =
                CommentsFragment.newInstance(String.valueOf(postData.getPostId()));
        pagerAdapter.addFragment(commentsFragment, "COMMENTS");
        // Unlike the other two pages, the remixes page also gets the post's full image URL.
        RemixesFragment
                remixesFragment =
                RemixesFragment.newInstance(String.valueOf(postData.getPostId()), postData.getFullUrl());
        pagerAdapter.addFragment(remixesFragment, "REMIXES");

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab's label turns black and the other two white; a position outside
                // 0 to 2 changes nothing.
                if (position == 0) {
                    likeTab.setTextColor(Color.BLACK);
                    commentsTab.setTextColor(Color.WHITE);
                    remixesTab.setTextColor(Color.WHITE);
                } else if (position == 1) {
                    likeTab.setTextColor(Color.WHITE);
                    commentsTab.setTextColor(Color.BLACK);
                    remixesTab.setTextColor(Color.WHITE);
                } else if (position == 2) {
                    likeTab.setTextColor(Color.WHITE);
                    commentsTab.setTextColor(Color.WHITE);
                    remixesTab.setTextColor(Color.BLACK);
                }
            }
        });

        String clickType = getIntent().getStringExtra("clickType");
        // "remix", "like" and "newPost" all open page 0 and "comment" opens page 1; an unmatched
        // string leaves the pager on its initial page.
        switch (clickType) {
            case "remix":
                viewPager.setCurrentItem(0);
                break;
            case "like":
            case "newPost":
                viewPager.setCurrentItem(0);
                break;
            case "comment":
                viewPager.setCurrentItem(1);
                break;
        }

        if (getIntent().getBooleanExtra("fromNotification", false)) {
            if (!isActivityRunning(WelcomeActivity.class)) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps fragments and titles in two parallel lists, index for index. addFragment appends to
     * both and notifies the pager, so position n yields the nth fragment and title added.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
