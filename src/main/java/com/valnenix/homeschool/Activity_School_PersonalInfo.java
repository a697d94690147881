/*
 * Shows the signed-in user's profile from Data.getInstance() and lets the user replace the
 * portrait. onCreate builds the views, wires the clicks and fills them in showTeacherInfo. Tapping
 * the portrait row opens a popup that starts the gallery or the camera, and each result is passed
 * to crop(). The cropped bitmap is saved, wrapped in a one-entry list and uploaded by
 * modifyPortrait on a worker thread, with mHandler carrying the outcome back to the UI thread. The
 * phone row opens a separate screen, and onResume reloads the phone text from Data on every
 * return.
 */
package com.valnenix.homeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Activity_School_PersonalInfo extends Activity implements OnClickListener {
	private LinearLayout back,school_personalInfoPortrait_linear,school_personalInfoPhone_linear;
	private RoundAngleImageView portrit;
	private TextView portritName,sexName,studentName,position,schoolName,phone;
	
	private Context context;

	/**
	 * Request codes keep the three onActivityResult branches apart; each is used with exactly one
	 * startActivityForResult call.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The same name is used for two files: the camera output in the external storage root, and the
	 * saved crop under Define.getPathBase(), which is the one uploaded.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set in onActivityResult from the same path the camera wrote to, not in camera() itself.
	 */
	private File tempFile;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the upload thread run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Latest cropped and scaled bitmap; written on the UI thread and read later when the runnable
	 * posted by modifyPortrait runs.
	 */
	private Bitmap bm;
	/**
	 * Raw list of maps with the keys path and bitmap; it is cleared before each upload, so it
	 * holds one entry.
	 */
	private List listBm=new ArrayList();
	private String fileUlr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.activity_personalinfo_school);
		SystemUtil.initState(Activity_School_PersonalInfo.this, R.id.ll_bar);
		
		// initView must run first, because initClick and showTeacherInfo use the fields it fills.
		initView();
		initClick();
		showTeacherInfo();
		
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				Activity_School_PersonalInfo.this.finish();
			}
		});
		// Swipes on linear go to the sliding layout, and its finish callback closes the screen
		// with a plain finish().
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		portrit = (RoundAngleImageView) findViewById(R.id.portrit);
		portritName = (TextView) findViewById(R.id.portritName);
		studentName = (TextView) findViewById(R.id.studentName);
		schoolName = (TextView) findViewById(R.id.schoolName);
		position = (TextView) findViewById(R.id.position);
		sexName = (TextView) findViewById(R.id.sexName);
		phone = (TextView) findViewById(R.id.phone);
		school_personalInfoPortrait_linear = (LinearLayout) findViewById(R.id.school_personalInfoPortrait_linear);
		school_personalInfoPhone_linear = (LinearLayout) findViewById(R.id.school_personalInfoPhone_linear);
	}

	private void showTeacherInfo() {
		// A stored icon path takes priority: the portrait loads from Define.BASEADDR plus that
		// path and portritName keeps its layout text. Without an icon, the name text is set
		// instead, the student name when flag is 1 and the teacher username otherwise.
		if(!TextUtils.isEmpty(Data.getInstance().teachericon)){
			ImageUtils.setRoundByUrl(context, 30, portrit, Define.BASEADDR+Data.getInstance().teachericon);
		}else if(Data.getInstance().flag==1){
			portritName.setText(Data.getInstance().studentName);
		}else {
			portritName.setText(Data.getInstance().teacherUsername);
		}
		
		// A flag of 1 selects the student-side fields for the name and the sex; any other value
		// selects the teacher fields.
		if(Data.getInstance().flag==1){
			studentName.setText(Data.getInstance().username);
		}else {
			studentName.setText(Data.getInstance().teacherUsername);
		}
		
		schoolName.setText(Data.getInstance().studentSchool);
		position.setText(Data.getInstance().teacherPosition);
		int sex=Data.getInstance().flag==1?Data.getInstance().sex:Data.getInstance().teacherSex;
		// Sex 1 and sex 0 each set a label; any other value leaves sexName as laid out.
		if(sex==1){
			sexName.setText("男");
		}else if(sex==0){
			sexName.setText("女");
		}
		phone.setText(Data.getInstance().teacherMobile);
	}


	private void initClick() {
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Activity_School_PersonalInfo.this.finish();
				Activity_School_PersonalInfo.this.overridePendingTransition(0, R.anim.base_slide_right_out);
			};
		});
		school_personalInfoPortrait_linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出头像选择
				showPictureSelector(v);
			}
		});
		// Only the phone row goes through the activity's own onClick; the back and portrait rows
		// have inline listeners.
		school_personalInfoPhone_linear.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.school_personalInfoPhone_linear:
			mIntent = new Intent(context, Activity_Family_ContactPhone.class);
			// The current phone text is passed on. On return, onResume reads the number from Data,
			// not from a result of the other screen.
			mIntent.putExtra("phone", phone.getText().toString());
			break;
		default:
			break;
		}
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	public void showPictureSelector(View view) {
		// Without mounted external storage, no popup opens and only a message is shown.
		if (hasSdcard()) {
			View layout = getLayoutInflater().inflate(
					R.layout.popselect_pic, null);
			TextView galley_pic = (TextView) layout
					.findViewById(R.id.galley_pic);
			TextView camera_pic = (TextView) layout
					.findViewById(R.id.camera_pic);
			TextView cacle = (TextView) layout.findViewById(R.id.cacle);
			// 创建一个PopupWindow对象
			final PopupWindow popupWindow = new PopupWindow(
					layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// 设置PopupWindow以外部分的背景颜色 有一种变暗的效果
			popupWindow.setFocusable(true);
			// Being focusable and having a background drawable lets outside touches and the back
			// key dismiss the popup.
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dr = new ColorDrawable(0xb0555555); // 半透明灰色
			popupWindow.setBackgroundDrawable(dr);
			// 设置PopupWindow显示的位置
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			galley_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//进入相册
					gallery();
					// Each choice starts its intent and then dismisses the popup; the results come
					// back through onActivityResult.
					popupWindow.dismiss();
				}
			});
			camera_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					camera();
					popupWindow.dismiss();
				}
			});
			cacle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			// The popup fills the screen, so a tap on the dimmed area around the option rows also
			// closes it.
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

		} else {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "没有内存卡");
		}
	}
	//由照片选择放入头像
	public void gallery() {
		// ACTION_PICK with an image type lets the user choose an existing image, whose Uri arrives
		// in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 设置文件类型
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 通过照相机获取图片
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// EXTRA_OUTPUT makes the camera write the photo to this fixed path. When storage is
			// unmounted the extra is skipped, and onActivityResult then skips cropping as well.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	//剪切图片
	private void crop(Uri uri) {
		// Uses the camera app's crop action. A 1:1 aspect ratio and a 300 by 300 output with
		// return-data true make the cropped bitmap come back in the data extra that
		// onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	/**
	 * Gallery or camera results are sent on to crop(). The crop result is saved and uploaded,
	 * and shown once the server has it. A RESULT_CANCELED result is ignored, as is a crop result
	 * without a bitmap.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch checks only that data is present, and its Uri goes straight to crop.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 结果码不等于取消时候
			if (resultCode != RESULT_CANCELED) {
				if (hasSdcard()) {
					// The camera result carries no Uri here, so the file is located again from the
					// same name used in camera().
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				}
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode != RESULT_CANCELED && data != null && data.getParcelableExtra("data") != null) {
				if (listBm!=null) {
					// Cleared so the upload list carries only this crop, not earlier ones.
					listBm.clear();
				}
				fileUlr=Define.getPathBase()+PHOTO_FILE_NAME;
				bm = data.getParcelableExtra("data");
				//缩放图片，保存本地后上传
				bm=ImageUtils.scaleBitmap(bm, 600, 600);
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
				Map map=new HashMap();
				map.put("path", fileUlr);
				map.put("bitmap", bm);
				listBm.add(map);
				// The upload always uses teacherUserId, whatever the flag is.
				modifyPortrait(Data.getInstance().teacherUserId, listBm);
			}

		}
	}

	/**
	 * Uploads on a worker thread. On code 100, the returned icon is stored in Data, so
	 * showTeacherInfo builds its URL from it next time, and the new bitmap is shown. Otherwise a
	 * message says why and the old portrait stays on screen.
	 */
	private void modifyPortrait(final String userId,final List imgs) {
		// The network call runs off the UI thread; UI changes go through mHandler.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.teacherIcon(userId, imgs);
					// Only code 100 counts as success; any other code keeps the old icon value in
					// Data.
					if (jsonData.getInt("code") == 100) {
						Data.getInstance().teachericon = jsonData.getString("icon");
						mHandler.post(new Runnable() {
							public void run() {
								// bm is read when this runnable runs, so it shows whatever bitmap
								// the field holds at that moment.
								portrit.setImageBitmap(bm);
							}
						});
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改成功！");
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only the phone is refreshed, so a number changed on the contact screen shows on return;
		// the other fields are filled once in onCreate.
		phone.setText(Data.getInstance().teacherMobile);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after the default back handling so the screen slides out to
		// the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
