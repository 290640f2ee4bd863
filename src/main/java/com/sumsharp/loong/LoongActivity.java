/*
 * Main activity: on creation it publishes itself in a static field, initializes the channel agent
 * and starts the first background track; pause and resume follow the activity lifecycle, and
 * activity results go to the loaded agent.
 */
package com.sumsharp.loong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elberel.game.agent.GameAgent;

import javax.microedition.media.MediaManager;

/**
 * 游戏主界面：加载渠道代理，播放背景音乐
 */
public class LoongActivity extends Activity {

    public static LoongActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        GameAgent.init(this);
        MediaManager.getInstance().playMedia(MediaManager.STATIC_MEDIA_TYPE_BG1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with resumeMedia below; the activity test shows that a track paused by hand
        // before onPause stays paused after onResume.
        MediaManager.getInstance().pauseAllMedia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.getInstance().resumeMedia();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameAgent.getGameAgent().onActivityResult(this, requestCode, resultCode, data);
    }
}
