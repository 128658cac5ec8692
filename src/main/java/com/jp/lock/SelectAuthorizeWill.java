/*
 * Presents the same approval dialog as SelectAuthorizeTime, but its approval requests carry
 * Type=1. onCreate reads the picture path from the intent, wires the close, refuse and approve
 * buttons, and calls WsGetImage to download and show the picture. The two decision buttons fill
 * url_apply and hand it to GetAreaMes, which issues the request and finishes the activity on a
 * reply. The bitmap field is shared by the download callback and the two closing paths, each of
 * which recycles it before letting go.
 */
package com.jp.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.example.checkableviewtest.CustomRadioButton;
import com.example.checkableviewtest.CustomRadioGroup;
import com.jp.lock.globar.WsAuthorizeMes;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.io.File;

public class SelectAuthorizeWill extends AbActivity
{
	private Context context;
	private Button sure_btn;
	private CustomRadioGroup group;
	private CustomRadioButton button1;
	private CustomRadioButton button2;
	private CustomRadioButton button3;
	private CustomRadioButton button4;
	private ImageButton close_btn;
	private ImageView im1;
	private EditText et_time;
	private Button rem_btn;
	private AbHttpUtil mAbHttpUtil = null;
	private String url_apply = "";
	private MyApplication application;
	private SharedPreferences sp;
	private String id;
	private String channelname;
	public static final String EXTRAS_ID = "";
	public static final String EXTRAS_PATH = "EXTRAS_PATH";
	public static final String EXTRAS_Name = "EXTRAS_Name";
	private String imagepath;
	private Bitmap bitmap;
	private boolean IsMoreChannel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ontimeauthorize);
		Intent intent = getIntent();
		imagepath = intent.getStringExtra(EXTRAS_PATH); // 图片的地址
		channelname = intent.getStringExtra(EXTRAS_Name);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		et_time = (EditText) findViewById(R.id.authorizetime);
		rem_btn = (Button) findViewById(R.id.remove_btn);
		close_btn = (ImageButton) findViewById(R.id.close);
		im1 = (ImageView) findViewById(R.id.im1);
		group = (CustomRadioGroup) findViewById(R.id.radiogroup);
		button1 = (CustomRadioButton) findViewById(R.id.rb1);
		button2 = (CustomRadioButton) findViewById(R.id.rb2);
		button3 = (CustomRadioButton) findViewById(R.id.rb3);
		button4 = (CustomRadioButton) findViewById(R.id.rb4);
		// setClickable(false) stops taps from toggling the four option buttons.
		button1.setClickable(false);
		button2.setClickable(false);
		button3.setClickable(false);
		button4.setClickable(false);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// id is placed into both keyopen URLs without encoding.
		id = application.getId();
		System.out.println(imagepath + "=====================================================");
		close_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				try
				{

					// The view drops the bitmap before it is recycled; if nothing is loaded or it
					// is already recycled, only gc and finish run.
					if (bitmap != null)
					{
						if (!bitmap.isRecycled())
						{
							// 先从界面取下，回收后不再被绘制
							im1.setImageBitmap(null);
							bitmap.recycle();
							// 回收并且置为null
							bitmap = null;
						}
					}
					System.gc();
					SelectAuthorizeWill.this.finish();
				}
				catch (Exception ex)
				{
					ex.getMessage();
				}
			}
		});

		rem_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String minute = et_time.getText().toString();
				// Refusing sends Approved=0 and an empty OpenTime, with no Type parameter.
				url_apply = sp.getString("Uri", "") + "/keyopen?User=" + Uri.encode(sp.getString("USER_NAME", "")) + "&id=" + id + "&Approved=0&OpenTime=";
				System.out.println(url_apply);
				GetAreaMes();
				// Here both buttons set the flag, not the reply handler, and it is set even if the
				// request fails.
				application.setIsStartOntimeAuthorize(true);
			}
		});
		sure_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				String minute = et_time.getText().toString();
				// Approval sends the typed text URL-encoded, e.g. 15 gives
				// &Approved=1&OpenTime=15&Type=1.
				url_apply = sp.getString("Uri", "") + "/keyopen?User=" + Uri.encode(sp.getString("USER_NAME", "")) + "&id=" + id + "&Approved=1&OpenTime=" + Uri.encode(minute) + "&Type=1";
				System.out.println(url_apply);
				GetAreaMes();
				application.setIsStartOntimeAuthorize(true);
			}
		});
		try
		{
			// Without an EXTRAS_PATH extra, imagepath is null and WsGetImage throws on replace;
			// this catch keeps onCreate going and the picture stays empty.
			WsGetImage();
		}
		catch (Exception ex)
		{
			System.out.println(ex + "");
		}
	}

	public void GetAreaMes()
	{
		// Every call sets a 10 s timeout and GBK decoding on the helper, then GETs url_apply as
		// last set by a button.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.setEncode("GBK");
		mAbHttpUtil.get(url_apply, new AbStringHttpResponseListener()
		{

			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				// 将返回的json转换成对象
				WsAuthorizeMes reply = (WsAuthorizeMes) JsonUtils.jsonToObject(content, WsAuthorizeMes.class);
				// Only a non-empty code with a message produces a toast; with an empty code the
				// screen closes silently.
				if (!reply.getCode().equals(""))
				{
					if (reply.getMsg() != null)
					{
						AbToastUtil.showToast(SelectAuthorizeWill.this, reply.getMsg());
					}
				}

				// 回收释放内存 可能会图片显示失败 利用trycatch来避免
				try
				{

					// Frees the preview image before finish so its pixel memory is released. The
					// view lets go of it first, so it is not drawn again after this.
					if (bitmap != null)
					{
						if (!bitmap.isRecycled())
						{
							im1.setImageBitmap(null);
							bitmap.recycle();
							// 回收并且置为null
							bitmap = null;
						}
					}
					System.gc();
					finish();
				}
				catch (Exception ex)
				{
					ex.getMessage();
				}
			}

			// On failure nothing is shown and the activity stays open for another try.
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{

			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/**
	 * 获取图片 防止内存挥之不去
	 */
	public void WsGetImage()
	{
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);// 设置超时时间
		// 获取数据

		imagepath = imagepath.replace("\\", "/");
		// Uri.encode leaves slashes and escapes spaces and similar characters, so x\y z.png,
		// already turned into x/y z.png, becomes FileName=x/y%20z.png.
		String url = (sp.getString("Uri", "") + "/downfile?FileName=" + Uri.encode(imagepath, "/")).replace("\\", "/");
		System.out.println(url);
		// 下载到本地路径
		Log.i("test1", url);
		mAbHttpUtil.get(url, new AbFileHttpResponseListener(url)
		{

			@Override
			public void onSuccess(int statusCode, File file)
			{

				System.out.println("成功===================================");
				try
				{
					try
					{

						// The previous picture, if any, is recycled before the new download is
						// decoded.
						if (bitmap != null)
						{
							if (!bitmap.isRecycled())
							{
								bitmap.recycle();
								// 回收并且置为null
								bitmap = null;
							}
						}
						System.gc();
					}
					catch (Exception ex)
					{
						ex.getMessage();
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true; // 不加载到内存
					bitmap = null;
					// This first pass only measures: decodeFile returns null and writes the image
					// size into opts.
					bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
					// 设置致密度，值越大图片越模糊
					opts.inSampleSize = 2;
					// 改成true就可以释放内存了！
					opts.inPurgeable = true;
					// 该值设置为True时，系统会在解码的Bitmap中记录下Pixel数据，因此isPurgeable同时也需要设置为True。
					opts.inInputShareable = true;
					// 与前面的inJustDecodeBounds是对应的，本次真正解码图片
					opts.inJustDecodeBounds = false;
					// 内存不足时放弃显示
					try
					{
						// Sampling by 2 halves each dimension, so 800x600 becomes 400x300; an
						// OutOfMemoryError leaves bitmap null and the view unchanged.
						bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
					}
					catch (OutOfMemoryError ox)
					{
					}
					// decodeFile returns null for a file it cannot decode, and then the view keeps
					// what it had.
					if (bitmap != null)
					{
						try
						{
							im1.setImageBitmap(bitmap);
						}
						catch (Exception ex)
						{
							System.out.println(ex + "");
						}
					}
				}
				catch (Exception e)
				{
					System.out.println(e + "");
				}
			}

			@Override
			public void onStart()
			{
				System.out.println("开始===================================");
			}

			@Override
			public void onFinish()
			{
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				System.out.println("失败===================================");
				Log.i("test", "" + error.getMessage());
			}

			@Override
			public void onProgress(int progress, int max)
			{
			}
		});
	}

	// 点击其他的地方不能使得对话框消失
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true reports each touch event reaching the activity as consumed.
		return true;
	}
}
