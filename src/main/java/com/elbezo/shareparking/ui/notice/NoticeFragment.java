/*
 * Shows a paged list of messages of one type and marks them read on the server. The type comes
 * from the fragment arguments set by newInstance and is sent with every list, single-read and
 * all-read request. Replies update the list in place. A read confirmation sets isRead to 1 on the
 * matching items, refreshes the adapter and sets hasRead on the hosting NoticeActivity.
 */
package com.elbezo.shareparking.ui.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListFragment;
import com.elbezo.shareparking.model.NoticeModel;
import com.elbezo.shareparking.ui.adapter.NoticeAdapter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeFragment extends old_BaseRecyclerListFragment {
	private NoticeAdapter adapter;
	/**
	 * Stays 0 until onViewCreated reads the arguments.
	 */
	private int type;

	private void requestNotices() {
		Map<String, String> params = getRequestParams();
		params.put("type", ""+type);
		sendRequestWithoutTip(ApiEndpoints.messageListUrl,
				params);
	}

	private void showNotices(List<NoticeModel.NoticeInfo> notices) {
		if(currentPage == 1){
			adapter.replaceItems(notices);
		}else{
			adapter.addItems(notices);
		}		
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new SpaceItemDecoration((int) MyApplication.getAppContext().getResources()
				.getDimension(R.dimen.space_list));
	}

	private void initList() {
		emptyLayout.setImageTipResource(R.mipmap.ic_error_notice);
		adapter = new NoticeAdapter(context,type,this);
		wrapAdapter(adapter);
		retry();
	}

	public static NoticeFragment newInstance(int type) {
	    Bundle args = new Bundle();
	    args.putInt("type", type);
	    NoticeFragment fragment = new NoticeFragment();
	    fragment.setArguments(args);

	    return fragment;	
	}

	@Override
	public void loadMore() {
		super.loadMore();
		requestNotices();
	}

	@Override
	public void resetPaging() {
		super.resetPaging();
		requestNotices();
	}
	
	public void markAllRead(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", ""+type);
		sendRequest(ApiEndpoints.messageAllReadUrl, params, "数据处理中");
	}
	
	public void markRead(long id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", ""+id);
		params.put("type", ""+type);
		// The id is passed as an extra request parameter so it comes back as params[0] in
		// onRequestSuccess.
		sendRequestWithoutTip(ApiEndpoints.messageSetReadUrl, params,id);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// Read before initList, since the adapter and the first request both use it.
			type = bundle.getInt("type");
		}
		initList();
	}

	@Override
	public void onRequestError(String requestUrl, int statusCode, String url, String msg, Object... orginalRequestParams) {
		// List errors get the base handling and all-read errors get a toast; errors from marking
		// one message read are dropped.
		if(ApiEndpoints.messageListUrl.equals(requestUrl)){
			super.onRequestError(requestUrl, statusCode, url, msg, orginalRequestParams);
		}else if(ApiEndpoints.messageAllReadUrl.equals(requestUrl)){
			ToastUtils2.showToast(context,
					formatText(url, msg, "数据处理失败"));
		}
	}

	@Override
	public void onRequestSuccess(String requestUrl,String response,  Object... params) {
		super.onRequestSuccess(requestUrl, response, params);
		if (ApiEndpoints.messageListUrl.equals(requestUrl)) {
			NoticeModel model = JsonUtils
					.fromJson(response, NoticeModel.class);
			// A null model, a missing list and an empty list all show the empty state with the
			// no-messages text.
			if (model == null || model.list == null || model.list.size()==0) {
				showNotices(null);
				finishLoading(0, 1, "暂无消息");
				return;
			}
			showNotices(model.list);
			finishLoading(model.total, 0, null);
		}else if (ApiEndpoints.messageSetReadUrl.equals(requestUrl)) {
			// Recovers the id that markRead sent along with the request.
			long id = Long.valueOf(params[0].toString());
			int size = adapter.getItemCount();
			// Every item with that id is marked, not just the first.
			for (int i = 0; i < size; i++) {
				if(id == ((NoticeModel.NoticeInfo) adapter.getItems().get(i)).id){
					((NoticeModel.NoticeInfo) adapter.getItems().get(i)).isRead = 1;
				}
			}
			adapter.notifyDataSetChanged();
			// The cast assumes the host is NoticeActivity; with no host attached, the flag is not
			// set.
			if(getActivity()!=null){
				((NoticeActivity) getActivity()).hasRead = true;
			}
		}else if(ApiEndpoints.messageAllReadUrl.equals(requestUrl)){
			// Only items already loaded into the adapter are marked read locally.
			int size = adapter.getItemCount();
			for (int i = 0; i < size; i++) {
					((NoticeModel.NoticeInfo) adapter.getItems().get(i)).isRead = 1;
			}
			adapter.notifyDataSetChanged();
			if(getActivity()!=null){
				((NoticeActivity) getActivity()).hasRead = true;
			}
		}
	}
}
