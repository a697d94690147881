/*
 * Drives the portrait change on the personal info screen with Robolectric. Each test signs the
 * teacher in, sets the shadowed storage card state and launches the screen. It then opens the
 * picture chooser popup and feeds results back through receiveResult, the way the gallery, camera
 * or crop app would answer. The gallery path checks that the picked uri goes on to a crop intent
 * that asks for return-data, and that the cropped bitmap is uploaded, shown, and served back by
 * the server byte for byte. MediaStoreProvider is registered under the MediaStore authority so the
 * camera path can record which file was scanned.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valnenix.AppTest;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Portrait change on the teacher's personal info screen (reached from the settings in Activity_School_SetTest). */
public class Activity_School_PersonalInfoTest extends AppTest {

	/**
	 * Action of the crop intent the screen starts after a pick or a shot; each crop intent's
	 * action is compared against it.
	 */
	private static final String CROP = "com.android.camera.action.CROP";

	/**
	 * The screen under test, set by openAsTeacher, so every test must call that before choose or
	 * portrait.
	 */
	private Activity_School_PersonalInfo info;

	/** Signs the teacher in and opens the personal info screen with the storage card in the given state. */
	private void openAsTeacher(String cardState) throws Exception {
		signIn(TEACHER, PASSWORD);
		// Set after signIn and before launch so the screen sees this card state when it starts;
		// MEDIA_REMOVED makes the portrait tap show the no-card toast instead of the chooser.
		ShadowEnvironment.setExternalStorageState(cardState);
		info = launch(Activity_School_PersonalInfo.class);
	}

	/** Taps the portrait row and then the given entry of the picture chooser; returns the intent it starts. */
	private Intent choose(int entry) throws Exception {
		click(info, R.id.school_personalInfoPortrait_linear);
		// The chooser is a popup window, not an activity, so the entry is found in the latest
		// popup's content view and clicked directly.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		return nextIntent();
	}

	private ImageView portrait() {
		return (ImageView) info.findViewById(R.id.portrit);
	}

	@Test
	public void galleryPictureIsCroppedUploadedAndKeptAsTheTeachersPortrait() throws Exception {
		openAsTeacher(Environment.MEDIA_MOUNTED);
		// Waits for the image loader's rounded drawable, so the seeded portrait has loaded before
		// teachericon is read and then changed.
		waitUntil("the teacher's portrait", () -> portrait().getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		String seeded = Data.getInstance().teachericon;

		Intent pick = choose(R.id.galley_pic);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Answers the pick as the gallery would, with the image uri as data; the screen is
		// expected to start the crop next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = nextIntent();
		assertEquals(CROP, crop.getAction());
		assertEquals(picture, crop.getData());
		assertTrue(crop.getBooleanExtra("return-data", false));

		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("修改成功！");
		// The crop returned a 300 by 300 bitmap but the shown bitmap must be 600 wide, so this
		// assertion fixes the size the screen displays.
		assertEquals(600, ((BitmapDrawable) portrait().getDrawable()).getBitmap().getWidth());

		// the server keeps it: the next sign-in hands out the new icon, served as the very file uploaded
		String icon = Data.getInstance().teachericon;
		// teachericon must change from the seeded value, or the comparison with the next sign-in's
		// icon below would prove nothing.
		assertNotEquals(seeded, icon);
		assertEquals(icon, BaseDataService.loginUser(TEACHER, PASSWORD, 1).getJSONObject("result").getString("icon"));
		try (InputStream served = new URL(Define.BASEADDR + icon).openStream()) {
			// The expected bytes are read from temp_photo.jpg under Define.getPathBase(), where
			// the upload is expected to have been written; the same bytes must come back from
			// BASEADDR plus the icon path.
			assertArrayEquals(Files.readAllBytes(Paths.get(Define.getPathBase() + "temp_photo.jpg")), served.readAllBytes());
		}
	}

	@Test
	public void aCropAnsweredWithoutAPictureLeavesThePortrait() throws Exception {
		openAsTeacher(Environment.MEDIA_MOUNTED);
		String seeded = Data.getInstance().teachericon;
		Intent pick = choose(R.id.galley_pic);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A crop answered with RESULT_OK but no data extra must not upload anything, so
		// teachericon keeps its seeded value.
		shadowOf(info).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent());
		assertEquals(seeded, Data.getInstance().teachericon);
	}

	/** The phone's media store: Android has it scan the camera's file:// output and gives the camera a content uri for it. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Path passed to call(). It is static because Robolectric creates the provider instance,
		 * and the camera test reads it after the shot.
		 */
		static String scanned;
		public Bundle call(String method, String path, Bundle extras) {
			scanned = path;
			Bundle out = new Bundle();
			// Every call answers with the same content uri, whatever path was scanned.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		public boolean onCreate() { return true; }
		/**
		 * The remaining overrides return null or 0 and fill in ContentProvider's abstract methods.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraShotIsCroppedFromTheFileTheCameraWroteOnlyWhenTaken() throws Exception {
		openAsTeacher(Environment.MEDIA_REMOVED);
		click(info, R.id.school_personalInfoPortrait_linear);
		// With the card removed, the portrait tap gives the no-card toast and does not open the
		// chooser.
		waitForToast("没有内存卡");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered before the camera entry is chosen, so the screen's scan request reaches this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent shot = choose(R.id.camera_pic);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// A cancelled shot must start nothing: choose already took the capture intent, so a null
		// next activity shows no crop was launched.
		shadowOf(info).receiveResult(shot, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = nextIntent();
		assertEquals(CROP, crop.getAction());
		// The crop's data must be the path the provider was asked to scan; both sides are compared
		// as File objects so the path strings are normalised first.
		assertEquals(new File(MediaStoreProvider.scanned), new File(crop.getData().getPath()));
	}
}
