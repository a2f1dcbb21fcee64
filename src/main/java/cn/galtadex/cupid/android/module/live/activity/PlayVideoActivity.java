/*
 * Plays a recorded video passed in as a CatchLogItem under "data", using its title as the screen
 * title. The back and fullscreen buttons are hidden, and playback starts at once from videoUrl.
 * Pause and resume follow the activity lifecycle.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.os.Bundle;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.module.live.data.CatchLogItem;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

@ViewInject(value = R.layout.activity_playvideo)
public class PlayVideoActivity extends BaseActivity2 {

    @ViewInject(value = R.id.video_container)
    NormalGSYVideoPlayer videoPlayer;

    private CatchLogItem videoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));

        videoInfo = (CatchLogItem)getIntent().getSerializableExtra("data");
        setTitle(videoInfo.title);

        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        // The player gets an empty title because the screen title already shows it.
        videoPlayer.setUp(videoInfo.videoUrl, false, "");

        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the base teardown, which ends playback for good.
        videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

}
