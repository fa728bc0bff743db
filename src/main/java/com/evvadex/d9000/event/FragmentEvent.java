/*
 * Callback contract through which screens ask their host to act. The host switches screens, edits
 * the locomotive list, changes account and language settings, binds or unbinds devices, and shows
 * or hides the power buttons. It also drives a dialog through the handlerDialog methods and sends
 * BasePacket commands. A few methods return values the host holds: the power mode, the DC
 * direction and a boolean from CheckWechat.
 */
package com.evvadex.d9000.event;

import com.evvadex.d9000.base.LOCO_EDIT;
import com.evvadex.d9000.base.POWER_MODE;
import com.evvadex.d9000.tab.TabLocoMenu;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;

public interface FragmentEvent {
    //定义回调接口
    void ChangeDeviceBindD9000();

    void ChangeDeviceBindD9000Pro();

    void ChangeDeviceAddD5601();

    void ChangeDeviceAddD5603();

    void ChangeDeviceAddD5701();

    void ChangeEditTrainFragment(int id);

    void ChangeEditListFragmentDelete(int locoID, boolean Add);

    void ChangeEditListFragmentSave();

    void ChangeEditLocoItemFragment(int id, LOCO_EDIT loco_mode);

    void ChangeToLayout();

    void SetLocoWagonEditImage(int id, boolean check);

    void DeleteAccount();

    void Delay(int Time);

    void Logout();

    void SetLanguage(String langID);

    void ChangeUserAbout();

    void ChangeUserLicence();

    void ChangeUserD9000Log();

    void HidePowerButtons();

    void ShowPowerButtons();

    void ReloadUserInfo();

    void ChangeUserInfomation();

    void ChangeUserInfomationBind();

    void ChangeUserInfomationPassword();

    boolean CheckWechat();

    void ChangeUserInfomationWechat();

    void ChangeUserDevice9000();

    void ChangeUserDeviceList();

    void ChangeUserDeviceListReload();

    void ChangeUserDeviceDetail();

    void DeviceBind();

    void DeviceUnbind(int position);

    void TabLocoThrottleID();

    void TabLocoReload();

    void TabLocoMenuReload();

    void TabLocoMenuSet(TabLocoMenu menu);

    void TabLocoMenuSelet();

    /**
     * The power mode and the DC direction are read from the host rather than passed in, and the DC
     * direction is also set back through it.
     */
    POWER_MODE GetPowerMode();

    _DXDCNET_BOOSTER_DC_DIRECTION GetDCDirection();

    void SetDCDirection(_DXDCNET_BOOSTER_DC_DIRECTION direction);

    void handlerDialogShow(String Mode);

    void handlerDialogClose();

    void handlerDialogMessage(String data);

    void handlerDialogPercent(String data);

    void handlerDialogPercentSet(int data);

    void handlerDialogResult(String json);

    void handlerDialogResultBindBack(String json);

    void ShowMessagePush(String Title);

    void ShowMessageByID(int ID);

    void HideSoftInput();

    /**
     * Takes a built BasePacket, unlike ConnectionEvent.sendData, which takes raw bytes.
     */
    void sendCommand(BasePacket Packet);
}
