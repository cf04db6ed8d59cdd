/*
 * Wraps a ListView or GridView and builds a CustSimpleAdapter for it. The styling setters only
 * store values in fields. SetDViewDataSource copies those values into a new adapter and attaches
 * it, so the setters must be called first, and later changes reach the view only when it runs
 * again. setVType works directly on that adapter and so needs SetDViewDataSource to have run. The
 * listener setters pass straight to the wrapped view.
 */
package com.Android.ShareLib;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

public class BindDView {
	// 支持多行，真对ListView定制
	AbsListView dataView = null;

	// 数据源
	ArrayList<HashMap<String, Object>> dataSource = null;

	// adapter
	private CustSimpleAdapter cAdapter = null;

	// 奇偶行背景资源
	private int[] drs;

	// 行选择变色用到的资源
	private String codition;
	/**
	 * Key looked up in each row's map. Its value is compared with codition to pick resourcsId or
	 * defaultresourcsId for the view ViewBId, and only when isSetViewBackgroun is true.
	 */
	private String filed;
	private int resourcsId;
	private int defaultresourcsId;
	private int ViewBId;
	private int[] autoSizeViweId;
	/**
	 * Row key whose value, when it contains autoSizecondtion or is missing, lets the views in
	 * autoSizeViweId wrap their content.
	 */
	private String autoSizefileds;
	private String autoSizecondtion;
	private boolean isSetViewBackgroun = false;

	/**
	 * 将ListView、GridView实例作为参数传入构造函数
	 * 
	 * @param dView
	 */
	public BindDView(AbsListView dView) {
		this.dataView = dView;
	}

	/**
	 * 绑定数据的方法，当时里面设定了SimpleAdapter来管理数据
	 * 
	 * @param context
	 *            上下文
	 * @param dataSource
	 *            数据
	 * @param StrSoucec
	 *            字段资源
	 * @param IdSource
	 *            Id
	 * @param ItemlayoutId
	 *            布局
	 * @param buttons
	 *            按钮Id
	 * @param onBtnsClickLisenter
	 *            对应按钮的监听器
	 */
	public void SetDViewDataSource(Context context,
			ArrayList<HashMap<String, Object>> dataSource, String[] StrSoucec,
			int[] IdSource, int ItemlayoutId, int[] buttons,
			View.OnClickListener[] onBtnsClickLisenter) {
		// Keeps the same list the adapter reads, so changes made to it show once the adapter is
		// notified.
		this.dataSource = dataSource;
		// 实例化一个用户自定义的adapter
		cAdapter = new CustSimpleAdapter(context, dataSource, ItemlayoutId,
				StrSoucec, IdSource);
		// 后台背景色设定
		cAdapter.setresourcsId(resourcsId);
		cAdapter.setresourcsIdDefault(defaultresourcsId);
		cAdapter.setfiled(filed);
		cAdapter.setcodition(codition);
		cAdapter.setViewBId(ViewBId);
		cAdapter.setisSetViewBackgroun(isSetViewBackgroun);

		// 设置需要自动调整长度的控件以及条件控件
		cAdapter.setAutoSize(autoSizeViweId, autoSizefileds, autoSizecondtion);

		if (drs != null) {
			cAdapter.setRowDrawable(drs);
		}

		if (buttons != null && onBtnsClickLisenter != null) {
			// Buttons and listeners are paired by index. If the lengths differ, neither array is
			// passed on and no button gets a listener.
			if (buttons.length == onBtnsClickLisenter.length) {
				cAdapter.setButtons(buttons);
				cAdapter.setonButtonClickListener(onBtnsClickLisenter);
			}
		}

		dataView.setAdapter(cAdapter);
	}

	public void SetOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		dataView.setOnItemSelectedListener(l);
	}

	public void SetItemOnClick(AdapterView.OnItemClickListener onItemClickLisenter) {
		dataView.setOnItemClickListener(onItemClickLisenter);
	}

	public void SetItemOnLongClick(AdapterView.OnItemLongClickListener listener) {
		dataView.setOnItemLongClickListener(listener);
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		dataView.setOnTouchListener(l);
	}

	public void setOnCreateContextMenuListener(
			View.OnCreateContextMenuListener onCreateContextMenuListener) {
		dataView.setOnCreateContextMenuListener(onCreateContextMenuListener);
	}

	/**
	 * 返回adapter
	 * 
	 * @return adapter
	 */
	public CustSimpleAdapter getAdapter() {
		return cAdapter;
	}

	/**
	 * 通过ViewType数组来确定控件的类型，这里的ViewType和绑定的数据是一一对应的,
	 * 
	 * @param vType
	 *            控件type
	 */
	public void setVType(String[] vType) {
		cAdapter.setVType(vType);
	}

	/**
	 * 设定背景色数组
	 * 
	 * @param dr
	 *            背景色资源
	 */
	public void setRowDrawable(int[] dr) {
		drs = dr;
	}

	public void setIsSetViewBackgroun(boolean b) {
		isSetViewBackgroun = b;
	}

	public void setViewBId(int id) {
		ViewBId = id;
	}

	public void setcodition(Object co) {
		// The argument is cast to String, so any other type throws ClassCastException.
		codition = (String) co;
	}

	public void setfiled(String fi) {
		filed = fi;
	}

	public void setResourcsId(int id) {
		resourcsId = id;
	}

	public void setResourcsIdDefault(int id) {
		defaultresourcsId = id;
	}

	public void setAutoSize(int[] viewIds, String autoSizefileds,
			String autoSizecondtion) {
		this.autoSizecondtion = autoSizecondtion;
		this.autoSizefileds = autoSizefileds;
		autoSizeViweId = viewIds;
	}

}
