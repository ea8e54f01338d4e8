/*
 * Builds and parses the byte frames sent over the Bluetooth SPP link. encodeCmd lays out a prefix,
 * a little-endian length, a command byte, the data, a little-endian checksum and a suffix. It then
 * escapes every inner marker byte, so only the outer bytes are 0x01 and 0x02. decodeData reverses
 * this: it finds a prefix-to-suffix span in a received buffer and unescapes it with ReceivePro.
 * For accepted replies of class SPP_COMMAND_CHECK it turns the payload into an application-wide
 * broadcast. The class holds no state; all its methods are static and share only the SppProc
 * constants.
 */
package com.renrelio.lenco.bluetooth;

import android.content.Intent;

import com.renrelio.lenco.Constant;
import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.util.Logg;
import com.renrelio.lenco.util.StringUtils;

public class SppDecodeHolder {

	public static final String TAG="SppDecodeHolder";
	

	/**
	 * 编码数据包 ❑ 校验和为数据包内数据内容的校验 ❑ 用于校验的内容由数据长度和数据内容组成 ❑ 其校验和为各字节相加再与0xFFFF相与后的结果
	 * 
	 * @param cmd_type : 命令类型
	 * @param data ： 命令数据，可为null
	 * @return 转义后的完整数据包
	 */
	public static byte[] encodeCmd(SppProc.CMD_TYPE cmd_type, byte[] data) {
		int cmd_value = cmd_type.value();
		boolean is_data = false;
		int d_len = 0;
		int s_len = 0;
		if (data != null) {
			is_data = true;
			d_len = data.length;
			// The frame is the prefix, two length bytes, the command, the data, two checksum bytes
			// and the suffix, so its size is 7 plus the data length.
			s_len = 7 + d_len;
		} else
			s_len = 7;

		byte[] s_bytes = new byte[s_len];
		s_bytes[0] = SppProc.PACK_PREFIX; // 前导符
		// The length field holds s_len - 4 (command byte plus data plus checksum) in little-endian
		// order; with no data it is 3.
		s_bytes[1] = (byte) ((s_len - 4) & 0xff);
		s_bytes[2] = (byte) ((s_len - 4) >>> 8 & 0xff);
		s_bytes[3] = (byte) (cmd_value & 0xff);
		if (is_data) {
			for (int i = 0; i < d_len; i++) {
				s_bytes[i + 4] = data[i];
			}
		}

		int check_sum = 0;
		// Sums offsets 1 through s_len - 3, masking to 16 bits at each step. That covers the
		// length, the command, the data and the low checksum slot, which is still zero. Example
		// with no data and command 0x04: 3 + 0 + 4 = 7.
		for (int i = 1; i < (s_len - 2); i++) {
			check_sum += s_bytes[i] & 0xff;
			check_sum = check_sum & 0xffff;
		}

		s_bytes[s_len - 3] = (byte) (check_sum & 0xff);
		s_bytes[s_len - 2] = (byte) ((check_sum >>> 8) & 0xff);
		s_bytes[s_len - 1] = SppProc.PACK_SUFFIX; // 后导符

		// 整个字串
		byte[] write_all = new byte[s_len * 2];

		int j = 0;
		write_all[j++] = SppProc.PACK_PREFIX;
		// Only the inner bytes are escaped: 0x01, 0x02 and 0x03 become 0x03 followed by 0x04, 0x05
		// or 0x06. Continuing the example, 01 03 00 04 07 00 02 is sent as 01 03 06 00 04 07 00
		// 02.
		for (int i = 1; i < s_len - 1; i++) {
			if (s_bytes[i] == SppProc.PACK_PREFIX) {
				write_all[j++] = SppProc.PACK_REPLACE_PREFFIX;
				write_all[j++] = SppProc.PACK_REPLACE_A;
			}

			else if (s_bytes[i] == SppProc.PACK_SUFFIX) {
				write_all[j++] = SppProc.PACK_REPLACE_PREFFIX;
				write_all[j++] = SppProc.PACK_REPLACE_B;
			}

			else if (s_bytes[i] == SppProc.PACK_REPLACE_PREFFIX) {
				write_all[j++] = SppProc.PACK_REPLACE_PREFFIX;
				write_all[j++] = SppProc.PACK_REPLACE_C;
			}

			else {
				write_all[j++] = s_bytes[i];
			}
		}

		write_all[j++] = SppProc.PACK_SUFFIX;
		// Trims the buffer to the j bytes actually written.
		byte[] send_data = new byte[j];
		for (int i = 0; i < send_data.length; i++) {
			send_data[i] = write_all[i];
		}

		return send_data;

	}


	/**
	 * 解码接收的数据
	 * @param recData
	 * @param len
	 */
	public static void decodeData(byte[] recData, int len) {
		if (recData == null) {
			return;
		}
		if (len == 0) {
			return;
		}

		// Copies only the first len bytes; len must not exceed recData.length, or the copy throws.
		byte[] temp_rec_data = new byte[len];
		for (int i = 0; i < len; i++) {
			temp_rec_data[i] = recData[i];
		}

		if (temp_rec_data == null || temp_rec_data.length < 5) {
			return;
		}
		byte[] capture_pack = null;
		int pack_start = -1;
		// Markers are scanned before unescaping, which works because escape pairs never contain
		// 0x01 or 0x02. Each prefix resets the start, and each suffix seen after a start replaces
		// any earlier capture, so a later span in the buffer wins.
		for (int i = 0; i < temp_rec_data.length; i++) {
			if (temp_rec_data[i] == SppProc.PACK_PREFIX) {
				pack_start = i;
				continue;
			}

			if (temp_rec_data[i] == SppProc.PACK_SUFFIX) {
				if (pack_start >= 0) {
					if (i > 0 && i > pack_start) {
						capture_pack = new byte[i - pack_start + 1];
						for (int j = 0; j < capture_pack.length; j++) {
							// pack_start advances during the copy, so a later suffix with no new
							// prefix captures from just past this one.
							capture_pack[j] = temp_rec_data[pack_start++];
						}
					}
				}
			}
		}

		if (capture_pack == null)
			return;

		// ReceivePro returns null unless the span starts with the prefix and ends with the suffix.
		byte[] capture_data_pack = ReceivePro(capture_pack);
		if (capture_data_pack == null || capture_data_pack.length < 6) {
			return;
		}

		Logg.i(TAG, "接收的原始数据 : " + StringUtils.getHex(capture_data_pack));

		if (capture_data_pack[0] != SppProc.PACK_PREFIX
				|| capture_data_pack[capture_data_pack.length - 1] != SppProc.PACK_SUFFIX) {
			return;
		}

		// Reads the two bytes at offset 1 as a little-endian value; the method returns here only
		// if they cannot be read.
		int check_sum1 = getIntInByteArray(capture_data_pack, 1);
		if (check_sum1 == -1) {
			return;
		}

		// Reply layout: offset 3 is the class, 4 the command code, 5 the status, and the payload
		// starts at 6. Only class SPP_COMMAND_CHECK (0x04) is handled.
		int cmd_class_type = getByteInByteArray(capture_data_pack, 3);

		if (cmd_class_type ==SppProc.CMD_TYPE.SPP_COMMAND_CHECK.value()) {

			int ret_type = getByteInByteArray(capture_data_pack, 5);
			boolean acc = false;
			// Any status other than PACK_ACCEPT (0x55) drops the reply.
			if (ret_type == SppProc.PACK_ACCEPT) {
				acc = true;
			}
			int cmd_code = getByteInByteArray(capture_data_pack, 4);
			if (acc) {
				switch (cmd_code) {
				// 获取灯光亮度
				case 0x31:

					// Yields -1 if the frame ends before offset 6, and that -1 is broadcast as the
					// level.
					int light_current_level = getByteInByteArray(
							capture_data_pack, 6);
					
					// ColorActivity registers this Constant action and reads this extra.
					Intent intent=new Intent(Constant.ACTION_LIGHT_FRAGMENT_LEVEL);
					intent.putExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, light_current_level);
					LencoApplication.getInstance().sendBroadcast(intent);
					
					Logg.i(TAG, "获取的灯光亮度 : " + light_current_level);
					break;
					
					
				case 0x33:
					byte[] time_bytes = new byte[18];
					// Needs 18 payload bytes after the 6 header bytes, so frames shorter than 24
					// bytes are ignored.
					if (capture_data_pack.length < time_bytes.length + 6) {
						break;
					}
					for (int i = 0; i < time_bytes.length; i++)
						time_bytes[i] = capture_data_pack[i + 6];

					Intent mIntent = new Intent(Constant.ACTION_TIMEACTIVITY_DATA_COME);
					mIntent.putExtra(Constant.EXTRA_TIMEACTIVITY_DATA_COME, time_bytes);
					LencoApplication.getInstance().sendBroadcast(mIntent);
					break;
				case 0x34:
					
					Logg.i("SampleUser", "length==="+capture_data_pack.length);
					// Same 24-byte minimum and 18-byte payload as case 0x33, but the payload goes
					// out under a different action.
					if(capture_data_pack.length > 9 && capture_data_pack.length >= 18 + 6) {
						byte[] time_bytes_1 = new byte[18];
						for (int i = 0; i < time_bytes_1.length; i++)
							time_bytes_1[i] = capture_data_pack[i + 6];

						Intent mIntent1 = new Intent(Constant.ACTION_TIMEACTIVITY_RECEIVER_DATA_COME);
						mIntent1.putExtra(Constant.EXTRA_TIMEACTIVITY_RECEIVER_DATA_COME, time_bytes_1);
						LencoApplication.getInstance().sendBroadcast(mIntent1);
					}
					
					
					break;
				
				//获取彩灯--颜色
				case 0x51:
					// Each of the three color bytes is -1 when the frame is too short to hold it.
					int light1 = getByteInByteArray(capture_data_pack, 6);
					int light2 = getByteInByteArray(capture_data_pack, 7);
					int light3 = getByteInByteArray(capture_data_pack, 8);
					Logg.i(TAG, "获取的灯光--颜色 1: " + light1);
					Logg.i(TAG, "获取的灯光--颜色 2: " + light2);
					Logg.i(TAG, "获取的灯光--颜色 3: " + light3);
					int[] colors = {light1,light2,light3};
					Intent intent1 = new Intent(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR);
					intent1.putExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR, colors);
					LencoApplication.getInstance().sendBroadcast(intent1);
					break;
				//获取彩灯--颜色模式
				case 0x52:
					int lightMode = getByteInByteArray(capture_data_pack, 6);
					Logg.i(TAG, "获取的灯光模式 : " + lightMode);
					Intent intent2 = new Intent(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTMODE);
					intent2.putExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTMODE, lightMode);
					LencoApplication.getInstance().sendBroadcast(intent2);
					break;
				
				default:
					break;
				}
			}
		}
	}



	/**
	 * 通过2进制数组封装包的长度（小端两字节）
	 * 
	 * @param pack
	 * @param start
	 * @return
	 */
	private static int getIntInByteArray(byte[] pack, int start) {
		// Example: bytes 0x34, 0x12 give 0x12 * 256 + 0x34 = 4660; the result is -1 if either byte
		// is missing.
		int tmp1 = getByteInByteArray(pack, start);
		int tmp2 = getByteInByteArray(pack, start + 1);
		if (tmp1 == -1 || tmp2 == -1) {
			return -1;
		} else {
			return tmp2 * 256 + tmp1;
		}

	}

	/**
	 * 通过2进制数组封装包的命令ID
	 * 
	 * @param pack
	 * @param start
	 * @return
	 */
	private static int getByteInByteArray(byte[] pack, int start) {
		if (pack == null) {
			return -1;
		}
		if (pack.length <= start) {
			return -1;
		} else {
			// Masking yields 0 to 255, so the -1 sentinel cannot collide with real data.
			return 0xFF & pack[start];
		}

	}

	/**
	 * 将接收到的数据包中的替换符还原（保留前后导符）
	 * 
	 * @param rec_data
	 *            : 前导符，后导符和替换符是系统符号数据包内无该字节类型
	 * @return
	 */
	private static byte[] ReceivePro(byte[] rec_data) {
		// Markers are left in place so the caller can check them again after unescaping.
		if (rec_data[0] != SppProc.PACK_PREFIX || rec_data[rec_data.length - 1] != SppProc.PACK_SUFFIX) {
			return null;
		}

		int i = 0;
		byte[] temp_data = null;

		if (rec_data.length < 3) {
			return null;
		}

		// 拷贝数据包内容并还原替换符
		temp_data = new byte[rec_data.length];
		int j = 0;

		for (i = 0; i < rec_data.length; i++) {
			// A 0x03 consumes the next byte: 0x04, 0x05 and 0x06 restore 0x01, 0x02 and 0x03. Any
			// other byte drops both, and a trailing 0x03 ends the loop.
			if (rec_data[i] == SppProc.PACK_REPLACE_PREFFIX) {
				i++;
				if (i >= rec_data.length)
					break;
				if (rec_data[i] == SppProc.PACK_REPLACE_A) {
					temp_data[j++] = SppProc.PACK_PREFIX;
				} else if (rec_data[i] == SppProc.PACK_REPLACE_B) {
					temp_data[j++] = SppProc.PACK_SUFFIX;
				} else if (rec_data[i] == SppProc.PACK_REPLACE_C) {
					temp_data[j++] = SppProc.PACK_REPLACE_PREFFIX;
				}
			} else {
				temp_data[j++] = rec_data[i];
			}

		}

		// The output is never longer than the input, because each escape pair shrinks to one byte.
		byte[] return_data = new byte[j];
		for (i = 0; i < return_data.length; i++) {
			return_data[i] = temp_data[i];
		}

		return return_data;
	}

}
