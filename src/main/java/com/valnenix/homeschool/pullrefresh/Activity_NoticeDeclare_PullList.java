/*
 * Shows notices as a pull-to-refresh list for a family (mark 1, using the student id given to the
 * constructor) or a teacher (mark 2). getDataSource fetches a page, hides the list view when the
 * first page comes back empty, and returns the response unchanged. getView renders each notice
 * with a date, title and image. Tapping a row opens a payment notice screen, a plain family notice
 * screen or the school notice screen, depending on mark and the notice type.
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
import com.valnenix.homeschool.Activity_Family_NoticeDeclareInfo;
import com.valnenix.homeschool.Activity_Family_NoticeDeclareInfo_pay;
import com.valnenix.homeschool.Activity_School_NoticeDeclareInfo;
import com.valnenix.homeschool.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_NoticeDeclare_PullList extends BaseXListView {

	private Context context;
	private int mark;
	/**
	 * Looked up by the field initializer, which Java runs after the superclass constructor, so the
	 * view must already be in this layout by then. It is used only to hide the list when there are
	 * no notices.
	 */
	XListView xListView=(XListView)findViewById(R.id.xListView);
	/**
	 * Passed in rather than read from Data, so the family query targets the student the caller
	 * chooses.
	 */
	private String studentId;
    
	public Activity_NoticeDeclare_PullList(Context context, int layoutresid,String studentId,int mark) {
		super(context, R.layout.forumpostlist);
		
		this.context = context;
		this.mark = mark;
		this.studentId=studentId;
		this.setArrayName("results");
		super.startRefresh();
	}
	
	 public JSONObject getDataSource(int pageIndex)throws NetConnectionException, JSONException {
		 JSONObject obj=null;
		 // mark 1 queries by studentId and user id, and mark 2 by teacher user id. Both pass a
		 // fixed 6 with the page index.
		 if(mark==1){
			 obj= BaseDataService.getNotice(studentId,6,pageIndex,Data.getInstance().userId);
		 }if(mark==2){
			 obj= BaseDataService.teachergetNotice(Data.getInstance().teacherUserId, 6, pageIndex);
		 }
		 // The results array is parsed here only to count its entries; the caller receives the raw
		 // response object.
		 JSONArray jsonArray=obj.getJSONArray("results");
		 List arr=JsonUtils.parseJsonArray(jsonArray);
		// Only an empty first page hides the list: page 1 with zero results sets it to GONE, while
		// an empty page 3 leaves it as it is. The change is posted through the inherited mHandler,
		// so it runs on that handler's thread instead of whichever thread called getDataSource.
		if(arr.size()==0&&pageIndex==1){
			 mHandler.post(new Runnable() { 
		           @Override  
		           public void run() { 
		        	   xListView.setVisibility(View.GONE);
		        	             
		             } 
		         });
		 }
		return obj;
	 }
	 
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		
		if (position < items.size())
		{
			convertView = inflater.inflate(R.layout.activity_excitingactivity_layout, null);
			
			TextView excitingtime = (TextView) convertView.findViewById(R.id.excitingtime);
			TextView excitingtitle = (TextView) convertView.findViewById(R.id.excitingtitle);
			ImageView excitingImg=(ImageView)convertView.findViewById(R.id.excitingImg);
			LinearLayout excitingLinear=(LinearLayout)convertView.findViewById(R.id.excitingLinear);
			
			final Map map = (Map) items.get(position);
			final String noticeId=map.get("noticeId").toString();
			final String orderNo=map.get("orderNo").toString();
			String createDate=map.get("createDate").toString();
			final String title=map.get("title").toString();
			final String content=map.get("content").toString();
			// type picks the family detail screen and must parse as an integer. noticeId and
			// orderNo are read for every row but are used only for mark 1.
			final int type=new Integer(map.get("type").toString());
			String image=map.get("image").toString();
			
			excitingtime.setText(createDate);
			excitingtitle.setText(title);
			
			 //加载网络图片
		    try{
			    	 ImageLoader.getInstance().displayImage(Define.BASEADDR+image, excitingImg,Define.getDisplayImageOptions());
				}catch(Exception e){
					
				}
			excitingLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					if(mark==1){
						mIntent.putExtra("type", type);
						 mIntent.putExtra("content", content);
						 mIntent.putExtra("title", title);
						 mIntent.putExtra("noticeId", noticeId);
						 mIntent.putExtra("orderNo", orderNo);
						// Type 2 opens the payment screen, and every other type opens the plain
						// notice screen; both receive the same five extras.
						if(type==2){
							 mIntent.setClass(Activity_NoticeDeclare_PullList.this.context, Activity_Family_NoticeDeclareInfo_pay.class);
						}else{
							 mIntent.setClass(Activity_NoticeDeclare_PullList.this.context, Activity_Family_NoticeDeclareInfo.class);
						}
					}else if(mark==2){
						// The school side receives only the notice content.
						mIntent.putExtra("content", content);
						mIntent.setClass(Activity_NoticeDeclare_PullList.this.context, Activity_School_NoticeDeclareInfo.class);
						
					}
					
					
					((Activity)getContext()).startActivityForResult(mIntent,0);
					((Activity)getContext()).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
			});
		
		}
		return convertView;
	}

}
