/*
 * Shows a paged list of sound entries fetched through DBSoundManage and writes a chosen sound to a
 * device over the listener's packet link. Fetches run on background threads: LoadList pulls one
 * page into list, then a UI-thread step turns it into the list_data maps the adapter shows, either
 * replacing them (LoadSound) or appending to them (onLoad). WriteSoundThread drives a device write
 * as a polling loop on a worker thread, while RecieveData, which takes incoming packets, sets the
 * shared flags and counters that loop waits on. The host context must implement FragmentEvent,
 * which supplies messages, dialogs, delays and packet sending.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.AD_PAGES;
import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.VersionRequire;
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.control.SoundListAdapter;
import com.evvadex.d9000.control.SoundListView;
import com.evvadex.d9000.database.DBSoundManage;
import com.evvadex.d9000.entity.Loco;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceConfig;
import evvadex.Netpacket.V3.DeviceConfigAck;
import evvadex.Netpacket.V3.DeviceDownload;
import evvadex.Netpacket.V3.ProgrammerAck;
import evvadex.Netpacket.V3.ProgrammerValue;
import evvadex.Netpacket.V3.VersionData;
import evvadex.Netpacket.V3.VersionRequest;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKSOURCE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_UPDATE_SKIP;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.android.Parameters;
import evvadex.webservice.data.dbSoundData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list view's load listener, so the list view calls PullLoad for a pull refresh and
 * onLoad for the next page.
 */
public class TabSound extends Fragment implements SoundListView.LoadListener {
	
	/**
	 * Set in onAttach and cleared in onDetach; every message, dialog, delay and outgoing packet
	 * goes through it.
	 */
	private FragmentEvent listener; 
	private SoundListView soundListView;
	private SoundListAdapter adapter;
	private LayoutInflater m_inflater;
	private ViewGroup m_container;
	private ImageButton btnSearch, btnShop;
	private Parameters P_server;
	/**
	 * Rows the adapter displays, one map per sound keyed by field name; AddLoco and
	 * WriteSoundThread look sounds up here by "soundid", so only loaded sounds can be added or
	 * written.
	 */
	private ArrayList<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	/**
	 * Raw result of the last page fetch; LoadList replaces it, so it holds one page, not the whole
	 * list.
	 */
	private List<dbSoundData> list = new ArrayList<>();
	/**
	 * Set by LoadList when a fetch returns nothing; onLoad then reports the end instead of
	 * fetching.
	 */
	private boolean list_to_end = false;
	/**
	 * Zero-based page index sent with the search; it advances only after a non-empty page, so an
	 * empty page is asked for again next time.
	 */
	private int current_page = 0;
	private String search_key = "";
	/**
	 * SearchAll sets -1 in these filter fields when it clears a search.
	 */
	private int search_factory = -1;
	private int search_loco = -1;
	private int search_model = -1;
	private int search_type = -1;
	private int search_size = 10;
	/**
	 * True while a fetch is running; PullLoad and the search button refuse to start another while
	 * it, first_loading or scrolling is set.
	 */
	private boolean search_loading = false;
	/**
	 * Cleared on any layout change of the list view, so refreshes are refused until the list has
	 * been laid out once.
	 */
	private boolean first_loading = true;
	/**
	 * Set before each wait on the device and cleared by a RESULT ack in RecieveData; the polling
	 * loops in WriteSoundThread end when it falls.
	 */
	private boolean process_control = false;
	/**
	 * Six-character code taken from the chosen entry's "sound_file" value and sent in
	 * DeviceDownload.
	 */
	private String download_code = "";
	/**
	 * Tick count of the write polling loops; RecieveData resets it on every download or update
	 * ack, so each timeout measures silence since the last ack, not total time.
	 */
	private int update_counter = 0;
	private int update_error_code = -1;
	private int update_error_reason = -1;
	/**
	 * Gate for RecieveData: packets are ignored unless it is set; the write thread sets it on
	 * start and ShowResult clears it.
	 */
	private boolean update_execute = false;
	private boolean download_success = false;
	private boolean download_start = false;
	private boolean update_success = false;
	private boolean finish_with_close = false;
	protected CVManage cv_manage = null;
	/**
	 * Set while waiting for version replies; RecieveData clears readingV0 on a T_SPECIAL reply and
	 * readingV1 on a T_BOOSTER reply, storing that device's versions in hv and sv.
	 */
	private boolean readingV0 = false;
	private boolean readingV1 = false;
	private int hv0 = 0;
	private int hv1 = 0;
	private int sv0 = 0;
	private int sv1 = 0;
	/**
	 * Counts 100 ms waits for version replies, up to 30.
	 */
	private int updateCounter = 0;

	/**
	 * Process states whose values are bit flags: 0, 1, 2, 4 and 8.
	 */
	private enum SOUND_PROCESS {
		NONE(0),
		DOWNLOADING(1),
		DOWNLOADED(2),
		WRITING(4),
		WRITED(8);

		private final int value;

		SOUND_PROCESS(int value) {
			this.value = value;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        P_server = new Parameters(context, "paramServer");
        // A context that does not implement FragmentEvent fails attach with a ClassCastException
        // naming that context.
        try {
            //将context强制转换为对应的接口类型
            listener = (FragmentEvent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement FragmentChange");
        }
    }
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    //将对应的接口对象赋为null
	    listener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_inflater = inflater;
		m_container = container;
		// The first search starts before the view exists; this works because LoadSound posts its
		// UI step from a background thread, so it runs only after this method returns and
		// soundListView is assigned.
		SearchAll();
		return onCreateSetView();
	}

	private View onCreateSetView() {
		View view = m_inflater.inflate(R.layout.tab_sound_layout, m_container, false);
		// Client ID 1 must match the device ID in incoming programmer packets for RecieveData to
		// pass them on.
		cv_manage = new CVManage(listener);
		cv_manage.SetClientID(1);
		RelativeLayout loLay1 = (RelativeLayout) view.findViewById(R.id.sound_button_layout1);
		RelativeLayout loLay2 = (RelativeLayout) view.findViewById(R.id.sound_button_layout2);
		btnShop = (ImageButton) view.findViewById(R.id.tab_sound_button_shop);
		btnSearch = (ImageButton) view.findViewById(R.id.tab_sound_button_search);
		soundListView = (SoundListView) view.findViewById(R.id.tab_sound_list);
		// Side of each top button box: 80% of screen width times BUTTON_POWER_SCALE, with the
		// scale capped at 1. Example: width 1080 and scale 0.15 give 129 px; a scale of 1.5 is
		// capped, giving 864 px.
		int mTopButtonSize = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.8f *
				(DeviceDefine.BUTTON_POWER_SCALE >= 1.0f ? 1.0f : DeviceDefine.BUTTON_POWER_SCALE));
		LinearLayout.LayoutParams loLayPara = (LinearLayout.LayoutParams) loLay1.getLayoutParams();
		loLayPara.height = mTopButtonSize;
		loLayPara.width = mTopButtonSize;
		loLay1.setLayoutParams(loLayPara);
		// The shop box is hidden outside the CN version but is still sized above.
		if (!Env.VERSION_CN)loLay1.setVisibility(View.GONE);
		loLayPara = (LinearLayout.LayoutParams) loLay2.getLayoutParams();
		loLayPara.height = mTopButtonSize;
		loLayPara.width = mTopButtonSize;
		loLay2.setLayoutParams(loLayPara);
		RelativeLayout.LayoutParams buttonPara = (RelativeLayout.LayoutParams) btnShop.getLayoutParams();
		// Each button takes 80% of its box with 10% margins on top and left, which centers it: a
		// 129 px box gives a 103 px button with 12 px margins.
		buttonPara.width = (int) (mTopButtonSize * 0.8f);
		buttonPara.height = (int) (mTopButtonSize * 0.8f);
		buttonPara.topMargin = (int) (mTopButtonSize * 0.1f);
		buttonPara.leftMargin = (int) (mTopButtonSize * 0.1f);
		btnShop.setLayoutParams(buttonPara);
		buttonPara = (RelativeLayout.LayoutParams) btnSearch.getLayoutParams();
		buttonPara.width = (int) (mTopButtonSize * 0.8f);
		buttonPara.height = (int) (mTopButtonSize * 0.8f);
		buttonPara.topMargin = (int) (mTopButtonSize * 0.1f);
		buttonPara.leftMargin = (int) (mTopButtonSize * 0.1f);
		btnSearch.setLayoutParams(buttonPara);
		soundListView.setInteface(TabSound.this);
		soundListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		soundListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		soundListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				first_loading = false;
			}
		});
		// Opens the shop page named by a fixed AD_PAGES constant.
		btnShop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Env.openTabaoApp(getContext(), AD_PAGES.TAOBAO_DCC5313_BASE);
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same guard as PullLoad: the search dialog opens only when the list is idle, laid
				// out and not loading.
				if (soundListView.isScrolling || search_loading || first_loading) {
					listener.ShowMessageByID(R.string.sound_list_refresh_delay);
				}else{
					DialogWindow.CreateSoundSearchDialog(getActivity());
				}
			}
		});
		int process = P_server.ReadInt("SoundProcess", 0);
		int status = SOUND_PROCESS.NONE.value;
		return view;
	}

	@Override
	public void PullLoad() {
		if (soundListView != null) {
			System.out.println("--------------------Listview is state : " + soundListView.isScrolling + "/" + search_loading);
			if (soundListView.isScrolling || search_loading || first_loading) {
				listener.ShowMessageByID(R.string.sound_list_refresh_delay);
				soundListView.loadComplete();
			}else {
				SearchAll();
			}
		}
	}

	@Override
	public void onLoad() {
		search_loading = true;
		if (list_to_end) {
			soundListView.loadComplete();
			listener.ShowMessageByID(R.string.sound_list_finished);
			search_loading = false;
		}else {
			new Thread(){
	            public void run(){
	                synchronized(this){
						listener.handlerDialogShow(getString(R.string.sound_list_refresh));
	                	// LoadList must run before RefreshData: it replaces list with the new
	                	// page, and RefreshData appends that page to list_data, which the adapter
	                	// already holds, so it runs on the UI thread with the notification.
	                	LoadList();
		                listener.Delay(500);
		                getActivity().runOnUiThread(new Runnable() {
		                    public void run() {
		                    	try {
				                    RefreshData();
									adapter.notifyDataSetChanged();
				                    soundListView.loadComplete();
								}catch (Exception e){
		                    		System.err.println(e.getMessage());
								}
			                	try {
			                		// Moves the list by two positions; caught on its own so a
			                		// failure here cannot mask the refresh above.
			                		soundListView.smoothScrollByOffset(2);
			                	}catch (Exception e){
			                		System.err.println(e.getMessage());
								}
		                    }
		                });
						// The dialog closes as soon as the UI step is posted, possibly before that
						// step runs.
						listener.handlerDialogClose();
	                }
	            }
	        }.start();
	        search_loading = false;
		}
	}

	/**
	 * Clears every filter and restarts at page 0 with 5 entries per page, fewer than the 10 the
	 * field starts with.
	 */
	private void SearchAll() {
		current_page = 0;
		search_key = "";
		search_factory = -1;
		search_loco = -1;
		search_model = -1;
		search_type = -1;
		search_size = 5;
		LoadSound();
	}
	
	/**
	 * Filtered search; replaces the whole list with page 0 of the new criteria, size entries per
	 * page.
	 */
	public void SearchSound(String key, int factory, int loco, int model, int type, int size) {
		current_page = 0;
		search_key = key;
		search_factory = factory;
		search_loco = loco;
		search_model = model;
		search_type = type;
		search_size = size;
		LoadSound();
	}
	
	/**
	 * Fetches page 0 in the background, then on the UI thread rebuilds list_data and installs a
	 * new adapter over it. search_loading stays true until 3 s after the fetch, so refreshes are
	 * refused meanwhile.
	 */
	private void LoadSound() {
		search_loading = true;
		new Thread(){
            public void run(){
                try {
                	// list_data, which the old adapter still reads, is cleared and refilled on the
                	// UI thread, where the new adapter is installed.
                	LoadList();
					getActivity().runOnUiThread(new Runnable() {
	                    public void run() {
	                    	try {
	                    		if (list_data != null) list_data.clear();
	                    		RefreshData();
		                        adapter = new SoundListAdapter(getActivity(), list_data, R.layout.list_item_sound,
		                        		new String[] {"sound_name"},
		                        		new int[] {R.id.sound_item_name});
		                        soundListView.setAdapter(adapter);
		                        soundListView.loadComplete();
	                    	}catch (Exception e){
			                    System.err.println(e.getMessage());
	                    	}
	                    }
	                });
                }catch (Exception e) {
                	e.printStackTrace();
                }
                listener.Delay(3000);
                search_loading = false;
            }
         }.start();
	}
	
	/**
	 * Fetches page current_page into list. A thrown error leaves list cleared, so it counts as the
	 * end like an empty page; a page with entries advances current_page. Example: pages 0 and 1
	 * return entries, page 2 none, so current_page ends at 2 with list_to_end true.
	 */
	private void LoadList(){
		if (list == null)
			list =  new ArrayList<dbSoundData>();
		list.clear();
		try{
			list = DBSoundManage.GetSoundSearch(Env.UserID, search_key, search_factory,
					search_loco, search_model, search_type, current_page, search_size);
		}catch (Exception e) {
			System.err.println(e.getMessage());
		}
		if (list == null || list.size() <= 0) {
			list_to_end = true;
		}else {
			list_to_end = false;
			current_page++;
		}
    }

	/**
	 * Appends one map per entry of list to list_data without clearing it; callers clear first when
	 * replacing. Keys match the dbSoundData fields, and AddLoco and WriteSoundThread read them
	 * back as strings.
	 */
	private void RefreshData(){
		if (list != null) {
			for (dbSoundData sound : list) {
			    Map<String, Object> tempValue = new HashMap<String, Object>();
			    tempValue.put("soundid", sound.soundid);
			    tempValue.put("sound_name", sound.sound_name);
			    tempValue.put("sound_factory", sound.sound_factory);
			    tempValue.put("sound_loco", sound.sound_loco);
			    tempValue.put("sound_version", sound.sound_version);
			    tempValue.put("sound_model", sound.sound_model);
			    tempValue.put("sound_connector", sound.sound_connector);
			    tempValue.put("sound_hardware", sound.sound_hardware);
			    tempValue.put("sound_software", sound.sound_software);
			    tempValue.put("sound_size", sound.sound_size);
			    tempValue.put("sound_file", sound.sound_file);
			    tempValue.put("sound_video", sound.sound_video);
			    tempValue.put("sound_md5", sound.sound_md5);
			    tempValue.put("sound_desc", sound.sound_desc);
			    tempValue.put("sound_pic_path", sound.sound_pic_path);
			    tempValue.put("sound_type", sound.sound_type);
			    tempValue.put("sound_db_icon", sound.sound_db_icon);
			    tempValue.put("sound_loco_data", sound.sound_loco_data);
			    tempValue.put("sound_function", sound.sound_function);
			    tempValue.put("sound_download", sound.sound_download);
			    list_data.add(tempValue);
			}
		}
	}
	
	/**
	 * Programmer packets go to cv_manage when it is waiting and the device ID matches; config acks
	 * set progress and the result flags the write thread polls; version data ends the version
	 * wait.
	 */
	public void RecieveData(BasePacket packet){
		if(!update_execute)return;
		switch (packet.getCommandType()) {
		case T_COMMAND_PROGRAMMER_ACK:
			if(cv_manage != null && cv_manage.waiting) {
				ProgrammerAck command = new ProgrammerAck(packet);
				if(command.getProgrammer_Device_ID() == cv_manage.GetClientID()){
					cv_manage.GetAck(command.getProgrammer_Ack_Mode());
				}
			}
			break;
		case T_COMMAND_PROGRAMMER_VALUE:
			if(cv_manage != null && cv_manage.waiting) {
				ProgrammerValue command = new ProgrammerValue(packet);
				if(command.getProgrammer_Device_ID() == cv_manage.GetClientID()){
					// Adds 1 to the packet's register before passing it and masks the data to
					// 0..255, so a data byte of -1 arrives as 255.
					cv_manage.GetValue(command.getProgrammer_Register() + 1, command.getProgrammer_Data() & 0xFF);
				}
			}
			break;
		case T_COMMAND_DEVICE_CONFIG_ACK:
			DeviceConfigAck ack_command = new DeviceConfigAck(packet);
			if (ack_command.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.CONFIG) {

			}else if (ack_command.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_DOWNLOAD) {
				if (ack_command.getAckType() == _DXDCNET_CONFIG_ACKTYPE.PROCESS) {
					listener.handlerDialogMessage(getString(R.string.sound_write_download_process));
					listener.handlerDialogPercentSet(ack_command.getProcess());
				}else if (ack_command.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
					listener.handlerDialogPercentSet(100);
					download_success = ack_command.getResult();
					process_control = false;
				}
				// Any download ack, progress or result, restarts the write thread's 3 s timeout.
				update_counter = 0;
			}else if (ack_command.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_UPDATE_SOUND) {
				if (ack_command.getAckType() == _DXDCNET_CONFIG_ACKTYPE.PROCESS) {
					int process = ack_command.getProcess();
					listener.handlerDialogPercentSet(process);
				}else if (ack_command.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
					listener.handlerDialogPercentSet(100);
					update_error_reason = ack_command.getReason();
					update_error_code = ack_command.getCode();
					update_success = ack_command.getResult();
					process_control = false;
				}
				update_counter = 0;
			}
			break;
		case T_COMMAND_VERSION_DATA:
			VersionData vd = new VersionData(packet);
			if(readingV0 && vd.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL){
				hv0 = vd.getHardwareVersion();
				sv0 = vd.getSoftwareVersion();
				readingV0 = false;
			}
			if(readingV1 && vd.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER){
				hv1 = vd.getHardwareVersion();
				sv1 = vd.getSoftwareVersion();
				readingV1 = false;
			}
			break;
		default:
			break;
		}
	}
	
	private void sendCommand(BasePacket command) {
		listener.sendCommand(command);
	}
	
	/**
	 * Adds a locomotive built from the loaded row whose "soundid" matches, then shows success or
	 * failure; no match also shows failure.
	 */
	public void AddLoco(int sound_id) {
		boolean result = false;
		for (Map<String, Object> map : list_data) {
			try{
				// A row whose fields fail to parse is skipped and the search goes on; the loop
				// stops after the first matching row that parses.
				if (Integer.parseInt(map.get("soundid").toString()) != sound_id)continue;
				result = Loco.AddSoundLoco(map.get("sound_name").toString(),
						Integer.parseInt(map.get("sound_type").toString()),
						Integer.parseInt(map.get("sound_db_icon").toString()),
						Integer.parseInt(map.get("sound_loco_data").toString()),
						map.get("sound_function").toString());
				if (result) Env.LOCO_DATA_CHANGED = true;
			}catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			break;
		}
		if (result) {
			listener.ShowMessageByID(R.string.sound_add_loco_success);
		}else {
			listener.ShowMessageByID(R.string.sound_add_loco_failed);
		}
	}
	
	/**
	 * With skip_file set, a skip request for the sound file data is sent before the download.
	 */
	public void WriteSound(int sound_id, boolean skip_file) {
		WriteSoundThread(sound_id, skip_file);
	}
	
	/**
	 * Looks up the entry in list_data, then on a worker thread checks device versions, reads CVs
	 * to confirm the decoder, requests the download with up to three tries and waits for the
	 * update result. Each failed check reports into the dialog and ends the thread.
	 */
	private void WriteSoundThread(int sound_id, final boolean skip_file) {
		download_code = "";
		byte sound_software = 0;
		String sound_model = "";
		try {
			for(Map<String, Object> map : list_data){
				if (Integer.parseInt(map.get("soundid").toString()) == sound_id) {
					download_code = map.get("sound_file").toString();
					// Byte.parseByte rejects values above 127; the exception clears download_code,
					// so such an entry fails with the download code error.
					sound_software = Byte.parseByte(map.get("sound_software").toString());
					sound_model = map.get("sound_model").toString();
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			download_code = "";
		}
		// Only a code of exactly six characters passes; no matching row leaves it empty and fails
		// here too.
		if (download_code == null || download_code.equals("") || download_code.length() != 6) {
			listener.ShowMessageByID(R.string.sound_error_download_code);
			return;
		}
		final String finalSound_model = sound_model;
		final byte finalSoftware_version = sound_software;
		new Thread(){
			public void run(){
				update_execute = true;
				// Versions are queried only when one of the stored Env versions is not yet known,
				// that is 0 or less.
				if (Env.D9000_VERSION_CORE_HARD <= 0 || Env.D9000_VERSION_CORE_SOFT <= 0
						|| Env.D9000_VERSION_MAIN_SOFT <= 0) {
					listener.handlerDialogShow(getString(R.string.sound_write_check_device));
					readingV0 = readingV1 = true;
					hv0 = hv1 = sv0 = sv1 = 0;
					updateCounter = 0;
					VersionRequest vr0 = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_SPECIAL, (byte) 0x0F);
					sendCommand(vr0);
					listener.handlerDialogPercentSet(50);
					listener.Delay(100);
					VersionRequest vr1 = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_BOOSTER, (byte) 0x01);
					sendCommand(vr1);
					listener.handlerDialogPercentSet(60);
					// Waits up to 30 x 100 ms, about 3 s, for both replies; RecieveData clears the
					// flags as replies arrive.
					while (updateCounter < 30 && (readingV0 || readingV1)) {
						listener.Delay(100);
						updateCounter++;
					}
					if (updateCounter >= 30) {
						listener.handlerDialogResult(getString(R.string.sound_write_failed_device_error));
						return;
					}
					listener.handlerDialogClose();
				}
				// Hardware below requirement gets the recall dialog (0), software below gets the
				// update guide (1); both go through handler rather than being built on this worker
				// thread.
				if (!VersionRequire.GET_CORE_HARD_REQUIRE_V12()) {
					handlerShow(0);
					return;
				}else if (!(VersionRequire.GET_CORE_SOFT_REQUIRE_V15() && VersionRequire.GET_MAIN_SOFT_REQUIRE_V08())) {
					handlerShow(1);
					return;
				}
				listener.handlerDialogShow(getString(R.string.sound_write_check_cv));
				if (cv_manage == null) {
					cv_manage = new CVManage(listener);
				}
				// Reads CVs 7, 8, 127 and 128; checking goes on only when the read succeeds with
				// all four values, used in that order.
				boolean cvIsRunning = cv_manage.ReadCVS(new int[]{7, 8, 127, 128});
				if (cvIsRunning && cv_manage.readValue.size() == 4) {
					int software_version = cv_manage.readValue.get(0);
					int manufacturer_id = cv_manage.readValue.get(1);
					// Model from CVs 127 and 128: low 5 bits of CV 127 times 256 plus CV 128.
					// Example: CV 127 = 35 and CV 128 = 16 give 3 x 256 + 16 = 784, compared as
					// "784" with the entry's sound_model.
					int model = (cv_manage.readValue.get(2) & 0x1F) * 256 + (cv_manage.readValue.get(3) & 0xFF);
					int factory = cv_manage.readValue.get(2);
					// CV 8 must read 30, the model must equal sound_model as text, and CV 7 must
					// be at least 22 and at least the entry's sound_software; CV 7 = 25 passes
					// with sound_software 24 and fails with 26.
					if (manufacturer_id != 30) {
						listener.handlerDialogResult(getString(R.string.sound_write_failed_not_evvadex));
						return;
					}else if (!String.valueOf(model).equals(finalSound_model)) {
						listener.handlerDialogResult(getString(R.string.sound_write_failed_model_error));
						return;
					}else if (software_version < 22 || software_version < finalSoftware_version) {
						listener.handlerDialogResult(getString(R.string.sound_write_failed_version_low));
						return;
					}
				}else {
					listener.handlerDialogResult(getString(R.string.sound_write_failed_check_cv));
					return;
				}
				listener.handlerDialogPercent(getString(R.string.sound_write_download_start));
				download_success = false;
				update_success = false;
				if (skip_file) {
					DeviceConfig config = new DeviceConfig((byte)1, _DXDCNET_CONFIG_UPDATE_SKIP.SOUND_FILEDATA);
					sendCommand(config);
					listener.Delay(100);
					// The skip request is sent twice, 100 ms apart.
					sendCommand(config);
					listener.Delay(100);
				}
				// Up to three download attempts, each waiting up to 300 x 10 ms, about 3 s without
				// an ack, for a RESULT ack.
				for (int i = 0; i < 3; i++) {
					process_control = true;
					DeviceDownload command = new DeviceDownload((byte)1, _DXDCNET_CONFIG_FILE.SOUND,
							Env.UserID, download_code, Env.UPDATE_REGION, true);
					sendCommand(command);
					update_counter = 0;
					while (update_counter < 300 && process_control) { //3s
						listener.Delay(10);
						update_counter++;
					}
					// A false result and a timeout are treated alike: retried while i is 0 or 1,
					// reported as a timeout after the third attempt.
					if (!download_success || update_counter >= 300) {
						if (i < 2)continue;
						ShowResult(getString(R.string.sound_error_download_timeout));
						return;
					}
					break;
				}
				listener.handlerDialogMessage(getString(R.string.sound_write_download_finished));
				// No further packet is sent; the thread waits up to 500 x 10 ms, about 5 s without
				// an ack, for the update RESULT that clears process_control.
				process_control = true;
				listener.handlerDialogMessage(getString(R.string.sound_write_start));
				update_counter = 0;
				while (update_counter < 500 && process_control) { //5s
					listener.Delay(10);
					update_counter++;
				}
				// Success needs a true update result before the counter reaches 500; both flags
				// were reset before the download.
				if (update_success && update_counter < 500) {
					ShowResult(getString(R.string.sound_write_finished));
				}else {
					ShowResult(getString(R.string.sound_write_failed) + " " + getString(R.string.sound_error_timeout));
				}
			}
		}.start();
	}
	
	/**
	 * Shows the text in the dialog, stops RecieveData from acting on further packets and resets
	 * the result flags for the next write; with finish_with_close set it also closes the dialog
	 * after 3 s.
	 */
	private void ShowResult(String count) {
		listener.handlerDialogResult(count);
		update_execute = false;
		download_success = false;
		update_success = false;
		if (finish_with_close) {
			listener.Delay(3000);
			listener.handlerDialogClose();
		}
	}
	
	/**
	 * Builds the dialogs requested by handlerShow: 0 opens the device recall window, 1 the update
	 * guide confirmation; other values do nothing.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogWindow.CreateRichMessageWindow(getActivity(),
						R.string.check_error_device_recall_title, R.string.check_error_device_recall_content2);
				break;
			case 1:
				DialogWindow.CreateSimpleConfirmWindow(getActivity(),
						R.string.dialog_msg_update_guide, 0);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Lets the worker thread request dialog 0 or 1 from handler's callback.
	 */
	public void handlerShow(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

	/**
	 * Maps 0 and 1 to their labels; any other id gets the default label.
	 */
	private String getErrorReason(int error_id) {
		String msg = "";
		switch (error_id) {
		case 0:
			msg = "UNKNOWN";
			break;
		case 1:
			msg = "SUCCESS";
			break;
		default:
			msg = "DEBUG_填写代码";
			break;
		}
		return msg;
	}
}
