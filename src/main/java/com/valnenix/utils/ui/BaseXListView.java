package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.R;
import com.valnenix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list: inflates the given layout (holding an XListView with id xListView) into itself,
 * loads page 1 off the main thread on startRefresh() or a pull at the top, and appends the next
 * page on a pull at the bottom until a page comes back empty. The page's array named by
 * setArrayName() goes into items; the rows come from getView().
 */
public abstract class BaseXListView extends LinearLayout implements XListView.IXListViewListener {

	public List items = new ArrayList();
	public Handler mHandler = new Handler(Looper.getMainLooper());

	private XListView listView;
	private LayoutInflater inflater;
	private String arrayName;
	private int pageNum;
	private boolean loading;

	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseXListView.this.getView(position, convertView, parent, inflater);
		}
	};

	public BaseXListView(Context context, int layoutResId) {
		super(context);
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);
		inflater.inflate(layoutResId, this, true);
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
	}

	/** Name of the array in each page's JSON that holds the rows. */
	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	/** Loads page pageNum (from 1); called off the main thread. */
	public abstract JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException;

	/** The row for items.get(position). */
	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

	public void startRefresh() {
		load(1);
	}

	public void onRefresh() {
		load(1);
	}

	public void onLoadMore() {
		load(pageNum + 1);
	}

	private void load(final int page) {
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				List rows = null;
				String fault = null;
				try {
					JSONArray array = getDataSource(page).optJSONArray(arrayName);
					rows = array == null ? new ArrayList() : JsonUtils.parseJsonArray(array);
				} catch (NetConnectionException e) {
					fault = Text.NetConnectFault;
				} catch (JSONException e) {
					fault = Text.ParseFault;
				}
				final List result = rows;
				final String msg = fault;
				mHandler.post(new Runnable() {
					public void run() {
						loading = false;
						listView.stopRefresh();
						listView.stopLoadMore();
						if (result == null) {
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, msg);
							return;
						}
						if (page == 1) {
							items.clear();
						}
						items.addAll(result);
						pageNum = page;
						// an empty page ends the paging
						listView.setPullLoadEnable(result.size() > 0);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
}
