/*
 * Shows a family's leave-request history as a pull-to-refresh list built on BaseXListView. The
 * constructor names the "results" array and starts a refresh. getDataSource fetches one page for
 * the user and student held in Data. getView turns each stored map into a row with a status icon,
 * a creation date and a date range. Tapping a row opens the history detail screen with that row's
 * values as extras.
 */
package com.valnenix.homeschool.pullrefresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.Activity_Family_ApplicationForLeave_HistoryInfo;
import com.valnenix.homeschool.R;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AskForLeaveHistory_PullList extends BaseXListView {

	/**
	 * Kept for the row click handler, which casts it to Activity to start the detail screen, so
	 * the list must be built with an Activity context.
	 */
	private Context context;
	
	public Activity_AskForLeaveHistory_PullList(Context context, int layoutresid) {
		super(context, R.layout.forumpostlist);
		this.context = context;
		this.setArrayName("results");
		super.startRefresh();
	}
	
	/**
	 * Asks BaseDataService for the given page for the current user and student, passing a fixed 6
	 * alongside; network and JSON failures propagate to the caller.
	 */
	public JSONObject getDataSource(int pageIndex)throws NetConnectionException, JSONException {
		
		return BaseDataService.getStudentLeaveList(Data.getInstance().userId, Data.getInstance().studentId, 6, pageIndex);
	}
	

	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// Rows are built only for positions inside items; any other position gets the incoming
		// convertView back unchanged. Valid positions always inflate a new view instead of reusing
		// convertView.
		if (position < items.size())
		{
			convertView = inflater.inflate(R.layout.activity_applicationforleave_layout, null);
			
			RoundAngleImageView ispermitimg = (RoundAngleImageView) convertView.findViewById(R.id.ispermitimg);
			TextView askForleaveMonth=(TextView)convertView.findViewById(R.id.askForleaveMonth);
			TextView askForLeaveDate=(TextView)convertView.findViewById(R.id.askForLeaveDate);
			
			final Map map = (Map) items.get(position);
			// state must be a numeric string or NumberFormatException is thrown, and any missing
			// key makes toString throw NullPointerException.
			final int state = new Integer(map.get("state").toString());
			final String relationShip=map.get("relationShip").toString();
			final String createDate=map.get("createDate").toString(); 
			final String startDate=map.get("startDate").toString();
			final String endDate=map.get("endDate").toString();
			final String content=map.get("content").toString();
			// The range is start and end joined by a hyphen, so start "A" and end "B" display as
			// "A-B".
			final String date=startDate+"-"+endDate;
			// States 1, 2 and 3 each pick their own icon. For any other state neither the icon nor
			// the two texts are set, so the layout's defaults remain.
			if(state==1){
		    	ImageUtils.setRoundByImg(context, 30, ispermitimg, R.drawable.permitting);
		    	askForleaveMonth.setText(createDate);
				askForLeaveDate.setText(date);
		    }
		    if(state==2){
		    	ImageUtils.setRoundByImg(context, 30, ispermitimg, R.drawable.permitted);
		    	askForleaveMonth.setText(createDate);
		    	askForLeaveDate.setText(date);
		    }
		    if(state==3){
		    	ImageUtils.setRoundByImg(context, 30, ispermitimg, R.drawable.nopermit);
		    	askForleaveMonth.setText(createDate);
		    	askForLeaveDate.setText(date);		    	
		    }

		    convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured final values travel as extras; the date extra is the joined
					// range, not separate start and end dates.
					Intent mIntent = new Intent(Activity_AskForLeaveHistory_PullList.this.context, Activity_Family_ApplicationForLeave_HistoryInfo.class);
					  mIntent.putExtra("state", state);
					  mIntent.putExtra("relationShip",relationShip);
					  mIntent.putExtra("createDate",createDate);
					  mIntent.putExtra("date",date);
					  mIntent.putExtra("content",content);
		     		((Activity) Activity_AskForLeaveHistory_PullList.this.context).startActivityForResult(mIntent,0);
		     		((Activity) Activity_AskForLeaveHistory_PullList.this.context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
			});
		
		}
		return convertView;
	}
	

}
