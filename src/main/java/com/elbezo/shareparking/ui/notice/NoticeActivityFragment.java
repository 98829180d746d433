/*
 * Shows a paged list of activity notices newer than a stored cut-off time. The base list class
 * drives loading, and both a page reset and loading more call requestActivities, which sends the
 * page parameters plus the cut-off. A non-empty reply stores the current time as the next cut-off.
 * It then replaces the list on page 1 or appends to it on later pages.
 */
package com.elbezo.shareparking.ui.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListFragment;
import com.elbezo.shareparking.model.NoticeActivityModel;
import com.elbezo.shareparking.ui.adapter.NoticeActivityAdapter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.List;
import java.util.Map;

public class NoticeActivityFragment extends old_BaseRecyclerListFragment {
	private NoticeActivityAdapter adapter;
	// Read once per screen so every page and refresh asks with the same time.
	private Long cutOffTime;

	private void requestActivities() {
		// The preference is read lazily on the first request and defaults to 0 when never stored;
		// later writes to it are not picked up by this instance.
		if (cutOffTime == null) {
			cutOffTime = PreferenceUtils.getLongOrDefault(context, "noticeActivityListDatetime",0L);
		}
		Map<String, String> params = getRequestParams();
		params.put("cutOffTime",""+cutOffTime);
		sendRequestWithoutTip(ApiEndpoints.notifyListUrl,
				params);		
	}

	private void showActivities(List<NoticeActivityModel.ActivityInfo> recommends) {
		if(currentPage == 1){
			adapter.replaceItems(recommends);
		}else{
			adapter.addItems(recommends);
		}		
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new SpaceItemDecoration((int) MyApplication.getAppContext().getResources()
				.getDimension(R.dimen.space_list));
	}

	private void initList() {
		emptyLayout.setImageTipResource(R.mipmap.ic_error_activity);
		adapter = new NoticeActivityAdapter(context);
		// The adapter is wrapped before retry is called, so any reply has a list to fill.
		wrapAdapter(adapter);
		retry();
	}

	public static NoticeActivityFragment newInstance() {
		return new NoticeActivityFragment();
	}

	@Override
	public void loadMore() {
		super.loadMore();
		requestActivities();
	}

	@Override
	public void resetPaging() {
		super.resetPaging();
		requestActivities();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initList();
	}

	@Override
	public void onRequestSuccess(String requestUrl,String response,  Object... params) {
		super.onRequestSuccess(requestUrl, response, params);
		if (ApiEndpoints.notifyListUrl.equals(requestUrl)) {
			NoticeActivityModel model = JsonUtils
					.fromJson(response, NoticeActivityModel.class);
			// A null model, null data and an empty list all end in the empty state with the
			// no-activity message.
			if (model == null || model.data == null || model.data.size()==0) {
				showActivities(null);
				finishLoading(0, 1, "暂无活动通知");
				return;
			}
			// The stored cut-off time is moved forward only once notices have been received.
			PreferenceUtils.putLong(context, "noticeActivityListDatetime", MyApplication.getInstance().getCurrentTime());
			showActivities(model.data);
			finishLoading(model.total, 0, null);
		}
		
	}
}
