/*
 * Shows the authorization screen inside the main activity. When the application reports authority
 * level 1, it inflates a two-tab sliding view holding a real-time authorization fragment and a
 * pre-authorization fragment; otherwise it inflates a no-permission layout. In both cases a load
 * listener calls showContentView, so the base fragment reveals its content. startmes asks both
 * child fragments to fetch their data, using the two instances that initView placed in the tabs.
 */
package com.jp.lock;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.fragment.AbFragment;
import com.ab.view.sliding.AbSubSlidingTabView;
import com.jp.lock.globar.CarouselImageViewPager;
import com.jp.lock.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 授权管理
 * @FileName: AuthorizeFragment.java 
 */

public class AuthorizeFragment extends AbFragment{

	private MyApplication myapplication;
	private AbSubSlidingTabView mAbSlidingTabView;
	private CarouselImageViewPager viewFlow;
	private View view;
	/**
	 * Filled by casting getActivity, so this fragment must be hosted by Main or the cast throws.
	 */
	private Main mActivity = null;
	/**
	 * Created here so startmes has objects to call even on the no-authority branch; initView
	 * replaces both with the instances it adds to the tabs.
	 */
	private OnTimeAuthorizeFragment mOnTimeAuthorizeFragment = new OnTimeAuthorizeFragment();
	private WillAuthorizeFragment mWillAuthorizeFragment = new WillAuthorizeFragment();
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		setUserVisibleHint(true);
		mActivity = (Main)getActivity();
		myapplication = (MyApplication) mActivity.getApplication();
		
		// Only the exact value 1 gets the tabbed view; any other value, including 0, shows the
		// no-authorization layout.
		if(myapplication.getIsAuthority() == 1){
			view = inflater.inflate(R.layout.kesys_tab_top, null);
			initView();
		}else{
			view = inflater.inflate(R.layout.noauthorize,null);
			setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
				@Override
				public void onLoad() {
					showContentView();
				}
			});
		}
		return view;
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		
		List<String> listChannel = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();
        
        mAbSlidingTabView = (AbSubSlidingTabView) view.findViewById(R.id.mAbSlidingTabView);
        
         //以下是TAB滑动示例
         mAbSlidingTabView.setManager(getChildFragmentManager());
         //设置tab上的选项字体颜色 
         mAbSlidingTabView.setTabTextColor(Color.BLACK);
         //设置tab被选中的选项字体颜色 
         mAbSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));
         //设置tab颜色背景
         mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
         //设置整个tab的背景
         mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
         
         //设置ViewPager缓存页数
         mAbSlidingTabView.getViewPager().setOffscreenPageLimit(2);

         mOnTimeAuthorizeFragment = new OnTimeAuthorizeFragment();
         mWillAuthorizeFragment = new WillAuthorizeFragment();
         fragments.add(mOnTimeAuthorizeFragment);
         fragments.add(mWillAuthorizeFragment);
         
         listChannel.add("实时授权");
         listChannel.add("预授权");
         // Titles and fragments are matched by index, so the two lists must keep the same length
         // and order.
         mAbSlidingTabView.addItemViews(listChannel, fragments);
         //显示内容页面
         
         
         setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
			@Override
			public void onLoad() {
				showContentView();
			}
		});
		
         
        
	}

	public void startmes(){
		 mOnTimeAuthorizeFragment.GetAuthorizeMes();
	     mWillAuthorizeFragment.GetAuthorizeMes();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
