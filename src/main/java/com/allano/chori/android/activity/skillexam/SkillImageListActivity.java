/*
 * Shows the device's local image folders as a list. When the user taps one, it opens
 * SkillPhotoActivity with the caller's "max" and "type" extras and closes itself. initBindView
 * sets up the list, registers on the EventBus and asks LocalMediaUtils for the folders. The
 * folders come back as an ImageListEvent, which renderView turns into an adapter on the main
 * thread. onDestroy unregisters from the EventBus.
 */
package com.allano.chori.android.activity.skillexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.ImageListEvent;
import com.allano.chori.android.activity.association.detail.ImgFolderBean;
import com.allano.chori.android.activity.association.detail.LocalMediaUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkillImageListActivity extends BaseActivity{

	@BindView(R.id.activity_image_list_rv)
	public RecyclerView activity_image_list_rv;

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_image_list;
	}

	@Override
	public void initBindView(Bundle savedInstanceState)
	{
		setTitle(R.string.album);

		hideLeftIcon();

		hideRightIcon();
		// The right-hand text acts as a cancel button, and onRightTextClick simply finishes.
		setRightText(getString(R.string.cancel));

		initView();
		// renderView receives the ImageListEvent from initData even when it comes early or while
		// this screen is stopped, because registration lasts from here to onDestroy.
		EventBus.getDefault().register(this);
		initData();
	}

	@Override
	public void onRightTextClick()
	{
		finish();
	}

	private void initView()
	{
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		activity_image_list_rv.setLayoutManager(layoutManager);
		activity_image_list_rv.setItemAnimator(new DefaultItemAnimator());
		activity_image_list_rv.addItemDecoration(new DividerItemDecoration(this, 0));
	}

	private void initData()
	{
		LocalMediaUtils.getImageList(this);
	}

	/**
	 * Runs on the main thread whatever thread posted the event, so touching the RecyclerView here
	 * is allowed. Each event replaces the adapter with a new one built from the event's list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void renderView(ImageListEvent imageListEvent)
	{

		CommonAdapter<ImgFolderBean> adapter = new CommonAdapter<ImgFolderBean>(this, R.layout.item_image_list, imageListEvent.list)
		{
			@Override
			protected void convert(ViewHolder viewHolder, ImgFolderBean item, int position)
			{
				// Each row shows the folder's first image, center-cropped, along with its name and
				// its file count in parentheses. For example, a folder with 12 files shows "(12)".
				Glide.with(SkillImageListActivity.this)
						.load(item.fistImgPath)
						.apply(RequestOptions.centerCropTransform())
						.into((ImageView) viewHolder.getView(R.id.item_image_list_iv));

				viewHolder.setText(R.id.item_image_list_name_tv, item.name);
				viewHolder.setText(R.id.item_image_list_count_tv, "(" + String.valueOf(item.fileItems.size()) + ")");
			}
		};

		activity_image_list_rv.setAdapter(adapter);
		adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
			{
				Intent intent = new Intent(SkillImageListActivity.this, SkillPhotoActivity.class);
				// The extras are passed on unchanged. A missing "max" arrives as 0 and a missing
				// "type" as null.
				intent.putExtra("max", getIntent().getIntExtra("max", 0));
				intent.putExtra("type", getIntent().getStringExtra("type"));
				startActivity(intent);
				// Finishing here keeps the folder list off the back stack under the photo grid.
				// SkillPhotoActivity reopens this list itself from its left icon.
				finish();
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
			{
				// Returning false leaves long clicks unhandled.
				return false;
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unregistering here pairs with the register in initBindView.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
