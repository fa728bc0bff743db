/*
 * Shows the signed-in user's equipment list, marks which entry is the station currently reachable,
 * and lets the user pick, add or unbind a device. On resume, a worker thread syncs the list from
 * the web service, or the list is built from the local database when offline, and a polling thread
 * starts. Each poll sends a MAC request through the host activity, waits for RecieveData to
 * collect both halves of the station MAC, then rebuilds the list. Background work never touches
 * views itself: it posts message 0 to the handler, which runs SimpleList on the handler's thread,
 * and CheckOnlineStop in onPause ends polling.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.DeviceListAdapter;
import com.evvadex.d9000.database.DBEquipmentManage;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.MacAddress;
import evvadex.Netpacket.V3.MacRequest;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_MAC_ADDRESS_TYPE;
import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;
import evvadex.webservice.data.dbEquipmentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabUserDevice extends Fragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    SyncDataFromNet();

    // start checking which device is online
    CheckOnlineStart();
  }

  private ListView listView;

  private ImageButton button_add;

  private RelativeLayout notify;

  private String unbindResult = "";

  private Parameters P_server;

  private FragmentEvent listener;

  private ArrayList<Map<String, Object>> mData;

  private DeviceListAdapter adapter;

  /**
   * Maps an equipment id, as a string, to that row's position in mData, so SelectByID can find it.
   */
  private Map<String, Object> mIndex;

  /**
   * Equipment id of the row matched as online in the last SimpleList pass, or 0 when none matched;
   * it drives the visibility of the offline notice.
   */
  private int onlineID = 0;

  private Thread checkOnlineThread = null;

  private boolean checking = false;

  /**
   * True until the low half of the station MAC has arrived for the current poll; RecieveData
   * clears it, and the polling thread waits on it together with readingM1.
   */
  private boolean readingM0 = true;

  private boolean readingM1 = true;

  /**
   * MAC string of the station that answered the last poll, or empty after a timeout; SimpleList
   * compares each decrypted stored MAC with it.
   */
  private String localMAC = "";

  private boolean checkBind = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    P_server = new Parameters(context, "D9000_PARAM");

    try {
      // The host activity must implement FragmentEvent; any other host fails attachment with a
      // ClassCastException.
      listener = (FragmentEvent) context;
      listener.HidePowerButtons();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + "must implement FragmentChange");
    }
  }

  @Override
  public void onDetach() {
    listener = null;

    super.onDetach();
  }

  @Override
  public void onPause() {
    CheckOnlineStop();

    super.onPause();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_user_device, container, false);
    CreateView(view);

    return view;
  }

  protected void CreateView(View view) {
    // A missing user id asks the host to log out, but the views below are still set up.
    if (listener != null && Env.UserID <= 0) {
      listener.Logout();
    }

    // device list
    listView = view.findViewById(R.id.tab_user_device_list);
    // add button
    button_add = view.findViewById(R.id.tab_user_device_button_add);

    notify = view.findViewById(R.id.tab_user_device_online_notify);

    button_add.setOnClickListener(v -> {
      checkBind = true;

      listener.DeviceBind();
    });

    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    mData = new ArrayList<>();
    mIndex = new HashMap<>();
  }

  public void CheckOnlineStart() {
    // A new thread starts when none exists or polling was stopped; a previous thread exits at its
    // next check because checkOnlineThread no longer points to it.
    if (checkOnlineThread == null || !checking) {
      checkOnlineThread = new Thread() {
        @Override
        public void run() {
          checking = true;

          while (checking && checkOnlineThread == this) {
            localMAC = "";
            readingM0 = true;
            readingM1 = true;
            MacRequest mac_command = new MacRequest((byte) 0x01, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0x01);

            listener.sendCommand(mac_command);

            // wait the return value
            int i = 5;
            // Waits up to five one-second delays for both halves. If both halves arrive during the
            // first delay, the next test sees 4 > 0, leaves i at 3 and ends the loop, so the
            // station MAC is used. If none arrive, i ends at -1.
            while (i-- > 0 && checking && checkOnlineThread == this && (readingM0 || readingM1)) {
              listener.Delay(1000);
            }

            // i stays positive only when the loop ended early, either because both halves arrived
            // or because polling stopped.
            if (i <= 0) {
              localMAC = "";
            } else {
              localMAC = Env.D9000_MAC_STRING;
            }

            if (checking && checkOnlineThread == this) {
              // reload the listview data
              ReloadDeviceList();
            }

            // Pauses 2 seconds between polls; once polling is stopped the pause is skipped so the
            // thread ends sooner.
            if (checking) {
              // wait before the next check
              listener.Delay(2000);
            }
          }
        }
      };

      checkOnlineThread.start();
    }
  }

  public void CheckOnlineStop() {
    checking = false;
  }

  /**
   * Get the equipment list of current user and Merge the local database.
   */
  private void SyncDataFromNet() {
    if (Env.InternetConnected) {
      // Captured on the calling thread so the worker neither reads the listener field, which
      // onDetach sets to null, nor calls getString later.
      final FragmentEvent syncListener = listener;
      final String loadingText = getString(R.string.message_loading);
      final String disconnectText = getString(R.string.internet_disconnect);
      new Thread() {
        @Override
        public void run() {
          syncListener.handlerDialogShow(loadingText);

          // A successful sync rebuilds the list through the handler; a failure shows the
          // disconnect text for two seconds before the dialog closes.
          if (DBEquipmentManage.updateLocalEquipments(Env.UserID)) {
            // change the listview source to local data
            handlerReloadData();
          } else {
            syncListener.handlerDialogMessage(disconnectText);

            syncListener.Delay(2000);
          }

          syncListener.handlerDialogClose();
        }
      }.start();
    } else {
      // When offline, the list is built at once from the local database on the calling thread.
      TraceLog.Print("intenet is not connect");

      SimpleList();
    }
  }

  public void SelectByID(int deviceID) {
    // Ids that are not in the current list are ignored.
    if (mIndex.get(String.valueOf(deviceID)) != null) {
      int selectedPostion = Integer.parseInt(String.valueOf(mIndex.get(String.valueOf(deviceID))));

      adapter.changeSelected(selectedPostion);

      listView.smoothScrollToPosition(selectedPostion);
    }
  }

  private String Decrypt(String content) {
    try {
      return Crypt.Decrypt(content);
    } catch (Exception e) {
    }

    return "";
  }

  /**
   * Create the device list and show it in the listview.
   */
  private void SimpleList() {
    // clear the listdata
    mData.clear();
    mIndex.clear();

    // add the data to list
    // get the equipments from local database
    List<dbEquipmentData> equipmentList = DBEquipmentManage.getLocalEquipments(Env.UserID);
    // Reset before matching, so a list with no matching MAC shows the offline notice.
    this.onlineID = 0;
    if (equipmentList != null) {
      int index = 0;
      for (dbEquipmentData entity : equipmentList) {
        Map<String, Object> map = new HashMap<>();

        map.put("id", entity.equipid);
        map.put("type", entity.equip_type);
        map.put("hver", entity.equip_hver);
        map.put("sver", entity.equip_sver);
        map.put("name", entity.equip_alias);
        map.put("mac", entity.equip_mac);

        try {
          // A stored MAC that fails to decrypt counts as offline instead of stopping the rebuild.
          if (entity.equip_mac != null && Crypt.Decrypt(entity.equip_mac).equals(localMAC)) {
            map.put("online", 1);
            this.onlineID = entity.equipid;
          } else {
            map.put("online", 0);
          }
        } catch (Exception ignored) {
          map.put("online", 0);
        }

        mData.add(map);

        // index counts rows in equipmentList order, so it equals the row's position in mData.
        mIndex.put(String.valueOf(entity.equipid), index);

        index++;
      }
    }

    if (onlineID > 0) {
      notify.setVisibility(View.GONE);
    } else {
      notify.setVisibility(View.VISIBLE);
    }

    // display
    adapter = new DeviceListAdapter(getActivity(), mData, R.layout.list_item_device, new String[]{"name"}, new int[]{R.id.list_item_device_text});
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < mData.size()) {
          try {
            int equipment_id = Integer.parseInt(String.valueOf(mData.get(position).get("id")));
            String equipment_type = String.valueOf(mData.get(position).get("type"));
            String equipment_online = String.valueOf(mData.get(position).get("online"));

            // The chosen id is saved under DEVICE_ID first; only rows of type DXDC9000 then open a
            // device screen, and other types only save the id.
            P_server.SaveInt("DEVICE_ID", equipment_id);

            switch (equipment_type) {
              case "DXDC9000": {
                listener.ChangeUserDevice9000();
              }
              break;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    // Closes the loading dialog that SyncDataFromNet may have opened.
    listener.handlerDialogClose();
  }

  /**
   * unbind the device
   *
   * @param deviceID id of the device to unbind
   */
  public void UnbindDevice(final int deviceID) {
    if (!Env.InternetConnected) {
      listener.ShowMessageByID(R.string.internet_disconnect);

      return;
    }

    new Thread() {
      @Override
      public void run() {
        unbindResult = DBEquipmentManage.UnbindEquip(deviceID, Env.UserID);

        // A null, empty or ACCESS_DENIED reply shows the access-denied message; any reply other
        // than success or USER_NOTEXISTS reports failure.
        if (unbindResult != null && !unbindResult.equals("") && !unbindResult.equals(DxdcServieReturn.ACCESS_DENIED)) {
          if (unbindResult.equals(DxdcServieReturn.USER_NOTEXISTS)) {
            listener.ShowMessageByID(R.string.error_usernotexist);
          } else if (unbindResult.equals(DxdcServieReturn.EXECUTE_SUCESS)) {

            // delete the local equipment
            DBEquipmentManage.deleteLocalEquipment(deviceID, Env.UserID);

            // change the listview source to local data
            handlerReloadData();

            listener.ShowMessageByID(R.string.execute_unbind_success);
          } else {
            listener.ShowMessageByID(R.string.execute_unbind_failed);
          }
        } else {
          listener.ShowMessageByID(R.string.error_access_denied);
        }
      }
    }.start();
  }

  public void ReloadDeviceList() {
    // change the listview source to local database
    handlerReloadData();
  }

  /**
   * The host calls this with incoming packets; only MAC address packets from a command station or
   * special device are used, and only while a poll is still waiting.
   */
  public void RecieveData(BasePacket data) {
    switch (data.getCommandType()) {
      case T_COMMAND_MAC_ADDRESS:
        if (readingM0 || readingM1) {
          MacAddress model = new MacAddress(data);

          if (model.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION || model.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL) {
            // The low packet fills bytes 0 to 5 of Env.D9000_MAC and the high packet fills bytes 6
            // to 11; each clears its own wait flag.
            if (model.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_LOW) {
              Env.D9000_MAC[0] = model.getMAC()[0];
              Env.D9000_MAC[1] = model.getMAC()[1];
              Env.D9000_MAC[2] = model.getMAC()[2];
              Env.D9000_MAC[3] = model.getMAC()[3];
              Env.D9000_MAC[4] = model.getMAC()[4];
              Env.D9000_MAC[5] = model.getMAC()[5];

              readingM0 = false;
            } else if (model.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_HIGH) {
              Env.D9000_MAC[6] = model.getMAC()[0];
              Env.D9000_MAC[7] = model.getMAC()[1];
              Env.D9000_MAC[8] = model.getMAC()[2];
              Env.D9000_MAC[9] = model.getMAC()[3];
              Env.D9000_MAC[10] = model.getMAC()[4];
              Env.D9000_MAC[11] = model.getMAC()[5];

              readingM1 = false;
            }
          }
        }
        break;
    }
  }

  /**
   * Handler(Callback) binds to the looper of the thread that creates the fragment, so SimpleList,
   * which changes views, runs there even when a worker thread asked for the reload; only message 0
   * is acted on.
   */
  protected Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      if (message.what == 0) {
        try {
          SimpleList();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      return true;
    }
  });

  /**
   * Every background path uses this instead of calling SimpleList directly.
   */
  private void handlerReloadData() {
    Message msg = handler.obtainMessage();
    msg.what = 0;

    handler.sendMessage(msg);
  }
}
