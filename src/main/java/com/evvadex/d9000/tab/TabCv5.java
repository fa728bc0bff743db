/*
 * Provides a CV programming tab where the user enters a CV number, a value and, for main-track
 * programming, a locomotive address, then reads or writes that CV. Init wires the views: the value
 * field and eight bit checkboxes mirror each other, and the CV number field is clamped as it is
 * typed. ReadCV and WriteCV validate input on the UI thread, store it in opAddress, opValue and
 * pomAddress, and start a named worker thread. Service-track work goes through CVManage and blocks
 * until it returns. Main-track work sends a Programmer packet and polls the pom_* fields, which
 * Decoder_packet fills from incoming acknowledgement or value packets.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.R;
import com.evvadex.d9000.VersionRequire;
import com.evvadex.d9000.branch.DialogWindow;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.Programmer;
import evvadex.Netpacket.V3.ProgrammerAck;
import evvadex.Netpacket.V3.ProgrammerValue;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_ACK_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_OP;

public class TabCv5 extends TabCvBase {

	/**
	 * Locomotive address for main-track programming; ReadCV or WriteCV set it only after checking
	 * it lies in 1 to 9999.
	 */
	private int pomAddress = 0;
	/**
	 * Mirrors the main-track checkbox so SetMainTrackInfo can decide whether to show the power
	 * warning.
	 */
	private boolean useMaintrack = false;

	/**
	 * CV number in 1 to 1024 as typed; packets carry it as a zero-based register, so CV 29 is sent
	 * as 28.
	 */
	private int opAddress = 0;
	/**
	 * Guard flag: while true, the bit-checkbox listener ignores changes, so checkbox updates made
	 * by code do not write a value back into the value field. It is also held true while a
	 * service-track read or write runs.
	 */
	private boolean opExecute = false;
	/**
	 * Value to write, in 0 to 255 once validated; -1 means no value has been accepted yet.
	 */
	private int opValue = -1;

	/**
	 * Shared between a main-track worker thread and Decoder_packet: the worker sets it true before
	 * sending, and Decoder_packet clears it when a matching reply arrives, which ends the poll
	 * loop.
	 */
	private boolean pom_waiting = false;
	/**
	 * Number of polls made in the current wait; the loops give up at 200.
	 */
	private int pom_count = 0;
	/**
	 * CV value from a matching value packet, kept to 0..255; -1 while no value has arrived.
	 */
	private int pom_value = -1;
	/**
	 * Acknowledgement mode from a programmer-ack packet; null until one arrives during a wait.
	 */
	private _DXDCNET_PROGRAMMER_ACK_MODE pom_ack = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching to the container, because the fragment framework adds the
		// returned view itself.
		View v = inflater.inflate(R.layout.tab_program_cv_5,
				container, false);
		Init(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Shows the main-track power hint only when main-track mode is on and power_on is false; any
	 * other combination clears the message line.
	 */
	public void SetMainTrackInfo(){
		if(power_on == false && useMaintrack == true){
			ProgramMessage(this.getString(R.string.program_cv_main_track_power));
		} else {
			ProgramMessage("");
		}
	}

	private void Init(View v) {
		t5_main_address = (EditText) v.findViewById(R.id.cv_tab_5_edit_locoaddress);
		t5_cv_address = (EditText) v.findViewById(R.id.cv_tab_5_edit_address);
		t5_cv_value = (EditText) v.findViewById(R.id.cv_tab_5_edit_value);
		t5_main_check = (CheckBox) v.findViewById(R.id.cv_tab_5_check_maintrack);

		t5_checkbit0 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit0);
		t5_checkbit1 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit1);
		t5_checkbit2 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit2);
		t5_checkbit3 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit3);
		t5_checkbit4 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit4);
		t5_checkbit5 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit5);
		t5_checkbit6 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit6);
		t5_checkbit7 = (CheckBox) v.findViewById(R.id.cv_tab_5_check_bit7);

		t5_txt_msg = (TextView) v.findViewById(R.id.cv_tab_5_txtMsg);

		t5_layout_view = (LinearLayout) v.findViewById(R.id.cv_tab_5_view);
		// Tapping the background hides the keyboard.
		t5_layout_view.setOnClickListener((View view) -> {
            HideSoftInput();
        });

		Button t5_read = (Button) v.findViewById(R.id.cv_tab_5_button_read);
		Button t5_write = (Button) v.findViewById(R.id.cv_tab_5_button_write);

		// One listener serves both buttons and dispatches by view id; the keyboard is hidden
		// before the read or write starts.
		View.OnClickListener t5_click = (View view) -> {
            HideSoftInput();

            switch (view.getId()) {
                case R.id.cv_tab_5_button_read:
                    ReadCV();
                    break;
                case R.id.cv_tab_5_button_write:
                    WriteCV();
                    break;
            }
        };

		t5_read.setOnClickListener(t5_click);
		t5_write.setOnClickListener(t5_click);

		// Enables the locomotive address field only in main-track mode and refreshes the power
		// hint.
		CompoundButton.OnCheckedChangeListener main_check_fun = (CompoundButton buttonView, boolean isChecked) -> {
            t5_main_address.setEnabled(t5_main_check.isChecked());
            useMaintrack = t5_main_check.isChecked();
            SetMainTrackInfo();
        };

		t5_main_check.setOnCheckedChangeListener(main_check_fun);

		TextWatcher cv_text_watcher_address = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {}

			// Clamps the CV number into 1..1024, so 2000 becomes 1024. setText calls this watcher
			// again with the clamped text, which then passes unchanged. Empty or non-numeric text
			// makes parseInt throw and is left as typed; ReadCV and WriteCV reject it later.
			@Override
			public void afterTextChanged(Editable arg0) {

				try {
					int address = Integer.parseInt(arg0.toString());
					if (address < 1) {
						t5_cv_address.setText(String.valueOf(1));
					} else if (address > 1024) {
						t5_cv_address.setText(String.valueOf(1024));
					}
				} catch (Exception e) {

				}
			}
		};

		t5_cv_address.addTextChangedListener(cv_text_watcher_address);

		TextWatcher cv_text_watcher_value = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {}

			// Keeps the eight bit checkboxes in step with the typed value. opExecute is raised
			// first so the checkbox listener does not rebuild the value and call setText again in
			// a loop. Out-of-range values are clamped to 0 or 255.
			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					opExecute = true;
					int value = Integer.parseInt(arg0.toString());
					if (value < 0) {
						t5_cv_value.setText(String.valueOf(0));
						value = 0;
					} else if (value > 255) {
						t5_cv_value.setText(String.valueOf(255));
						value = 255;
					}

					// Each checkbox shows one bit: 37 = 32 + 4 + 1, which checks bits 5, 2 and 0
					// and clears the rest.
					t5_checkbit0.setChecked((value & 1) == 1);
					t5_checkbit1.setChecked((value & 2) == 2);
					t5_checkbit2.setChecked((value & 4) == 4);
					t5_checkbit3.setChecked((value & 8) == 8);
					t5_checkbit4.setChecked((value & 16) == 16);
					t5_checkbit5.setChecked((value & 32) == 32);
					t5_checkbit6.setChecked((value & 64) == 64);
					t5_checkbit7.setChecked((value & 128) == 128);

					// Labels each checkbox with the one or zero string to match its bit.
					t5_checkbit0.setText(getText((value & 1) == 1));
					t5_checkbit1.setText(getText((value & 2) == 2));
					t5_checkbit2.setText(getText((value & 4) == 4));
					t5_checkbit3.setText(getText((value & 8) == 8));
					t5_checkbit4.setText(getText((value & 16) == 16));
					t5_checkbit5.setText(getText((value & 32) == 32));
					t5_checkbit6.setText(getText((value & 64) == 64));
					t5_checkbit7.setText(getText((value & 128) == 128));

					opExecute = false;
				} catch (Exception e) {
					// Empty or non-numeric text clears all bits and labels them with the zero
					// string, again under the opExecute guard.
					opExecute = true;
					t5_checkbit0.setChecked(false);
					t5_checkbit1.setChecked(false);
					t5_checkbit2.setChecked(false);
					t5_checkbit3.setChecked(false);
					t5_checkbit4.setChecked(false);
					t5_checkbit5.setChecked(false);
					t5_checkbit6.setChecked(false);
					t5_checkbit7.setChecked(false);

					t5_checkbit0.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit1.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit2.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit3.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit4.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit5.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit6.setText(getString(R.string.program_cv_bit_zero));
					t5_checkbit7.setText(getString(R.string.program_cv_bit_zero));

					opExecute = false;
				}
			}
		};

		t5_cv_value.addTextChangedListener(cv_text_watcher_value);

		// When the user toggles a bit, this rebuilds the value from all checked bits and writes it
		// to the value field; bits 7 and 0 give 128 + 1 = 129. The value watcher then relabels the
		// checkboxes.
		CompoundButton.OnCheckedChangeListener bit_check_fun = (CompoundButton buttonView, boolean isChecked) -> {
            if (opExecute) {
                return;
            }

            int value = 0;
            if (t5_checkbit0.isChecked()) {
                value += 1;
            }
            if (t5_checkbit1.isChecked()) {
                value += 2;
            }
            if (t5_checkbit2.isChecked()) {
                value += 4;
            }
            if (t5_checkbit3.isChecked()) {
                value += 8;
            }
            if (t5_checkbit4.isChecked()) {
                value += 16;
            }
            if (t5_checkbit5.isChecked()) {
                value += 32;
            }
            if (t5_checkbit6.isChecked()) {
                value += 64;
            }
            if (t5_checkbit7.isChecked()) {
                value += 128;
            }

            t5_cv_value.setText(String.valueOf(value));
        };

		t5_checkbit0.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit1.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit2.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit3.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit4.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit5.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit6.setOnCheckedChangeListener(bit_check_fun);
		t5_checkbit7.setOnCheckedChangeListener(bit_check_fun);

		// Measures the layout with unspecified size specs so that measured widths are available
		// before the view is laid out.
		t5_layout_view.measure(0, 0);

		TextView t5_check_text = (TextView) v.findViewById(R.id.cv_tab_5_check_bit_text);

		// One sixtieth of the bit label's measured width serves as a margin; each checkbox side is
		// the measured checkbox width minus two such margins.
		double textWidth = t5_check_text.getMeasuredWidth();
		textWidth = textWidth / 60;

		double textWidthC = t5_checkbit0.getMeasuredWidth();
		textWidthC = textWidthC - (textWidth * 2);

		// The LayoutParams object from bit 7 is made square and handed to all eight checkboxes, so
		// they share one size object.
		ViewGroup.LayoutParams checkbit_parms = t5_checkbit7.getLayoutParams();
		int width = (int) (textWidthC);
		checkbit_parms.height = width;
		checkbit_parms.width = width;

		t5_checkbit0.setLayoutParams(checkbit_parms);
		t5_checkbit1.setLayoutParams(checkbit_parms);
		t5_checkbit2.setLayoutParams(checkbit_parms);
		t5_checkbit3.setLayoutParams(checkbit_parms);
		t5_checkbit4.setLayoutParams(checkbit_parms);
		t5_checkbit5.setLayoutParams(checkbit_parms);
		t5_checkbit6.setLayoutParams(checkbit_parms);
		t5_checkbit7.setLayoutParams(checkbit_parms);
	}

	/**
	 * Label for a bit state: the one string when set, otherwise the zero string.
	 */
	private String getText(boolean b) {
		return b ? getString(R.string.program_cv_bit_one)
				: getString(R.string.program_cv_bit_zero);
	}

	/**
	 * Runs on the UI thread. It clears the result display, checks device requirements for
	 * main-track mode and validates the inputs in order, stopping at the first failure with a
	 * message. Only then does it hand off to a worker thread, because the read routines block
	 * while waiting for replies.
	 */
	private void ReadCV() {
		if (IsConnect() == false) {
			return;
		}

		t5_txt_msg.setText("");
		t5_cv_value.setText("");
		t5_checkbit0.setChecked(false);
		t5_checkbit1.setChecked(false);
		t5_checkbit2.setChecked(false);
		t5_checkbit3.setChecked(false);
		t5_checkbit4.setChecked(false);
		t5_checkbit5.setChecked(false);
		t5_checkbit6.setChecked(false);
		t5_checkbit7.setChecked(false);

		if (t5_main_check.isChecked()) {
			// Main-track reading needs both the hardware and the core software requirement. A
			// hardware shortfall shows a rich message dialog; a software shortfall shows the
			// update guide.
			if (!VersionRequire.GET_MAIN_HARD_REQUIRE_V12()) {
				DialogWindow.CreateRichMessageWindow(getActivity(),
						R.string.check_error_device_recall_title,
						R.string.check_error_device_recall_content2);
				return;
			}

			if (!VersionRequire.GET_CORE_SOFT_REQUIRE_V15()) {
				DialogWindow.CreateSimpleConfirmWindow(getActivity(),
						R.string.dialog_msg_update_guide, 0);
				return;
			}
		}

		if (t5_main_check.isChecked()) {
			if (power_on == false) {
				listener.ShowMessageByID(R.string.program_cv_main_track_power);
				return;
			}

			// Empty text is checked before parsing so it gets the invalid-address message rather
			// than the generic error.
			if (t5_main_address.getText().toString().equals("")) {
				listener.ShowMessageByID(R.string.program_cv_loco_add_invalid);
				return;
			}

			try {
				int address = Integer.parseInt(t5_main_address.getText()
						.toString());
				if (address < 1 || address > 9999) {
					listener.ShowMessageByID(R.string.program_cv_loco_add_invalid);
					return;
				} else {
					pomAddress = address;
				}
			} catch (Exception e) {
				listener.ShowMessageByID(R.string.program_cv_unknown_error);
				return;
			}
		}

		if (t5_cv_address.getText().toString().equals("")) {
			listener.ShowMessageByID(R.string.program_cv_address_invalid);
			return;
		}

		try {
			int address = Integer.parseInt(t5_cv_address.getText().toString());
			if (address < 1 || address > 1024) {
				listener.ShowMessageByID(R.string.program_cv_address_invalid);
				return;
			} else {
				opAddress = address;
			}
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.program_cv_unknown_error);
			return;
		}

		// The checkbox state decides which path runs: main-track POM read or service-track read.
		if (t5_main_check.isChecked()) {
			Thread t = new Thread() {
				public void run() {
					ReadCVPOMThread();
				}
			};

			t.setName("PROGRAM_CV_POM_READ");
			t.start();
		} else {
			Thread t = new Thread() {
				public void run() {
					ReadCVThread();
				}
			};

			t.setName("PROGRAM_CV_READ");
			t.start();
		}
	}

	/**
	 * Sends a direct-mode read to the locomotive, then polls up to 200 times, calling
	 * listener.Delay(10) between checks, until Decoder_packet reports an ack or a value. An ack
	 * takes priority and is reported through ProgramPOMAck. A value that ends the wait early is
	 * shown as the result; anything else counts as a failed read.
	 */
	private void ReadCVPOMThread() {
		listener.handlerDialogShow(getString(R.string.program_cv_reading));

		// State is reset before the command is sent, so a reply that comes back immediately is
		// caught and nothing left over from the previous operation counts.
		pom_waiting = true;
		pom_ack = null;
		pom_value = -1;
		pom_count = 0;

		Programmer programmer = new Programmer(1,
				_DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM,
				_DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE,
				pomAddress, opAddress - 1, 0);
		listener.sendCommand(programmer);

		while (pom_count < 200 && pom_waiting && pom_ack == null) {
			listener.Delay(10);
			pom_count++;
		}

		if (pom_ack != null) {
			ProgramPOMAck(pom_ack);
		} else if (pom_count < 200 && pom_waiting == false) {
			ProgramReadValue(pom_value);
			ProgramMessage(getString(R.string.program_cv_read_success));

			listener.ShowMessageByID(R.string.program_cv_read_success);
		} else {
			listener.ShowMessageByID(R.string.program_cv_read_failed);
		}

		listener.handlerDialogClose();
	}

	/**
	 * Service-track read through CVManage. opAddress is range-checked again here because this runs
	 * on its own thread after ReadCV. Success needs ReadCVS to return true with exactly one value;
	 * otherwise the ack mode recorded by CVManage is shown when there is one.
	 */
	private void ReadCVThread() {
		if (opAddress < 1 || opAddress > 1024) {
			listener.ShowMessageByID(R.string.program_cv_address_invalid);
			return;
		}

		listener.handlerDialogShow(getString(R.string.program_cv_reading));

		opExecute = true;

		try {
			int add[] = { opAddress };
			// cv_manage is created on first use and reused by later reads and writes.
			if(cv_manage == null){
				cv_manage = new CVManage(listener);
			}

			if (cv_manage.ReadCVS(add) == true
					&& cv_manage.readValue.size() == 1) {
				ProgramReadValue(cv_manage.readValue.get(0).intValue());
				ProgramMessage(getString(R.string.program_cv_read_success));

				listener.ShowMessageByID(R.string.program_cv_read_success);
			} else {
				if(cv_manage.ack_mode != null){
					ProgramAck(cv_manage.ack_mode);
				} else {
					listener.ShowMessageByID(R.string.program_cv_read_failed);
				}
			}
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.program_cv_read_failed);
		}

		// Cleared after the try/catch, so the bit checkboxes respond again even when the read
		// threw.
		opExecute = false;

		listener.handlerDialogClose();
	}

	/**
	 * Validates the same inputs as ReadCV plus a 0..255 value check. Here the device requirement
	 * checks come after input validation, and a software shortfall shows a message instead of the
	 * update guide.
	 */
	private void WriteCV() {
		if (IsConnect() == false) {
			return;
		}

		t5_txt_msg.setText("");

		if (t5_main_check.isChecked()) {
			if (power_on == false) {
				listener.ShowMessageByID(R.string.program_cv_main_track_power);
				return;
			}

			if (t5_main_address.getText().toString().equals("")) {
				listener.ShowMessageByID(R.string.program_cv_loco_add_invalid);
				return;
			}

			try {
				int address = Integer.parseInt(t5_main_address.getText()
						.toString());
				if (address < 1 || address > 9999) {
					listener.ShowMessageByID(R.string.program_cv_loco_add_invalid);
					return;
				} else {
					pomAddress = address;
				}
			} catch (Exception e) {
				listener.ShowMessageByID(R.string.program_cv_unknown_error);
				return;
			}
		}

		if (t5_cv_address.getText().toString().equals("")) {
			listener.ShowMessageByID(R.string.program_cv_address_invalid);
			return;
		}

		try {
			int address = Integer.parseInt(t5_cv_address.getText().toString());
			if (address < 1 || address > 1024) {
				listener.ShowMessageByID(R.string.program_cv_address_invalid);
				return;
			} else {
				opAddress = address;
			}
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.program_cv_unknown_error);
			return;
		}

		if (t5_cv_value.getText().toString().equals("")) {
			listener.ShowMessageByID(R.string.program_cv_value_invalid);
			return;
		}

		try {
			int value = Integer.parseInt(t5_cv_value.getText().toString());
			if (value < 0 || value > 255) {
				listener.ShowMessageByID(R.string.program_cv_value_invalid);
				return;
			} else {
				opValue = value;
			}
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.program_cv_unknown_error);
			return;
		}

		if (t5_main_check.isChecked()) {
			if (!VersionRequire.GET_MAIN_HARD_REQUIRE_V12()) {
				DialogWindow.CreateRichMessageWindow(getActivity(),
						R.string.check_error_device_recall_title,
						R.string.check_error_device_recall_content2);
				return;
			}

			if (!VersionRequire.GET_CORE_SOFT_REQUIRE_V15()) {
				listener.ShowMessageByID(R.string.check_error_device_s_version);
				return;
			}

			Thread t = new Thread() {
				public void run() {
					WriteCVPOMThread();
				}
			};

			t.setName("PROGRAM_CV_POM_WRITE");
			t.start();
		} else {
			Thread t = new Thread() {
				public void run() {
					WriteCVThread();
				}
			};

			t.setName("PROGRAM_CV_WRITE");
			t.start();
		}

	}

	/**
	 * Writes the CV on the main track and then checks it by reading it back. In the first wait,
	 * either a value or an ack within 200 polls is taken as a sign that the write was received;
	 * otherwise the write is reported as failed.
	 */
	private void WriteCVPOMThread() {
		listener.handlerDialogShow(getString(R.string.program_cv_writing));

		pom_waiting = true;
		pom_ack = null;
		pom_count = 0;
		pom_value = -1;

		Programmer programmer = new Programmer(1,
				_DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM,
				_DXDCNET_PROGRAMMER_MODE.T_DIRECT_WRITE_MODE,
				pomAddress, opAddress - 1, opValue);
		listener.sendCommand(programmer);

		while (pom_count < 200 && pom_waiting && pom_ack == null) {
			listener.Delay(10);
			pom_count++;
		}

		if ((pom_value >= 0 && pom_waiting == false)
				|| (pom_count < 200 && pom_ack != null)) {
			// Pauses before the verification read, then resets the shared state so the reply to
			// the write cannot satisfy the second wait.
			listener.Delay(200);

			pom_waiting = true;
			pom_ack = null;
			pom_count = 0;
			pom_value = -1;

			// read the value back to verify the write
			programmer = new Programmer(1,
					_DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM,
					_DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE,
					pomAddress, opAddress - 1, 0);
			listener.sendCommand(programmer);

			while (pom_count < 200 && pom_waiting && pom_ack == null) {
				listener.Delay(10);
				pom_count++;
			}

			// Success requires the read-back to equal opValue, for example writing 3 and reading
			// 3. A different value or a timeout counts as failure, unless an ack arrived, in which
			// case its mode is reported instead.
			if (pom_value == opValue) {
				listener.ShowMessageByID(R.string.program_cv_write_success);
			} else {
				if (pom_ack != null) {
					ProgramPOMAck(pom_ack);
				} else {
					listener.ShowMessageByID(R.string.program_cv_write_failed);
				}
			}
		} else {
			listener.ShowMessageByID(R.string.program_cv_write_failed);
		}

		listener.handlerDialogClose();
	}

	/**
	 * Service-track write through CVManage.WriteCVS. On success the written value is shown as the
	 * result without a separate read.
	 */
	private void WriteCVThread() {
		if (opAddress < 1 || opAddress > 1024) {
			listener.ShowMessageByID(R.string.program_cv_address_invalid);
			return;
		}

		if (opValue < 0 || opValue > 255) {
			listener.ShowMessageByID(R.string.program_cv_value_invalid);
			return;
		}

		opExecute = true;

		listener.handlerDialogShow(getString(R.string.program_cv_writing));

		try {
			int add[] = { opAddress };
			int value[] = { opValue };
			if(cv_manage == null){
				cv_manage = new CVManage(listener);
			}


			if (cv_manage.WriteCVS(add, value) == true) {
				ProgramReadValue(value[0]);
				ProgramMessage(getString(R.string.program_cv_write_success));

				listener.ShowMessageByID(R.string.program_cv_write_success);
			} else {
				if(cv_manage.ack_mode != null){
					ProgramAck(cv_manage.ack_mode);
				} else {
					listener.ShowMessageByID(R.string.program_cv_write_failed);
				}
			}
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.program_cv_write_failed);
		}

		opExecute = false;

		listener.handlerDialogClose();
	}

	/**
	 * Handles incoming packets and ignores them outside a main-track wait. An ack packet always
	 * ends the wait. A value packet ends it only when its locomotive address and register match
	 * the request, so replies for other locomotives or CVs are skipped.
	 */
	public void Decoder_packet(BasePacket packet){
		if(this.pom_waiting == false){
			return;
		}

		switch (packet.getCommandType()) {
			case T_COMMAND_PROGRAMMER_ACK:
				ProgrammerAck ack = new ProgrammerAck(packet);
				this.pom_ack = ack.getProgrammer_Ack_Mode();
				this.pom_waiting = false;
				break;
			case T_COMMAND_PROGRAMMER_VALUE:
				ProgrammerValue value = new ProgrammerValue(packet);
				System.out.println(value.getProgrammer_POMAddress());
				System.out.println(value.getProgrammer_Register());
				if ((value.getProgrammer_POMAddress() == pomAddress)
						&& (value.getProgrammer_Register() == opAddress - 1)) {

					// Keeps only the low eight bits, giving 0..255, so the value can be compared
					// directly with opValue.
					this.pom_value = value.getProgrammer_Data() & 0xFF;
					this.pom_waiting = false;
				}
				break;
			default:
				break;
		}
	}
}
