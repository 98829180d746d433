/*
 * Hosts SpaceListFragment for one park, passing on the parkId and parkName read from its intent.
 * It adjusts the title area by hiding the map, search and mode-switch views and showing the park
 * name in tvSearchPark. The back icon calls onBackPressed.
 */
package com.elbezo.shareparking.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;

/**
 * 车位列表列表容器
 */
public class SpaceListActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_search)
    TextView tvSearch;

    @BindView(R.id.tv_search_park)
    TextView tvSearchPark;

    @BindView(R.id.tv_title_map)
    TextView tvTitleMap;

    @BindView(R.id.iv_switch_pattern)
    ImageView ivSwitchPattern;

    private long parkId;
    private String parkName;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent newIntent(Context ctx, long parkId, String parkName) {
        Intent intent = new Intent(ctx, SpaceListActivity.class);
        intent.putExtra("parkId", parkId);
        intent.putExtra("parkName", parkName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_layout);

        // A missing parkId defaults to 0, and a missing parkName is null, which leaves the title
        // label empty.
        parkId = getIntent().getLongExtra("parkId", 0);
        parkName = getIntent().getStringExtra("parkName");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in layout_content with a fragment scoped to this park.
        fragmentTransaction.replace(R.id.layout_content, SpaceListFragment.newInstanceByPark(parkId, parkName));
        fragmentTransaction.commit();

        // Uses the @BindView fields, so they must be bound before this runs.
        updateTitleViews();
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void updateTitleViews() {
        ivSwitchPattern.setVisibility(View.GONE);
        tvTitleMap.setVisibility(View.GONE);
        tvSearch.setVisibility(View.GONE);

        tvSearchPark.setVisibility(View.VISIBLE);
        tvSearchPark.setText(parkName);
    }
}
