/*
 * Holds process-wide state for the app in one Application object that activities read and write
 * through plain getters and setters, so values outlive any single screen for as long as the
 * process lives. onCreate initializes the Baidu map SDK, the crash handler, the FunSupport SDK and
 * the download manager's cache, then sets most flags to false. Every field it does not set stays
 * null, 0 or false until a setter runs. addActivity records opened activities weakly, and exit
 * finishes the ones still alive and then shuts FunSupport down. No field is synchronized or
 * volatile, so values are shared across threads without any coordination.
 */
package com.jp.lock.utils;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.example.bluetooth.le.BluetoothLeService;
import com.example.download.XDownloadFileManager;
import com.jp.lock.MyCrashHandler;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application{
	
	/**
	 * Public and read or written directly rather than through an accessor; it starts false and
	 * onCreate does not touch it.
	 */
	public boolean showMap = false;
	
	/**
	 * Weak references let the garbage collector reclaim an activity that was destroyed without
	 * being removed from here; exit skips such cleared entries.
	 */
	private List<WeakReference<Activity>> activityList;

	private int check;

	private String time;

	private String device_id1;

	private String key_name;
	private String key_id;

	private Boolean IsFinishAuthorize;

	private Boolean IsTakePicture;

	private String ImagePath;

	private String ImageTime;

	private Bitmap bitmap;

	private Boolean IsRemPwd;

	private Boolean IsAutoLogin;

	private String login_pwd;

	private List<String> keynames;

	private List<String> keycodes;

	private List<Integer> keylevels;

	private String device_name;

	private String device_id;

	private Boolean IsConnection;

	private String Id;

	private String check_code;

	private String find_username;

	private String operator_account;

	private String operator_pwd;

	private String url;

	private int Which_Apply;

	private int OpenId;

	/**
	 * The nvr and chans lists are each set on their own; nothing in this class checks that they
	 * have equal lengths or matching order.
	 */
	private List<Integer> nvrid;

	private List<String> nvrdnss;

	private List<Integer> nvrports;

	private List<String> nvrusers;

	private List<String> nvrpasss;

	private List<Integer> chans;

	private Boolean keyLevel;

	private BluetoothGattCharacteristic writeGattCharacteristic;

	private Boolean IsLoginSuc;

	private Boolean IsDown;

	private Boolean IsConnect;

	private Boolean IsOpen;

	private Boolean IsregisterReceiver;

	/**
	 * Both byte arrays are stored and returned by reference, so writes into a returned array
	 * change the stored value; they are null until set.
	 */
	private byte[] ontimeopen_value;

	private byte[] taskopen_value;

	private List<String> lng;

	private List<String> lat;

	private Bitmap bitmap_logo;

	private String CompanyName;

	private String CompanyUrl;

	private Boolean IsSelection;

	private Boolean Isontimeauthorizedeal;

	private boolean Isnotification;


	private BluetoothLeService mBluetoothLeService;

	/**
	 * Primitive flags from here on read false by default even before onCreate assigns them,
	 * whereas the Boolean wrappers above read null until onCreate or a setter assigns them.
	 */
	private boolean IsBackNavi;

	private boolean Isontimeauthorize;

	private boolean IsStartOntimeAuthorize;

	private boolean IsWillAuthorize;

	private boolean IsBackMain;

	private boolean IsPushOK;

	private boolean samekey;

	/**
	 * The only reference field given a value at construction, so getTest returns a non-null String
	 * even before any setTest call.
	 */
	private String test = "" ;

	private BluetoothAdapter mBluetoothAdapter;

	private byte[] value;

	private Boolean FirstPwdUserKeyBoard;

	private boolean IsOpenCamera;

	private int  IsAuthority;
	
	private String chan;
	
	private String keyname;
	
	private boolean IsBlueApply;

    private boolean IsBluePwd;
    
    private Boolean IsWAuthorize;
    
    private boolean IsOAuthorize;
    
    private int currchan;
    
    private List<byte[]> values;
    
    private List<Integer> checks;
    
    private boolean type;
    
    private List<Integer> exists;
    
    private int channel;
	
	/**
	 * Runs once per process before any activity is created, so the SDK setup here comes before
	 * every screen that uses maps, the FunSupport SDK or downloads.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		//百度地图初始化
		SDKInitializer.initialize(this);
		
		// After the crash handler, FunSupport is initialized and the download manager is pointed
		// at FunPath's capture directory with a cap of 20 * 1024 * 1024 = 20,971,520 bytes (20
		// MiB).
		MyCrashHandler.getInstance().init(getApplicationContext());
		
		//获取SDK对象
		FunSupport.getInstance().init(this);
		
		//下载管理器设置最大缓存空间
		XDownloadFileManager.setFileManager(FunPath.getCapturePath(), 20 * 1024 * 1024);
		
		// activityList is created here, and addActivity and exit assume it is non-null, which
		// holds once the framework has run onCreate. IsRemPwd, IsAutoLogin and keyLevel are not
		// assigned here, so they stay null.
		Which_Apply = 0 ;
		activityList = new LinkedList<WeakReference<Activity>>();
		IsFinishAuthorize = false;
		IsTakePicture = false ;
		ImagePath = "";
		IsConnection = false;
		IsBluePwd = false;
		IsLoginSuc = false;
		IsDown = false;
		IsOAuthorize = false;
		IsConnect = false;
		IsBlueApply = false;
		IsOpen = false;
		samekey = false;
		IsOpenCamera = false;
		IsregisterReceiver = false;
		FirstPwdUserKeyBoard = false;
		IsBackMain = false;
		IsSelection = false;
		Isontimeauthorizedeal = false;
		Isnotification = false;
		IsWillAuthorize = false;
		IsStartOntimeAuthorize = false;
		IsBackNavi = false;
		Isontimeauthorize = false;
		IsPushOK = false;
		IsWAuthorize = false;
	}

    public int getcheck() {
        return check;
    }
    public void setcheck(int num) {
		check = num;
	}

    public String getTime() {
        return time;
    }
    public void setTime(String str) {
		time = str;
	}

    /**
     * Returns the same array that setvalue stored; writing into it changes the stored value for
     * every later reader.
     */
    public byte[] getvalue() {
        return value;
    }
    public void setvalue(byte[] bytes) {
		value = bytes;
	}

    public String getUrl() {
        return url;
    }
    public void setUrl(String str) {
		url = str;
	}
	
	///在Activity里面添加Activity
	public void addActivity(Activity activity){
		// There is no duplicate check. The same activity added twice is finished twice. Entries
		// are weak, so an activity the user closed is not kept; exit() clears the list.
		activityList.add(new WeakReference<Activity>(activity));
	}
	
	/**
	 * Finishes every activity that is still reachable, empties the list, then terminates
	 * FunSupport. Any exception from finishing is swallowed, so the SDK shutdown still happens.
	 * The Application itself lives on, so fields keep their values and later addActivity calls
	 * refill the emptied list.
	 */
	public void exit(){
		try {
			for (WeakReference<Activity> activity : activityList) {
				// A null result means the activity was already reclaimed, so it is skipped instead
				// of causing a NullPointerException.
				if (activity.get() != null)
					activity.get().finish();
			}
			activityList.clear();
		} catch (Exception e) {
		}
		
		FunSupport.getInstance().term();
	}

    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

    /**
     * Returns null until setIsRemPwd is called, because onCreate leaves this field unset;
     * assigning that result to a boolean throws NullPointerException.
     */
    public Boolean getIsRemPwd() {
        return IsRemPwd;
    }
    public void setIsRemPwd(Boolean bo) {
		IsRemPwd = bo;
	}

    /**
     * Same as getIsRemPwd: null until setIsAutoLogin runs, since onCreate never assigns it.
     */
    public Boolean getIsAutoLogin() {
        return IsAutoLogin;
    }
    public void setIsAutoLogin(Boolean bo) {
		IsAutoLogin = bo;
	}

    public String getLogin_pwd() {
        return login_pwd;
    }
    public void setLogin_pwd(String str) {
		login_pwd = str;
	}

    /**
     * List setters keep the caller's list object itself, so later changes the caller makes are
     * visible through the getter; a getter returns null if its setter has never run.
     */
    public List<String> getKeycodes() {
        return keycodes;
    }
    public void setKeycodes(List<String> list) {
		keycodes = list;
	}

    public String getDevice_name() {
        return device_name;
    }
    public void setDevice_name(String str) {
		device_name = str;
	}

    public String getDevice_id() {
        return device_id;
    }
    public void setDevice_id(String str) {
		device_id = str;
	}

    public Boolean getIsTakePicture() {
        return IsTakePicture;
    }
    public void setIsTakePicture(Boolean bo) {
		IsTakePicture = bo;
	}

    public String getImagePath() {
        return ImagePath;
    }
    public void setImagePath(String str) {
		ImagePath = str;
	}

    public String getImageTime() {
        return ImageTime;
    }
    public void setImageTime(String str) {
		ImageTime = str;
	}

    public String getId() {
        return Id;
    }
    public void setId(String str) {
		Id = str;
	}

    public String getCheck_code() {
        return check_code;
    }
    public void setCheck_code(String str) {
		check_code = str;
	}

    public String getFind_username() {
        return find_username;
    }
    public void setFind_username(String str) {
		find_username = str;
	}

    public Boolean getIsConnection() {
        return IsConnection;
    }
    public void setIsConnection(Boolean bo) {
		IsConnection = bo;
	}

    public String getOperator_account() {
        return operator_account;
    }
    public void setOperator_account(String str) {
		operator_account = str;
	}

    public String getOperator_pwd() {
        return operator_pwd;
    }
    public void setOperator_pwd(String str) {
		operator_pwd = str;
	}

    /**
     * Which_Apply is set to 0 by every onCreate, so a new process starts from 0 whatever value was
     * set before.
     */
    public int getWhich_Apply() {
        return Which_Apply;
    }
    public void setWhich_Apply(int num) {
		Which_Apply = num;
	}

    public List<String> getKeynames() {
        return keynames;
    }
    public void setKeynames(List<String> list) {
		keynames = list;
	}

    public List<Integer> getKeylevels() {
        return keylevels;
    }
    public void setKeylevels(List<Integer> list) {
		keylevels = list;
	}

    public int getOpenId() {
        return OpenId;
    }
    public void setOpenId(int num) {
		OpenId = num;
	}

    public List<String> getNvrdnss() {
        return nvrdnss;
    }
    public void setNvrdnss(List<String> list) {
		nvrdnss = list;
	}

    public List<Integer> getNvrports() {
        return nvrports;
    }
    public void setNvrports(List<Integer> list) {
		nvrports = list;
	}

    public List<String> getNvrusers() {
        return nvrusers;
    }
    public void setNvrusers(List<String> list) {
		nvrusers = list;
	}

    public List<String> getNvrpasss() {
        return nvrpasss;
    }
    public void setNvrpasss(List<String> list) {
		nvrpasss = list;
	}

    public List<Integer> getChans() {
        return chans;
    }
    public void setChans(List<Integer> list) {
		chans = list;
	}

    /**
     * Null until setKeyLevel runs; onCreate does not assign it, so unboxing the result before then
     * throws NullPointerException.
     */
    public Boolean getKeyLevel() {
        return keyLevel;
    }
    public void setKeyLevel(Boolean bo) {
		keyLevel = bo;
	}

    /**
     * Holds whichever characteristic was set last; it is null until setWriteGattCharacteristic is
     * called, and no method in this class clears it.
     */
    public BluetoothGattCharacteristic getWriteGattCharacteristic() {
        return writeGattCharacteristic;
    }
    public void setWriteGattCharacteristic(BluetoothGattCharacteristic bo) {
		writeGattCharacteristic = bo;
	}

    public Boolean getIsLoginSuc() {
        return IsLoginSuc;
    }
    public void setIsLoginSuc(Boolean bo) {
		IsLoginSuc = bo;
	}

    public Boolean getIsDown() {
        return IsDown;
    }
    public void setIsDown(Boolean bo) {
		IsDown = bo;
	}

    public Boolean getIsConnect() {
        return IsConnect;
    }
    public void setIsConnect(Boolean bo) {
		IsConnect = bo;
	}

    public Boolean getIsOpen() {
        return IsOpen;
    }
    public void setIsOpen(Boolean bo) {
		IsOpen = bo;
	}

    public Boolean getIsregisterReceiver() {
        return IsregisterReceiver;
    }
    public void setIsregisterReceiver(Boolean bo) {
		IsregisterReceiver = bo;
	}

    public List<Integer> getNvrid() {
        return nvrid;
    }
    public void setNvrid(List<Integer> list) {
		nvrid = list;
	}

    public byte[] getOntimeopen_value() {
        return ontimeopen_value;
    }
    public void setOntimeopen_value(byte[] bo) {
		ontimeopen_value = bo;
	}

    public byte[] getTaskopen_value() {
        return taskopen_value;
    }
    public void setTaskopen_value(byte[] bo) {
		taskopen_value = bo;
	}

    public List<String> getLng() {
        return lng;
    }
    public void setLng(List<String> list) {
		lng = list;
	}

    public List<String> getLat() {
        return lat;
    }
    public void setLat(List<String> list) {
		lat = list;
	}

    public String getCompanyName() {
        return CompanyName;
    }
    public void setCompanyName(String str) {
		CompanyName = str;
	}

    public Bitmap getBitmap_logo() {
        return bitmap_logo;
    }
    public void setBitmap_logo(Bitmap bitmap) {
		this.bitmap_logo = bitmap;
	}

    public String getCompanyUrl() {
        return CompanyUrl;
    }
    public void setCompanyUrl(String str) {
		CompanyUrl = str;
	}

    public Boolean getIsSelection() {
        return IsSelection;
    }
    public void setIsSelection(Boolean bo) {
		IsSelection = bo;
	}

    public Boolean getIsontimeauthorizedeal() {
        return Isontimeauthorizedeal;
    }
    public void setIsontimeauthorizedeal(Boolean bo) {
		Isontimeauthorizedeal = bo;
	}

    /**
     * Backed by a primitive, so it returns false rather than null before any setter call, unlike
     * the Boolean-typed flags.
     */
    public boolean isIsnotification() {
        return Isnotification;
    }
    public void setIsnotification(boolean bo) {
		Isnotification = bo;
	}

    public boolean getIsStartOntimeAuthorize() {
        return IsStartOntimeAuthorize;
    }
    public void setIsStartOntimeAuthorize(boolean bo) {
		IsStartOntimeAuthorize = bo;
	}

    public String getTest() {
        return test;
    }
    public void setTest(String str) {
		test = str;
	}

    /**
     * Null until setmBluetoothLeService runs; the reference is then kept for the life of the
     * process unless a caller sets it again.
     */
    public BluetoothLeService getmBluetoothLeService() {
        return mBluetoothLeService;
    }
    public void setmBluetoothLeService(BluetoothLeService service) {
		mBluetoothLeService = service;
	}

    public boolean getIsBackNavi() {
        return IsBackNavi;
    }
    public void setIsBackNavi(boolean bo) {
		IsBackNavi = bo;
	}

    public boolean getIsontimeauthorize() {
        return Isontimeauthorize;
    }
    public void setIsontimeauthorize(boolean bo) {
		Isontimeauthorize = bo;
	}

    public String getKey_name() {
        return key_name;
    }
    public void setKey_name(String str) {
		key_name = str;
	}

    public String getKey_id() {
        return key_id;
    }
    public void setKey_id(String str) {
		key_id = str;
	}

    public boolean getIsWillAuthorize() {
        return IsWillAuthorize;
    }
    public void setIsWillAuthorize(boolean bo) {
		IsWillAuthorize = bo;
	}

    public boolean getIsBackMain() {
        return IsBackMain;
    }
    public void setIsBackMain(boolean bo) {
		IsBackMain = bo;
	}

    public boolean getIsPushOK() {
        return IsPushOK;
    }
    public void setIsPushOK(boolean bo) {
		IsPushOK = bo;
	}

    public boolean getSamekey() {
        return samekey;
    }
    public void setSamekey(boolean bo) {
		samekey = bo;
	}

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }
    public void setmBluetoothAdapter(BluetoothAdapter adapter) {
		mBluetoothAdapter = adapter;
	}

    public String getDevice_id1() {
        return device_id1;
    }
    public void setDevice_id1(String str) {
		device_id1 = str;
	}

    public Boolean getFirstPwdUserKeyBoard() {
        return FirstPwdUserKeyBoard;
    }
    public void setFirstPwdUserKeyBoard(Boolean bo) {
		FirstPwdUserKeyBoard = bo;
	}

    /**
     * IsAuthority is an int, not a flag: it starts at 0 and holds whatever number setIsAuthority
     * last stored.
     */
    public int getIsAuthority() {
        return IsAuthority;
    }
    public void setIsAuthority(int num) {
		IsAuthority = num;
	}

    public boolean getIsOpenCamera() {
        return IsOpenCamera;
    }
    public void setIsOpenCamera(boolean bo) {
		IsOpenCamera = bo;
	}

    public String getChan() {
        return chan;
    }
    public void setChan(String str) {
		chan = str;
	}

    public String getKeyname() {
        return keyname;
    }
    public void setKeyname(String str) {
		keyname = str;
	}

    public boolean getIsBlueApply() {
        return IsBlueApply;
    }
    public void setIsBlueApply(boolean bo) {
		IsBlueApply = bo;
	}

    public boolean getIsBluePwd() {
        return IsBluePwd;
    }
    public void setIsBluePwd(boolean bo) {
		IsBluePwd = bo;
	}
    
    public Boolean getIsWAuthorize() {
        return IsWAuthorize;
    }
    public void setIsWAuthorize(Boolean bo) {
		IsWAuthorize = bo;
	}
	
	 public boolean getIsOAuthorize() {
	        return IsOAuthorize;
	    }
    public void setIsOAuthorize(boolean bo) {
		IsOAuthorize = bo;
	}

	public Boolean getIsFinishAuthorize() {
	        return IsFinishAuthorize;
	    }
	public void setIsFinishAuthorize(Boolean bo) {
			IsFinishAuthorize = bo;
		}

	public int getCurrchan() {
        return currchan;
    }
    public void setCurrchan(int num) {
		currchan = num;
	}

    /**
     * values and checks are independent lists; nothing here keeps their sizes or order matched.
     */
    public List<byte[]> getValues() {
        return values;
    }
    public void setValues(List<byte[]> list) {
		values = list;
	}

    public List<Integer> getChecks() {
        return checks;
    }
    public void setChecks(List<Integer> list) {
		checks = list;
	}

    /**
     * type is primitive and not set in onCreate, so it reads false until setType is called.
     */
    public boolean isType() {
        return type;
    }
    public void setType(boolean bo) {
		type = bo;
	}

    public List<Integer> getExists() {
        return exists;
    }
    public void setExists(List<Integer> list) {
		exists = list;
	}

    /**
     * channel and currchan are separate ints that both start at 0, and neither setter touches the
     * other or the String field chan.
     */
    public int getChannel() {
        return channel;
    }
    public void setChannel(int num) {
		channel = num;
	}

	
}
