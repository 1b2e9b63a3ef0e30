/*
 * Shows a thumbnail for the first path in the passed "assets" list and plays that path in
 * VideoPlayActivity when tapped. On finish it re-posts the selection as a SkillCameraEvent. All of
 * its state comes from the intent extras read in initView.
 */
package com.allano.chori.android.activity.skillexam;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.event.SkillCameraEvent;
import com.allano.chori.android.media.VideoPlayActivity;
import com.allano.chori.android.utils.CDNUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SkillVideoPreviewActivity extends BaseActivity{

	@BindView(R.id.activity_video_preview_iv)
	public ImageView activity_video_preview_iv;

	/**
	 * These defaults are replaced in initView by the intent extras, which are null when absent.
	 */
	private String tId = "";
	private String type = "";
	private ArrayList<String> assets = new ArrayList<>();

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_video_preview;
	}

	@Override
	public void initBindView(Bundle savedInstanceState)
	{
		setTitle(getString(R.string.album));
		hideLeftIcon();
		hideRightIcon();

		setRightText(getString(R.string.cancel));

		initView();
		initData();
	}

	private void initView()
	{
		this.tId = getIntent().getStringExtra("tId");
		this.type = getIntent().getStringExtra("type");
		// Expects at least one path. Only the first path is shown and played.
		this.assets = getIntent().getStringArrayListExtra("assets");

		// The thumbnail loads through CDNUtils.getCdnUrl, while play hands the path unchanged to
		// VideoPlayActivity as "videoUrl".
		Glide.with(this)
				.load(CDNUtils.getCdnUrl(assets.get(0)))
				.apply(RequestOptions.centerCropTransform())
				.into(activity_video_preview_iv);
	}

	@Override
	public void onRightTextClick()
	{
		finish();
	}

	@OnClick(R.id.activity_video_preview_iv)
	public void play()
	{
		Intent intent = new Intent(this, VideoPlayActivity.class);
		intent.putExtra("videoUrl", assets.get(0));
		startActivity(intent);
	}

	/**
	 * Re-posts the type and assets exactly as received in the intent, then closes the preview.
	 */
	@OnClick(R.id.activity_video_preview_finish_tv)
	public void next()
	{
		SkillCameraEvent skillCameraEvent = new SkillCameraEvent();
		skillCameraEvent.setType(type);
		skillCameraEvent.setList(assets);
		org.greenrobot.eventbus.EventBus.getDefault().post(skillCameraEvent);
		finish();
	}

	private void initData()
	{

	}
}
