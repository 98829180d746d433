/*
 * Pages full-screen images with a dot indicator, and each page's name becomes the screen title.
 * Images come from a serialized ViewImageInfo list in the Intent or, when that list is absent or
 * empty, from a park-images request keyed by parkId. Both paths end in showImages, which builds
 * one inflated view per image plus a parallel list of names and hands both to the adapter. It also
 * wires the page listener that keeps the dots and the title in step with the selected page.
 */
package com.elbezo.shareparking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ViewImageInfo;
import com.elbezo.shareparking.ui.adapter.ViewPagerAdapter;
import com.elbezo.shareparking.utils.ImageOptions;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.DotView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewImagesActivity extends BaseActivity {

    private ViewPager pager;
    private DotView dotView;
    private ViewPagerAdapter adapter;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Filled in step with the image views by buildImageViews, so names.get(i) is the title of page
     * i.
     */
    private List<String>names;
    private long parkId;
    /**
     * Page to open on, applied only after the images are shown; 0 when the Intent gives none.
     */
    private int position;

    /**
     * Sets only parkId and title, so initData finds no list and requests the images.
     */
    public static Intent createIntent(Context context, String title, long parkId){
        Intent intent = new Intent(context,ViewImagesActivity.class);
        intent.putExtra("parkId",parkId);
        intent.putExtra("title",title);
        return intent;
    }

    /**
     * Images already in hand go in as an ArrayList because the extra must be Serializable;
     * position picks the first page shown.
     */
    public static Intent createImagesIntent(Context context, String title, ArrayList<ViewImageInfo> infos, int position){
        Intent intent = new Intent(context,ViewImagesActivity.class);
        intent.putExtra("images",infos);
        intent.putExtra("title",title);
        intent.putExtra("position",position);
        return intent;
    }

    private void loadImagesFromServer(){
        Map<String,String> params = new HashMap<>();
        // parkId is sent as its decimal string, so 42 becomes "42"; it is 0 when the Intent had
        // none.
        params.put("parkId",parkId+"");
        sendRequest(ApiEndpoints.parkImagesUrl, params,"数据加载中...");
    }

    private void initViews(){
        pager = (ViewPager) findViewById(R.id.pager);
        dotView = (DotView) findViewById(R.id.dotview);
    }

    /**
     * Relies on inflater and imageLoader from initData. A path not starting with "http" (a test
     * that also passes "https") gets the base URL prefixed, so "/p/1.jpg" becomes
     * ApiEndpoints.elbezoUrl + "/p/1.jpg".
     */
    private View createImageView(ViewImageInfo viewImageInfo){
        View view = inflater.inflate(R.layout.image_item,null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        String imageUrl = viewImageInfo.image_url;
        if (!imageUrl.startsWith("http")) imageUrl = ApiEndpoints.elbezoUrl + imageUrl;
        imageLoader.displayImage(imageUrl, iv, ImageOptions.defaultOptions);
        return view;
    }

    private List<View> buildImageViews(List<ViewImageInfo> viewImageInfoList){
        List<View> views = new ArrayList<>();
        // names is rebuilt on every call, so a later server load does not append to earlier
        // titles; a null list gives no views and no names.
        names = new ArrayList<>();
        if(viewImageInfoList != null){
            int size = viewImageInfoList.size();
            for(int i=0;i<size;i++){
                views.add(createImageView(viewImageInfoList.get(i)));
                names.add(viewImageInfoList.get(i).name);
            }
        }
        return views;
    }

    private void showImages(List<ViewImageInfo> viewImageInfoList){
        int size = viewImageInfoList.size();
        adapter = new ViewPagerAdapter(buildImageViews(viewImageInfoList),names);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        // The dot count equals the image count. The first image's name becomes the title before
        // the pager moves to the requested position.
        dotView.setNum(size>0 ? size : 0);
        dotView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
        if(size > 0){
            setTitle(viewImageInfoList.get(0).name);
            pager.setCurrentItem(position);
        }
    }

    /**
     * Must run after initViews because showImages uses pager and dotView; inflater and imageLoader
     * are set first because building the views needs them.
     */
    private void initData(){
        inflater = LayoutInflater.from(this);
        imageLoader = ImageLoader.getInstance();
        String title = getIntent().getStringExtra("title");
        parkId = getIntent().getLongExtra("parkId",0);
        ArrayList<ViewImageInfo> infoList = (ArrayList<ViewImageInfo>) getIntent().getSerializableExtra("images");
        position = getIntent().getIntExtra("position",0);
        if(!TextUtils.isEmpty(title)) setTitle(title);
        if(infoList != null && infoList.size() > 0){
            showImages(infoList);
        } else {
            loadImagesFromServer();
        }
    }

    /**
     * Reads dotView and adapter only when called, so it works only after showImages has assigned
     * them.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            dotView.setSelected(position);
            // The adapter holds the names list, so the title follows the name of the page now in
            // view.
            setTitle(adapter.getPageTitle(position).toString());
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int errorNo, String title, String content, Object... relateObject) {
        super.onRequestError(url, errorNo, title, content, relateObject);
        // Only the park-images request shows a toast, built from the server title and content with
        // a fixed fallback text.
        if(ApiEndpoints.parkImagesUrl.equals(url)) ToastUtils2.showToast(this,formatText(title,content,"获取数据失败"));
    }

    @Override
    public void onRequestSuccess(String url, String result, Object... relateObject) {
        super.onRequestSuccess(url, result, relateObject);
        if(ApiEndpoints.parkImagesUrl.equals(url)){
            // The JSON array is parsed into ViewImageInfo entries and shown on the same path as
            // Intent-supplied images; position still comes from the Intent.
            List<ViewImageInfo> infoList = JsonUtils.fromJsonList(result,ViewImageInfo.class);
            showImages(infoList);
        }
    }
}
