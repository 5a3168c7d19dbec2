/*
 * Shows a list of info items fetched page by page through CourseBll, with pull-down refresh and
 * pull-up load-more. onCreateView inflates the layout once and caches it, sets the title, and
 * binds the list to an adapter over lstData. Tapping an item opens InfoDetailAct with that item as
 * JSON. Both pull gestures go through MyListener, which calls getInfoList_Async after a 500 ms
 * delay; responses are merged into lstData, skipping ids already shown. pageNum is shared between
 * calls: load-more raises it before the request, and a failed load-more lowers it again.
 */
package com.project.electrician.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bizentity.AppResponseData;
import com.project.electrician.bizentity.InfoPojo;
import com.project.electrician.bll.CourseBll;
import com.project.electrician.ctrl.PullToRefreshAndLoad.PullToRefreshLayout;
import com.project.electrician.fw.MyHttpRequestCallback;
import com.project.electrician.fw.StringUtility;
import com.project.electrician.ui.course.InfoDetailAct;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {
	
	private View view;
	private Button but;
	
	//******************************************
		ListView listView;
		List<InfoPojo> lstData = new ArrayList<InfoPojo>();
		InfoListAdapter mAdapter;
		int iCourseTypeId = Integer.MIN_VALUE;
		int iCourseTypeIdPrevious = Integer.MIN_VALUE;
		PullToRefreshLayout ptrl;
		String strSearchName;
		int pageNum = 1;
		int PageCount = 50;
		Handler myHandler = new Handler();
		//*******************************************
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Returning the cached view keeps the list, adapter and page counter when the
			// fragment's view is recreated, so setup and the automatic refresh run only on the
			// first inflation.
			if (view != null) {
				return view;
			} else {
				view = inflater.inflate(R.layout.userfragment, null);

				initialTitle();
				initInfoList();
				return view;
			}
			
	}
		private void initialTitle() {
			TextView textView = (TextView) view.findViewById(R.id.hean_title);
			textView.setText("资讯");
			
			ImageView imageView = (ImageView) view.findViewById(R.id.head_left);
			imageView.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Linear scan by id, so merging a batch costs list size times batch size comparisons; a
		 * null list counts as containing nothing.
		 */
		private Boolean isExists (int id)
		{
			if (lstData != null) {
				for (int i = 0; i < lstData.size(); i++) {
					InfoPojo p = lstData.get(i);
					if (p.id == id) {
						return true;
					}
				}
				return false;
			}
			else {
				return false;
			}
			
		}
		
		private void getInfoList_Async(final Boolean isDropdownRefresh)
		{
			// A refresh always asks for page 1 and leaves pageNum as it is; load-more first
			// advances pageNum (for example from 1 to 2) and then requests that page.
			int iPageNum = pageNum;
			if (isDropdownRefresh) {
				iPageNum = 1;
			}
			else {
				pageNum ++;
				iPageNum = pageNum;
			}
			CourseBll.getSingle().getInfoList(iPageNum, PageCount, new MyHttpRequestCallback<InfoPojo [] >(){

				@Override
				public void onLoadResponse(
						AppResponseData<InfoPojo[]> resp) {
					// A null result or an empty array leaves lstData unchanged, but the adapter is
					// still notified at the end.
					if (resp.result != null) {
						if (resp.result.length == 0) {
						}
						else {
							if (lstData == null) {
								lstData = new ArrayList<InfoPojo>();
							}
							Boolean isAdded = false;
							// Next insertion index for refreshed items; it advances only when an
							// item is actually inserted, so skipped duplicates leave no gaps.
							int top = 0;
							for (InfoPojo p : resp.result)
							{
								if (!isExists(p.id)) {
									isAdded = true;
									// a pull-down refresh puts new items on top, loading more appends them
									if (isDropdownRefresh) {
										// New items keep their batch order, so a batch A,B
										// ends up as A,B above the older items.
										lstData.add(top++, p);
									}
									else {
										lstData.add(p);
									}
									
								}
							}
						}
						
					}
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onLoadNetException(Exception e,
						AppResponseData<InfoPojo[]> resp) {
					// the failed page is asked for again on the next load-more
					if (!isDropdownRefresh) {
						pageNum --;
					}
				}}
			);
		}
		 /**
		  * Must run after the layout is inflated, because every view here is looked up in it; the
		  * autoRefresh call at the end comes after the adapter is set.
		  */
		 private void initInfoList() {		
				ptrl = ((PullToRefreshLayout) view.findViewById(R.id.list_zixun));
			    ptrl.setOnRefreshListener(new MyListener());
			    listView = ((ListView) view.findViewById(R.id.content_view));
			    mAdapter = new InfoListAdapter(getActivity(), lstData);
				listView.setAdapter(this.mAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						// The list position indexes straight into lstData, and the item is passed
						// as a JSON string under the key "info".
						intent.putExtra("info", StringUtility.toJSONString(lstData.get(position)));
						intent.setClass(getActivity(), InfoDetailAct.class);
						startActivity(intent);
					}
				});	
				ptrl.autoRefresh();
			}
		 
		 /**
		  * Each callback posts a message delayed by 500 ms on a new Handler bound to the calling
		  * thread's looper. It then starts the request and reports the gesture finished with code
		  * 0 at once, without waiting for the response.
		  */
		 class MyListener implements PullToRefreshLayout.OnRefreshListener {
			    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			      new Handler() {
			        public void handleMessage(Message msg) {
			        	
			        	getInfoList_Async(true);
			        	pullToRefreshLayout.refreshFinish(0);
			        }
			      }
			      .sendEmptyMessageDelayed(0, 500);
			    }
			    
			    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
			    {
			    	new Handler() {
				        public void handleMessage(Message msg) {
				        	getInfoList_Async(false);
				        	pullToRefreshLayout.loadmoreFinish(0);
				        	
				        }
				      }
				      .sendEmptyMessageDelayed(0, 500);
			    }
	
		}
}
