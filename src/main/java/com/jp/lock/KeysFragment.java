/*
 * Runs a screen for asking that a lock be opened with a key: the key bytes held in MyApplication
 * are turned into a 12-digit hex code and matched against the permitted key lists to fill in the
 * key id, name, device, channel and level. A level-0 key needs two different operators to pass the
 * keypass check and then a photo, while any other level needs a photo and at most one check. The
 * photo is downsampled, uploaded, and then an askkeyopen request carries the picture path, key,
 * operator numbers and device. Progress lives in the Which stage (0, 1, 2), mirrored into
 * MyApplication through setWhich_Apply, and in the apply button's label, which the click handler
 * reads to pick the next step. Four broadcast receivers and the public getbluebooth and
 * willauthorize methods reset or advance that shared state, the latter two through the Handler at
 * the end.
 */
package com.jp.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.example.checkableviewtest.CustomRadioButton;
import com.example.checkableviewtest.CustomRadioGroup;
import com.jp.lock.globar.UploadUtil;
import com.jp.lock.globar.WsGetApply;
import com.jp.lock.globar.WsGetSureUserPwd;
import com.jp.lock.globar.WsGetUpLoadImage;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Request state is kept in fields, not passed as arguments: receivers, click handlers, HTTP
 * callbacks and the Handler all read and overwrite the same fields, so a change to one stage must
 * keep the resets in the other paths in step.
 */
@SuppressLint("NewApi")
public class KeysFragment extends AbFragment {
	private View view;
	private EditText et_userpwd1, et_userpwd2;
	private TextView tv_id, tv_name;
	private Button btn_apply;
	private ImageButton im_picture;
	private AbHttpUtil mAbHttpUtil = null;// 网络请求工具类
	private SharedPreferences sp;
	/**
	 * Written twice per photo: the camera click stores a space-separated time for the local file
	 * name, then UpLoadImage replaces it with a dash-separated time plus .jpg, which is the name
	 * uploaded and the one ApplyMes later sends.
	 */
	private String timeStamp = "";
	/**
	 * Holds the uppercase hex key code that the Handler shows in tv_id; it is emptied at the end
	 * of each apply broadcast and at the start of getblueboothkeys so the next key read is matched
	 * afresh, and willauthorize sets it from its keycode argument.
	 */
	private String value = "";// 锁匙号
	/**
	 * Set by UpLoadImage to PhonePic, a backslash and the key id; ApplyMes sends it together with
	 * timeStamp as PicDir, so an upload must come before the open request is built.
	 */
	private String picdir = "";// 图片路径
	/**
	 * Besides steering the click path, this also decides in ApplyMes whether both operator codes
	 * are mandatory.
	 */
	private Boolean keyLevel = true;// false拍照true不拍照
	private MyApplication myapplication;
	/**
	 * 0 means the first operator check is pending, 1 the second, 2 photo and submit; the click
	 * handler reloads it from MyApplication only while it is not 2, so a local 2 set by
	 * ApplyUserPwd2 or onActivityResult holds even though those two do not store it in
	 * MyApplication.
	 */
	private int Which = 0;// 工号密码申请顺序
	/**
	 * Set true after a successful open request or a failed first check; while true, the stage-2
	 * paths no longer show the photo prompt. No method here sets it back to false.
	 */
	private boolean IsApplyOk = false;
	/**
	 * Used only for photo-level keys: true until ApplyUserPwd3 accepts the operator, after which
	 * the click handler stops repeating that check and asks for a photo.
	 */
	private boolean IsFirstPwd = true;
	/**
	 * Chooses the photo-level prompt: false asks for a photo, true (after ApplyUserPwd3 rejects
	 * the operator) asks to enter the first code again.
	 */
	private boolean ISprompt = false;
	/**
	 * nvrid and chan come from the lists at the same index as the matched key code and become the
	 * Devid and Chan parameters of the open request.
	 */
	private int nvrid;
	private int isExist;
	private int chan;
	/**
	 * Copied from tv_id at the start of ApplyMes and sent as the Key parameter.
	 */
	private String keyid;
	/**
	 * Replaced by the parsed reply of each open request.
	 */
	private WsGetApply resultquest = new WsGetApply();
	private String url;// 开锁申请地址
	private final int OPEN_RESULT2 = 3;// 拍照界面返回
	private String filePath = "";
	private AbLoadDialogFragment mDialogFragment = null;
	private String KeyName;
	/**
	 * Indexes 0 to 3 of these buttons match channels 1 to 4 in their labels and in the channel and
	 * exists values.
	 */
	private CustomRadioButton button1, button2, button3, button4;
	private CustomRadioGroup group;
	private int channel;// 开启的通道号，关闭时据此更新对应按钮
	private Main mActivity = null;
	/**
	 * Set true when willauthorize runs in pre-authorised mode, false after a successful open
	 * request.
	 */
	private boolean iswillauthorize;

	/**
	 * Handles the apply broadcast in one of two modes chosen by myapplication.isType(): channel
	 * mode shows the four channel buttons, key mode identifies the key. Both then clear the
	 * password fields, stage and photo so a new request starts at stage 0.
	 */
	private BroadcastReceiver mReceiver_BlueBoothApply = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (myapplication.isType()) {
				group.setVisibility(View.VISIBLE);
				// An entry equal to 1 marks that channel as present and its button tappable; only
				// the first four entries have buttons, so any further entries fall through the
				// switch with no effect, and isExist ends as the highest present index among them.
				if (myapplication.getExists() != null
						&& myapplication.getExists().size() > 0) {
					for (int i = 0; i < myapplication.getExists().size(); i++) {
						switch (i) {
						case 0:
							if (myapplication.getExists().get(0) == 1) {
								button1.setClickable(true);
								button1.setColor();
								button1.setText("通道1关闭");
								isExist = 0;
							} else {
								button1.setClickable(false);
								button1.setNoTextColor();
								button1.setText("通道1不存在");
							}
							break;
						case 1:
							if (myapplication.getExists().get(1) == 1) {
								button2.setClickable(true);
								button2.setColor();
								button2.setText("通道2关闭");
								isExist = 1;
							} else {
								button2.setClickable(false);
								button2.setNoTextColor();
								button2.setText("通道2不存在");
							}
							break;
						case 2:
							if (myapplication.getExists().get(2) == 1) {
								button3.setClickable(true);
								button3.setColor();
								button3.setText("通道3关闭");
								isExist = 2;
							} else {
								button3.setClickable(false);
								button3.setNoTextColor();
								button3.setText("通道3不存在");
							}
							break;
						case 3:
							if (myapplication.getExists().get(3) == 1) {
								button4.setClickable(true);
								button4.setColor();
								button4.setText("通道4关闭");
								isExist = 3;
							} else {
								button4.setClickable(false);
								button4.setNoTextColor();
								button4.setText("通道4不存在");
							}
							break;
						}
					}
				}
			} else {
				// value is still empty from the last reset, so a lookup happens whenever
				// MyApplication holds key bytes; with null bytes the shown id and name stay as
				// they were.
				if (myapplication.getvalue() != null && value.equals("")) {
					boolean show = false;
					byte[] keyBytes = myapplication.getvalue();
					System.out.println("printHexString(value1)"
							+ printHexString(keyBytes));
					if (myapplication.getKeycodes().size() > 0
							&& myapplication.getKeycodes() != null) {
						// Compares the first six key bytes, as 12 hex digits, with each permitted
						// code; keynames, nvrid, chans and keylevels are indexed in step with
						// keycodes. If a code appears more than once, the last match wins.
						for (int i = 0; i < myapplication.getKeycodes().size(); i++) {
							System.out.println(myapplication.getKeycodes().get(
									i));
							if (printHexString(keyBytes).equals(
									myapplication.getKeycodes().get(i))) {
								tv_id.setText(printHexString(keyBytes));
								tv_name
										.setText(myapplication.getKeynames()
												.get(i));
								nvrid = myapplication.getNvrid().get(i);
								chan = myapplication.getChans().get(i);
								// Level 0 is a two-operator key: the second field and the camera
								// stay locked until the first check passes. Any other level
								// unlocks both at once for the photo path.
								if (myapplication.getKeylevels().get(i) == 0) {
									et_userpwd2.setEnabled(false);
									im_picture.setEnabled(false);
									keyLevel = true;
									myapplication.setKeyLevel(true);
								} else {
									et_userpwd2.setEnabled(true);
									im_picture.setEnabled(true);
									keyLevel = false;
									myapplication.setKeyLevel(false);
								}
								show = true;
							}
						}
					}

					// With no match the id and name are blanked, which also makes the apply button
					// refuse to continue.
					if (!show) {
						AbToastUtil.showToast(getActivity(), "无此钥匙权限");
						tv_id.setText("");
						tv_name.setText("");
					}
				}

				// Outside channel mode all four channel buttons are hidden, unchecked and labelled
				// absent, so channel state from an earlier broadcast cannot be tapped.
				group.setVisibility(View.GONE);
				button1.setClickable(false);
				button2.setClickable(false);
				button3.setClickable(false);
				button4.setClickable(false);
				button1.setChecked(false);
				button2.setChecked(false);
				button3.setChecked(false);
				button4.setChecked(false);
				button1.setNoTextColor();
				button2.setNoTextColor();
				button3.setNoTextColor();
				button4.setNoTextColor();
				button1.setText("通道1不存在");
				button2.setText("通道2不存在");
				button3.setText("通道3不存在");
				button4.setText("通道4不存在");
			}

			// Putting the label back to next step and the stage to 0 sends the next click to the
			// first operator check.
			IsFirstPwd = true;
			ISprompt = false;
			et_userpwd1.setText("");
			et_userpwd2.setText("");
			btn_apply.setText("下一步");
			Which = 0;
			myapplication.setWhich_Apply(Which);
			value = "";
			picdir = "";
			myapplication.setImagePath("");
			im_picture.setImageBitmap(null);

			switch (myapplication.getWhich_Apply()) {
			case 1:
				et_userpwd2.setEnabled(true);
				et_userpwd1.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				if (et_userpwd2.getText().toString().equals("")) {
					AbToastUtil.showToast(getActivity(), "请输入密码2：");
				}
				break;
			case 2:
				et_userpwd2.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				if (myapplication.getImagePath().equals("") && !IsApplyOk) {
					AbToastUtil.showToast(getActivity(), "请拍照");
				}
				break;
			}
		}
	};

	/**
	 * Advances the stage once per broadcast, 0 to 1 or 1 to 2, leaving 2 as it is, then shows that
	 * stage's prompt; the stored operator account and password, joined, go into field 1 at stage 1
	 * or field 2 at stage 2.
	 */
	private BroadcastReceiver mReceiverBlueBoothPwd = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			switch (myapplication.getWhich_Apply()) {
			case 0:
				myapplication.setWhich_Apply(1);
				break;
			case 1:
				myapplication.setWhich_Apply(2);
				break;
			}

			switch (myapplication.getWhich_Apply()) {
			case 1:
				et_userpwd2.setEnabled(true);
				et_userpwd1.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				// Focusing field 2 and showing the keyboard lets the second operator type at once.
				et_userpwd2.setFocusable(true);
				et_userpwd2.setFocusableInTouchMode(true);
				et_userpwd2.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_userpwd2
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_userpwd2, 0);
				if (et_userpwd2.getText().toString().equals("")) {
					AbToastUtil.showToast(getActivity(), "请输入密码2：");
				}
				break;
			case 2:
				im_picture.setEnabled(true);
				et_userpwd2.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				if (myapplication.getImagePath().equals("") && !IsApplyOk) {
					AbToastUtil.showToast(getActivity(), "请拍照");
				}
				break;
			}
		}
	};

	/**
	 * In channel mode, relabels the button of MyApplication's current channel as open and records
	 * that index, because the close receiver reads no channel of its own and relabels the one
	 * recorded here.
	 */
	private BroadcastReceiver mReceiver_BlueBoothOpen = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (myapplication.isType()) {
				switch (myapplication.getChannel()) {
				case 0:
					button1.setText("通道1开启");
					channel = 0;
					break;
				case 1:
					button2.setText("通道2开启");
					channel = 1;
					break;
				case 2:
					button3.setText("通道3开启");
					channel = 2;
					break;
				case 3:
					button4.setText("通道4开启");
					channel = 3;
					break;
				}
			}
		}
	};

	/**
	 * Relabels as closed the button recorded by the last open broadcast; before any open broadcast
	 * channel is 0, so button 1 is the one relabelled.
	 */
	private BroadcastReceiver mReceiver_BlueBoothClose = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (myapplication.isType()) {
				switch (channel) {
				case 0:
					button1.setText("通道1关闭");
					break;
				case 1:
					button2.setText("通道2关闭");
					break;
				case 2:
					button3.setText("通道3关闭");
					break;
				case 3:
					button4.setText("通道4关闭");
					break;
				}
			}
		}
	};

	/**
	 * Inflates the lock layout, caches MyApplication and the userInfo preferences that hold the
	 * server base address (Uri) and USER_NAME, registers the four receivers, then finds and wires
	 * the views.
	 */
	@Override
	@SuppressLint("NewApi")
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// 保存此Fragment状态
		super.onSaveInstanceState(savedInstanceState);
		this.setUserVisibleHint(true);
		// The cast requires the host activity to be Main; the check callbacks later call its
		// sendCheckpwd1 and sendCheckpwd2.
		mActivity = (Main) getActivity();
		view = inflater.inflate(R.layout.lock, null);
		myapplication = (MyApplication) getActivity().getApplication();
		sp = mActivity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		IntentFilter applyFilter = new IntentFilter("jason.broadcast.actionkeyblueboothapp");
		IntentFilter pwdFilter = new IntentFilter("jason.broadcast.actionkeyblueboothpwd");
		IntentFilter openFilter = new IntentFilter("jason.broadcast.actionkeyblueboothopen");
		IntentFilter closeFilter = new IntentFilter("jason.broadcast.actionkeyblueboothclose");
		registerAppReceiver(mReceiver_BlueBoothApply, applyFilter);
		registerAppReceiver(mReceiverBlueBoothPwd, pwdFilter);
		registerAppReceiver(mReceiver_BlueBoothOpen, openFilter);
		registerAppReceiver(mReceiver_BlueBoothClose, closeFilter);
		initView();
		return view;
	}

	// 仅接收本应用内发出的广播
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33, so earlier versions fall back to the
		// two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	/**
	 * All four unregister calls share one try, so an exception such as the
	 * IllegalArgumentException Android raises for a receiver that is not registered is swallowed
	 * and skips the calls after it.
	 */
	public void unRegisterReceiver() {
		try {

			if (mReceiver_BlueBoothApply != null) {
				getActivity().unregisterReceiver(mReceiver_BlueBoothApply);
			}
			if (mReceiverBlueBoothPwd != null) {
				getActivity().unregisterReceiver(mReceiverBlueBoothPwd);
			}
			if (mReceiver_BlueBoothOpen != null) {
				getActivity().unregisterReceiver(mReceiver_BlueBoothOpen);
			}

			if (mReceiver_BlueBoothClose != null) {
				getActivity().unregisterReceiver(mReceiver_BlueBoothClose);
			}
		} catch (Exception e) {

		}
	}

	@SuppressLint({ "NewApi", "SdCardPath" })
	public void initView() {
		et_userpwd1 = (EditText) view.findViewById(R.id.userpwd1);
		et_userpwd2 = (EditText) view.findViewById(R.id.userpwd2);
		// Field 2 and the camera start locked; a passed first check or a photo-level key unlocks
		// them.
		et_userpwd2.setEnabled(false);
		et_userpwd1.setRawInputType(Configuration.KEYBOARD_QWERTY);
		et_userpwd2.setRawInputType(Configuration.KEYBOARD_QWERTY);
		tv_id = (TextView) view.findViewById(R.id.lock_id);
		tv_name = (TextView) view.findViewById(R.id.lock_name);
		im_picture = (ImageButton) view.findViewById(R.id.imbtn);
		group = (CustomRadioGroup) view.findViewById(R.id.radiogroup);
		button1 = (CustomRadioButton) view.findViewById(R.id.rb1);
		button2 = (CustomRadioButton) view.findViewById(R.id.rb2);
		button3 = (CustomRadioButton) view.findViewById(R.id.rb3);
		button4 = (CustomRadioButton) view.findViewById(R.id.rb4);
		button1.setClickable(false);
		button2.setClickable(false);
		button3.setClickable(false);
		button4.setClickable(false);
		button1.setChecked(false);
		button2.setChecked(false);
		button3.setChecked(false);
		button4.setChecked(false);
		im_picture.setEnabled(false);
		btn_apply = (Button) view.findViewById(R.id.btn_apply);
		// The target path is stored in MyApplication before the camera starts, because
		// onActivityResult reads it back from there; IsTakePicture stays true until the result or
		// a launch error clears it.
		im_picture.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
			@Override
			public void onClick(View v) {
				try {
					myapplication.setIsTakePicture(true);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH-mm-ss");
					Date curDate = new Date(System.currentTimeMillis());
					// mkdir creates only the last directory of this path.
					File imageDir = new File("/sdcard/K&cImage/");
					if (imageDir.exists() != true) {
						imageDir.mkdir();
					}
					timeStamp = formatter.format(curDate);
					myapplication.setImageTime(timeStamp);
					filePath = "/sdcard/K&cImage/" + timeStamp + ".jpg";
					File imageFile = new File(filePath);
					Uri imageUri = Uri.fromFile(imageFile);
					myapplication.setImagePath(filePath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, OPEN_RESULT2);
				} catch (Exception e) {
					myapplication.setIsTakePicture(false);
					AbToastUtil.showToast(getActivity(), e + "");
				}
			}
		});
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button and re-enabling it 2000 ms later drops taps made within two
				// seconds of the last one.
				btn_apply.setEnabled(false);
				if (tv_id.getText().toString().equals("")
						&& tv_name.getText().toString().equals("")) {
					AbToastUtil.showToast(getActivity(), "请连接钥匙，获取钥匙编号！");
				} else {
					// A local stage of 2 is kept; otherwise the stage is reloaded from
					// MyApplication, where receivers and HTTP callbacks may have advanced it.
					if (Which != 2) {
						Which = myapplication.getWhich_Apply();
					}
					// Two-operator keys walk stages 0, 1 and 2, and each stage also checks the
					// button label, so it runs only from the matching screen state.
					if (keyLevel) {
						switch (Which) {
						case 0:
							if (btn_apply.getText().toString().equals("下一步")) {
								ApplyUserPwd1();
							}

							break;
						case 1:
							if (btn_apply.getText().toString().equals("下一步")) {
								ApplyUserPwd2();
							}
							break;
						case 2:
							if (btn_apply.getText().toString().equals("提交申请")
									&& !tv_id.getText().toString().equals("")
									&& !tv_name.getText().toString().equals("")) {
								UpLoadImage();
							}
							break;
						}
					} else {
						// Photo-level keys: once a photo has set the label to submit, the upload
						// runs with whatever codes were entered; before that, an unaccepted
						// non-empty first field triggers ApplyUserPwd3, and otherwise a prompt is
						// shown.
						if (btn_apply.getText().toString().equals("提交申请")
								&& !tv_id.getText().toString().equals("")
								&& !tv_name.getText().toString().equals("")) {
							Which = 2;
							UpLoadImage();
						} else if (!btn_apply.getText().toString().equals(
								"提交申请")) {
							if (et_userpwd1.getText().toString().length() > 0
									&& IsFirstPwd
									&& btn_apply.getText().toString().equals(
											"下一步")) {
								ApplyUserPwd3();
							} else if ((IsFirstPwd && et_userpwd1.getText()
									.toString().length() == 0)
									|| (!IsFirstPwd)) {
								if (!ISprompt) {
									AbToastUtil.showToast(getActivity(), "请拍照！");
								} else {
									AbToastUtil.showToast(getActivity(),
											"请重新输入工号密码1！");
								}
							}
						}
					}
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						btn_apply.setEnabled(true);
					}

				}, 2000);
			}

		});

		// When the base fragment reports loading done, the loading placeholder is replaced by the
		// content view.
		this.setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {

			@Override
			public void onLoad() {
				// 隐藏正在加载的视图，显示主视图
				showContentView();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 申请提交，判断是否申请成功
	public void ApplyMes() {
		// Reached after a successful upload, so picdir and timeStamp already name the uploaded
		// file; the key id is read from the screen, not from value.
		keyid = tv_id.getText().toString();
		im_picture.setEnabled(false);
		// Both fields are required here, and only each field's first three characters, the
		// operator number, are sent, never the password after them: fields 1011234 and 2025678
		// give User=101,202.
		if (keyLevel) {
			if ((et_userpwd1.getText().toString().length() < 3)
					|| (et_userpwd2.getText().toString().length() < 3)) {
				AbToastUtil.showToast(getActivity(), "重新连接钥匙");
				im_picture.setEnabled(true);
				return;
			} else {
				if ((et_userpwd1.getText().toString().length() >= 3)
						&& (et_userpwd2.getText().toString().length() >= 3)) {
					// Example with key 0A1B2C3D4E5F: PicDir is PhonePic\0A1B2C3D4E5F\ then the
					// upload name; only the applicant name from USER_NAME goes through Uri.encode.
					url = sp.getString("Uri", "") + "/askkeyopen?PicDir="
							+ picdir + "\\" + timeStamp + "&Key=" + keyid
							+ "&User="
							+ et_userpwd1.getText().toString().substring(0, 3)
							+ "," + et_userpwd2.getText().toString().substring(0, 3)
							+ "&Apply=" + Uri.encode(sp.getString("USER_NAME", ""))
							+ "&Devid=" + nvrid + "&Chan=" + chan;
					System.out.println("url = " + url);
				}
			}
		} else {
			// Photo-level keys may leave out either operator: an empty field leaves its side of
			// the comma blank, so no codes gives User=, and only a second code 2025678 gives
			// User=,202.
			url = null;
			if (et_userpwd1.getText().toString().equals("")) {
				if (et_userpwd2.getText().toString().equals("")) {
					url = sp.getString("Uri", "") + "/askkeyopen?PicDir="
							+ picdir + "\\" + timeStamp + "&Key=" + keyid
							+ "&User=" + "," + "&Apply="
							+ Uri.encode(sp.getString("USER_NAME", "")) + "&Devid="
							+ nvrid + "&Chan=" + chan;
				} else {
					if ((et_userpwd2.getText().toString().length() >= 3)) {
						url = sp.getString("Uri", "") + "/askkeyopen?PicDir="
								+ picdir + "\\" + timeStamp + "&Key=" + keyid
								+ "&User=" + ","
								+ et_userpwd2.getText().toString().substring(0, 3)
								+ "&Apply=" + Uri.encode(sp.getString("USER_NAME", ""))
								+ "&Devid=" + nvrid + "&Chan=" + chan;
					}
				}
			} else if (et_userpwd2.getText().toString().equals("")) {
				if ((et_userpwd1.getText().toString().length() >= 3)) {
					url = sp.getString("Uri", "") + "/askkeyopen?PicDir="
							+ picdir + "\\" + timeStamp + "&Key=" + keyid
							+ "&User="
							+ et_userpwd1.getText().toString().substring(0, 3)
							+ "," + "&Apply=" + Uri.encode(sp.getString("USER_NAME", ""))
							+ "&Devid=" + nvrid + "&Chan=" + chan;
				}

			} else if ((et_userpwd1.getText().toString().length() >= 3)
					&& (et_userpwd2.getText().toString().length() >= 3)) {
				url = sp.getString("Uri", "") + "/askkeyopen?PicDir=" + picdir
						+ "\\" + timeStamp + "&Key=" + keyid + "&User="
						+ et_userpwd1.getText().toString().substring(0, 3)
						+ ","
						+ et_userpwd2.getText().toString().substring(0, 3)
						+ "&Apply=" + Uri.encode(sp.getString("USER_NAME", ""))
						+ "&Devid=" + nvrid + "&Chan=" + chan;
			}
			if (url == null) {// 工号密码不足三位：不提交，也不重发上一次的申请
				AbToastUtil.showToast(getActivity(), "重新连接钥匙");
				im_picture.setEnabled(true);
				return;
			}
		}

		// The reply is fetched and parsed before this returns. Code 0 clears the form back to
		// stage 0 and drops the stored photo path; any other code, a null parse or an exception
		// keeps stage 2 and the submit label, so the next click uploads the same photo again and
		// resends.
		try {
			resultquest = (WsGetApply) JsonUtils.jsonToObject(
					new UploadUtil().javaHttpGet(url), WsGetApply.class);// 请求返回

			if (resultquest != null) {
				System.out.println("result.getCode() = " + resultquest.getCode());
				if (resultquest.getCode().equals("0")) {
					iswillauthorize = false;
					im_picture.setEnabled(true);
					AbToastUtil.showToast(getActivity(), "申请成功");
					// 清除上一次申请保留的图片
					myapplication.setImagePath("");
					IsApplyOk = true;
					tv_id.setText("");
					tv_name.setText("");
					et_userpwd1.setText("");
					et_userpwd2.setText("");
					btn_apply.setText("下一步");
					// keyLevel returns to true, so the next key starts on the two-operator path
					// until its lookup says otherwise.
					keyLevel = true;
					Which = 0;
					myapplication.setWhich_Apply(Which);
					value = "";
					im_picture.setImageBitmap(null);
					im_picture.setEnabled(false);
					btn_apply
							.setBackground(getResources().getDrawable(
									R.drawable.btn_large));
					button1.setChecked(false);
					button2.setChecked(false);
					button3.setChecked(false);
					button4.setChecked(false);
				} else {
					im_picture.setEnabled(true);
					Which = 2;
					myapplication.setWhich_Apply(Which);
					AbToastUtil.showToast(getActivity(), resultquest.getMsg());
					btn_apply
							.setBackground(getResources().getDrawable(
									R.drawable.btn_large));
				}
			} else {
				AbToastUtil.showToast(getActivity(), "申请失败，请重新申请" + " " + resultquest);
				im_picture.setEnabled(true);
				Which = 2;
				myapplication.setWhich_Apply(Which);
				btn_apply
						.setBackground(getResources().getDrawable(
								R.drawable.btn_large));
			}
		} catch (Exception e) {
			// Network, parse or missing-code exceptions end here and keep stage 2 like a rejected
			// request.
			AbToastUtil.showToast(getActivity(), e + "");
			im_picture.setEnabled(true);
			Which = 2;
			myapplication.setWhich_Apply(Which);
			btn_apply.setBackground(getResources().getDrawable(
					R.drawable.btn_large));
		}
	}

	// 首次输入工号密码，判断是否可继续输入；
	public void ApplyUserPwd1() {

		// Sets up the shared AbHttpUtil with a 10000 ms timeout and GBK encoding; the request
		// below is asynchronous, and its outcome arrives in the listener methods.
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");

		/**
		 * 首次输入工号密码
		 */
		if (et_userpwd1.getText().toString().length() < 4) {
			AbToastUtil.showToast(getActivity(), "请输入工号密码1");
		} else {
			// The entry is split at a fixed place, the first three characters being the operator
			// number and the rest the password, so at least four are needed: 1011234 sends
			// User=101&Pwd=1234.
			String url = sp.getString("Uri", "")
					+ "/keypass?User="
					+ et_userpwd1.getText().toString().substring(0, 3)
					+ "&Pwd="
					+ et_userpwd1.getText().toString().substring(3);
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					WsGetSureUserPwd result = (WsGetSureUserPwd) JsonUtils
							.jsonToObject(content, WsGetSureUserPwd.class);// 请求返回

					// 工号密码申请返回值
					if (result.getCode().equals("0")) {
						// On code 0 the host activity is told, the stage moves to 1 in both places
						// and the operator's number and password are stored in MyApplication, from
						// which the pwd broadcast and Handler later refill the fields.
						AbToastUtil.showToast(getActivity(), "通过验证1");
						mActivity.sendCheckpwd1();
						et_userpwd2.setEnabled(true);
						Which = 1;
						myapplication.setWhich_Apply(Which);
						if (et_userpwd1.getText().toString().length() >= 3) {
							myapplication.setOperator_account(et_userpwd1
									.getText().toString().substring(0, 3));
							myapplication.setOperator_pwd(et_userpwd1.getText()
									.toString().substring(3));
						}
						// Focus or keyboard errors are only printed, so they do not undo the
						// accepted check.
						try {
							AbToastUtil.showToast(getActivity(), "请输入工号密码2");
							et_userpwd2.setFocusable(true);
							et_userpwd2.setFocusableInTouchMode(true);
							et_userpwd2.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) et_userpwd2
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(et_userpwd2, 0);
						} catch (Exception e) {
							System.out.println("exception = " + e);
						}
					} else {
						// A rejected code clears field 1 and stays at stage 0 for another try.
						AbToastUtil
								.showToast(
										getActivity(),
										"工号密码1："
												+ result.getMsg());
						Which = 0;
						myapplication.setWhich_Apply(Which);
						et_userpwd1.setText("");
					}
				}

				// 获取数据失败会调用这里
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// A network failure resets the whole form, key included, so the key has to be
					// read again.
					AbToastUtil.showToast(getActivity(), "申请失败，请重新申请");
					im_picture.setEnabled(true);
					myapplication.setImagePath("");
					IsApplyOk = true;
					tv_id.setText("");
					tv_name.setText("");
					et_userpwd1.setText("");
					et_userpwd2.setText("");
					btn_apply.setText("下一步");
					keyLevel = true;
					Which = 0;
					myapplication.setWhich_Apply(Which);
					value = "";
					im_picture.setImageBitmap(null);
					im_picture.setEnabled(false);
					btn_apply.setBackground(getResources().getDrawable(
							R.drawable.btn_large));

				}

				// 开始执行前
				@Override
				public void onStart() {
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
				}

			});

		}
	}

	// 重复输入工号密码，判断是否可继续输入；
	public void ApplyUserPwd3() {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");

		/**
		 * 首次输入工号密码
		 */
		if (et_userpwd1.getText().toString().length() > 0
				&& et_userpwd1.getText().toString().length() < 4) {
			AbToastUtil.showToast(getActivity(), "请输入工号密码1");
		} else {

			// The click handler calls this only with a non-empty field, so a request is sent for
			// entries of four or more characters, split as in ApplyUserPwd1.
			String url = sp.getString("Uri", "")
					+ "/keypass?User="
					+ et_userpwd1.getText().toString().substring(0, 3)
					+ "&Pwd="
					+ et_userpwd1.getText().toString().substring(3);
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					WsGetSureUserPwd result = (WsGetSureUserPwd) JsonUtils
							.jsonToObject(content, WsGetSureUserPwd.class);// 请求返回

					// 工号密码申请返回值
					if (result.getCode().equals("0")) {
						// For a photo-level key this one check is all that is needed: IsFirstPwd
						// false stops further calls from the click handler, and the camera is
						// unlocked.
						mActivity.sendCheckpwd1();
						et_userpwd2.setEnabled(true);
						Which = 1;
						myapplication.setWhich_Apply(Which);
						if (et_userpwd1.getText().toString().length() >= 3) {
							myapplication.setOperator_account(et_userpwd1
									.getText().toString().substring(0, 3));
							myapplication.setOperator_pwd(et_userpwd1.getText()
									.toString().substring(3));
						}

						AbToastUtil.showToast(getActivity(), "工号密码验证成功，请拍照！");
						IsFirstPwd = false;
						im_picture.setEnabled(true);
						ISprompt = false;
					} else {
						AbToastUtil
								.showToast(
										getActivity(),
										"工号密码1："
												+ result.getMsg());
						// Rejection locks the camera and sets ISprompt so the click handler asks
						// for the first code again instead of a photo.
						Which = 0;
						myapplication.setWhich_Apply(Which);
						et_userpwd1.setText("");
						IsFirstPwd = true;
						im_picture.setEnabled(false);
						ISprompt = true;
					}
				}

				// 获取数据失败会调用这里
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
				}

				// 开始执行前
				@Override
				public void onStart() {
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
				}

			});
		}
	}

	// 第二次输入工号密码，判断是否可继续拍照。
	public void ApplyUserPwd2() {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		// Needs four or more characters, then refuses a second operator whose number matches the
		// first: fields 1011234 and 1019999 share 101, so no request is sent.
		if (et_userpwd2.getText().toString().length() < 4) {
			AbToastUtil.showToast(getActivity(), "请输入工号密码2");

		} else if (et_userpwd1.getText().toString().startsWith(
				et_userpwd2.getText().toString().substring(0, 3))) {
			AbToastUtil.showToast(getActivity(), "两次工号不能相同");
		}

		else {

			// Same fixed three-character split as the first check, applied to field 2.
			String url = sp.getString("Uri", "")
					+ "/keypass?User="
					+ et_userpwd2.getText().toString().substring(0, 3)
					+ "&Pwd="
					+ et_userpwd2.getText().toString().substring(3);
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					WsGetSureUserPwd result = (WsGetSureUserPwd) JsonUtils
							.jsonToObject(content, WsGetSureUserPwd.class);// 请求返回

					// 工号密码申请返回值
					if (result.getCode().equals("0")) {
						// Success sets only the local stage to 2, which the click handler keeps
						// without reading MyApplication's stage back; the camera is unlocked for
						// the required photo.
						mActivity.sendCheckpwd2();
						Which = 2;
						im_picture.setEnabled(true);
						AbToastUtil.showToast(getActivity(), "请拍照");
					} else {
						// Rejection clears field 2 and stays at stage 1.
						et_userpwd2.setText("");
						AbToastUtil
								.showToast(
										getActivity(),
										"工号密码2:"
												+ result.getMsg());
						Which = 1;
						myapplication.setWhich_Apply(Which);
					}
				}

				// 获取数据失败会调用这里
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
				}

				// 开始执行前
				@Override
				public void onStart() {
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
				}

			});

		}

	}

	// 图片上传接口
	public void UpLoadImage() {
		// The pressed background marks the upload as busy; the upload failure, exception and
		// ApplyMes paths restore btn_large, while the missing-photo prompt leaves it pressed.
		btn_apply.setBackground(getResources().getDrawable(
				R.drawable.btn_large_pressed2));
		AbToastUtil.showToast(getActivity(), "正在上传照片");
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());
		// The uploaded name is a fresh dash-separated time plus .jpg, unrelated to the local file
		// name; with key 0A1B2C3D4E5F the dir is PhonePic\0A1B2C3D4E5F.
		timeStamp = formatter.format(curDate) + ".jpg";
		picdir = "PhonePic" + "\\" + tv_id.getText().toString();
		System.out.println("picdir = " + picdir);
		String urlupload = sp.getString("Uri", "") + "/upload?dir=" + picdir
				+ "&name=" + timeStamp;
		String imagePath = myapplication.getImagePath();
		if (myapplication.getImagePath() == null
				|| myapplication.getImagePath().equals("")) {
			AbToastUtil.showToast(getActivity(), "请拍照");
		} else {
			File srcFile = new File(imagePath);
			try {
				// The upload result is awaited here and its JSON reply parsed; code 0 moves
				// straight on to ApplyMes.
				String jsoninfo = UploadUtil.uploadFile(srcFile, urlupload);
				WsGetUpLoadImage resultupload = (WsGetUpLoadImage) JsonUtils
						.jsonToObject(jsoninfo, WsGetUpLoadImage.class);
				if (resultupload.getCode().equals("0")) {
					AbToastUtil.showToast(getActivity(), "图片上传成功");
					// 照片上传成功后提交开锁申请
					myapplication.setIsTakePicture(false);
					// The stage is set to 0 before ApplyMes, which sets 2 again if the open
					// request fails.
					Which = 0;
					myapplication.setWhich_Apply(Which);
					ApplyMes();
				} else {
					// A rejected upload drops the stored photo path and puts the label back to
					// next step, so a new photo is needed to reach submit again.
					AbToastUtil.showToast(getActivity(), "图片上传失败，请重新拍照");
					myapplication.setIsTakePicture(false);
					myapplication.setImagePath("");
					btn_apply.setText("下一步");
					myapplication.setWhich_Apply(2);
					btn_apply.setBackground(getResources().getDrawable(
							R.drawable.btn_large));
				}
			} catch (Exception e) {
				im_picture.setEnabled(true);
				Which = 2;
				myapplication.setWhich_Apply(Which);
				btn_apply.setBackground(getResources().getDrawable(
						R.drawable.btn_large));
			}
		}
	}

	// 返回锁匙序列号
	public String printHexString(byte[] b) {
		// Masking with 0xFF turns each signed byte into 0 to 255 and single digits get a leading
		// zero, so every byte gives two uppercase digits: {0x0A, 0xFF} gives 0AFF. Only the first
		// 12 digits, six bytes, are returned, so fewer than six bytes makes substring throw
		// StringIndexOutOfBoundsException.
		String hexString = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexString += hex.toUpperCase();
		}
		return hexString.substring(0, 12);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles the camera started with OPEN_RESULT2; with EXTRA_OUTPUT set the image is in the
		// file, so it is read from the path stored before the launch.
		try {
			myapplication.setIsTakePicture(false);

			System.out.println("it's null5");
			if (requestCode == OPEN_RESULT2) {
				if (resultCode == Activity.RESULT_OK) {
					// The downsampled, recompressed bitmap overwrites the camera file at the same
					// path, so UpLoadImage sends the reduced image; the 128 by 128 thumbnail
					// ignores aspect ratio and is only shown on the button.
					Bitmap picture = getimage(myapplication.getImagePath());// 上传图片的大小在此修改
					Bitmap thumbnail = Bitmap.createScaledBitmap(picture, 128, 128,
							true);
					try {
						FileOutputStream out = new FileOutputStream(
								myapplication.getImagePath());
						picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					im_picture.setImageBitmap(thumbnail);
					// Only with a stored path and a decoded picture do the label switch to submit
					// and the local stage to 2, the state the click handler needs to start the
					// upload.
					if (!myapplication.getImagePath().equals("")
							&& myapplication.getImagePath() != null && picture != null) {
						btn_apply.setText("提交申请");
						Which = 2;
					}
				}
				else{
					System.out.println("it's null");
				}


			}
		} catch (Exception e) {
			// Any failure, such as a null bitmap from an unreadable file reaching compressImage,
			// ends in the photo prompt.
			AbToastUtil.showToast(getActivity(), "请拍照");
		}
	}

	// 图片压缩至600KB大小
	private Bitmap compressImage(Bitmap image) {
		// Starts with a quality-100 JPEG and, while it measures over 600 KB after integer
		// division, re-encodes with the quality 10 lower each time; the first pass in the loop
		// repeats 100 before 90 and 80. Integer division means the loop stops once the output is
		// under 615424 bytes, that is 601 times 1024.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 600) { // 循环判断如果压缩后图片是否大于600kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		// Decoding the compressed bytes yields a new bitmap, so the JPEG loss carries into the
		// file that onActivityResult saves.
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// 把ByteArrayInputStream数据生成图片
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	// 按最大边300像素计算采样率读入图片，再进行质量压缩
	private Bitmap getimage(String srcPath) {
		// The first pass reads only the size; the second decodes with inSampleSize set to the
		// longer side divided by 300. Example: 4000 by 3000 gives (int)(4000/300) = 13, while a
		// square 2000 by 2000 matches neither branch and keeps sample size 1.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 300f;// 这里设置高度为300f
		float ww = 300f;// 这里设置宽度为300f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}

	/**
	 * Removes the loading dialog that AbDialogUtil shows on the host activity.
	 */
	private void endLoad() {
		AbDialogUtil.removeDialog(getActivity());
	}

	/**
	 * Prepares the screen for a given key code and name without reading key bytes: it clears the
	 * photo and, when willauthorize is true, posts message 3 to show the code and name, then looks
	 * the code up for device, channel and level. If no code matches, the local keyLevel keeps its
	 * earlier value although MyApplication's was set true first.
	 */
	public void willauthorize(String keycode, String keyname, boolean willauthorize) {
		myapplication.setKeyLevel(true);
		value = "";
		picdir = "";
		myapplication.setImagePath("");
		im_picture.setImageBitmap(null);
		this.value = keycode;
		KeyName = keyname;
		IsFirstPwd = true;
		ISprompt = false;
		if (willauthorize) {
			iswillauthorize = true;
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
			for (int i = 0; i < myapplication.getKeycodes().size(); i++) {
				if (this.value.equals(myapplication.getKeycodes().get(i))) {
					nvrid = myapplication.getNvrid().get(i);
					this.chan = myapplication.getChans().get(i);
					// The channel button comes from the last character of the name: a name ending
					// in 3 checks button 3 only, and any ending other than 1 to 4 unchecks all
					// four.
					switch (keyname.substring(keyname.length() - 1)) {
					case "1":
						button1.setChecked(true);
						button2.setChecked(false);
						button3.setChecked(false);
						button4.setChecked(false);
						break;
					case "2":
						button1.setChecked(false);
						button2.setChecked(true);
						button3.setChecked(false);
						button4.setChecked(false);
						break;
					case "3":
						button1.setChecked(false);
						button2.setChecked(false);
						button3.setChecked(true);
						button4.setChecked(false);
						break;
					case "4":
						button1.setChecked(false);
						button2.setChecked(false);
						button3.setChecked(false);
						button4.setChecked(true);
						break;
					default:
						button1.setChecked(false);
						button2.setChecked(false);
						button3.setChecked(false);
						button4.setChecked(false);
						break;
					}
					if (myapplication.getKeylevels().get(i) == 0) {
						keyLevel = true;
						myapplication.setKeyLevel(true);
						Which = 0;
					} else {
						keyLevel = false;
						myapplication.setKeyLevel(false);
					}
				} else {
					System.out.println("无匹配");
				}

			}
		}

		// The final lock state follows keyLevel: two-operator keys go back to stage 0 with field 2
		// and the camera locked, photo-level keys get both unlocked and keep their current stage.
		if (keyLevel) {
			et_userpwd2.setEnabled(false);
			im_picture.setEnabled(false);
			Which = 0;
			myapplication.setWhich_Apply(Which);
		} else {
			im_picture.setEnabled(true);
			et_userpwd2.setEnabled(true);
		}

	}

	/**
	 * Same key lookup as the apply receiver's key mode, but text and toast changes are posted as
	 * Handler messages 1, 2, 4 and 5, while lock states are set directly.
	 */
	public void getblueboothkeys() {
		IsFirstPwd = true;
		ISprompt = false;
		keyLevel = true;
		myapplication.setKeyLevel(true);
		et_userpwd2.setEnabled(false);
		im_picture.setEnabled(false);
		Which = 0;
		myapplication.setWhich_Apply(Which);
		value = "";
		picdir = "";
		myapplication.setImagePath("");
		im_picture.setImageBitmap(null);

		// value was just emptied, so this checks only that key bytes are present; value and
		// KeyName are set before message 1 is posted because the Handler reads them when it runs.
		if (myapplication.getvalue() != null && value.equals("")) {
			boolean show = false;
			byte[] keyBytes = myapplication.getvalue();
			System.out.println("printHexString(value1)"
					+ printHexString(keyBytes));
			if (myapplication.getKeycodes().size() > 0
					&& myapplication.getKeycodes() != null) {
				for (int i = 0; i < myapplication.getKeycodes().size(); i++) {
					if (printHexString(keyBytes).equals(
							myapplication.getKeycodes().get(i))) {
						value = printHexString(keyBytes);
						KeyName = myapplication.getKeynames().get(i);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
						nvrid = myapplication.getNvrid().get(i);
						chan = myapplication.getChans().get(i);
						// Only a non-zero level needs a change here, since the start of the method
						// already set the two-operator defaults.
						if (myapplication.getKeylevels().get(i) != 0) {
							et_userpwd2.setEnabled(true);
							im_picture.setEnabled(true);
							keyLevel = false;
							myapplication.setKeyLevel(false);
						}
						show = true;
					}
				}
			}

			// Message 2 shows the no-permission toast and blanks the screen.
			if (!show) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

		switch (myapplication.getWhich_Apply()) {
		case 1:
			Message msg1 = handler.obtainMessage();
			msg1.what = 4;
			handler.sendMessage(msg1);
			break;
		case 2:
			Message msg2 = handler.obtainMessage();
			msg2.what = 5;
			handler.sendMessage(msg2);
			break;
		}
	}

	/**
	 * Handler-based form of the pwd receiver: the same 0 to 1 and 1 to 2 advance, then message 6,
	 * which focuses field 2 and shows the keyboard, or 7, which unlocks the camera for the photo.
	 */
	public void getblueboothpwd() {
		switch (myapplication.getWhich_Apply()) {
		case 0:
			myapplication.setWhich_Apply(1);
			break;
		case 1:
			myapplication.setWhich_Apply(2);
			break;
		}

		switch (myapplication.getWhich_Apply()) {
		case 1:
			Message msg1 = handler.obtainMessage();
			msg1.what = 6;
			handler.sendMessage(msg1);
			break;
		case 2:
			Message msg2 = handler.obtainMessage();
			msg2.what = 7;
			handler.sendMessage(msg2);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pre-authorisation flagged in MyApplication is applied once on return to the screen:
		// all channel buttons are shown closed and untappable, willauthorize receives getChan as
		// the key code with getKeyname, and the flag is cleared so a later resume does not repeat
		// it.
		if (myapplication.getIsWillAuthorize()) {
			button1.setClickable(false);
			button2.setClickable(false);
			button3.setClickable(false);
			button4.setClickable(false);
			button1.setColor();
			button1.setText("通道1关闭");
			button2.setColor();
			button2.setText("通道2关闭");
			button3.setColor();
			button3.setText("通道3关闭");
			button4.setColor();
			button4.setText("通道4关闭");
			willauthorize(myapplication.getChan(), myapplication.getKeyname(),
					myapplication.getIsWillAuthorize());
			myapplication.setIsWillAuthorize(false);
		}
	}

	/**
	 * Built with the no-argument constructor, it runs messages on the thread that created the
	 * fragment. Messages 1 and 3 show a key and clear both fields, 2 clears after an unknown key,
	 * 4 and 6 prepare the second operator, and 5 and 7 the photo stage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				et_userpwd1.setText("");
				et_userpwd2.setText("");
				tv_id.setText(value);
				tv_name.setText(KeyName);
				btn_apply.setText("下一步");
				break;
			case 2:
				AbToastUtil.showToast(getActivity(), "无此钥匙权限");
				et_userpwd1.setText("");
				et_userpwd2.setText("");
				tv_id.setText("");
				tv_name.setText("");
				btn_apply.setText("下一步");
				break;
			case 3:
				et_userpwd1.setText("");
				et_userpwd2.setText("");
				tv_id.setText(value);
				tv_name.setText(KeyName);
				btn_apply.setText("下一步");
				break;
			case 4:
				et_userpwd2.setEnabled(true);
				et_userpwd1.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				if (et_userpwd2.getText().toString().equals("")) {
					AbToastUtil.showToast(getActivity(), "请输入密码2：");
				}
				break;
			case 5:
				et_userpwd2.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				if (myapplication.getImagePath().equals("") && !IsApplyOk) {
					AbToastUtil.showToast(getActivity(), "请拍照");
				}
				break;
			case 6:
				et_userpwd2.setEnabled(true);
				et_userpwd1.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				et_userpwd2.setFocusable(true);
				et_userpwd2.setFocusableInTouchMode(true);
				et_userpwd2.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_userpwd2
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_userpwd2, 0);
				if (et_userpwd2.getText().toString().equals("")) {
					AbToastUtil.showToast(getActivity(), "请输入密码2：");
				}
				break;
			case 7:
				im_picture.setEnabled(true);
				et_userpwd2.setText(myapplication.getOperator_account()
						+ myapplication.getOperator_pwd());
				if (myapplication.getImagePath().equals("") && !IsApplyOk) {
					AbToastUtil.showToast(getActivity(), "请拍照");
				}
				break;
			}
		}
	};
}
