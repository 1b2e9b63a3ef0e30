/*
 * Lets the user pick local images or videos from a four-column grid and hands the chosen paths
 * back through the EventBus. After registering, initBindView asks LocalMediaUtils for the media.
 * The MediaEvent that arrives builds the SelectPictureAdapter, limited by the "max" and "type"
 * extras. The preview and finish buttons both read the adapter's selection: preview shows the
 * images in ImagePreview or opens SkillVideoPreviewActivity, while finish posts a SkillCameraEvent
 * and closes. Both buttons do nothing until the MediaEvent has created the adapter.
 */
package com.allano.chori.android.activity.skillexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.FileItem;
import com.allano.chori.android.activity.association.detail.LocalMediaUtils;
import com.allano.chori.android.activity.association.detail.MediaEvent;
import com.allano.chori.android.activity.association.detail.SelectPictureAdapter;
import com.allano.chori.android.event.SelectPictureNumEvent;
import com.allano.chori.android.event.SkillCameraEvent;
import com.allano.chori.android.view.ImagePreview;
import com.blankj.utilcode.util.StringUtils;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkillPhotoActivity extends BaseActivity{


	@BindView(R.id.activity_select_picture_rv)
	RecyclerView activitySelectPictureRv;
	@BindView(R.id.activity_select_picture_bottom_preview_tv)
	TextView activitySelectPictureBottomPreviewTv;
	@BindView(R.id.activity_select_picture_bottom_cb)
	CheckBox activitySelectPictureBottomCb;
	@BindView(R.id.activity_select_picture_bottom_finish_tv)
	TextView activitySelectPictureBottomFinishTv;
	@BindView(R.id.activity_select_picture_bottom_rl)
	RelativeLayout activitySelectPictureBottomRl;

	/**
	 * Null until the first MediaEvent arrives, and replaced by every later one.
	 */
	private SelectPictureAdapter adapter;

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_skill_photo;
	}

	@Override
	public void initBindView(Bundle savedInstanceState)
	{
		setTitle(R.string.album);

		hideRightIcon();

		getRightText().setVisibility(View.VISIBLE);
		setRightText(R.string.cancel);

		initView();
		// Registered before initData loads the media and until onDestroy, so the MediaEvent is
		// received even when it comes early or while this screen is stopped.
		EventBus.getDefault().register(this);
		initData();
	}

	@Override
	public void onLeftIconClick()
	{
		// Going back reopens the folder list and closes this grid, because that list finished
		// itself when it opened this one.
		startActivity(new Intent(this, SkillImageListActivity.class));
		finish();
	}

	@Override
	public void onRightTextClick()
	{
		finish();
	}

	private void initView()
	{
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		activitySelectPictureRv.setLayoutManager(layoutManager);
		activitySelectPictureRv.setItemAnimator(new DefaultItemAnimator());
		activitySelectPictureRv.addItemDecoration(new DividerItemDecoration(this, 0));
	}

	private void initData()
	{
		LocalMediaUtils.getMedia(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void renderView(MediaEvent mediaEvent)
	{
		adapter = new SelectPictureAdapter(this, R.layout.item_select_picture, mediaEvent.mediaList);

		// A missing or zero "max" leaves the adapter's own limit in place. Only a non-zero value
		// is applied.
		int max = getIntent().getIntExtra("max", 0);
		if (max != 0)
		{
			adapter.setMax(max);
		}

		String type = getIntent().getStringExtra("type");
		// A null or empty "type" likewise keeps the adapter's default select type.
		if (!StringUtils.isEmpty(type))
		{
			adapter.setSelectType(type);
		}

		activitySelectPictureRv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.activity_select_picture_bottom_preview_tv)
	public void preview()
	{
		if (adapter != null)
		{
			List<FileItem> selectList = adapter.getSelectList();


			ArrayList<String> strings = new ArrayList<>();

			// The selection counts as video as soon as any selected item is a video; otherwise it
			// stays "image". For example, two images and one video give type "video" with all
			// three paths, in the order of the selection list.
			String type = "image";

			for (FileItem item : selectList)
			{
				if (FileItem.Type.Video == item.type)
				{
					type = "video";
				}
				strings.add(item.path);
			}

			if (StringUtils.equals("image", type))
			{
				//本地图片预览
				ImagePreview imagePreview = new ImagePreview(this, 0, strings);
				imagePreview.show();
			}
			else
			{
				Intent intent = new Intent(this, SkillVideoPreviewActivity.class);
				// "tId" is forwarded from this activity's own intent and is null if that intent
				// never supplied it.
				intent.putExtra("tId", getIntent().getStringExtra("tId"));
				intent.putExtra("type", type);
				intent.putStringArrayListExtra("assets", strings);
				startActivity(intent);
			}
		}
	}

	@OnClick(R.id.activity_select_picture_bottom_finish_tv)
	public void next()
	{
		if (adapter != null)
		{
			List<FileItem> selectList = adapter.getSelectList();


			ArrayList<String> strings = new ArrayList<>();

			// Same rule as preview: one video anywhere in the selection makes the whole event type
			// "video".
			String type = "image";

			for (FileItem item : selectList)
			{
				if (FileItem.Type.Video == item.type)
				{
					type = "video";
				}
				strings.add(item.path);
			}

			SkillCameraEvent skillCameraEvent = new SkillCameraEvent();
			skillCameraEvent.setList(strings);
			skillCameraEvent.setType(type);

			org.greenrobot.eventbus.EventBus.getDefault().post(skillCameraEvent);


			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void nextClick(SelectPictureNumEvent selectPictureNumEvent)
	{
		// Enables the finish button only while the event's select flag is true. Until the first
		// event arrives, the button keeps the state it has in the layout.
		activitySelectPictureBottomFinishTv.setEnabled(selectPictureNumEvent.select);
	}

	/**
	 * Pairs with the register in initBindView.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
