/*
 * Hosts the province and city picker. The province fragment sits in the left pane of an
 * AnimationSlidingLayout, and each province click puts a new city fragment in the right container.
 * The activity acts as the province list's click listener: it turns the clicked row into province
 * ID and name arguments, swaps in the city fragment and starts the slide animation. Back closes an
 * open slide before it leaves the screen.
 */
package com.caldadex.soo8.selectcity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.AnimationSlidingLayout;

/**
 * 自制右边换fragment左边listview划出合成一卡效果关键类
 *
 */
public class SortListViewAvtivity extends FragmentActivity implements
        AdapterView.OnItemClickListener {
    private SelectProvinceFragment mSelectProvinceFragment;
    private AnimationSlidingLayout slidingLayout;
    private Bundle mBundle;
	private TextView textView_title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_listview);
		textView_title=(TextView) findViewById(R.id.textView_title);
		textView_title.setText("选择省市");
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortListViewAvtivity.this.finish();
			}
		});
        mBundle = new Bundle();
        // The transaction runs later, but the returned instance can be used at once, so its slide
        // and click listeners are set before its view exists.
        mSelectProvinceFragment = (SelectProvinceFragment) replaceFragment(
                R.id.sliding_left_view,
                SelectProvinceFragment.class.getName(),
                mBundle);

        slidingLayout = (AnimationSlidingLayout) findViewById(R.id.sliding_slayout);

        slidingLayout.setOnSlidingListener(mSelectProvinceFragment);

        mSelectProvinceFragment.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume because the fragment's ListView only exists once its view has been
        // created.
        slidingLayout.setLeftListView(mSelectProvinceFragment.getListView());
    }

    @Override
    public void onBackPressed() {
        if (slidingLayout.isOpened()) {
            slidingLayout.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 装载Fragment
     * @param id 容器ID
     * @param fragmentName 需要装载的fragment类名
     * @param bundle 传给fragment的参数
     * @return 装载后的fragment实例
     */
    public Fragment replaceFragment(int id, String fragmentName, Bundle bundle) {
        Fragment frag = Fragment.instantiate(this, fragmentName, bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, frag);
        ft.commit();
        return frag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        // Header rows are skipped: with one header view, a click at position 3 reads mList index
        // 2.
        int index = position
                - mSelectProvinceFragment.getListView().getHeaderViewsCount();

        final String mProvincialID = mSelectProvinceFragment.mList.get(index).getProvincialID();
        final String mProvincialName=mSelectProvinceFragment.mList.get(index).getProvincialName();

        Bundle mBundle = new Bundle();
        mBundle.putString("mProvincialID",mProvincialID);
        mBundle.putString("mProvincialName",mProvincialName);
        // Each click replaces the right pane with a new city fragment that carries the chosen
        // province.
        replaceFragment(R.id.right_container,
                SelectCityFragment.class.getName(),
                mBundle);
        slidingLayout.startSildingInAnimation(index);
    }
}
