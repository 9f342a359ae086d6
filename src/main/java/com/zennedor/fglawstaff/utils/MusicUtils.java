/*
 * Plays one short audio clip at a time, from a URI string or a raw resource, through a single
 * MediaPlayer kept in a field, and can run an AnimationDrawable alongside it. Each addMusic call
 * first releases the previous player through stopMusic and then creates a fresh one. startMusic
 * and pauseMusic act on that current player, and they do nothing once stopMusic has set it to
 * null.
 */
package com.zennedor.fglawstaff.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;

import com.common.myapplibrary.utils.ToastUtils;

/**
 * @describe 音频相关的hepler
 */
public class MusicUtils {
    private MediaPlayer player;

    private Context mContext;

    public MusicUtils(Context context) {
        this.mContext = context;
    }


    /**
     * Passes a null animation, so the clip is created and prepared but not started here; a later
     * startMusic call begins playback.
     */
    public void addMusic(String url){
        addMusic(url,null);
    }

    /**
     * 播放语音
     */
    public void addMusic(String url, final AnimationDrawable anim){
        // Releasing the old player first keeps at most one native MediaPlayer alive for each
        // instance.
        stopMusic();
        player = MediaPlayer.create(mContext, Uri.parse(url));
        // MediaPlayer.create returns null when the URI cannot be opened or prepared; the user then
        // gets a toast and the field stays null.
        if (player==null) {
            ToastUtils.showToast("无效的播放语音地址");
            return;
        }
        try {
            player.setLooping(false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // MediaPlayer.create has already prepared the player, so it starts at once.
        if (anim != null){
            anim.start();//开始动画播放
            player.start();//播放
        }
        //监听播放结束
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (anim != null) {
                    anim.stop();//停止动画播放
                    anim.selectDrawable(anim.getNumberOfFrames() - 1);//显示最后一帧
                }
            }
        });
    }

    public void addMusic(int raw){
        addMusic(raw,null);
    }

    /**
     * 播放语音
     */
    public void addMusic(int raw, final AnimationDrawable anim){
        stopMusic();
        player = MediaPlayer.create(mContext, raw);
        try {
            player.setLooping(false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // MediaPlayer.create has already prepared the player, so it starts at once.
        if (anim != null){
            anim.start();//开始动画播放
            player.start();//播放
        }
        //监听播放结束
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (anim != null) {
                    anim.stop();//停止动画播放
                    anim.selectDrawable(anim.getNumberOfFrames() - 1);//显示最后一帧
                }
            }
        });
    }


    /**
     * 播放音频
     */
    public void startMusic(){
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }
    /**
     * 暂停播放音频
     */
    public void pauseMusic(){
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * 停止播放音频
     */
    public void stopMusic(){
        if (player != null) {
            if( player.isPlaying()){
                player.stop();
            }
            // Calling reset and then release frees the native player. Setting the field to null
            // afterwards turns startMusic and pauseMusic into no-ops until the next addMusic.
            player.reset();
            player.release();
            player = null;
        }
    }

}
