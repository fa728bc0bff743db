/*
 * Holds one DXDCNET frame as a byte array and reads and writes its header fields in place. The
 * frame starts with two 0xFF bytes, then one byte shared by device type (high nibble) and length
 * (low nibble), then the device address, then the command code at index 4; the payload follows and
 * an XOR check byte comes last. The getters decode straight from the bytes on every call, so the
 * cached type fields follow the array. Callers set the fields and then call VerifyData so the
 * check byte covers them. ToString gives a hex dump plus a per-command summary, wrapping this
 * frame in typed packet classes to decode some payloads.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V2.base._DXDCNET_ACCESSORY_SWITCH_STATUS;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKSOURCE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_FUNCTION_GROUP;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_OP;

import java.text.DecimalFormat;
import java.util.Locale;

public class BasePacket {

	private _DXDCNET_DEVICE_TYPE DeviceType;

	private _DXDCNET_COMMAND_TYPE CommandType;

	/**
	 * Raw frame bytes, public and returned as-is by GetPacketData; the summary code also reads the
	 * data field of wrapper packets directly.
	 */
	public byte data[];

	public byte[] GetPacketData() {
		return data;
	}

	public BasePacket() {
		this(16);
	}

	/**
	 * Allocates len bytes, writes the 0xFF start bytes and stores len - 2 in the length nibble, so
	 * the default 16 gives 14 (0x0E). Only the low four bits of that count are kept. A len of zero
	 * or less allocates nothing, leaving data null.
	 */
	public BasePacket(int len) {
		if (len > 0) {
			data = new byte[len];
			data[0] = data[1] = (byte) 0xff;
			if (len > 2)
				setPacketLength(len - 2);
		}
	}

	/**
	 * Copies the given bytes so later changes to the caller's array do not reach this packet.
	 * Arrays of two bytes or fewer are replaced by a blank 16-byte frame with length nibble 14.
	 */
	public BasePacket(byte data[]) {
		if (data.length > 2) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		} else {
			this.data = new byte[16];
			this.data[0] = this.data[1] = (byte) 0xff;
			setPacketLength(16 - 2);
		}
	}

	/**
	 * Keeps the length in the low nibble and puts the type value in the high nibble, e.g. length 5
	 * and type value 1 give 0x15.
	 */
	public void setDeviceType(_DXDCNET_DEVICE_TYPE DeviceType) {
		this.DeviceType = DeviceType;
		int b = data[2] & 0xFF & 0x0F;
		b |= DeviceType.getValue() << 4;
		data[2] = (byte) b;
	}

	public _DXDCNET_DEVICE_TYPE getDeviceType() {
		int b = data[2] & 0xFF & 0xF0;
		DeviceType = _DXDCNET_DEVICE_TYPE.getByType(b >> 4);
		return DeviceType;
	}

	public void setCommandType(_DXDCNET_COMMAND_TYPE CommandType) {
		this.CommandType = CommandType;
		this.data[4] = (byte) CommandType.getValue();
	}

	public _DXDCNET_COMMAND_TYPE getCommandType() {
		// Reads the command byte as 0-255; packetString treats a null result here as an unknown
		// command and returns an empty summary.
		CommandType = _DXDCNET_COMMAND_TYPE.getCommandType(data[4] & 0xFF);
		return CommandType;
	}

	public void setDeviceAddress(int addr) {
		this.data[3] = (byte) addr;
	}

	public int getDeviceAddress() {
		return data[3] & 0xFF;
	}

	/**
	 * Low nibble of byte 2, i.e. the frame size minus the two start bytes, in the range 0-15.
	 */
	public int getPacketLength() {
		int b = data[2] & 0xFF & 0x0F;
		return b;
	}

	public void setPacketLength(int len) {
		int b = data[2] & 0xFF;
		b = (b & 0xF0) | (len & 0x0F);
		data[2] = (byte) b;
	}

	/**
	 * XORs byte 2 through the second-to-last byte, writes the result into the last byte and
	 * returns it. It must run after the last field is set, or the check byte is stale. Frames of
	 * five bytes or fewer are left untouched and give 0. Example: bytes 2-5 of 0x15, 0x01, 0x30,
	 * 0x02 give 0x15^0x01 = 0x14, ^0x30 = 0x24, ^0x02 = 0x26.
	 */
	public byte VerifyData() {
		if (data.length <= 5)
			return 0;
		byte ret;
		int r;

		r = data[2] & 0xFF;
		for (int i = 3; i < data.length - 1; i++)
			r = r ^ (data[i] & 0xFF);
		ret = (byte) r;
		data[data.length - 1] = ret;
		return ret;
	}

	public boolean IsValid() {
		byte r;
		r = data[2];
		for (int i = 2; i < data.length - 1; i++) {
			r = (byte) (r ^ data[i]);
		}
		return true;
	}

	/**
	 * Builds the readable part of ToString by switching on the command byte; most cases read
	 * payload bytes at fixed indexes, others wrap this frame in a typed packet class. Any
	 * exception while decoding is printed, and the summary stays as it was, which is empty unless
	 * ret was already set.
	 */
	private String packetString() {
		String ret = "";
		String tmp = "";


		// Pattern and separator follow the default locale, so 125 tenths prints as 12.50 (or
		// 12,50).
		DecimalFormat formats = new DecimalFormat("00.00");

		if (getCommandType() == null)
			return ret;


		try {


			switch (getCommandType()) {

				case T_COMMAND_BOOSTERPOWER: {

					tmp = "POWER ";

					// Bit 7 of byte 6 is power on/off, and bit 6 selects DC (set) or DCC. In DC
					// mode byte 7 is the voltage in tenths, e.g. 120 prints 12.00 V; in DCC mode
					// byte 7 is looked up as an output setting.
					if ((data[6] & 0xFF & 0x80) == 0x80)
						tmp += "ON ";
					else
						tmp += "OFF";

					tmp += SFormat(" | MODE %s",(data[6] & 0xFF & 0x40) == 0x40 ? "DC " : "DCC");


					tmp += ((data[6] & 0xFF & 0x40)  == 0x40) ?
							SFormat(" / %.2f V", (data[7] & 0xFF) / 10.0f) :
							" / " + _DXDCNET_BOOSTER_OUTPUT_V.getByType(data[7]);

					ret = tmp;

				}
				break;

				case T_COMMAND_NET_DEVICE_STATUS: {


					// Booster readings are in tenths too, e.g. a set value of 125 shows 12.50.
					// Temperature prints as a whole number, followed by each raised alarm flag, or
					// "none".
					if (getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER) {

						DeviceFeedback n = new DeviceFeedback(this);
						tmp = SFormat("Set Voltage:%s | Current Voltage:%s | Current Amp:%s | Temp:%s | Alarm : ",
								formats.format(((n.getBoosterVoltageSet() & 0xFF) / 10.f)),
								formats.format(((n.getBoosterVoltageOut() & 0xFF) / 10.f)),
								formats.format(((n.getBoosterCurrentOut() & 0xFF) / 10.f)),
								SFormat("%2d", (n.getBoosterTemperature() & 0xFF))
						);

						String ff = "";
						if(n.getCurrentAlarm()){

							ff += " current ";
						}

						if(n.getTemperatureAlarm()){

							ff += " temperature ";
						}

						if(n.getVoltageAlarm()){

							ff += " voltage ";
						}

						tmp += (ff.equals("") ? " none" : ff ) + " ";
						ret = tmp;
					}else if(getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION){




					    DeviceFeedback n = new DeviceFeedback(this);

					    // Only DCC feedback gets a summary; any other command-station status
					    // leaves it empty.
					    if(n.isDCCFeedback()){

							// Each accessory address covers four ports, so address 3 shows ports
							// 9-12. Port and switch flags print from index 3 down to 0.
							tmp = SFormat("DCC Accessory [%04d] port[%04d - %04d] status : R(%s%s%s%s) L(%s%s%s%s) SWITCH (%s%s%s%s) ",
									n.getDCCAccessoryAddress(),
									(n.getDCCAccessoryAddress() - 1) * 4 + 1,
									(n.getDCCAccessoryAddress() - 1) * 4 + 4,
									n.getDCCAccessoryPortRight(3) ? "+" : "-",
									n.getDCCAccessoryPortRight(2) ? "+" : "-",
									n.getDCCAccessoryPortRight(1) ? "+" : "-",
									n.getDCCAccessoryPortRight(0) ? "+" : "-",

									n.getDCCAccessoryPortLeft(3) ? "+" : "-",
									n.getDCCAccessoryPortLeft(2) ? "+" : "-",
									n.getDCCAccessoryPortLeft(1) ? "+" : "-",
									n.getDCCAccessoryPortLeft(0) ? "+" : "-",

									n.getDCCAccessorySwitch(3) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT ? "L" :
											n.getDCCAccessorySwitch(3) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT ? "R" :
													n.getDCCAccessorySwitch(3) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_ERROR ? "E" : "-",
									n.getDCCAccessorySwitch(2) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT ? "L" :
											n.getDCCAccessorySwitch(2) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT ? "R" :
													n.getDCCAccessorySwitch(2) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_ERROR ? "E" : "-",
									n.getDCCAccessorySwitch(1) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT ? "L" :
											n.getDCCAccessorySwitch(1) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT ? "R" :
													n.getDCCAccessorySwitch(1) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_ERROR ? "E" : "-",
									n.getDCCAccessorySwitch(0) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT ? "L" :
											n.getDCCAccessorySwitch(0) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT ? "R" :
													n.getDCCAccessorySwitch(0) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_ERROR ? "E" : "-"

							);


							ret = tmp;
						}

                    }

				}
				break;

				case T_COMMAND_DEVICE_CONFIG_ACK: {

					// Byte 5 picks the acknowledgement kind and byte 6 names the source. Byte 7
					// holds the result flag (bit 7), a percentage, or for net checks the internet
					// (bit 7) and Wi-Fi station (bit 6) flags.
					switch (_DXDCNET_CONFIG_ACKTYPE.getByType(data[5])) {

						case RESULT:
							tmp = SFormat("Device [%s] RESULT = [%s]", _DXDCNET_CONFIG_ACKSOURCE.getByType(data[6]), ((data[7] & 0xFF & 0x80) == 0x80));
							break;
						case PROCESS:
							tmp = SFormat("Device [%s] [%3d%%]", _DXDCNET_CONFIG_ACKSOURCE.getByType(data[6]), data[7] & 0xFF);
							break;
						case HBEAT:
							tmp = SFormat("Device ACK [%s] ", "HEART_BEAT");
							break;
						case NETCHECK:
							tmp = SFormat("Net status : Internet [%s] WIFI STA [%s]", (data[7] & 0xFF & 0x80) == 0x80, (data[7] & 0xFF & 0x40) == 0x40);
							break;

						default:
							tmp = SFormat("Device command ACK [0x%02X]", data[5] & 0xFF);
							break;

					}

					ret = tmp;

					break;
				}

				case T_COMMAND_VERSION_REQUEST:
					tmp = "Request version : ";
					// Byte 5 is a device code: 0x07, 0x0F and 0x01 are named, and any other value
					// prints as two hex digits.
					ret = tmp + ((data[5] == 0x07) ? "BOOSTER" :
							(data[5] == 0x0F ? "SPECIAL" :
									(data[5] == 0x01 ? "COMMAND" :
											("" + SFormat("%02X", data[5]))
									)
							));

					break;
				case T_COMMAND_VERSION_DATA:

					tmp = "Response version : ";
					// Here the device code comes from the address byte, and bytes 5 and 6 form a
					// four-digit hex version, e.g. 0x01 and 0x23 give 0x0123.
					ret = tmp + ((data[3] == 0x07) ? "BOOSTER" :
									(data[3] == 0x0F ? "SPECIAL" :
											(data[3] == 0x01 ? "COMMAND" :
													("" + SFormat("%02X", data[3]))
											)
									))

									+ " " +
									SFormat("0x%02X%02X", data[5] & 0xFF, data[6] & 0xFF);

					break;
				case T_COMMAND_LOCO_CONTROL_FUNCTION: {

					LocoControlFunction n = new LocoControlFunction(this);

					_DXDCNET_FUNCTION_GROUP type = n.getFunctionGroup();
					n.getFunction();

					// Group 1 shows the low five bits of byte 7, then all of byte 8, as
					// zero-padded binary, e.g. 0x05 and 0x81 give 0010110000001. Other groups show
					// byte 8 only.
					ret = type == _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1 ?

							SFormat("LOCO FUNCTION SET [GROUP_%s] [%s%s]", type.toString(), String.format("%5s", Integer.toBinaryString(n.data[7] & ((int) 0x1F))).replace(' ', '0'),
									String.format("%8s", Integer.toBinaryString(n.data[8] & 0xFF)).replace(' ', '0')) :

							SFormat("LOCO FUNCTION SET [GROUP_%s] [%s]", type.toString(), String.format("%8s", Integer.toBinaryString(n.data[8] & 0xFF)).replace(' ', '0'));


				}

				break;

				case T_COMMAND_LOCO_CONTROL_FUNCTION_ACK:


					LocoControlFunctionAck n = new LocoControlFunctionAck(this);

					_DXDCNET_FUNCTION_GROUP type = n.getFunctionGroup();

					// Same rendering as the function command above, read through the
					// acknowledgement wrapper.
					ret = type == _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1 ?

							SFormat("LOCO FUNCTION SET [GROUP_%s] [%s%s]", type.toString(), String.format("%5s", Integer.toBinaryString(n.data[7] & ((int) 0x1F))).replace(' ', '0'),
									String.format("%8s", Integer.toBinaryString(n.data[8] & 0xFF)).replace(' ', '0')) :

							SFormat("LOCO FUNCTION SET [GROUP_%s] [%s]", type.toString(), String.format("%8s", Integer.toBinaryString(n.data[8] & 0xFF)).replace(' ', '0'));


					break;
				case T_COMMAND_PARAMETER_READ:
					ret = SFormat("%s [0x%02X]", "Device parameter read  ", data[7] & 0xFF);
					break;
				case T_COMMAND_PARAMETER_VALUE:
					ret = SFormat("%s [0x%02X] = [0x%02X](%03d)", "Device parameter value ", data[5] & 0xFF, data[6] & 0xFF, data[6] & 0xFF);
					break;
				case T_COMMAND_PARAMETER_CONFIG:
					ret = SFormat("%s [0x%02X] = [0x%02X](%03d)", "Device parameter config", data[7] & 0xFF, data[8] & 0xFF, data[8] & 0xFF);
					break;
				case T_COMMAND_DEVICE_DOWNLOAD: {
					DeviceDownload download = new DeviceDownload(this);
					ret = SFormat("Dowanlod [%s] KEY : [%s] ", download.getDownloadType(), download.getKey());
				}
					break;

				case T_COMMAND_NET_DEVICE_MAC:
					ret = SFormat("Get DEVICE MAC [%02X %02X %02X %02X %02X %02X]", data[6], data[7], data[8],data[9], data[10], data[11]);
					break;

				case T_COMMAND_MAC_ADDRESS: {

					String plan = "LOW";
					// Byte 5 is signed, so only 0x01-0x7F select HIGH; zero and 0x80-0xFF print
					// LOW.
					if (data[5] > 0) {

						plan = "HIGH";
					}

					ret = SFormat("Get MAC [%4s] [%02X %02X %02X %02X %02X %02X]", plan, data[6], data[7], data[8], data[9], data[10], data[11]);
				}


				break;
				case T_COMMAND_MAC_REQUEST:
					// Only the low nibble of byte 5 is shown.
					ret = SFormat("Req MAC [0x%02X]", data[5] & 0xFF & 0x0F);
					break;
				case T_COMMAND_PROGRAMMER_VALUE:


					ProgrammerValue v = new ProgrammerValue(this);

					// Registers print plus one, so register 0 appears as CV[0001], while check
					// mode prints the raw register. Modes not listed leave the summary empty.
					switch (v.getProgrammer_Mode()) {
						case T_DIRECT_CHECK_MODE:
							ret = SFormat("Program check CV[%03d]", v.getProgrammer_Register());
							break;
						case T_DIRECT_BIT_MODE:
							if (v.getProgrammer_Bit_Mode() == _DXDCNET_PROGRAMMER_BIT_MODE.T_BIT_CHECK_MODE)
								ret = SFormat("Program check bit CV[%04d] BIT[%d] VALUE[%5s]", v.getProgrammer_Register() + 1,
										v.getProgrammer_Bit_Position(), v.getProgrammer_Bit_Value());
							else
								ret = SFormat("Program write bit CV[%04d] BIT[%d] VALUE[%5s]", v.getProgrammer_Register() + 1,
										v.getProgrammer_Bit_Position(), v.getProgrammer_Bit_Value());
							break;
						case T_DIRECT_READ_MODE:

							ret = SFormat("Program read  CV[%04d] VALUE[%03d]", v.getProgrammer_Register() + 1, v.getProgrammer_Data() & 0xFF);
							break;
						case T_DIRECT_WRITE_MODE:

							ret = SFormat("Program write CV[%04d] VALUE[%03d]", v.getProgrammer_Register() + 1, v.getProgrammer_Data() & 0xFF);
							break;
						default:
							break;
					}

					break;
				case T_COMMAND_PROGRAMMER_ACK:
					ret = SFormat("Program ACK  [%s]", new ProgrammerAck(this).getProgrammer_Ack_Mode());
					break;
				case T_COMMAND_PROGRAMMER:

					Programmer m = new Programmer(this);


					_DXDCNET_PROGRAMMER_OP r = m.getProgrammer_Op();
					// Service-track operations share the mode decoding below. POM operations also
					// show the target address. Any other operation prints its name right-aligned
					// in 39 columns.
					switch (r) {
						case T_PORG_ACCE:
						case T_PROG_NORMAL:

							switch (m.getProgrammer_Mode()) {
								case T_DIRECT_CHECK_MODE:
									ret = SFormat("Program check CV[%03d]", m.getProgrammer_Register());
									break;
								case T_DIRECT_BIT_MODE:
									if (m.getProgrammer_Bit_Mode() == _DXDCNET_PROGRAMMER_BIT_MODE.T_BIT_CHECK_MODE)
										ret = SFormat("Program check bit CV[%04d] BIT[%d] VALUE[%5s]", m.getProgrammer_Register() + 1,
												m.getProgrammer_Bit_Position(), m.getProgrammer_Bit_Value());
									else
										ret = SFormat("Program write bit CV[%04d] BIT[%d] VALUE[%5s]", m.getProgrammer_Register() + 1,
												m.getProgrammer_Bit_Position(), m.getProgrammer_Bit_Value());
									break;
								case T_DIRECT_READ_MODE:

									ret = SFormat("Program read  CV[%04d]", m.getProgrammer_Register() + 1);
									break;
								case T_DIRECT_WRITE_MODE:

									ret = SFormat("Program write CV[%04d] VALUE[%03d]", m.getProgrammer_Register() + 1, m.getProgrammer_Data() & 0xFF);
									break;
								default:
									break;
							}


							break;

						case T_MAIN_LOCO_POM:
						case T_MAIN_ACCE_POM:
							if (m.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE) {

								ret = SFormat("Program read  POM [%s] device_id [%04d] adderss[%04d]", r, m.getProgrammer_POMAddress(), m.getProgrammer_Register() + 1);
							} else if (m.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_DIRECT_WRITE_MODE) {

								ret = SFormat("Program write POM [%s] device_id [%04d] adderss[%04d] value[%03d]", r, m.getProgrammer_POMAddress(), m.getProgrammer_Register() + 1, m.getProgrammer_Data() & 0xFF);
							} else {
								// Only read and write are decoded for POM; other modes print just
								// the operation.
								ret = SFormat("Program%39s", r);
							}
							break;

						default:
							ret = SFormat("Program%39s", r);
					}


					break;

				default:
					// Commands with no decoder here print the enum constant's name.
					ret = getCommandType().name();
					break;
			}

		}catch (Exception e)
        {

            e.printStackTrace();


        }
		
	
		return ret;
	}

	/**
	 * Hex dump in parentheses, padded to 50 columns, then command byte and summary; the summary is
	 * empty if the command byte maps to no known type.
	 */
	public String ToString() {
		String tmp = ToDataString();

		// pad the hex dump to a column of 50 characters, at least one space
		int k = tmp.length() < 50 ? 50 - tmp.length() : 1;

		// Formatting an empty string with width k emits the padding, e.g. a 16-byte frame dumps 47
		// characters, so k is 3.
		return SFormat("(%s)%" + k + "s | [0x%02X] %s", tmp, "", data[4] & 0xFF, packetString());
	}

	/**
	 * Two uppercase hex digits per byte, separated by single spaces, e.g. FF FF 1E 01 30.
	 */
	private String ToDataString() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < data.length; i++) {

			if (i > 0)
				sb.append(" ");
			sb.append(SFormat("%02X", data[i] & 0xFF));

		}

		return sb.toString();

	}

	/**
	 * Uses the default locale, so decimal separators in %.2f follow the system settings.
	 */
	private String SFormat(String format, Object... args) {
		return String.format(Locale.getDefault(), format, args);
	}


}
