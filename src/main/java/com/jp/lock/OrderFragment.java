/*
 * Shows one day of log records from a server in a pull-to-refresh list. The user can step the
 * shown day back, or forward up to today, and tap a record to open it in LogDataActivity. The
 * shown day lives in `now` as a Date formatted by `sf`. Each day change clears the rows and calls
 * GetLogMes, which queries that whole day and, on success, replaces the adapter.
 * GetLogMes_lockopen and GetLogMes_lockclose form a chain: the open query stores its rows and
 * starts the close query, which stores its rows and then calls GetLogMes.
 */
package com.jp.lock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.jp.lock.adapt.OrderAdapter;
import com.jp.lock.globar.WsGetLog;
import com.jp.lock.globar.WsGetLogMes;
import com.jp.lock.utils.JsonUtils;
import com.jp.lock.utils.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi") public class OrderFragment extends AbFragment
{
    private Main mActivity = null;

    private View view;

    private SharedPreferences sp;

    private ListView listView = null;
    private OrderAdapter morderadapter;

    private AbPullToRefreshView mAbPullToRefreshView = null;
    private TextView tv_before;
    private TextView tv_now;
    private TextView tv_after;
    private Calendar ca;

    /**
     * Formats to an 8-digit day string, and that one string serves as the on-screen label, the URL
     * date and the key for comparing days.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Day currently shown; only the two arrow buttons move it.
     */
    private Date now = new Date();
    /**
     * Fixed when the fragment is created and used as the upper bound for stepping forward.
     */
    private Date today = new Date();

    private MyApplication myapplication;
    private List<WsGetLog> mList;
    private List<WsGetLog> mList_open;
    private List<WsGetLog> mList_close;
    /**
     * Backing list of the current adapter. It starts empty, not null, so the day buttons can test
     * its size before any response has arrived.
     */
    private List<WsGetLog> mList_ok = new ArrayList<WsGetLog>();

    private AbHttpUtil mAbHttpUtil = null;
    private String urlString="";

    /**
     * Set by the first item tap and reset in onResume, so each visit to this page starts at most
     * one detail screen.
     */
    private boolean IsFirstSelect = false;
    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        setUserVisibleHint(true);
        mActivity = (Main)this.getActivity();
        myapplication = (MyApplication) mActivity.getApplication();

        view = layoutInflater.inflate(R.layout.listview, null);
        mAbPullToRefreshView =
            (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);

        // The "userInfo" preferences supply the server base under "Uri" and the login name under
        // "USER_NAME".
        sp = getActivity().getSharedPreferences("userInfo", mActivity.MODE_PRIVATE);

        tv_before = (TextView) view.findViewById(R.id.tv_before);
        tv_now = (TextView) view.findViewById(R.id.tv_now);
        tv_after = (TextView) view.findViewById(R.id.tv_after);
        // Scratch calendar for day arithmetic; each arrow handler reloads it from `now` before
        // adding.
        ca = java.util.Calendar.getInstance();
        ca.setTime(now);
        tv_now.setText(sf.format(now));

        listView = (ListView) view.findViewById(R.id.list);

        //下拉刷新监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener()
        {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view)
            {
                // A pull-down refetches the same day and does not change `now`.
                GetLogMes();
            }
        });

        //设置进度条的样式
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView()
            .setHeaderProgressBarDrawable(this.getResources()
                                              .getDrawable(R.drawable.progress_circular));

        // Initial load for the current day.
        GetLogMes();
        tv_before.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Seeding from `now` first makes repeated taps step one day at a time, not one day
                // away from a stale calendar value.
                ca.setTime(now);
                ca.add(Calendar.DATE, -1);
                now = ca.getTime();
                tv_now.setText(sf.format(now));
                //当前为前一天的日志，删除可能存在的当天历史数据
                if (mList_ok != null && mList_ok.size() > 0)
                {
                    // The list only holds rows after a successful response, and that same response
                    // created morderadapter, so the adapter is non-null here. Clearing now empties
                    // the old day's rows before the new request returns.
                    mList_ok.clear();
                    morderadapter.notifyDataSetChanged();
                }
                GetLogMes();
            }
        });

        tv_after.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //当前如果为当天，则按钮无效
                if (!sf.format(today).equals(sf.format(now)))
                {
                    System.out.println(sf.format(today));
                    System.out.println(sf.format(now));
                    ca.setTime(now);
                    ca.add(Calendar.DATE, 1);
                    now = ca.getTime();
                    tv_now.setText(sf.format(now));
                    //当前为后一天的日志，删除可能存在的当天历史数据
                    if (mList_ok != null && mList_ok.size() > 0)
                    {
                        mList_ok.clear();
                        morderadapter.notifyDataSetChanged();
                    }
                    GetLogMes();
                }
            }
        });

        //设置显示内容的view
        setAbFragmentOnLoadListener(new AbFragment.AbFragmentOnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // Once the base fragment reports loading done, the content view replaces its
                // loading state.
                showContentView();
            }
        });
        return view;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Returning from the detail screen re-enables item taps.
        IsFirstSelect = false;
    }
    /**
     * 访问日志接口链接
     */
    public void GetLogMes()
    {

        // Every request uses the shared client with a 10000 ms timeout and GBK response decoding.
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mAbHttpUtil.setTimeout(10000);
        mAbHttpUtil.setEncode("GBK");
        // For a day string D, the query spans Start=D000000 to Stop=D235959, leaves User and Apply
        // empty, and passes 255 for both Type and Openre.
        urlString =  sp.getString("Uri", "")  + "/findalarm?User=&Apply=&Start="
            + sf.format(now) + "000000" + "&Stop=" + sf.format(now) + "235959&Type=255&Openre=255";
        System.out.println(urlString);
        //访问的接口和对应的接收类
        mAbHttpUtil.get(urlString, new AbStringHttpResponseListener()
        {
            @Override
            public void onStart()
            {
            }

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content)
            {
                // Kept final so the click listener below can index the same parsed rows the
                // adapter shows.
                final WsGetLogMes result = (WsGetLogMes) JsonUtils.jsonToObject(content,
                                                                  WsGetLogMes.class);
                mList = result.getInfo();
                //删除当天可能存在的显示历史

                if (mList_ok != null && mList_ok.size() > 0)
                {
                    mList_ok.clear();
                }
                // The response list itself becomes the backing list, and a later response clears
                // this same object before replacing it.
                mList_ok = mList;

                // A fresh adapter is built per response instead of refreshing the old one.
                morderadapter = new OrderAdapter(getActivity(), mList_ok);
                listView.setAdapter(morderadapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    // 利用Intent传递参数
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id)
                    {
                        //只响应第一次点击，返回本页面后才可以再点击
                        if (IsFirstSelect == false)
                        {
                            IsFirstSelect = true;
                            Intent i = new Intent(getActivity(), LogDataActivity.class);
                            // Rows come from result.getInfo(), the list the adapter was given, so
                            // the clicked position indexes the record shown in that row.
                            i.putExtra("keyname",
                                       result.getInfo().get(position).getChanname());
                            i.putExtra("keyid",
                                       result.getInfo().get(position).getKeycode());
                            i.putExtra("keytime",
                                       result.getInfo().get(position).getTime());
                            i.putExtra("keytype",
                                       result.getInfo().get(position).getMemo());

                            i.putExtra("picdir",
                                       result.getInfo().get(position).getPicdir());


                            startActivity(i); //将Intent传递给Activity
                        }
                    }
                });
                // Stops the pull-down spinner once the list is in place.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error)
            {
                // On failure the old rows stay visible and only the spinner stops.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
            @Override
            public void onFinish()
            {
                // Called after success or failure, so the spinner also stops on paths that skip
                // the calls above.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    /**
     * Queries type 12 records for the logged-in user over the shown day and hands off to the close
     * query on success.
     */
    public void GetLogMes_lockopen()
    {

        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mAbHttpUtil.setTimeout(10000);
        mAbHttpUtil.setEncode("GBK");
        // The user name is GBK-encoded because it may contain non-ASCII characters. Key, Devid and
        // Chan are sent empty.
        urlString =  sp.getString("Uri", "")  + "/findalarm?User=" + encodeParam(sp.getString("USER_NAME", "")) + "&Apply=&Key=&Start="
            + sf.format(now) + "000000&Stop=" + sf.format(now) + "235959&Devid=&Chan=&Type=12";
        System.out.println(urlString);
        //访问的接口和对应的接收类
        mAbHttpUtil.get(urlString, new AbStringHttpResponseListener()
        {
            @Override
            public void onStart()
            {
            }

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content)
            {
                final WsGetLogMes result = (WsGetLogMes) JsonUtils.jsonToObject(content,
                                                                  WsGetLogMes.class);
                mList_open = result.getInfo();

                // Next step of the chain, which runs only after this query succeeds.
                GetLogMes_lockclose();
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error)
            {
                // A failure ends the chain here. Because onFinish below is empty, this is the only
                // point where this step stops the spinner.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
            @Override
            public void onFinish()
            {
            }
        });
    }

    /**
     * Same query as the open step but with Type=13, and its success leads into GetLogMes to finish
     * the chain.
     */
    public void GetLogMes_lockclose()
    {

        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mAbHttpUtil.setTimeout(10000);
        mAbHttpUtil.setEncode("GBK");
        urlString =  sp.getString("Uri", "")  + "/findalarm?User=" + encodeParam(sp.getString("USER_NAME", "")) + "&Apply=&Key=&Start="
            + sf.format(now) + "000000&Stop=" + sf.format(now) + "235959&Devid=&Chan=&Type=13";
        System.out.println(urlString);
        //访问的接口和对应的接收类
        mAbHttpUtil.get(urlString, new AbStringHttpResponseListener()
        {
            @Override
            public void onStart()
            {
            }

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content)
            {
                final WsGetLogMes result = (WsGetLogMes) JsonUtils.jsonToObject(content,
                                                                  WsGetLogMes.class);
                mList_close = result.getInfo();

                // The last step reloads the list, and its onFinish stops the spinner.
                GetLogMes();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error)
            {
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFinish()
            {
            }
        });
    }

    /**
     * Percent-encodes a query value using GBK bytes. If GBK is unavailable it falls back to the
     * one-argument URLEncoder.encode, which uses the platform default encoding.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "GBK");
        }
        catch (UnsupportedEncodingException e)
        {
            return URLEncoder.encode(value);
        }
    }
}
