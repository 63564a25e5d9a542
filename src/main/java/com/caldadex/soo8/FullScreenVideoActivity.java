/*
 * Shows either a picture or a looping local video full screen, chosen by the "type" extra, with
 * "videoUri" giving the image address or the video file path. For a picture, the image loader
 * fills the view and a click closes the screen. For a video, the path is set only if the file
 * exists, and any touch closes the screen.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.MyActivityManager;

import java.io.File;

/**
 * 全屏动画播放界面
 */
public class FullScreenVideoActivity extends BaseActivity {	
	private MediaController mController;  
	private VideoView video_fullscreen;
	private ImageView picture_fullscreen;
	private String videoUri;
	private String type;  
   
    @Override
    protected void onCreate(Bundle bundle) {  
        super.onCreate(bundle);  
        setContentView(R.layout.activity_fullscreen_video);
        Intent intent = getIntent();
        videoUri = intent.getStringExtra("videoUri");
        // type must be present, since calling equals on a null type throws; a value other than
        // "picture" or "video" leaves both views as the layout sets them.
        type = intent.getStringExtra("type");
        video_fullscreen = (VideoView)findViewById(R.id.video_fullscreen);
        picture_fullscreen = (ImageView)findViewById(R.id.picture_fullscreen);
        
        if(type.equals("picture")) {  		//图片播放
        	picture_fullscreen.setVisibility(View.VISIBLE);
        	// 加载图片
        	ImageLoader.getInstance().displayImage(
        				videoUri, 
        				picture_fullscreen, 
        				MyActivityManager.getInstance()
        					.getDefaultDisplayOptions());
        	// 监听退出
        	picture_fullscreen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FullScreenVideoActivity.this.finish();
				}
			});
        } else if (type.equals("video")) {		//视频播放
        	video_fullscreen.setVisibility(View.VISIBLE);
        	mController = new MediaController(this);  
			// When the file does not exist no path is set, so nothing plays, but a touch still
			// closes the screen.
			File video =new File(videoUri);
			System.out.println("ideoPath====="+videoUri);
			if (video.exists()) {
				video_fullscreen.setVideoPath(video.getAbsolutePath());
				mController.setMediaPlayer(video_fullscreen); 
			}
			video_fullscreen.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The first touch event, the initial down, already finishes; returning false
					// leaves it unconsumed.
					FullScreenVideoActivity.this.finish();
					return false;
				}
			}); 
			video_fullscreen.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts as soon as the player is prepared, and looping makes it
					// restart at the end until the screen closes.
					mp.start();
					mp.setLooping(true);
				}
			});
        }
    }  
   

}
