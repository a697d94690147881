/*
 * Shows the activity feed as a pull-to-refresh list for either the family side or the teacher
 * side, chosen by mark. getDataSource picks the service request by mark. getView fills each row
 * with a date, a title and a remote image loaded through Universal Image Loader. Tapping the row's
 * inner layout opens the matching detail screen with the content string.
 */
package com.valnenix.homeschool.pullrefresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.Activity_Family_ExcitingActivitiesInfo;
import com.valnenix.homeschool.Activity_School_ExcitingActivitiesInfo;
import com.valnenix.homeschool.R;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ExcitingActivities_PullList extends BaseXListView {

	private Context context;
	/**
	 * Selects the side. 1 uses the parent/student query and the family detail screen. Any other
	 * value uses the teacher query, but only 2 sets a detail target in onClick.
	 */
	private int mark;
	
	public Activity_ExcitingActivities_PullList(Context context, int layoutresid, int mark) {
		super(context, R.layout.forumpostlist);
		
		this.context = context;
		this.mark = mark;
		this.setArrayName("results");
		super.startRefresh();
	}
	
	
	 public JSONObject getDataSource(int pageIndex)throws NetConnectionException,JSONException {
		 // Whichever service call mark selects receives a fixed 6 and the page index.
		 if(mark==1){
			 return  BaseDataService.getActivityList(Data.getInstance().userId, Data.getInstance().studentId, 6, pageIndex);
		 }else{
			 return  BaseDataService.teachergetActivityList(Data.getInstance().teacherUserId, 6, pageIndex);
		 }
		
	 }

	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		if (position < items.size())
		{
			convertView = inflater.inflate(R.layout.activity_excitingactivity_layout, null);
			
			TextView excitingtime = (TextView) convertView.findViewById(R.id.excitingtime);
			TextView excitingtitle = (TextView) convertView.findViewById(R.id.excitingtitle);
			ImageView excitingImg=(ImageView)convertView.findViewById(R.id.excitingImg);
			LinearLayout excitingLinear=(LinearLayout)convertView.findViewById(R.id.excitingLinear);
			// Only content is captured as final because it is the only value the click handler
			// uses; a missing key throws NullPointerException on toString.
			final Map map = (Map) items.get(position);
			String createDate=map.get("createDate").toString();
			String title=map.get("title").toString();
			final String content=map.get("content").toString();
			String image=map.get("image").toString();
			
			excitingtime.setText(createDate);
			excitingtitle.setText(title);
			
			 //加载网络图片
		    try{
			    	 // The image URL is Define.BASEADDR with the record's image path appended. Any
			    	 // exception from the loader call is caught and ignored, so the row is still
			    	 // returned with its text set.
			    	 ImageLoader.getInstance().displayImage(Define.BASEADDR+image, excitingImg,Define.getDisplayImageOptions());
				}catch(Exception e){
					
				}
			// The listener sits on excitingLinear rather than the whole row, so only taps within
			// that layout open the detail screen.
			excitingLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is started through getContext() cast to Activity, not the
					// stored context field, with request code 0.
					Intent mIntent = new Intent();
					if(mark==1){
						mIntent.putExtra("content", content);
						mIntent.setClass(Activity_ExcitingActivities_PullList.this.context, Activity_Family_ExcitingActivitiesInfo.class);
					}
					if(mark==2){
						mIntent.putExtra("content", content);
						mIntent.setClass(Activity_ExcitingActivities_PullList.this.context, Activity_School_ExcitingActivitiesInfo.class);
					}
					((Activity)getContext()).startActivityForResult(mIntent,0);
					((Activity)getContext()).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
			});
		
		}
		return convertView;
	}

}
