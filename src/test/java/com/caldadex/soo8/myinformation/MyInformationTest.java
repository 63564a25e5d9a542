/*
 * Tests MyInformation, the user's own profile, against the backend. open() waits until both
 * profile loads have answered. edit() and returnResult() then replay the start-for-result round
 * trip by hand: they build the editor from the intent the screen started, wait for it to finish
 * and hand its result back. Edits are checked in three places: the backend user record, the
 * screen's text views and the cached values in SharedPreferences. Further tests cover the
 * refusals, the gallery and camera avatar flows, and the upload.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** My personal information and its edits (name, signature, gender). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyInformationTest {

	/** Opens the screen and waits for the server's answer (the account number row). */
	static MyInformation open() throws InterruptedException {
		// The load counts as done only when the account number row has text and no thread is
		// running code from a MyInformation inner class.
		final MyInformation screen = Robolectric.buildActivity(MyInformation.class, new Intent()).setup().get();
		// both loads (onCreate's and onResume's) answered, so neither lands after an edit
		waitFor(() -> !text(screen, R.id.tv_sou8Number).isEmpty() && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("MyInformation$")));
		// Runs what the finished loads posted to the main thread before the test edits anything.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Taps a row of the screen, opens the editor it starts for a result, and hands the editor's result back once it finishes. */
	static <T extends Activity> T edit(MyInformation screen, int row, Class<T> editor) {
		// The row starts its editor for a result; the editor is built from that same intent, so it
		// sees the screen's extras.
		screen.findViewById(row).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	static void returnResult(MyInformation screen, Activity editor) throws InterruptedException {
		// The result is handed back with the editor's own intent, the intent the screen started it
		// with, so the screen can match its request.
		waitFor(editor::isFinishing);
		shadowOf(screen).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	static ListView list(View v) {
		// Depth-first search of the view tree; returns the first ListView found, or null if there
		// is none.
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Taps the avatar, chooses the gallery; the gallery app answers with a picture, the crop app with its output over it. */
	static void pickFromGallery(Activity screen) throws Exception {
		screen.findViewById(R.id.imageView_picture).performClick();
		// Item 1 of the avatar dialog's list is the gallery.
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1); // 相册
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 64 by 64 PNG, whose width the upload test later reads back.
			Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery answers with the file's Uri; the screen must then start a crop, whose empty
		// OK result ends the flow.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void showsMyInformationAndRenames() throws Exception {
		Backend.User me = Session.login("13830000071", "Me");
		me.signature = "hello";
		me.gender = "GIRL";
		me.region = "广东 深圳";

		MyInformation screen = open();
		assertEquals("hello", text(screen, R.id.textView_signature));
		assertEquals("Me", text(screen, R.id.tv_nickName));
		// Gender "GIRL" is shown as the female label, not the raw value.
		assertEquals("女", text(screen, R.id.textView_gender));
		assertEquals("广东 深圳", text(screen, R.id.textView_address));
		assertEquals("13830000071", text(screen, R.id.tv_phoneNumber));

		MyInformationChangeName editor = edit(screen, R.id.rl_nickname, MyInformationChangeName.class);
		assertEquals("Me", ((EditText) editor.findViewById(R.id.editText_change)).getText().toString());
		((EditText) editor.findViewById(R.id.editText_change)).setText("小明");
		editor.findViewById(R.id.right_btn).performClick();
		// The rename must reach the backend, the screen and the cached "nickname" preference.
		returnResult(screen, editor);
		assertEquals("小明", me.nickname);
		assertEquals("小明", text(screen, R.id.tv_nickName));
		assertEquals("小明", SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getValue("nickname"));
	}

	@Test
	public void changesSignatureThenGenderTwiceKeepingSignatureAndName() throws Exception {
		Backend.User me = Session.login("13830000072", "Me");
		MyInformation screen = open();

		MyInformationChangeSignature editor = edit(screen, R.id.relativeLayout_signature, MyInformationChangeSignature.class);
		((EditText) editor.findViewById(R.id.editText_change)).setText("去旅行");
		editor.findViewById(R.id.right_btn).performClick();
		returnResult(screen, editor);
		assertEquals("去旅行", me.signature);
		assertEquals("去旅行", text(screen, R.id.textView_signature));

		screen.findViewById(R.id.relativeLayout_gender).performClick();
		ListView choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Item 1 of the gender list is female; the screen changes at once, while the backend is
		// awaited.
		choices.performItemClick(null, 1, 1);
		assertEquals("女", text(screen, R.id.textView_gender));
		waitFor(() -> "GIRL".equals(me.gender));
		// Changing the gender leaves the signature set just before it unchanged.
		assertEquals("去旅行", me.signature);

		// a second gender change sends the name on screen: it stays the account's name, not the phone
		screen.findViewById(R.id.relativeLayout_gender).performClick();
		// Item 0 is male.
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		waitFor(() -> "MAN".equals(me.gender));
		assertEquals("Me", me.nickname);
		assertEquals("Me", text(screen, R.id.tv_nickName));
	}

	@Test
	public void nameMustBeOneToSixCharacters() throws Exception {
		Backend.User me = Session.login("13830000073", "Me");
		MyInformation screen = open();
		MyInformationChangeName editor = edit(screen, R.id.rl_nickname, MyInformationChangeName.class);
		EditText name = (EditText) editor.findViewById(R.id.editText_change);

		name.setText("");
		// An empty name and a name of seven characters are each refused with their own toast.
		editor.findViewById(R.id.right_btn).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("1234567");
		editor.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入名称不能超过6位", ShadowToast.getTextOfLatestToast());
		// Runs 500 ms of queued main-thread work, so any delayed save would have happened; the
		// name stays and the editor stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Me", me.nickname);
		assertTrue(!editor.isFinishing());
	}

	@Test
	public void accountWithoutPhoneCannotEdit() throws Exception {
		// Logs in an account that has no phone number.
		SettingTest.loginRandomAccount();

		final MyInformation screen = Robolectric.buildActivity(MyInformation.class, new Intent()).setup().get();
		// The phone row shows the unbound label and a red point; editing the name and adding
		// through the QR code row are refused with toasts.
		waitFor(() -> "未绑定".equals(text(screen, R.id.tv_phoneNumber)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_phoneNumber_redPoint).getVisibility());
		screen.findViewById(R.id.rl_nickname).performClick();
		assertEquals("绑定手机号才能修改哦", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.rl_qrCode).performClick();
		assertEquals("绑定手机号才能添加哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void phoneRowWithoutNetworkAndCacheDoesNothing() throws Exception {
		Session.login("13972040001", "Me");
		// No active network, and this fresh login has no cached profile.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyInformation screen = Robolectric.buildActivity(MyInformation.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The profile never loaded, so the row does not open anything.
		screen.findViewById(R.id.rl_phoneNumber).performClick();// the profile never came: not known to be unbound
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void cameraPhotoIsCroppedAfterTheScreenWasRecreated() throws Exception {
		Session.login("13830000075", "Me");
		// The controller is kept so that the screen can be recreated while the camera is open.
		org.robolectric.android.controller.ActivityController<MyInformation> controller = Robolectric.buildActivity(MyInformation.class, new Intent()).setup();
		controller.get().findViewById(R.id.imageView_picture).performClick();
		// Item 0 of the avatar dialog's list is the camera; its intent carries extra_file_path.
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0); // 拍照
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		MyInformation recreated = controller.recreate().get(); // the system rebuilt the screen while the camera was open
		// An OK result with request code 0x1001 goes to the new instance, which must still know
		// the photo's path.
		shadowOf(recreated).callOnActivityResult(0x1001, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(recreated).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop opens on the same file path the camera was given, so the path survives
		// recreation.
		assertEquals(camera.getStringExtra("extra_file_path"), crop.getData().getPath());
	}

	@Test
	public void newAvatarFromGalleryIsUploaded() throws Exception {
		final Backend.User me = Session.login("13830000074", "Me");
		MyInformation screen = open();
		pickFromGallery(screen);
		// Waits in turn for the backend URL, the same URL in preferences, and the progress dialog
		// closing.
		waitFor(() -> !me.portraitUrl.isEmpty());
		waitFor(() -> me.portraitUrl.equals(SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getValue("portraitUrl")));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the upload's progress dialog closes
		// the saved photo URL answers the uploaded picture
		byte[] photo = new java.net.URL(me.portraitUrl).openStream().readAllBytes();
		// The picture at the saved URL decodes to the 64-pixel width that was picked.
		assertEquals(64, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}
}
