package com.arcsoft.closeli.xmpp;

/**
 * xmpp机顶盒控制摄像机相关定义
 */
public class XmppDef {
	/** 获取信息 */
	public static final int Request_Get = 0x0700;
	/** 设置信息 */
	public static final int Request_Set = 0x0701;
	/** 开关机请求 */
	public static final int Request_TurnOnOff = 0x0717;
	/** 摄像机状态 */
	public static final int Request_StubStatus = 0x0715;
	/** 摄像机开关机通知 */
	public static final int Request_TurnedOnOff = 0x0718;
	/** 摄像机添加成功 */
	public static final int Request_SendCameraAddSucceed = 0x071C;
	/** 强制更新 */
	public static final int Request_DoEnforce = 0x0720;
	/** 播放摄像机音频 */
	public static final int Request_PlayCameraAudio = 0x0721;
	/** 摄像机重启 */
	public static final int Request_DoRebootDevice = 0x0725;
	/** 电池模式 */
	public static final int Request_BatteryMode = 0x0726;
	/** 关机 */
	public static final int Request_PowerOff = 0x0727;
	/** 移除摄像机 */
	public static final int Request_RemoveCamera = 0x900;
	/** 自动更新固件 */
	public static final int Request_AutoUpdate = 0x1001;
	/** 设备更新固件状态 */
	public static final int Request_UpdatingStatus = 0x1002;
	/** 自定义XMPP消息 */
	public static final int Request_Customized = 0x2001;
	/** 账号信息发送至机顶盒 */
	public static final int Request_AccountInfoToStb = 0xF0000001;
	/** 未知 */
	public static final int Request_Unknown = -1;
	
	
	/** 摄像机名称 */
	public static final int Subrequest_DeviceName = 1;
	/** 移动侦测 */
	public static final int Subrequest_MotionDetection = 2;
	/** 录像目的地 */
	public static final int Subrequest_RecordingDestination = 3;
	/** 录像时间表 */
	public static final int Subrequest_RecordingSchedule = 4;
	/** 摄像机横向移动 */
	public static final int Subrequest_LensPan = 5;
	/** 摄像机倾斜 */
	public static final int Subrequest_LensTilt = 6;
	/** 摄像机变焦 */
	public static final int Subrequest_LensZoom = 7;
	/** 摄像机ID */
	public static final int Subrequest_DeviceId = 8;
	/** 摄像机密码 */
	public static final int Subrequest_DevicePassword = 9;
	/** 摄像机所绑定的侦守账号密码 */
	public static final int Subrequest_AccountInfo = 10;
	/** 图像翻转 */
	public static final int Subrequest_ImageFlip = 11;
	/** 图像反转 */
	public static final int Subrequest_ImageMirror = 12;
	/** 录像账号密码 */
	public static final int Subrequest_PasswordAccountRecording = 13;
	/** 运动侦测灵敏度 */
	public static final int Subrequest_MotionSensitivity = 15;
	/** WiFi信息列表 */
	public static final int Subrequest_WifiList = 16;
	/** WiFi设置 */
	public static final int Subrequest_WifiAccountInfo = 17;
	/** 时区 */
	public static final int Subrequest_TimeZone = 18;
	/** LED闪烁灯 */
	public static final int Subrequest_Led = 19;
	/** 红外线 */
	public static final int Subrequest_Infrared = 20;
	/** 夜视 */
	public static final int Subrequest_NightMode = 21;
	/** 摄像机基本信息 */
	public static final int Subrequest_BaseInfo = 22;
	/** 图像旋转 */
	public static final int Subrequest_ImageRotate = 23;
	/** 镜头巡航*/
	public static final int Subrequest_LensPatrol = 24;
	/** 摄像机夜视模式 */
	public static final int Subrequest_ArcSoftNightMode = 25;
	/** 关机时间表 */
	public static final int Subrequest_TurnOffSchedule = 26;
	/** 描述 */
	public static final int Subrequest_Description = 27;
	/** 音频开关 */
	public static final int Subrequest_Sound = 28;
	/** 音频阈值 */
	public static final int Subrequest_SoundSensitivity = 29;
	/** HD视频开关 */
	public static final int Subrequest_HdVideo = 30;
	/** 警告 */
	public static final int Subrequest_Alerts = 31;
	/** 动态警告 */
	public static final int Subrequest_AlertMotion = 32;
	/** 声音警告 */
	public static final int Subrequest_AlertSound = 33;
	/** 离线警告 */
	public static final int Subrequest_AlertOffline = 34;
	/** 警告时间表 */
	public static final int Subrequest_AlertSchedule = 35;
	/** 抗闪频率 */
	public static final int Subrequest_AntiFlickerFrequency = 36;
	/** 摄像机声音开关 */
	public static final int Subrequest_CameraSound = 37;
	/** 静音时间表 */
	public static final int Subrequest_MuteSchedule = 55;
	/** 动态侦测区域 */
	public static final int Subrequest_MotionRegion = 56;
	/** 视频质量 */
	public static final int Subrequest_VideoQuality = 57;
	/** 云录像开关 */
	public static final int Subrequest_CloudRecording = 64;
	/** 云录像时间表 */
	public static final int Subrequest_CloudRecordingSchedule = 65;
	/** 人脸识别 */
	public static final int Subrequest_FaceDetection = 66;
	/** 通知间隔 */
	public static final int Subrequest_NotificationInterval_New = 67;
    /** 电子变焦 */
	public static final int Subrequest_MagicZoom = 68;
	/**	机械快门 */
	public static final int Subrequest_MechanicalShutter = 69;
	/** 镜头归位 */
	public static final int Subrequest_LensPanPreset = 0x51;
	/** 镜头连续移动 */
	public static final int Subrequest_LensPanContinue = 0x52;
	/** 格式化摄像机SD卡 */
	public static final int Subrequest_StorageFormat = 0x57;
	/** 未知 */
	public static final int Subrequest_Unknown = -1;
	
	/** 更新时区 */
	public static final int Enfource_Timezone = 0x01;
	/** 更新设备名称 */
	public static final int Enfource_DeviceName = 0x02;
	
	/** 强制关闭侦测 */
	public static final int PowerOff_MyFox = 0x01;
	
	/** 夜视模式-off */
	public static final int ArcSoftNightMode_Off = 0;
	/** 夜视模式-on */
	public static final int ArcSoftNightMode_On = 1;
	/** 夜视模式-auto */
	public static final int ArcSoftNightMode_Auto = 2;
	
	/** 视频质量-低质量 */
	public static final int ArcSoftVideoQuality_Low = 1;
	/** 视频质量-中质量 */
	public static final int ArcSoftVideoQuality_Middle = 3;
	/** 视频质量-高质量 */
	public static final int ArcSoftVideoQuality_high = 5;
	
	
	/** 状态-off */
	public static final int Status_Off = 0;
	/** 状态-on */
	public static final int Status_On = 1;
	/** 状态-auto */
	public static final int Status_Auto = 2;
	/** 此状态是根据时间表被关闭 */
	public static final int Status_OffBySchedule = 3;
	/** 本摄像机被手动关闭 */
	public static final int Status_OffByManual = 4;
	/** 此摄像机正在更新固件 */
	public static final int Status_OffByUpdate = 5;
	/** 未知 */
	public static final int Status_Unknown = -1;
	
	/** 抗闪-50HZ */
	public static final int AntiFlicker_50HZ = 50;
	/** 抗闪-60HZ */
	public static final int AntiFlicker_60HZ = 60;
	
	/** 摄像机音频关闭 */
	public static final int CameraSound_Off = 0;
	/** 摄像机音频打开 */
	public static final int CameraSound_On = 1;
	
	/** PTZ横向移动值-复位 */
	public static final int PtzValue_LensPanReset = 0;
	/** PTZ横向移动值-左 */
	public static final int PtzValue_LensPanLeft = 1;
	/** PTZ横向移动值-右 */
	public static final int PtzValue_LensPanRight = 2;
	/** PTZ横向移动值-顶端 */
	public static final int PtzValue_LensPanUp = 3;
	/** PTZ横向移动值-底部 */
	public static final int PtzValue_LensPanDown = 4;
	
	/** 镜头连续移动-停止 */
	public static final int PtzValue_LensPanContinueStop = 0;

	/** 镜头顺时针倾斜 */
	public static final int PtzValue_LensTiltClockwise = 1;
	/** 镜头逆时针倾斜 */
	public static final int PtzValue_LensTiltCounterClockwise = -1;
	
	/** 镜头放大*/
	public static final int PtzValue_LensZoomIn = 1;
	/** 镜头缩小*/
	public static final int PtzValue_LensZoomOut = -1;

	/** 镜头巡航-切换*/
	public static final int PtzValue_LensPatrolToggle = 0;
	/** 镜头巡航-打开*/
	public static final int PtzValue_LensPatrolOpen = 1;
	/** 镜头巡航-关闭*/
	public static final int PtzValue_LensPatrolClose = -1;
	
	/** 反转*/
	public static final int PtzValue_ImageFlip = 1;
	/** 逆向*/
	public static final int PtzValue_ImageMirror = 1;
	
	/** 旋转0度 */
	public static final int PtzValue_ImageRotate0 = 0;
	/** 旋转90度 */
	public static final int PtzValue_ImageRotate90 = 90;
	/** 旋转180度 */
	public static final int PtzValue_ImageRotate180 = 180;
	/** 旋转270度 */
	public static final int PtzValue_ImageRotate270 = 270;
	
	/** 计划循环类型-一次 */
	public static final int ScheduleRepeatType_Once = 0;
	/** 计划循环类型-每天 */
	public static final int ScheduleRepeatType_Everyday = 1;
	/** 计划循坏类型-每周 */
	public static final int ScheduleRepeatType_Weekly = 2;
	/** 计划循环类型-每月 */
	public static final int ScheduleRepeatType_Monthly = 3;
	
	
	/** 计划循环-每周周日 */
	public static final int ScheduleRepeat_WeeklySunday = 0x01;
	/** 计划循环-每周周一 */
	public static final int ScheduleRepeat_WeeklyMonday = 0x02;
	/** 计划循环-每周周二 */
	public static final int ScheduleRepeat_WeeklyTuesday = 0x04;
	/** 计划循环-每周周三 */
	public static final int ScheduleRepeat_WeeklyWednesday = 0x08;
	/** 计划循环-每周周四 */
	public static final int ScheduleRepeat_WeeklyThursday = 0x10;
	/** 计划循环-每周周五 */
	public static final int ScheduleRepeat_WeeklyFriday = 0x20;
	/** 计划循环-每周周六 */
	public static final int ScheduleRepeat_WeeklySaturday = 0x40;
	/** 计划循环-每周不循环 */
	public static final int ScheduleRepeat_WeeklyNone = 0x00;
	/** 计划循环-每周每天 */
	public static final int ScheduleRepeat_WeeklyAllDay = 0x7F;
	/** 计划循环掩码-每周周日 */
	public static final int ScheduleRepeatMask_WeeklySunday = 0xFFFFFFFE;
	/** 计划循环掩码-每周周一 */
	public static final int ScheduleRepeatMask_WeeklyMonday = 0xFFFFFFFD;
	/** 计划循环掩码-每周周二 */
	public static final int ScheduleRepeatMask_WeeklyTuesday = 0xFFFFFFFB;
	/** 计划循环掩码-每周周三 */
	public static final int ScheduleRepeatMask_WeeklyWednesday = 0xFFFFFFF7;
	/** 计划循环掩码-每周周四 */
	public static final int ScheduleRepeatMask_WeeklyThursday = 0xFFFFFFEF;
	/** 计划循环掩码-每周周五 */
	public static final int ScheduleRepeatMask_WeeklyFriday = 0xFFFFFFDF;
	/** 计划循环掩码-每周周六 */
	public static final int ScheduleRepeatMask_WeeklySaturday = 0xFFFFFFBF;
	
	/** 升级状态-完成 */
	public static final int UpdatingStatus_Finished = 0;
	/** 升级状态-进行中 */
	public static final int UpdatingStatus_Processing = 1;
	
	// 禁止构造
	private XmppDef() {
	}
}
