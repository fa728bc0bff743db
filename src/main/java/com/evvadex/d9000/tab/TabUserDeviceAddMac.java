/*
 * Lists devices that answer a MAC request so the user can pick one to add. Each resume and each
 * refresh press sends a MAC request for the device type stored in Env. The host activity passes
 * the answers to RecieveData, which forwards the parsed MacAddress through the handler so that
 * reloadData adds a row on the handler's thread. Rows are keyed by hex MAC, so repeated answers
 * from one device give a single row.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.DeviceMacListAdapter;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.MacAddress;
import evvadex.Netpacket.V3.MacRequest;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TabUserDeviceAddMac extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Asked once the screen is resumed: MainActivity passes the answers only to a resumed screen
    findDeviceRequest();
  }

  private ListView listView;

  private FragmentEvent listener;

  private ArrayList<Map<String, Object>> mData;

  private DeviceMacListAdapter adapter;

  private Map<String, Object> mIndex;

  /**
   * Device type of the last request, copied from Env on every request.
   */
  private _DXDCNET_DEVICE_TYPE deviceType = _DXDCNET_DEVICE_TYPE.T_SPECIAL;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_user_device_add_mac, container, false);

    // device list
    listView = view.findViewById(R.id.tab_user_device_mac_list);

    ImageButton button_refresh = view.findViewById(R.id.tab_user_device_mac_refresh);
    button_refresh.setOnClickListener(v -> reloadDevice());

    mData = new ArrayList<>();
    mIndex = new HashMap<>();

    mData.clear();
    mIndex.clear();

    // The adapter is given mData; later rows are added to that same list and followed by
    // notifyDataSetChanged.
    SimpleList();

    return view;
  }

  private void findDeviceRequest() {
    deviceType = Env.ADD_MAC_DEVICE_TYPE;

    // The request carries the throttle id from Env and the chosen device type; the last argument
    // is 0 here, while the device list's online check sends 1.
    MacRequest mac_command = new MacRequest((byte) Env.getThrottleID(), deviceType, (byte) 0x00);

    listener.sendCommand(mac_command);
  }

  private void reloadDevice() {
    // Empties the rows before asking again. The adapter is notified at once so the list matches.
    mData.clear();
    mIndex.clear();
    // Relies on the adapter created in onCreateView; the refresh button only exists after that
    // call.
    adapter.notifyDataSetChanged();

    findDeviceRequest();
  }

  public void RecieveData(BasePacket data) {
    // Every packet is logged, but only MAC address packets are passed on.
    TraceLog.Print("Receive a mac data \uff1a " + data.ToString());

    if (data.getCommandType() == _DXDCNET_COMMAND_TYPE.T_COMMAND_MAC_ADDRESS) {
      MacAddress model = new MacAddress(data);

      handlerReloadData(model);
    }
  }

  private void SimpleList() {
    // display
    adapter = new DeviceMacListAdapter(getActivity(), mData, R.layout.list_item_device_mac, new String[]{"name"}, new int[]{R.id.list_item_device_text});
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Clicking a row only shows that row's undashed MAC in a push message.
    listView.setOnItemClickListener((parent, view, position, id) -> {
      if (position < mData.size()) {
        try {
          int equipment_id = Integer.parseInt(String.valueOf(mData.get(position).get("id")));
          String equipment_type = String.valueOf(mData.get(position).get("type"));
          String equipment_mac = String.valueOf(mData.get(position).get("mac"));

          listener.ShowMessagePush("Add device : " + equipment_mac);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  protected Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      // Every message is treated as a MacAddress, because handlerReloadData is its only sender.
      reloadData((MacAddress) message.obj);

      return true;
    }
  });

  /**
   * Can be called from the thread that delivers packets; the handler moves the row update to its
   * own thread.
   */
  private synchronized void handlerReloadData(MacAddress model) {
    Message msg = handler.obtainMessage();
    msg.what = 0;
    msg.obj = model;

    handler.sendMessage(msg);
  }

  private void reloadData(MacAddress model) {
    String mac = "";
    String mac_display = "";

    try {
      for (int i = 0; i < model.getMAC().length; i++) {
        // The & 0xFF step turns a signed byte into a value from 0 to 255 before formatting. For
        // example, bytes 0x0A and -1 give mac "0AFF" and mac_display "0A-FF".
        String mac_item = String.format(Locale.getDefault(), "%02X", (model.getMAC()[i] & 0xFF));

        mac += mac_item;

        if (mac_display.equals("")) {
          mac_display += mac_item;
        } else {
          mac_display += ("-" + mac_item);
        }
      }

      // add the device only once per mac
      if (mIndex.get(mac) == null) {
        Map<String, Object> map = new HashMap<>();

        map.put("id", 0);
        // The dashed MAC is stored as the type; name is left empty and id is 0.
        map.put("type", mac_display);
        map.put("hver", 0);
        map.put("sver", 0);
        map.put("name", "");
        map.put("mac", mac);
        map.put("online", 1);

        mData.add(map);

        mIndex.put(mac, map);

        adapter.notifyDataSetChanged();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
