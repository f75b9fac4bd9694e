package app.slide;

/**
 * 描述：播放器控制相关接口
 */
public interface PlayerControl {
    /**
     * pass progress to seek the position.
     */
    void seek(float progress);

    /**
     * use to set hold seek state.
     *
     * @param isHoldSeek is or not.
     */
    void holdSeek(boolean isHoldSeek);

    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复
     */
    void resume();

    /**
     * 停止
     */
    void stop();

    /**
     * 销毁
     */
    void destroy();

    /**
     * play 播放
     */
    void play();
}
