/*
 * Drives the account screens through their views in Robolectric, against a server that the Backend
 * helpers reach and query. Each test opens an activity from an intent, types into fields, clicks,
 * and waits for asynchronous replies with waitFor. It then checks the latest toast, the shared
 * preferences from sp(), the UserInfo singleton or the server itself. Screens are chained by
 * taking the intent a screen started with next and opening it with open; answer is called once the
 * child finishes, and the parent's reaction is asserted after it. logsIn checks a phone and
 * password straight against the server, without any screen.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.answer;
import static com.dalvavo.flycar.Backend.newPhone;
import static com.dalvavo.flycar.Backend.next;
import static com.dalvavo.flycar.Backend.open;
import static com.dalvavo.flycar.Backend.sms;
import static com.dalvavo.flycar.Backend.sp;
import static com.dalvavo.flycar.Backend.text;
import static com.dalvavo.flycar.Backend.toast;
import static com.dalvavo.flycar.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalvavo.flycar.activity.ForgetpasswordActivity;
import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.ModifyNickname;
import com.dalvavo.flycar.activity.ModifyPhonenumber;
import com.dalvavo.flycar.activity.RegistActivity;
import com.dalvavo.flycar.activity.UserInfoActivity;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SHA1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Register, log in, reset the password, the profile and its two edit screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Asks the account route with the password as a hex SHA-1 digest and a fixed device token, and
	 * is true only when the reply's code field is the string "200". The digest is the same form
	 * the app stores, as the password check after logging in from my info shows. It lets a test
	 * prove which password the server now accepts without going through LoginActivity.
	 */
	private static boolean logsIn(String phone, String password) throws Exception {
		return "200".equals(Backend.get("/account?mobilePhone=" + phone + "&code=" + SHA1.hex_sha1(password)
				+ "&deviceToken=x").getString("code"));
	}

	@Test
	public void registersWithTheSmsCodeThenLogsInAtOnceAndAnswers888() throws Exception {
		// The requestCode extra decides the result: after the automatic login the test expects
		// result code 888, the value passed here.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("requestCode", 888);
		LoginActivity login = open(start);
		Backend.click(login, R.id.btn_regist);
		Intent toRegist = next(login, RegistActivity.class);
		RegistActivity regist = open(toRegist);

		String phone = newPhone();
		type(regist, R.id.edit_phoneNumber, phone);
		// A valid number makes the code button show the sending toast and turn into an unclickable
		// countdown whose label ends in the seconds unit.
		Backend.click(regist, R.id.btn_checkNum);
		assertEquals("验证码发送中,请稍后...", toast());
		assertTrue(text(regist, R.id.btn_checkNum).endsWith("秒"));
		assertFalse(regist.findViewById(R.id.btn_checkNum).isClickable());
		// sms returns the code the server sent to this number.
		type(regist, R.id.edit_smsCode, sms(phone));
		type(regist, R.id.edit_passWord, "abc123");
		// Thirty seconds of main-looper time runs the countdown out, after which the button shows
		// its resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新发送", text(regist, R.id.btn_checkNum));

		// Registering finishes RegistActivity with a success toast, but LoginActivity finishes
		// only after the registration is answered to it, logging the new account in by itself.
		Backend.click(regist, R.id.btn_regist);
		Backend.waitFor(regist::isFinishing);
		assertEquals("注册成功", toast());
		answer(regist, login, toRegist);

		Backend.waitFor(login::isFinishing);
		assertEquals(888, shadowOf(login).getResultCode());
		// The login is stored: the flag and phone in preferences, and the same phone and token in
		// the UserInfo singleton.
		assertTrue(sp().getBoolean("isLogin", false));
		assertEquals(phone, sp().getString("mobilePhone", null));
		assertEquals(phone, UserInfo.getInstance().getMobilePhone());
		assertEquals(sp().getString("token", null), UserInfo.getInstance().getToken());
	}

	@Test
	public void registerChecksThePhoneTheCodeAndThePassword() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Seven digits: the code button refuses the number at once, and its label stays the
		// initial one.
		type(regist, R.id.edit_phoneNumber, "1380000");
		Backend.click(regist, R.id.btn_checkNum);
		assertEquals("请输入正确的手机号码", toast());
		assertEquals("获取验证码", text(regist, R.id.btn_checkNum));
		// The register button checks its fields in order: the phone, then a code of exactly four
		// characters, then a password of 6 to 12 characters. Each step fixes one field to reach
		// the next check; "abc12" is five characters.
		Backend.click(regist, R.id.btn_regist);
		assertEquals("请输入正确的11位手机号码", toast());

		type(regist, R.id.edit_phoneNumber, newPhone());
		type(regist, R.id.edit_smsCode, "123");
		Backend.click(regist, R.id.btn_regist);
		assertEquals("请输入长度为4的验证码", toast());
		type(regist, R.id.edit_smsCode, "1234");
		type(regist, R.id.edit_passWord, "abc12");
		Backend.click(regist, R.id.btn_regist);
		assertEquals("请输入6~12位数的密码", toast());

		// A code the server never sent: its message shows and the screen stays.
		type(regist, R.id.edit_passWord, "abc123");
		Backend.click(regist, R.id.btn_regist);
		// The server's error arrives after the click returns, so the test waits for its toast
		// instead of reading it at once.
		Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(regist.isFinishing());
	}

	@Test
	public void logsInFromMyInfoAndAnswers111WithThePhone() throws Exception {
		// newAccount creates an account with this password and returns its phone number.
		String phone = Backend.newAccount("abc123");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.click(home.get(), R.id.btn_myCar);
		// Idling lets the tab switch take effect before the login tip is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Backend.click(home.get(), R.id.text_loginTip);
		Intent request = next(home.get(), LoginActivity.class);
		// Home is paused while login is in front and resumed after the answer, so its resume shows
		// the logged-in phone.
		home.pause();

		LoginActivity login = open(request);
		type(login, R.id.edit_userNum, phone);
		type(login, R.id.edit_password, "abc123");
		Backend.click(login, R.id.btn_login);
		// While the request is pending the button shows its busy label.
		assertEquals("登录中...", text(login, R.id.btn_login));
		Backend.waitFor(login::isFinishing);
		// Started from home, LoginActivity answers with result code 111 and the phone in the
		// userNumber extra.
		assertEquals(111, shadowOf(login).getResultCode());
		assertEquals(phone, shadowOf(login).getResultIntent().getStringExtra("userNumber"));
		assertTrue(sp().getBoolean("isLogin", false));
		// Preferences keep the user id and the SHA-1 digest of the password, not the plain text.
		assertEquals(UserInfo.getInstance().getId(), sp().getString("id", null));
		assertEquals(SHA1.hex_sha1("abc123"), sp().getString("password", null));

		answer(login, home.get(), request);
		home.resume();
		assertEquals(phone, text(home.get(), R.id.text_loginTip));
	}

	@Test
	public void loginChecksThePhoneTheNetworkAndShowsTheServersMessage() throws Exception {
		String phone = Backend.newAccount("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_userNum, "1390000");
		type(login, R.id.edit_password, "abc123");
		Backend.click(login, R.id.btn_login);
		assertEquals("请输入正确的11位手机号码", toast());

		type(login, R.id.edit_userNum, phone);
		// Clearing the shadow's active network makes login fail with the network toast at once;
		// the original network info is kept so it can be put back.
		ConnectivityManager connectivity = login.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Backend.click(login, R.id.btn_login);
		assertEquals("登录失败，请检查网络设置", toast());
		// Back from registering another account, whose automatic login finds no network either.
		Backend.click(login, R.id.btn_regist);
		// A result carrying userNumber and password makes LoginActivity log in automatically,
		// which meets the same network check.
		shadowOf(login).receiveResult(next(login, RegistActivity.class), Activity.RESULT_OK, new Intent()
				.putExtra("userNumber", Backend.newAccount("abc123")).putExtra("password", "abc123"));
		assertEquals("登录失败，请检查网络设置", toast());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		type(login, R.id.edit_userNum, phone);
		type(login, R.id.edit_password, "abc999");
		// A wrong password reaches the server, whose message shows. The button returns to its
		// start label and is clickable again, and the login flag stays false.
		Backend.click(login, R.id.btn_login);
		Backend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("开始", text(login, R.id.btn_login));
		assertTrue(login.findViewById(R.id.btn_login).isClickable());
		assertFalse(sp().getBoolean("isLogin", false));
	}

	@Test
	public void resetsAForgottenPasswordAndFillsThePhoneOnLogin() throws Exception {
		String phone = Backend.newAccount("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Backend.click(login, R.id.btn_forgetPassword);
		Intent request = next(login, ForgetpasswordActivity.class);
		ForgetpasswordActivity forget = open(request);

		type(forget, R.id.edit_phoneNumber, phone);
		Backend.click(forget, R.id.btn_testCode);
		assertEquals("验证码发送中,请稍后...", toast());
		String code = sms(phone);
		// Picks a code sure to differ from the real one: "0001" when the real code is "0000",
		// otherwise "0000".
		type(forget, R.id.edit_testCode, code.equals("0000") ? "0001" : "0000");
		type(forget, R.id.edit_passWord, "new456");
		Backend.click(forget, R.id.confirm);
		// The server refuses the wrong code and the screen stays open for another try.
		Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());

		type(forget, R.id.edit_testCode, code);
		Backend.click(forget, R.id.confirm);
		// With the real code the reset succeeds; after the answer, the login screen's phone field
		// holds the reset number.
		Backend.waitFor(forget::isFinishing);
		assertEquals("修改密码成功", toast());
		answer(forget, login, request);
		assertEquals(phone, text(login, R.id.edit_userNum));
		// The server now takes only the new password.
		assertTrue(logsIn(phone, "new456"));
		assertFalse(logsIn(phone, "abc123"));
	}

	@Test
	public void profileTakesACroppedAvatarThatMyInfoShows() throws Exception {
		// Logs a user in so UserInfo holds the profile that the screen shows.
		Backend.logIn();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.click(home.get(), R.id.btn_myCar);
		shadowOf(Looper.getMainLooper()).idle();
		Backend.click(home.get(), R.id.image_userInfo);
		Intent request = next(home.get(), UserInfoActivity.class);
		home.pause();
		UserInfoActivity info = open(request);
		assertEquals(UserInfo.getInstance().getNickname(), text(info, R.id.btn_nickName));
		assertEquals(UserInfo.getInstance().getMobilePhone(), text(info, R.id.btn_phoneNumber));

		// Tapping the avatar row opens a dialog; its album choice starts a pick intent.
		Backend.click(info, R.id.relative_userLogo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_fromAlbum).performClick();
		Intent album = Backend.started(info);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// A picked image URI comes back, and the screen starts another activity with that URI as
		// its data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, Backend.started(info).getData());

		Backend.click(info, R.id.relative_userLogo);
		// The camera choice closes the dialog and starts an image capture.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_takePic).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent camera = Backend.started(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with no intent at all, and the screen still starts a crop.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = Backend.started(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The bitmap in the crop result's data extra is written to the avatar file and shown as
		// the profile image.
		Bitmap avatar = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
		assertTrue(new File(Constants.USER_LOGO).exists());
		assertEquals(avatar, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageView_userLogo))
				.getDrawable()).getBitmap());

		// Back answers 112; after home resumes, its avatar is 200 pixels wide, the width of the
		// cropped bitmap.
		Backend.click(info, R.id.btn_back);
		assertEquals(112, shadowOf(info).getResultCode());
		answer(info, home.get(), request);
		home.resume();
		ImageView shown = (ImageView) home.get().findViewById(R.id.image_userInfo);
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void profileChangesTheNicknameAndThePhoneOnTheServerAndKeepsThemOnARestart() throws Exception {
		Backend.logIn();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Backend.click(info, R.id.relative_userNickname);
		Intent request = next(info, ModifyNickname.class);
		ModifyNickname nickname = open(request);
		// A saved nickname updates the singleton at once, and the profile screen after the answer.
		type(nickname, R.id.edit_nickName, "老鱼");
		Backend.click(nickname, R.id.btn_save);
		Backend.waitFor(nickname::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("老鱼", UserInfo.getInstance().getNickname());
		answer(nickname, info, request);
		assertEquals("老鱼", text(info, R.id.btn_nickName));

		Backend.click(info, R.id.relative_phoneNumber);
		request = next(info, ModifyPhonenumber.class);
		ModifyPhonenumber phone = open(request);
		// Changing the phone takes a fresh number, the code sent to that number and the current
		// password.
		String newPhone = newPhone();
		type(phone, R.id.edit_phoneNumber, newPhone);
		Backend.click(phone, R.id.btn_testCode);
		type(phone, R.id.edit_testCode, sms(newPhone));
		type(phone, R.id.edit_passWord, "abc123");
		Backend.click(phone, R.id.confirm);
		Backend.waitFor(phone::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(newPhone, UserInfo.getInstance().getMobilePhone());
		answer(phone, info, request);
		assertEquals(newPhone, text(info, R.id.btn_phoneNumber));
		// The server moves the account: the new number logs in with the old password.
		assertTrue(logsIn(newPhone, "abc123"));

		// restart returns a new HomeActivity; its login tip and a freshly opened profile show that
		// both changes outlived the restart.
		HomeActivity home = Backend.restart();
		assertEquals(newPhone, text(home, R.id.text_loginTip));
		Backend.click(home, R.id.image_userInfo);
		UserInfoActivity again = open(next(home, UserInfoActivity.class));
		assertEquals("老鱼", text(again, R.id.btn_nickName));
	}

	@Test
	public void editScreensCheckTheirInput() throws Exception {
		Backend.logIn();
		ModifyNickname nickname = Robolectric.buildActivity(ModifyNickname.class).setup().get();
		// An empty nickname is refused at once.
		Backend.click(nickname, R.id.btn_save);
		assertEquals("输入内容不能为空", toast());

		ModifyPhonenumber phone = Robolectric.buildActivity(ModifyPhonenumber.class).setup().get();
		type(phone, R.id.edit_phoneNumber, "1370000");
		// The checks run in the same order as when registering: number format on the code button,
		// then eleven digits on confirm, then the code, then a password of 6 to 12 characters.
		// Here a three-character code gets its own message.
		Backend.click(phone, R.id.btn_testCode);
		assertEquals("请输入正确的手机号码", toast());
		Backend.click(phone, R.id.confirm);
		assertEquals("请输入正确的11位手机号码", toast());
		String number = newPhone();
		type(phone, R.id.edit_phoneNumber, number);
		Backend.click(phone, R.id.btn_testCode);
		type(phone, R.id.edit_testCode, "123");
		Backend.click(phone, R.id.confirm);
		assertEquals("请输入正确的验证码", toast());
		type(phone, R.id.edit_testCode, sms(number));
		type(phone, R.id.edit_passWord, "abc");
		Backend.click(phone, R.id.confirm);
		assertEquals("请输入6~12位数的密码", toast());

		// The server checks the account's password, and the code against the number sent.
		type(phone, R.id.edit_passWord, "abc999");
		Backend.click(phone, R.id.confirm);
		Backend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(phone, R.id.edit_passWord, "abc123");
		// The password is now right, but the number differs from the one the code was sent to, so
		// the server rejects the code and the screen stays.
		type(phone, R.id.edit_phoneNumber, newPhone());
		Backend.click(phone, R.id.confirm);
		Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phone.isFinishing());
	}
}
