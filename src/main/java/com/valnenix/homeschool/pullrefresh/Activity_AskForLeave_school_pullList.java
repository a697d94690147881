/*
 * Lists the leave requests submitted to a teacher as a pull-to-refresh list on BaseXListView. The
 * constructor names the "results" array and starts a refresh, and getDataSource fetches pages by
 * the teacher's user id. getView fills each row with a status icon, creation date, date range and
 * student name. Tapping a row opens the school-side leave detail screen and passes the full
 * record, including studentLeaveId.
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
import com.valnenix.homeschool.Activity_School_ApplicationForLeaveInfo;
import com.valnenix.homeschool.R;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AskForLeave_school_pullList extends BaseXListView {

	/**
	 * Used by the click handler as an Activity, so the list must be created with an Activity
	 * context.
	 */
	private Context context;
	
	public Activity_AskForLeave_school_pullList(Context context, int layoutresid) {
		super(context, R.layout.forumpostlist);
		
		this.context = context;
		this.setArrayName("results");
		super.startRefresh();
	}
	
public JSONObject getDataSource(int pageIndex)throws NetConnectionException, JSONException {
		
		// Unlike the family history list, this query is keyed only by the teacher user id from
		// Data, with no student id; a fixed 6 and the page index go with it.
		return BaseDataService.getStudentLeaveListByTeacher(Data.getInstance().teacherUserId, 6, pageIndex);
	}
	

	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// Positions beyond items return convertView untouched; valid positions always get a
		// freshly inflated row.
		if (position < items.size())
		{
			convertView = inflater.inflate(R.layout.activity_applicationforleave_layout, null);
			
			RoundAngleImageView ispermitimg = (RoundAngleImageView) convertView.findViewById(R.id.ispermitimg);
			
			final Map map = (Map) items.get(position);
			// Every field is read through toString, so each key must be present or a
			// NullPointerException is thrown; state must also parse as an integer.
			final int state = new Integer(map.get("state").toString());
			final String content=map.get("content").toString();
			final String studentName=map.get("studentName").toString();
			final String startDate=map.get("startDate").toString();
			final String relationShip=map.get("relationShip").toString();
			final String studentLeaveId=map.get("studentLeaveId").toString();
			final String endDate=map.get("endDate").toString();
			final String createDate =map.get("createDate").toString();
			
			TextView askForleaveMonth=(TextView)convertView.findViewById(R.id.askForleaveMonth);
			TextView askForLeaveDate=(TextView)convertView.findViewById(R.id.askForLeaveDate);
			TextView name=(TextView) convertView.findViewById(R.id.name);
			
			
			
			// Texts are set before the state check, so a row with an unrecognised state still
			// shows its dates and name, only without an icon.
			askForleaveMonth.setText(createDate);
			// Start "A" and end "B" display as "A-B".
			askForLeaveDate.setText(startDate+"-"+endDate);
			name.setText(studentName);

		    // The else-if chain applies at most one icon per row, for state 1, 2 or 3.
		    if(state==1){
		    	ImageUtils.setRoundByImg(context, 30, ispermitimg, R.drawable.permitting);
		    }else if(state==2){
		    	ImageUtils.setRoundByImg(context, 30, ispermitimg, R.drawable.permitted);
		    }else if(state==3){
		    	ImageUtils.setRoundByImg(context, 30, ispermitimg, R.drawable.nopermit);
		    }
		    convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Start and end dates go as separate extras here, unlike the history list,
					// which sends one joined string. The detail screen is started with request
					// code 0 and a slide-in transition.
					Intent mIntent = new Intent();
					mIntent.setClass(Activity_AskForLeave_school_pullList.this.context, Activity_School_ApplicationForLeaveInfo.class);
					mIntent.putExtra("state", state);
					mIntent.putExtra("content", content);
					mIntent.putExtra("studentName", studentName);
					mIntent.putExtra("createDate", createDate);
					mIntent.putExtra("startDate", startDate);
					mIntent.putExtra("endDate", endDate);
					mIntent.putExtra("relationShip", relationShip);
					mIntent.putExtra("studentLeaveId", studentLeaveId);
					((Activity) Activity_AskForLeave_school_pullList.this.context).startActivityForResult(mIntent,0);
					((Activity) Activity_AskForLeave_school_pullList.this.context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}

			});
		
		}
		return convertView;
	}

}
