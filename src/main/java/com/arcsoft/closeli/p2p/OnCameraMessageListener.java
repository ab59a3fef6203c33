package com.arcsoft.closeli.p2p;

public interface OnCameraMessageListener {
    /**
     * Sent as the type argument of onCameraMessage. The class of msgBody depends on which value is
     * sent.
     */
    public static enum MessageType {
        AddNewCamera, // 发现新摄像头
        AddNewCameraError, // 添加摄像头出错
        ChangePassword, // 修改密码
        DeleteCamera, // 删除摄像头
        CloseliServiceExpired, // 服务到期
        CloseliServiceUpgraded, // 服务升级
        Setting, // 设置改变
        CameraNotification,
        CameraMessage,
        Customized, // 摄像头推送的自定义消息
        BatteryMode, // 切换电池模式
        DownloadProgress, // 下载录像进度
        UpdatingCamera, // 摄像头升级
        MechanicalShutter
    }

    /**
     * srcId is the id of the camera whose presence changed.
     */
    void onCameraOnline(String srcId);

    void onCameraOffline(String srcId);

    /**
     * 当摄像头发生某些状态改变时，会通过此方法通知应用层。
     * @param type 消息类型
     * @param msgBody 参考{@link MessageType}
     */
    void onCameraMessage(MessageType type, Object msgBody);
}
