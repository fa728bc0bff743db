/*
 * Has a single constant, so any use of it can only yield 0x01.
 */
package evvadex.Netpacket.V3.base;

/**
 * Opens the firewall. DeviceConfig sends ON as 0x01 in byte 6 and anything else as 0x00, so the
 * constant carries no value of its own.
 */
public enum _DXDCNET_CONFIG_DATA_FIREWALL {
    ON,
}
