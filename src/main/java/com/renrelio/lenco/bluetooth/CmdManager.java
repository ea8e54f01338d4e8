/*
 * Builds outgoing command packets for the device. Each method picks a SppProc.CMD_TYPE and passes
 * a payload to SppDecodeHolder.encodeCmd, which returns the framed bytes. Most methods forward the
 * caller's payload unchanged. The multi-colour animation, temperature switch and system time
 * payloads are assembled here, and query commands pass null. The class keeps no state.
 */
package com.renrelio.lenco.bluetooth;

import com.renrelio.lenco.util.Logg;
import com.renrelio.lenco.util.StringUtils;

import java.util.Calendar;

public class CmdManager {
    public static final String TAG = "octopus.CmdManager";

    public static byte[] getLightCmd(SppProc.LIGHT_MODE mode) {
        // The payload is the byte data carried by the chosen LIGHT_MODE constant.
        byte[] cmd = mode.getCmd_data();
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_MODE, cmd);
    }

    public static byte[] getColorCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_RGB, cmd);

    }

    public static byte[] getSetBoxColorCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_BOX_COLOR, cmd);

    }

    // 设置睡眠的时间
    public static byte[] getSetSleepTimeCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_SLEEP_TIME, cmd);
    }

    // 设置睡眠场景
    public static byte[] getSetSleepSceneCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_SLEEP_SCENE, cmd);
    }

    // 设置闹钟场景
    public static byte[] getSetAlarmTimeSceneCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, cmd);
    }

    // 多颜色发送
    public static byte[] getAnimationCmd(byte[] color, int len, long delayed) {
        // The payload is 56 bytes: a six-byte header, 48 colour bytes at indexes 6 to 53, and two
        // trailing bytes left at zero.
        byte[] cmd = new byte[56];
        int i = 0;
        cmd[i++] = 0;
        cmd[i++] = 0x0a;
        cmd[i++] = 0xa;
        cmd[i++] = 0x04;
        // Only the low byte of len is kept; for example, 300 becomes 44.
        cmd[i++] = (byte) (len & 0xff);
        // The delay is sent in 100 ms units, truncated and wrapped to one byte. For example, 1550
        // ms gives 15, and 30000 ms gives 300 & 0xff = 44.
        cmd[i++] = (byte) ((delayed / 100) & 0xff);
        // 复制48字节的颜色数据
        for (; i < 54; i++) {
            // color must hold at least 48 bytes, or this loop throws
            // ArrayIndexOutOfBoundsException. color[0] lands at cmd[6].
            cmd[i] = color[i - 6];
        }
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_MUL_BOX_COLOR, cmd);
    }

    // 设置灯效形状
    public static byte[] getSetShapeCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, cmd);
    }

    // 温度开关命令
    public static byte[] getTemSwitcherCmd(boolean on_off) {
        byte[] cmd = new byte[1];
        // The byte is inverted relative to the flag: true sends 0 and false sends 1.
        if (on_off) {
            cmd[0] = 0;
        } else {
            cmd[0] = 1;
        }

        byte[] data = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_TEM, cmd);
        // The framed packet is logged in hex before being returned.
        Logg.i(TAG, StringUtils.getHex(data));
        return data;
    }

    // 设置通知提醒
    public static byte[] getNotificationCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_ANDROID_ANCS, cmd);
    }

    // 开关灯命令
    public static byte[] getOnAndOffCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_TURN_ON_OFF, cmd);
    }

    // 设置颜色
    public static byte[] getSetColorCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_COLOR_ADJUST, cmd);
    }

    // 设置模式
    public static byte[] getSetColorModeCmd(byte[] ebuf) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_SET_MODE, ebuf);
    }

    // 获取等级的亮度
    public static byte[] getLightCurrentLevelCmd() {
        // Query commands like this one send no payload, so encodeCmd receives null.
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_CURRENT_LEVEL, null);
    }

    // 获取当前等级的色值
    public static byte[] getColorCurrentLevelCmd() {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_COLOR_CURRENT_LEVEL, null);
    }

    // 恢复出厂设置
    public static byte[] getDefaultLightSetCmd() {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_LIGHT_REST_DEFAULT, null);
    }

    // 获取定时任务信息
    public static byte[] getAlarmInfoCmd() {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_GET_ALARM_TIME_EXT, null);
    }

    // 设置定时任务
    public static byte[] getSetTimeModeCmd(byte[] cmd) {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_ALARM_TIME_EXT, cmd);
    }

    /**
     * 获取设备色值命令
     */
    public static byte[] getLightColor() {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_GET_COLOR_ADJUST, null);
    }

    //获取模式
    public static byte[] getLightMode() {
        return SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_GET_LIGHT_SET_MODE, null);
    }

    /**
     * 设置时间
     */
    public static byte[] getTimeSetCmd() {
        // Reads the phone's local time in the default time zone at the moment of the call.
        Calendar calendar = Calendar.getInstance();
        int high_year;
        int low_year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int week;

        high_year = calendar.get(Calendar.YEAR);
        // The year is split into its last two digits and its century, and the last two digits are
        // sent first.
        low_year = high_year % 100;
        high_year = high_year / 100;

        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. DAY_OF_WEEK is Calendar's 1 for
        // Sunday through 7 for Saturday and is sent unchanged.
        month = calendar.get(Calendar.MONTH) + 1;
        week = calendar.get(Calendar.DAY_OF_WEEK);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);

        minute = calendar.get(Calendar.MINUTE);

        second = calendar.get(Calendar.SECOND);

        Logg.i(TAG, "hour : " + hour + " , minute : " + minute + " , second : " + second);

        // Payload order is low year, high year, month, day, hour, minute, second, weekday. Every
        // value already fits in a byte, so & 0xff only narrows the type.
        byte[] cmd = new byte[]{(byte) (low_year & 0xff), (byte) (high_year & 0xff), (byte) (month & 0xff),
                (byte) (day & 0xff), (byte) (hour & 0xff), (byte) (minute & 0xff), (byte) (second & 0xff),
                (byte) (week & 0xff)};
        byte[] pkg = SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_SET_SYSTEM_TIME, cmd);
        Logg.i(TAG, "发出的数据 : " + StringUtils.getHex(pkg));
        return pkg;
    }
}
