/*
 * A lazily created singleton that plays background music and sound effects. On first access it
 * creates one MediaPlayer per mediaListID entry and loads every soundListID entry into a
 * SoundPool, using LoongActivity.instance as the context, so that activity must exist first. The
 * STATIC_MEDIA_TYPE_* and STATIC_SOUND_* constants are array positions in those lists, so the
 * constants and the arrays must stay in the same order. Two flags gate playback. pauseAllMedia
 * records one paused track in resumeMap for resumeMedia, and streamMap keeps the latest stream of
 * each effect for pausing.
 */
package javax.microedition.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import com.joygame.loong.baina.R;
import com.sumsharp.loong.LoongActivity;

import java.io.IOException;
import java.util.HashMap;

/**
 * 媒体管理器，播放音频或音乐
 */
public class MediaManager {

    // 媒体类型索引
    // 背景音乐开始标志
    public static final int STATIC_MEDIA_TYPE_BG1 = 0;
    public static final int STATIC_MEDIA_TYPE_BGHOME = 1;
    public static final int STATIC_MEDIA_TYPE_BGBATTLE = 2;
    public static final int STATIC_MEDIA_TYPE_BGELITE = 3;
    public static final int STATIC_MEDIA_TYPE_BGSTAGE = 4;
    public static final int STATIC_MEDIA_TYPE_MONEYTREE = 5;
    public static final int STATIC_MEDIA_TYPE_BGBATTLE_TALK = 6;// 战斗结束后剧情对话背景音乐
    public static final int STATIC_MEDIA_TYPE_RECRUIT = 7;// 招募武将背景音乐
    public static final int STATIC_MEDIA_TYPE_HUNT = 8;// 回顾背景音乐
    public static final int STATIC_MEDIA_TYPE_COUNT = STATIC_MEDIA_TYPE_MONEYTREE;
    public static final int STATIC_MEDIA_TYPE_BATTLE_WIN = 9;// 战斗胜利背景音乐
    public static final int STATIC_MEDIA_TYPE_BATTLE_LOSE = 10;// 战斗失败背景音乐
    public static final int STATIC_MEDIA_TYPE_EQUIPUP_ING = 11;//装备强化
    
    // 音效开始标志
    public static final int STATIC_SOUND_METAL_BUTTON = 0;        //金属按钮
    /**
     * Each value here must equal the position of its resource in soundListID, since soundPoolMap
     * is keyed by that position.
     */
    public static final int STATIC_SOUND_ICON_BUTTON = 1;         //icon按钮
    public static final int STATIC_SOUND_HUNT_QUALITY_0 = 2;      //回顾音效
    public static final int STATIC_SOUND_HUNT_QUALITY_1 = 3;      //回顾音效
    public static final int STATIC_SOUND_HUNT_QUALITY_2 = 4;      //回顾音效
    public static final int STATIC_SOUND_PAY= 5;      //打开支付界面
    public static final int STATIC_SOUND_SYSTEM= 6;      //系统透明音乐
    public static final int STATIC_SOUND_VIP_LEVELUP = 7;      //VIP升级
    public static final int STATIC_SOUND_FARM_REFRSH= 8;      //雇佣运镖
    public static final int STATIC_SOUND_MESSAGE_DIALOGUE = 9;      //消息被动弹出
    public static final int STATIC_SOUND_AWARD = 10;      //获得奖励
    public static final int STATIC_SOUND_CLOSE = 11;      //关闭界面
    public static final int STATIC_SOUND_EQUIP_FATE = 12;      //装备缘分
    public static final int STATIC_SOUND_TAB_AND_TIST = 13;      //按钮滑动
    public static final int STATIC_SOUND_EQUIPUP_ING = 14;      //装备强化
    public static final int STATIC_SOUND_EQUIPUP_SUCCESS = 15;      //装备强化成功
    public static final int STATIC_SOUND_EQUIPUP_FAILED = 16;      //装备强化失败
    public static final int STATIC_SOUND_EQUIPUP_CRIT = 17;      //装备强化暴击
    public static final int STATIC_SOUND_ATTACT_NORMAL_0 = 18;      //普通攻击0
    public static final int STATIC_SOUND_ATTACT_NORMAL_1 = 19;      //普通攻击1
    public static final int STATIC_SOUND_ATTACT_NORMAL_2 = 20;      //普通攻击2
    public static final int STATIC_SOUND_ATTACT_NORMAL_3 = 21;      //普通攻击3
    public static final int STATIC_SOUND_ATTACT_NORMAL_4 = 22;      //普通攻击4
    public static final int STATIC_SOUND_DODGE = 23;      //闪避音效
    public static final int STATIC_SOUND_BLOCK = 24;      //格挡音效
    public static final int STATIC_SOUND_CRIT = 25;      //暴击音效
    public static final int STATIC_SOUND_CLOTHE = 26;      //衣服音效
    public static final int STATIC_SOUND_SKILL_MAX_0 = 27;      //武将技能0
    public static final int STATIC_SOUND_SKILL_MAX_1 = 28;      //武将技能1
    public static final int STATIC_SOUND_SKILL_MAX_2 = 29;      //武将技能2
    public static final int STATIC_SOUND_HUNT_QUALITY_3 = 30;      //回顾音效 金色开始
    public static final int STATIC_SOUND_HUNT_QUALITY_4 = 31;      //回顾音效 金色全屏

    /**
     * Created by the first getInstance call, which also triggers all resource loading.
     */
    private static MediaManager mediaManager;

    private MediaManager() {
        initMediaPlayer();
        initSoundPool();
    }

    /**
     * Not synchronized, so the first call should come from a single thread.
     */
    public static MediaManager getInstance() {
        if (mediaManager == null) {
            mediaManager = new MediaManager();
        }
        return mediaManager;
    }

    // ---------------------接口管理区── 开始----------------------//

    // 背景音效控制
    public void setOpenBgState(boolean stat) {
        blnOpenBgSound = stat;
    }

    // 音效控制
    public void setOpenEffectState(boolean stat) {
        // Turning effects off pauses the latest stream of every effect played so far; turning them
        // back on does not resume those streams.
        blnOpenEffectSound = stat;

        if (stat == false) {
            if(soundPoolMap != null){
                for (int streamID : streamMap.values()) {
                    soundPool.pause(streamID);
                }
            }

        }
    }

    // ---------------------接口管理区── 结束----------------------//

    private boolean blnOpenBgSound; // 背景音乐播放控制
    private boolean blnOpenEffectSound;
    /**
     * Keyed by position in mediaListID; for example key 1 (STATIC_MEDIA_TYPE_BGHOME) holds the
     * player for R.raw.bg_home.
     */
    public HashMap<Integer, MediaPlayer> mediaMap; // 媒体播放器 背景音乐HashMap资源
    /**
     * Holds the last player created by initMediaPlayer; the play and pause methods use their own
     * local variables instead.
     */
    MediaPlayer mediaPlayer;

    // --声音池--------
    private SoundPool soundPool;// //音效 Sound Effect banks
    /**
     * Maps a soundListID position to the sound ID returned by SoundPool.load, which play needs.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * A later play of the same effect overwrites its entry, so only the newest stream of each
     * effect can be paused.
     */
    private HashMap<Integer, Integer> streamMap = new HashMap<Integer, Integer>(); // 音效ID -> 最近播放的流ID

    /**
     * Also caps how many effects can sound at once; beyond this the pool stops lower-priority
     * streams.
     */
    private final int maxStreams = 10; // 播放音效最大并发数
    private final int srcQuality = 100; // 音效源的质量
    private final int soundPriority = 1; // 优先级
    private final float soundSpeed = 1.0f; // 音效播放速度控制 (1=same speed 2=double speed
                                           // .5 =half )

    // 存放背景音乐链表 ，所有的背景音乐都放在这里
    private int[] mediaListID = new int[] { R.raw.bg1, R.raw.bg_home,
            R.raw.bg_battle, R.raw.bg_elite, R.raw.bg_stage, R.raw.moneytree,
            R.raw.bg_battle_talk, R.raw.bg_recruit, R.raw.bg_hunt, R.raw.bg_battle_win, R.raw.bg_battle_lose, R.raw.sound_equipup_ing };

    // 存放音效资源的链表，所有的音效源 都放在这里
    private int[] soundListID = new int[] { R.raw.sound_all_metal_button,
            R.raw.sound_all_icon_button, R.raw.sound_hunt_quality_0,
            R.raw.sound_hunt_quality_1, R.raw.sound_hunt_quality_2,
            R.raw.sound_pay, R.raw.sound_system, R.raw.sound_vip_levelup,
            R.raw.sound_farm_refresh, R.raw.sound_message_dialog,
            R.raw.sound_award, R.raw.sound_close, R.raw.sound_equip_fate, R.raw.sound_tab_and_list,
            R.raw.sound_equipup_ing, R.raw.sound_equipup_success, R.raw.sound_equipup_failed, R.raw.sound_equipup_crit,
            R.raw.sound_attact_normal, R.raw.sound_attact_normal_1, R.raw.sound_attact_normal_2,
            R.raw.sound_attact_normal_3, R.raw.sound_attact_normal_4, R.raw.sound_dodge, R.raw.sound_block,
            R.raw.sound_crit, R.raw.sound_clothe, R.raw.sound_skill_max_0, R.raw.sound_skill_max_1, R.raw.sound_skill_max_2,
            R.raw.sound_hunt_quality_3, R.raw.sound_hunt_quality_4};

    // 暂停，恢复 音乐
    SparseArray<Boolean> resumeMap = new SparseArray<Boolean>();

    // -----------------初始音乐定义-----------------//
    /**
     * 初始化背景音乐 将所有的背景音添加到HashMap中，Mediamap(int,MediaPlayer)
     */
    private void initMediaPlayer() {
        mediaMap = new HashMap<Integer, MediaPlayer>();
        int count = mediaListID.length;
        for (int i = 0; i < count; i++) {

            // MediaPlayer.create returns an already prepared player, so playMedia can call start
            // without preparing it first.
            mediaPlayer = MediaPlayer.create(LoongActivity.instance,
                    mediaListID[i]);
            mediaMap.put(i, mediaPlayer);

        }
        // Music is enabled by default once all players exist.
        setOpenBgState(true);
    }

    /**
     * 初始化音效声音池 将所有的音效添加到声音池中
     */
    private void initSoundPool() {
        // 新建一个声音池大小为maxStreams最多数量的流
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC,
                srcQuality);
        // Entries are added in soundListID order, so key i matches constant value i.
        soundPoolMap = new HashMap<Integer, Integer>();

        for (int i = 0; i < soundListID.length; i++) {
            // 装载声音数据 并且获取一个声音ID
            soundPoolMap.put(i, this.soundPool.load(LoongActivity.instance,
                    soundListID[i], soundPriority));
        }
        // Effects are enabled by default; at this point streamMap is empty, so nothing is paused.
        setOpenEffectState(true);
    }

    // --------------------播放控制函数----------------------//
    /**
     * 播放背景音乐
     * 
     * @param id
     *            背景音乐的ID(STATIC_MEDIA_TYPE_BG1，...)
     */
    public void playMedia(int id) {
        // When music is disabled the call does nothing. Otherwise the track restarts from the
        // beginning and keeps looping.
        if (blnOpenBgSound) {
            MediaPlayer mediaPlayer = mediaMap.get(id);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }

    }

    /**
     * 播放背景音乐
     * 
     * @param id
     *            背景音乐的ID(STATIC_MEDIA_TYPE_BG1，...)
     * @param loop
     *            true为循环播放
     */
    public void playMedia(int id, boolean loop) {
        if (blnOpenBgSound) {
            MediaPlayer mediaPlayer = mediaMap.get(id);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            // Looping is set after start, so passing false plays the track once from the
            // beginning.
            mediaPlayer.setLooping(loop);
        }

    }

    /**
     * 播放背景音乐------暂停播放(不需要resume()控制，切换其它背景音乐，切换界面)
     * 
     * @param id
     */
    public void pauseMedia(int id) {
        MediaPlayer mediaPlayer = mediaMap.get(id);
        if (mediaPlayer.isPlaying()) {
            // The playback position is kept, so a later start continues from the same point.
            mediaPlayer.pause();
        }
    }

    /**
     * 停止播放背景音乐
     * 
     * @param id
     */
    public void StopMedia(int id) {
        MediaPlayer mediaPlayer = mediaMap.get(id);
        if (mediaPlayer.isPlaying()) {
            // A stopped MediaPlayer must be prepared again before it can be started, which is why
            // prepare follows stop here.
            mediaPlayer.stop();// 停止播放
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放所有背景音乐------暂停播放(切换界面，进入后台)
     */
    public void pauseAllMediaNoResume() {
        MediaPlayer mediaPlayer;
        // Leaves resumeMap untouched, so resumeMedia still restores whatever the last
        // pauseAllMedia call recorded.
        for (int key : mediaMap.keySet()) {
            mediaPlayer = mediaMap.get(key);
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
    }

    /**
     * 播放所有背景音乐------暂停播放(切换界面，进入后台)，只记录最后一个暂停的音乐
     */
    public void pauseAllMedia() {
        MediaPlayer mediaPlayer = null;
        // Ends up holding the last playing key in HashMap iteration order, which need not be the
        // highest id.
        int id = -1;
        for (int key : mediaMap.keySet()) {
            mediaPlayer = mediaMap.get(key);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                id = key;
            }
        }
        // Cleared on every call, so if nothing was playing, a following resumeMedia starts
        // nothing.
        resumeMap.clear();

        if (id >= 0)
            resumeMap.put(id, mediaMap.get(id).isLooping());
    }

    /**
     * 播放所有背景音乐------恢复播放(切换界面,进入后台) 只恢复pauseAllMedia()记录的音乐
     */

    public synchronized void resumeMedia() {
        MediaPlayer mediaPlayer;
        if (blnOpenBgSound) {
            // Only entries recorded by pauseAllMedia are restarted, from their paused position,
            // and only while music is enabled.
            for (int i = 0; i < resumeMap.size(); i++) {
                int id = resumeMap.keyAt(i);
                mediaPlayer = mediaMap.get(id);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying() == false) {
                        mediaPlayer.start();
                    }
                }
            }
        }

    }

    /**
     * 播放音效声音池------传入音效的ID(STATIC_SOUND_METAL_BUTTON....)
     * 
     * @param sound
     *            音效ID
     * @param number
     *            控制循环次数。0-----------不循环 -1 ---------循环
     */
    public void playSound(int sound, int number) {
        // Effects need both flags, so turning background music off also silences effects.
        if (blnOpenEffectSound && blnOpenBgSound) {
            AudioManager mgr = (AudioManager) LoongActivity.instance.getSystemService(Context.AUDIO_SERVICE);
            // 返回当前AudioManager对象的音量值
            float streamVolumeCurrent = mgr
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // 返回当前AudioManager对象的最大音量值
            float streamVolumeMax = mgr
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // For example, a current volume of 5 with a maximum of 15 gives 0.333, which is used
            // for both the left and right channels.
            float volume = streamVolumeCurrent / streamVolumeMax;
            // sound must be a soundListID position. number is passed to SoundPool.play as its loop
            // count, where 0 plays once and -1 loops until paused.
            streamMap.put(sound, soundPool.play(soundPoolMap.get(sound), volume, volume, soundPriority, number,
                    soundSpeed));
        }

    }

    /**
     * 暂停播放正在播放的音效
     * 
     * @param sound
     */
    public void pauseSound(int sound) {
        // Does nothing for an effect that has never been played, and otherwise pauses only its
        // most recent stream.
        if (streamMap.containsKey(sound))
            soundPool.pause(streamMap.get(sound));
    }

    /**
     * 判断指定的音乐是否正在播放
     * 
     * @param mediaType
     *            背景音乐编号
     * @return 是否正在播放
     */
    public boolean isPlaying(int mediaType) {
        // mediaType must be a key of mediaMap, that is, a mediaListID position.
        MediaPlayer mediaPlayer = mediaMap.get(mediaType);
        return mediaPlayer.isPlaying();
    }
}
