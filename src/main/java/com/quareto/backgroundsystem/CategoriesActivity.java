/*
 * Lists the background categories for a package name as a grid of thumbnails with titles, and
 * relays the image chosen further down back to its own caller. onCreate reads the package name
 * from the intent, sets up the grid and issues one Volley request. The response fills two parallel
 * lists, names and thumbnail URLs, which the inner CategoryAdapter binds by position. Tapping a
 * cell opens BrowseBackgroundsActivity for that category with a request code. A successful result
 * carrying an image path is passed on unchanged before this activity finishes, and orientation
 * changes rebuild the adapter over the same lists with a new span count.
 */
package com.quareto.backgroundsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import common.DisplayUtils;
import common.ItemClickListener;
import common.LayoutConfig;
import brarora.LayoutIds;
import common.RecyclerTouchListener;
import brarora.StringIds;
import brarora.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity extends Activity{

    /**
     * Parallel lists: index i in both describes the same category. The adapter holds these same
     * list objects rather than copies, and the click handler reads names by grid position.
     */
    ArrayList categoryNames = new ArrayList();
    ArrayList categoryThumbs = new ArrayList();
    /**
     * True while the categories request is pending. onCreate checks it before loading.
     */
    private boolean loading = false;
    int spanCount = LayoutConfig.getPortraitSpanCount();
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    int scrollX = 0,scrollY = 0;
    String packageName;
    StaggeredGridLayoutManager layoutManager;
    /**
     * Compared in onActivityResult to recognise the result coming back from
     * BrowseBackgroundsActivity.
     */
    int requestCode = 999; //request code for starting 'BrowseBackgroundsActivity'.

    /**
     * Clears the lists and installs a vertical staggered layout manager with the current span
     * count. No adapter is attached here; one is created once data arrives. Must run after
     * recyclerView has been looked up.
     */
    public void setupLayout(){

        categoryNames.clear();
        categoryThumbs.clear();

        layoutManager = new StaggeredGridLayoutManager(spanCount,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        int padding = DisplayUtils.dpToPx(this,2);
        recyclerView.setPadding(padding,padding,padding,padding);

    }

    /**
     * A single request with no paging. The package name is appended to the query as given. Shows
     * the container and spinner until one of the listeners hides the spinner and resets loading.
     */
    public void loadCategories(String packageName){

        loading = true;

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String categoriesUrl = "http://backgrounds.example/SEGAds/webservices/BackgroundSystem/GetCategories.php?PackageName="+packageName;

        // Request a string response from the provided categoriesUrl.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                categoriesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            int totalCategories = jsonObject.optInt("row_count");

                            // An empty array attaches no adapter, so the grid stays empty while
                            // the status text is still cleared.
                            if (dataArray.length() > 0) {

                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject singleObject = dataArray.getJSONObject(i);
                                    categoryNames.add(singleObject.optString("DisplayCategoryName"));
                                    categoryThumbs.add(singleObject.optString("CategoryThumb"));

                                }

                                // A new adapter is built over the filled lists. Its span count is
                                // set before attaching because onCreateViewHolder sizes each cell
                                // from it.
                                adapter =new CategoryAdapter(getApplicationContext(),categoryNames,categoryThumbs);
                                adapter.setSpanCount(spanCount);
                                recyclerView.setAdapter(adapter);

                            }
                            ((TextView) findViewById(ViewIds.text)).setText(" ");
                        }

                        catch (Exception e) {
                            // The status text shows the localized prefix, the exception's simple
                            // class name and the localized suffix.
                            e.printStackTrace();
                            ((TextView) findViewById(ViewIds.text)).setText(getResources().getString(StringIds.errorPrefix) + " " + e.getClass().getSimpleName() + ". " + getResources().getString(StringIds.errorSuffix));
                        }

                        // Reached on both the success path and the exception path, so the spinner
                        // is always hidden and the flag reset.
                        findViewById(ViewIds.progress).setVisibility(View.GONE);
                        loading = false;

                    }

                },
                new Response.ErrorListener()    {
                    // Request failures show the error class name in the same format, and the grid
                    // keeps whatever it showed before.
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

        // Only a successful result that carries data is forwarded. Its image path is copied into a
        // new intent and this activity finishes, so the chain of screens closes back to the
        // original caller.
        if(requestCode == this.requestCode && resultCode == RESULT_OK && data != null){

            String imagePath = data.getStringExtra("ImagePath");
            Intent intent = new Intent();
            intent.putExtra("ImagePath",imagePath);
            setResult(RESULT_OK,intent);
            finish();

        }

    }

    /**
     * Runs only when the activity handles configuration changes itself, so the lists survive.
     * Orientations other than landscape or portrait keep the old span count. A new adapter is
     * attached instead of refreshing the old one, so that new cells are made by onCreateViewHolder
     * and sized for the new column count. This also works before the response has arrived, because
     * the lists are then simply empty.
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

        adapter =new CategoryAdapter(getApplicationContext(),categoryNames,categoryThumbs);
        adapter.setSpanCount(spanCount);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollTo((int)(scrollX*1.0f),(int)(scrollY*1.0f));
    }

    /**
     * The span count is picked from the orientation and the package name is read before
     * setupLayout and the request, so both use current values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCategories);

        recyclerView = (RecyclerView) findViewById(ViewIds.list);
        recyclerView.setHasFixedSize(true);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ //get orientation
            spanCount = LayoutConfig.getLandscapeSpanCount();
        }

        if (getIntent() != null) {
            packageName = getIntent().getStringExtra("packageName");
        }

        setupLayout();

        // loading is false on first creation, so the categories are always requested once here.
        if(!loading) {
            loadCategories(packageName);
        }

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes categoryNames, the same list the adapter binds, so the
                // tapped cell's name is sent on.
                String categoryName = (String) categoryNames.get(position);

                Intent startIntent = new Intent(CategoriesActivity.this, BrowseBackgroundsActivity.class);
                startIntent.putExtra("DisplayCategoryName", categoryName);
                startIntent.putExtra("packageName", packageName);
                // Passes the category name and package name under the keys
                // BrowseBackgroundsActivity reads in its onCreate.
                startActivityForResult(startIntent,requestCode);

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
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stores only the latest scroll deltas, which onConfigurationChanged passes to
                // scrollTo.
                scrollX = dx;
                scrollY = dy;
            }
        });

    }

    /**
     * Binds the shared name and thumbnail lists to square cells whose side is the screen width
     * divided by the span count, minus a margin.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbView;
            public TextView titleView;
            public RelativeLayout itemLayout;

            /**
             * The inflated item root must be a RelativeLayout. The image and title views are
             * looked up once here and reused on every bind.
             */
            public CategoryViewHolder(RelativeLayout layout) {
                super(layout);

                itemLayout = layout;
                thumbView = (ImageView) layout.findViewById(ViewIds.image);
                titleView = (TextView) layout.findViewById(ViewIds.text);
            }

        }

        Context context;
        ArrayList categoryNames = new ArrayList();
        ArrayList categoryThumbs = new ArrayList();
        int spanCount = LayoutConfig.getPortraitSpanCount();

        /**
         * Stores references to the caller's lists, so getItemCount and binding follow whatever the
         * activity has put in them.
         */
        public CategoryAdapter(Context c,ArrayList names,ArrayList thumbs) {

            context = c;
            categoryNames = names;
            categoryThumbs = thumbs;

        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The root is cast to RelativeLayout. attachToRoot is false because the RecyclerView
            // adds the view itself.
            RelativeLayout categoryLayout = (RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemCategory, parent, false);
            int margin = DisplayUtils.dpToPx(context,2);
            // Fallback side length when spanCount is 0: the full screen width minus one margin.
            int innerHeight = DisplayUtils.getScreenWidth() - margin;

            int leftMargin,topMargin,rightMargin,bottomMargin;
            int windowWidth = DisplayUtils.getScreenWidth();
            int windowHeight = DisplayUtils.getScreenWidth();
            int innerWidth,innerSize;

            // Example: with a screen 1080 px wide, a 6 px margin and 3 spans, 1080/3=360 and 360-6
            // gives 354 px square cells.
            if(spanCount != 0){
                innerWidth = (windowWidth / spanCount) - margin;
                innerSize = innerWidth;
                windowWidth = windowWidth / spanCount;
            }

            else{

                innerSize = innerHeight;

            }

            leftMargin = margin;
            topMargin = margin;
            rightMargin = margin;
            bottomMargin = margin;

            // Square layout params with the same margin on every side, applied before the holder
            // is created.
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(innerSize, innerSize);
            params.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
            categoryLayout.setLayoutParams(params);

            return new CategoryViewHolder(categoryLayout);

        }

        /**
         * Affects only cells created after the call, which is why the activity sets it before
         * attaching the adapter.
         */
        public void setSpanCount(int count){
            spanCount = count;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            String categoryName = (String)categoryNames.get(position);
            String categoryThumb = (String)categoryThumbs.get(position);

            holder.titleView.setText(categoryName);
            // Glide loads the thumbnail URL into the image view asynchronously, using the context
            // given to the constructor.
            Glide.with(context).load(categoryThumb).into(holder.thumbView);

        }

        @Override
        public int getItemCount() {
            return categoryNames.size();
        }

    }

}
