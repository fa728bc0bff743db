/*
 * Builds and reads the 8-byte device configuration command: byte 5 holds the configuration
 * command, and byte 6 holds a single argument whose meaning depends on that command. Each
 * specialised constructor pairs one fixed command with its argument: a file type for
 * DEVICE_UPDATE, a skip value for DEVICE_UPDATE_SKIP, an on/off flag for the STA and firewall
 * commands, and a Wi-Fi value for DEVICE_WIFI_AP. The plain command constructor leaves byte 6
 * untouched. Every argument setter and getter works on byte 6, so the last setter called wins, and
 * a getter's result only means something when byte 5 holds the matching command.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_COMMAND;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_FIREWALL;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_STA;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_WIFI;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_UPDATE_SKIP;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * @Summary 设备配置相关
 */
public class DeviceConfig extends BasePacket {

	/* 发送配置命令 */
	public DeviceConfig(byte from, _DXDCNET_CONFIG_COMMAND cmd) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG);
		setDeviceAddress(from); // 设置设备地址
		setConfigCommandType(cmd);
		VerifyData();
	}

	/* 请求文件更新 */
	public DeviceConfig(byte from, _DXDCNET_CONFIG_FILE type) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG);
		setDeviceAddress(from); // 设置设备地址
		setConfigCommandType(_DXDCNET_CONFIG_COMMAND.DEVICE_UPDATE);
		setUpdateType(type);
		VerifyData();
	}

	/* 文件更新跳过 */
	public DeviceConfig(byte from, _DXDCNET_CONFIG_UPDATE_SKIP type) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG);
		setDeviceAddress(from); // 设置设备地址
		setConfigCommandType(_DXDCNET_CONFIG_COMMAND.DEVICE_UPDATE_SKIP);
		setUpdateSkip(type);
		VerifyData();
	}

	/* 安装 STA */
	public DeviceConfig(byte from, _DXDCNET_CONFIG_DATA_STA type) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG);
		setDeviceAddress(from); // 设置设备地址
		setConfigCommandType(_DXDCNET_CONFIG_COMMAND.DEVICE_WIFI_STA);
		// Any value other than ON, including null, writes 0x00.
		setSTAInstall(type == _DXDCNET_CONFIG_DATA_STA.ON);
		VerifyData();
	}

	/* 更新防火墙 */
	public DeviceConfig(byte from, _DXDCNET_CONFIG_DATA_FIREWALL type) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG);
		setDeviceAddress(from); // 设置设备地址
		setConfigCommandType(_DXDCNET_CONFIG_COMMAND.DEVICE_FIREWALL);
		// Only ON opens the firewall; anything else stores 0x00.
		setFirewallOpen(type == _DXDCNET_CONFIG_DATA_FIREWALL.ON);
		VerifyData();
	}

	/* 更新 wifi 配置 */
	public DeviceConfig(byte from, _DXDCNET_CONFIG_DATA_WIFI wifi) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG);
		setDeviceAddress(from); // 设置设备地址
		setConfigCommandType(_DXDCNET_CONFIG_COMMAND.DEVICE_WIFI_AP);
		setWIFI(wifi);
		VerifyData();
	}

	/**
	 * Leaves the buffer unfilled, for callers that fill it through the setters.
	 */
	public DeviceConfig() {
		super(8);
	}

	public DeviceConfig(BasePacket pkt) {
		super(8);
		// A source packet of any length other than 8 is ignored.
		if (pkt.data.length == 8) {
			System.arraycopy(pkt.data, 0, this.data, 0, pkt.data.length);
		}
	}

	public _DXDCNET_CONFIG_COMMAND getConfigCommandType() {
		// The command byte is passed as unsigned 0..255, while the byte-6 getters pass the signed
		// byte.
		return _DXDCNET_CONFIG_COMMAND.getByType(this.data[5] & 0xff);
	}

	public void setConfigCommandType(_DXDCNET_CONFIG_COMMAND cmd) {
		this.data[5] = cmd.getValue();
	}

	public _DXDCNET_CONFIG_FILE getUpdateType() {
		return _DXDCNET_CONFIG_FILE.getByType(this.data[6]);
	}

	public void setUpdateType(_DXDCNET_CONFIG_FILE type) {
		this.data[6] = type.getValue();
	}

	public void setUpdateSkip(_DXDCNET_CONFIG_UPDATE_SKIP skip) {
		this.data[6] = skip.getValue();
	}

	public boolean getSTAInstall() {
		// Only exactly 0x01 counts as installed, so 0x02 reads as false.
		return this.data[6] == 0x01;
	}

	public void setSTAInstall(boolean install) {
		if (install) {
			this.data[6] = 0x01;
		} else {
			this.data[6] = 0x00;
		}
	}

	public boolean getFirewallOpen() {
		// Reads the same byte 6 as getSTAInstall, so only exactly 0x01 means open.
		return this.data[6] == 0x01;
	}

	public void setFirewallOpen(boolean open) {
		if (open) {
			this.data[6] = 0x01;
		} else {
			this.data[6] = 0x00;
		}
	}

	/**
	 * 
	 * @Function setWIFI
	 * @Summary 设置 wifi 配置
	 * @Param _DXDCNET_CONFIG_DATA_WIFI
	 * @Return void
	 */
	public void setWIFI(_DXDCNET_CONFIG_DATA_WIFI wifi) {
		// Overwrites byte 6, the argument slot shared with the update, skip, STA and firewall
		// setters.
		this.data[6] = wifi.getValue();
	}
}
