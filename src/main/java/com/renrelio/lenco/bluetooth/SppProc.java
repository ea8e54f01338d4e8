/*
 * Holds the byte values shared by the SPP framing code: frame markers and their escape codes,
 * reply status codes, and enums that map colors, light modes and command types to the bytes put on
 * the wire. SppDecodeHolder uses the markers and CMD_TYPE when building and reading frames.
 */
package com.renrelio.lenco.bluetooth;

/**
 * Marker and escape values of the SPP frames that SppDecodeHolder builds and reads.
 */
public class SppProc {
	//发送通知数据包
	public final static int PACK_PREFIX 	= 0x01;				//前导符
	/**
	 * Like the other markers, this must stay below 0x80, because SppDecodeHolder compares it with
	 * signed bytes and casts it when writing.
	 */
	public final static int PACK_SUFFIX 	= 0x02;				//后导符
	public final static int PACK_REPLACE_PREFFIX = 0x03;		//替换前导符、后导符和替换符
	public final static int PACK_REPLACE_A 		= 0x04;			//由0x03和0x04代替0x01
	public final static int PACK_REPLACE_B 		= 0x05;			//由0x03和0x05代替0x02
	public final static int PACK_REPLACE_C 		= 0x06;			//由0x03和0x06代替0x03
	
	/**
	 * The status byte sits at offset 5 of a reply; decodeData acts only on PACK_ACCEPT.
	 */
	public final static int PACK_ERROR 		= 0xAA;				//指令校验失败
	public final static int PACK_ACCEPT 	= 0x55;				//指令校验成功

	/**
	 * Ordinal order is not code order: COLOR3 maps to 4, COLOR4 to 3, COLOR5 to 6, COLOR6 to 5 and
	 * COLOR8 to 0. Send getByte(), never ordinal().
	 */
	public static enum BOX_COLOR{
		COLOR1((byte)1),
		COLOR2((byte)2),
		COLOR3((byte)4),
		COLOR4((byte)3),
		COLOR5((byte)6),
		COLOR6((byte)5),
		COLOR7((byte)7),
		COLOR8((byte)0)
		;

		private BOX_COLOR(byte color_byte){
			this.color_byte = color_byte;
		}

		private byte color_byte;

		public byte getByte(){
			return this.color_byte;
		}
	}


	public static enum LIGHT_MODE{
		/**
		 * Each mode's code equals its ordinal, held as a one-byte array ready to pass as command
		 * data.
		 */
		CLOCK (new byte[]{0x00}),
		TEMPRETURE (new byte[]{0x01}),
		COLOR_LIGHT (new byte[]{0x02}),
		SOUND_LIGHT (new byte[]{0x03}),
		FOREST (new byte[]{0x04}),
		MARQUEEN (new byte[]{0x05}),
		COLOR_PIECE (new byte[]{0x06}),
		COUNT_DOWN (new byte[]{0x07}),
		;

		private LIGHT_MODE(byte[] cmd_data){
			this.cmd_data = cmd_data;
		}

		private byte[] cmd_data;

		/**
		 * Returns the enum's own array, not a copy, so writing into it changes the mode's bytes
		 * for every later caller.
		 */
		public byte[] getCmd_data() {
			return cmd_data;
		}
	}

	/**
	 * value() is the byte encodeCmd writes at offset 3. The constants are not in numeric order, so
	 * finding one by value needs a search.
	 */
	public static enum CMD_TYPE {
		/**
		 * Replies from the device carry this class byte at offset 3, with the original command
		 * code at offset 4.
		 */
		SPP_COMMAND_CHECK				(	0x04	),
		SPP_CHANGE_MODE					(	0x05	),
		SPP_GET_PLAY_NAME				(	0x06	),
		SPP_GET_MUSIC_LIST				(	0x07	),
		SPP_SET_VOL						(	0x08	),
		SPP_GET_VOL						(	0x09	),
		SPP_SET_PLAY_STATUS				(	0x0A	),
		SPP_GET_PLAY_STATUS				(	0x0B	),
		SPP_SET_EQ_MODE					(	0x0C	),
		SPP_GET_EQ_MODE					(	0x0D	),
		SPP_SET_PLAY_MODE				(	0x0E	),
		SPP_GET_PLAY_MODE				(	0x0F	),
		SPP_GET_VOLTAGE					(	0x10	),
		SPP_SET_PLAY_MUSICID			(	0x11	),
		SPP_SET_LAST_NEXT				(	0x12	),
		SPP_GET_STDB_MODE				(	0x13	),
		SPP_SEND_LIST_OVER				(	0x14	),
		SPP_SEND_TF_STATUS				(	0x15	),
		SPP_GET_FM_LIST					(	0x16	),
		SPP_SET_FM_PLAY_ID				(	0x17	),
		SPP_SET_SYSTEM_TIME 			(	0x18	),
		SPP_GET_ALARM_TIME				(	0x19	),
		SPP_SET_ALARM_TIME				(	0x1a	),
		SPP_SET_PLAY_BACK_FORWARD_START	(	0x1b	),
		SPP_SET_PLAY_BACK_FORWARD_STOP	(	0x1c	),
		SPP_GET_PRODUCE_NAME			(	0x1d	),
		SPP_GET_SOFTWARE_VERSION		(	0x1e	),
		SPP_GET_PRODUCER_SERIAL_ID		(	0x1f	),
		SPP_GET_RECORD_COUNT			(	0x20	),
		SPP_GET_REC_CONTENT_BY_ID		(	0x21	),
		SPP_SYNCH_SYSTEM_TIME 			(	0x22	),
		SPP_SET_USERINFO	 			(	0x23	),
		SPP_SYNCH_USERINFO	 			(	0x24	),
		SPP_SHOW_BT_MUSICINFO 			(	0x25	),
		SPP_SHOW_BT_MUSICNAME 			(	0x26	),
		SPP_GET_FM_CURRENT_FREQ			(	0x27	),
		SPP_SET_FM_CURRENT_FREQ			(	0x28	),
		SPP_GET_FM_MAX_MIN_FREQ			(	0x29	),
		SPP_SET_FM_AUTOMATIC_SEARCH		(	0x2a	),
		SPP_GET_FM_COUNT_OR_FREQ		(	0x2b	),
		SPP_LIGHT_ADJUST_LEVEL			(	0x32	),
		SPP_SET_SLEEP_TIME				(	0x40	),
		SPP_SET_SLEEP_SCENE				(	0x41	),
		SPP_SET_ALARM_TIME_SCENE 		(	0x43	),
		
		SPP_SET_BOX_MODE 				(	0x45	),
		SPP_SET_BOX_RGB 				(	0x47	),
		SPP_SET_BOX_COLOR 				(	0x44	),
		
		SPP_SET_MUL_BOX_COLOR			(	0x49	),
		SPP_SET_TEM						(	0x4C	),
		
		SPP_SET_ANDROID_ANCS 			(	0x50	),
		
		SPP_LIGHT_TURN_ON_OFF			(	0x30	),
		SPP_COLOR_ADJUST				(	0x35	),
		SPP_GET_COLOR_ADJUST    		(	0x51	),
		SPP_LIGHT_SET_MODE				(	0x38	),
		SPP_GET_LIGHT_SET_MODE  		(	0x52	),
		/**
		 * decodeData handles replies for 0x31, 0x33, 0x34, 0x51 and 0x52. These are the codes of
		 * SPP_LIGHT_CURRENT_LEVEL, SPP_GET_ALARM_TIME_EXT, SPP_SET_ALARM_TIME_EXT,
		 * SPP_GET_COLOR_ADJUST and SPP_GET_LIGHT_SET_MODE.
		 */
		SPP_GET_ALARM_TIME_EXT			(	0x33	),
		SPP_SET_ALARM_TIME_EXT			(	0x34	),
		
		SPP_LIGHT_CURRENT_LEVEL			(	0x31	),
		SPP_COLOR_CURRENT_LEVEL			(	0x36	),
		SPP_LIGHT_REST_DEFAULT			(	0x37	),
		;

		private int _value;

		private CMD_TYPE(int value) {
			_value = value;
		}

		/**
		 * Only the low 8 bits are sent; every value here fits in one byte.
		 */
		public int value() {
			return _value;
		}

	}
}
