package com.quasavo.hxcbzs.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;

import java.util.List;
import java.util.Map;

/**
 * The root screen: the adverts, then one titled page of tiles for each entry of getListData. Each
 * page's grid has its page number as its id, so onItemClick can tell the pages apart.
 */
public abstract class CBMainViewController extends CBBaseActivity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootClass = this.getClass();
		setContentView(R.layout.activity_tableview);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout page = findViewById(R.id.page);

		LinearLayout advs = new LinearLayout(this);
		for (Integer adv : getAdvsData()) {
			ImageView image = new ImageView(this);
			image.setImageResource(adv);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					(int) (80 * density), 1);
			params.setMargins(2, 0, 2, 0);
			advs.addView(image, params);
		}
		page.addView(advs);

		List<String> titles = getViewPagerTitle();
		List<List<Map<String, Object>>> listData = getListData();
		for (int i = 0; i < listData.size(); i++) {
			TextView title = new TextView(this);
			title.setText(titles.get(i));
			title.setTextSize(16);
			title.setTextColor(Color.DKGRAY);
			title.setPadding(0, (int) (16 * density), 0, (int) (8 * density));
			page.addView(title);

			GridView grid = new GridView(this);
			grid.setId(i);
			grid.setNumColumns(4);
			grid.setBackgroundColor(Color.WHITE);
			grid.setAdapter(new SimpleAdapter(this, listData.get(i),
					R.layout.main_grid_item, new String[] { "icon", "text" },
					new int[] { R.id.icon, R.id.text }));
			grid.setOnItemClickListener(this);
			page.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	protected void viewAppear() {
		super.viewAppear();
		recoverTran();
	}

	protected abstract List<Integer> getAdvsData();

	protected abstract List<List<Map<String, Object>>> getListData();

	protected abstract List<String> getViewPagerTitle();

	/**
	 * Takes up a transaction left unfinished, each time the screen appears.
	 */
	protected abstract void recoverTran();

	/**
	 * For tiles that have no screen yet.
	 */
	protected void uncompleted() {
		showAlertWithMessage("该功能暂未开通，敬请期待。");
	}
}
