/*
 * Holds two constants that DeviceConfig turns into the byte 6 value itself.
 */
package evvadex.Netpacket.V3.base;

/**
 * Install or remove the wifi station settings. DeviceConfig sends ON as 0x01 and OFF as 0x00 in
 * byte 6, so the constants carry no value of their own.
 */
public enum _DXDCNET_CONFIG_DATA_STA {
    OFF,
    ON,
}
