/*
 * Shows a paged, staggered grid of background thumbnails for one category and returns the chosen
 * image's large URL to the caller. onCreate reads the category and package name from the launching
 * intent, builds the grid through setupLayout and requests the first page. A scroll listener
 * requests further pages once the list can no longer scroll down. Each Volley response appends to
 * three parallel lists that the adapter and the click handler index by the same position. A tap
 * either returns the large URL at once or first opens DisplayImageActivity as a preview, and its
 * result is passed straight back.
 */
package com.quareto.backgroundsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import common.DisplayUtils;
import common.ImageGridAdapter;
import common.ImageSize;
import common.ItemClickListener;
import common.LayoutConfig;
import brarora.LayoutIds;
import common.RecyclerTouchListener;
import brarora.StringIds;
import brarora.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseBackgroundsActivity extends Activity {

    /**
     * Parallel lists: index i in thumbUrls, largeUrls and imageSizes always describes the same
     * hit, because parseResponse appends to all three in one loop step. The click handler relies
     * on this to map a grid position to its large URL and size.
     */
    ArrayList thumbUrls = new ArrayList();
    ArrayList largeUrls = new ArrayList();
    ArrayList imageSizes = new ArrayList();
    /**
     * nextPage is the page loadNextPage will request. lastPage starts at 1, so only the first page
     * is allowed until the first response computes the real page count.
     */
    int nextPage=1;
    int perPage = 150;
    int lastPage=1;

    int spanCount = LayoutConfig.getPortraitSpanCount();
    /**
     * True from loadPage until the success or error listener runs, so loadNextPage ignores
     * scroll-triggered calls while a request is pending.
     */
    boolean loading = false;
    String category,packageName;
    RecyclerView recyclerView;
    ImageGridAdapter adapter;
    /**
     * Set by onScrolled to the deltas of the latest scroll event (not a running total) and passed
     * to scrollTo after a configuration change.
     */
    int scrollX = 0,scrollY = 0;
    StaggeredGridLayoutManager layoutManager;
    int requestCode = 999; //request code for starting 'DisplayImageActivity'.

    /**
     * Resets paging and empties the lists, then installs a fresh vertical staggered layout manager
     * with the current span count. The adapter is created here but only attached to the
     * RecyclerView when page 1 arrives. Must run after recyclerView has been looked up in
     * onCreate.
     */
    public void setupLayout(){
        nextPage = 1;   //reset to first page.
        largeUrls.clear();
        thumbUrls.clear();
        imageSizes.clear();
        layoutManager = new StaggeredGridLayoutManager(spanCount,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        int padding = DisplayUtils.dpToPx(this,2);
        recyclerView.setPadding(padding,padding,padding,padding);
        adapter = new ImageGridAdapter(this);
    }

    /**
     * Example: before any response nextPage=1 and lastPage=1, so page 1 loads. If the first
     * response sets lastPage=3, pages 2 and 3 follow on later calls, and after page 3 nextPage=4
     * stops further requests.
     */
    public void loadNextPage(String packageName,String category){
        if(nextPage <= lastPage && !loading){   //proceed only if it's a valid page.
            loadPage(packageName,category,nextPage);
        }
    }

    /**
     * Marks loading, builds a GET query from the URL-encoded category, the package name, the page
     * number and the page size, queues it, and shows the container and progress view. The
     * listeners below clear the progress view and the flag whether parsing succeeds, throws or the
     * request fails.
     */
    public void loadPage(String packageName,String category,final int page){

        loading = true;

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String backgroundsUrl = "http://backgrounds.example/SEGAds/webservices/BackgroundSystem/GetBackgrounds.php?" +
                "Category="+Uri.encode(category) +"&PackageName="+packageName+"&PageNo="+page+"&per_page="+perPage;

        // Request a string response from the provided backgroundsUrl.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                backgroundsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // "hits" holds the items of this page. "totalHits" is the count across
                            // all pages and is used only on page 1 to derive lastPage.
                            JSONArray dataArray = jsonObject.optJSONArray("hits");
                            int totalHits = jsonObject.optInt("totalHits");

                            if (dataArray.length() > 0) {

                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject singleObject = dataArray.getJSONObject(i);
                                    thumbUrls.add(singleObject.optString("webformatURL"));
                                    largeUrls.add(singleObject.optString("largeImageURL"));
                                    // Width and height are read as strings and parsed. A
                                    // non-numeric value throws NumberFormatException, which lands
                                    // in the catch below, and items already appended earlier in
                                    // this loop stay in the lists.
                                    imageSizes.add(new ImageSize(Integer.parseInt(singleObject.optString("webformatWidth")),Integer.parseInt(singleObject.optString("webformatHeight"))));

                                }

                                // The first page attaches the adapter to the RecyclerView. Later
                                // pages only hand the same, now longer, lists to the already
                                // attached adapter and tell it to refresh.
                                if (page == 1) {
                                    adapter.setItems(thumbUrls,imageSizes,spanCount);
                                    recyclerView.setAdapter(adapter);
                                    nextPage = page + 1;
                                    // Ceiling division of total hits by page size. With
                                    // totalHits=320 and perPage=150, 320/150=2 and the remainder
                                    // 20 adds one, so lastPage=3. With totalHits=300 it is exactly
                                    // 2.
                                    lastPage = (totalHits / perPage) + (totalHits%perPage > 0 ? 1 : 0);
                                }

                                else {
                                    adapter.setItems(thumbUrls,imageSizes,spanCount);
                                    adapter.notifyDataSetChanged();
                                    nextPage = page + 1;
                                }

                            }
                            ((TextView) findViewById(ViewIds.text)).setText(" ");
                        }

                        catch (Exception e) {
                            // The status text shows the localized prefix, the exception's simple
                            // class name and the localized suffix.
                            e.printStackTrace();
                            ((TextView) findViewById(ViewIds.text)).setText(getResources().getString(StringIds.errorPrefix) + " " + e.getClass().getSimpleName() + ". " + getResources().getString(StringIds.errorSuffix));
                        }

                        // Runs after both the success path and the exception path, so the spinner
                        // is hidden and the next page can be requested.
                        findViewById(ViewIds.progress).setVisibility(View.GONE);
                        loading = false;

                    }

                },
                new Response.ErrorListener()    {
                    // Failure before any parsing: shows the error class name in the same format.
                    // nextPage is unchanged, so reaching the end again retries the same page.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((TextView)findViewById(ViewIds.text)).setText(getResources().getString(StringIds.errorPrefix) + " " + error.getClass().getSimpleName()+". " + getResources().getString(StringIds.errorSuffix));
                        findViewById(ViewIds.progress).setVisibility(View.GONE);
                        loading = false;
                    }
                }
        );

        requestQueue.add(stringRequest);
        findViewById(ViewIds.container).setVisibility(View.VISIBLE);
        findViewById(ViewIds.progress).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful preview result that carries data is forwarded. Its image path is
        // copied into a new intent and this activity finishes so the path reaches the caller. A
        // cancelled preview leaves the grid open.
        if(requestCode == this.requestCode && resultCode == RESULT_OK && data != null){

            String imagePath = data.getStringExtra("ImagePath");
            Intent intent = new Intent();
            intent.putExtra("ImagePath",imagePath);
            setResult(RESULT_OK,intent);
            finish();

        }

    }

    /**
     * Runs only when the activity handles configuration changes itself rather than being
     * recreated, so the loaded lists survive. Orientations other than landscape or portrait keep
     * the previous span count. The layout manager takes the new count and recomputes span
     * assignments, and the adapter gets the same lists with the new span count.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration){

        super.onConfigurationChanged(configuration);

        if (configuration.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = LayoutConfig.getLandscapeSpanCount();
        }

        else if (configuration.orientation==Configuration.ORIENTATION_PORTRAIT) {
            spanCount = LayoutConfig.getPortraitSpanCount();
        }

        if(layoutManager != null){
            layoutManager.setSpanCount(spanCount);
            layoutManager.invalidateSpanAssignments();
        }

        adapter.setItems(thumbUrls,imageSizes,spanCount);
        adapter.notifyDataSetChanged();
        recyclerView.scrollTo((int)(scrollX*1.0f),(int)(scrollY*1.0f));

    }

    /**
     * Order matters: the span count is chosen from the current orientation before setupLayout, so
     * the first layout manager already has the right column count. Page 1 is requested only after
     * setupLayout has reset the paging fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityBrowseBackgrounds);

        recyclerView = (RecyclerView) findViewById(ViewIds.list);
        recyclerView.setHasFixedSize(true);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ //get orientation
            spanCount = LayoutConfig.getLandscapeSpanCount();
        }

        setupLayout();

        if(getIntent() != null){

            category = getIntent().getStringExtra("DisplayCategoryName");
            packageName = getIntent().getStringExtra("packageName");

            // With nextPage=1 and lastPage=1 just set by setupLayout, this always requests page 1.
            loadNextPage(packageName,category);
            ((TextView) findViewById(ViewIds.title)).setText(category);

        }

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes the same lists the adapter was given, so it picks the large
                // URL of the tapped thumbnail.
                String largeUrl = (String) largeUrls.get(position);

                if(LayoutConfig.isPreviewEnabled()){

                    float imageRatio;
                    ImageSize imageSize;

                    imageSize = (ImageSize)imageSizes.get(position);
                    // Height over width in float, for example 640x427 gives about 0.667. It is
                    // passed as "largeImageRatio" so the preview can size its placeholder before
                    // the real image arrives.
                    imageRatio = (float)imageSize.getHeight()/imageSize.getWidth();

                    Intent startIntent = new Intent(BrowseBackgroundsActivity.this,DisplayImageActivity.class);
                    startIntent.putExtra("largeImageUrl",largeUrl);
                    startIntent.putExtra("largeImageRatio",imageRatio);
                    startActivityForResult(startIntent,requestCode);

                }

                else{

                    // Without preview, the large URL is returned directly under "ImagePath", the
                    // same key onActivityResult forwards. Callers therefore read one key in both
                    // paths.
                    Intent intent = new Intent();
                    intent.putExtra("ImagePath",largeUrl);
                    setResult(RESULT_OK,intent);
                    finish();

                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // do whatever on long click here
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // A result of false from canScrollVertically(1) means the bottom has been reached.
                // This can fire on every scroll state change at the end, so the loading and
                // lastPage checks in loadNextPage keep it from sending duplicate or out-of-range
                // requests.
                if (!recyclerView.canScrollVertically(1)) { //end has been reached.
                    loadNextPage(packageName,category);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollX = dx;
                scrollY = dy;
            }
        });

    }

}
