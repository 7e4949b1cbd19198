package com.zalnobex.common.utils.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.List;

/**
 * Shared single instance. The SoundPool plays two streams at a time, so a one-shot plays beside
 * the loop. The loop fields remember the looped sound id, its rate and its stream id.
 */
public class SoundPoolUtil {
    private boolean isPlayLoop = false;
    private int mPlayLoopNum;
    private int mPlayLoopReturnNum;
    private float mPlayLoopRate;
    private SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
    private Context mContext;

    public static SoundPoolUtil instance = new SoundPoolUtil();

    public static SoundPoolUtil getInstance() {
        return instance;
    }

    /**
     * Must be called before loadSound. The context is kept for the instance's lifetime.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * 加载多个音频文件
     */
    public void loadSound(List<Integer> soundIds) {
        for (int i = 0; i < soundIds.size(); i++) {
            mSoundPool.load(mContext, soundIds.get(i), 1);
        }
    }

    public void loadSound(int[] soundIds) {
        for (int i = 0; i < soundIds.length; i++) {
            mSoundPool.load(mContext, soundIds[i], 1);
        }
    }

    /**
     * 播放音频
     *
     * @param id 音频的id
     */
    public int play(int id) {
        int playReturnNum = mSoundPool.play(id, 1, 1, 0, 0, 1);
        // After a one-shot, a remembered loop of a different sound is started again. Playing the
        // looped sound itself ends loop tracking.
        if (isPlayLoop == true) {
            if (id == mPlayLoopNum) {
                isPlayLoop = false;
            } else {
                mPlayLoopReturnNum = loopPlay(mPlayLoopNum, mPlayLoopRate);
            }
        }
        return playReturnNum;
    }

    /**
     * 播放音频
     *
     * @param id 音频的id
     */
    public int playNoLoop(int id) {
        int playReturnNum = mSoundPool.play(id, 1, 1, 0, 0, 1);
        isPlayLoop = false;
        return playReturnNum;
    }

    /**
     * 循环播放音频
     *
     * @param id 音频的id
     */
    public int loopPlay(int id, float rate) {
        isPlayLoop = true;
        mPlayLoopNum = id;
        mPlayLoopRate = rate;
        // A loop count of -1 repeats until stopped.
        mPlayLoopReturnNum = mSoundPool.play(id, 1, 1, 0, -1, rate);
        return mPlayLoopReturnNum;
    }

    /**
     * 停止播放
     *
     * @param returnId play函数的返回值
     */
    public void stop(int returnId) {
        // While a loop is active, passing the looped sound id stops its stream. Any other value
        // goes to SoundPool.stop as a stream id.
        if (isPlayLoop == true && returnId == mPlayLoopNum) {
            isPlayLoop = false;
            returnId = mPlayLoopReturnNum;
        }
        mSoundPool.stop(returnId);
    }

    /**
     * 设置播放频率
     *
     * @param returnId play函数的返回值
     * @param rate
     */
    public void setRate(int returnId, float rate) {
        mSoundPool.setRate(returnId, rate);
    }

}
