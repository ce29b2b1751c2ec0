package com.quavero.room.bean;

/**
 * 错误码定义
 */
public enum ErrorCode {
    ERR_OK(0), // 没有错误

    /**
     * ERR_OK is the only zero code, and this is the only negative one.
     */
    ERR_INTERNAL_EXCEPTION(-1), // 内部异常
    ERR_NOT_INITIALIZED(1), // 没有初始化
    ERR_INVALID_STATUS(2), // 当前状态不支持此操作
    ERR_BAD_PARAMETERS(3), // 参数错误
    ERR_NO_THIS_USER(4), // 用户不存在

    ERR_HTTP_REQUEST_FAILED(11), // Http请求失败

    ERR_USER_NOT_PUBLISHING(6), // 流不存在(流没有发布)
    ERR_USER_NOT_PLAYING(7), // 没有订阅这个流
    RECONNECTATTEMPTFAILD(1502), //重连失败

    ERR_OPENCAMERA_FAILED(21), // 打开摄像头失败
    ERR_INVALID_VIDEO_EDV_ID(22), // 无效的摄像头设备ID
    ERR_CAMERA_LOST(23), // 摄像头断开连接

    ERR_INVALID_MIC_DEV_ID(26), // 无效的麦克风设备ID
    ERR_INVALID_SPEAKER_DEV_ID(27), // 无效的扬声器设备ID

    ERR_PUBLISH_FAILED(31), // 发布失败
    ERR_PUBLISH_TIMEOUT(32), // 发布超时
    ERR_PUBLISH_ROOMMAXVIDEOLIMITED(33), // 房间视频路数已达上限，无法发布流

    ERR_SUBSCRIBE_FAILED(41), // 订阅失败
    ERR_SUBSCRIBE_TIMEOUT(42), // 订阅超时
    ERR_SUBSCRIBE_STREAM_NOTFOUND(43), //没有找到订阅的流

    ERR_SWITCH_SERVER_FAILED(51), // 切换服务器失败

    ERR_NETWORK_HASPROXY(112), // 网络环境有代理，不支持

    ;

    /**
     * Codes follow neither declaration order nor a numeric sequence (for example 11 is declared
     * before 6), so compare by code and never by ordinal().
     */
    public int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
