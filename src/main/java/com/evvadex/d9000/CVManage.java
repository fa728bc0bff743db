/*
 * Runs CV reads and writes, single bits or lists, as blocking calls: each attempt resets the
 * shared reply fields, sends a Programmer command through the FragmentEvent listener, then polls
 * with listener.Delay until those fields change. GetAck and GetValue are the reply side and record
 * nothing unless waiting is set, so they must be called from another thread while a public
 * operation is running. The waiting flag also makes a second operation return false at once rather
 * than share the reply fields. Results are left in readValue and readBitValue for the caller.
 */
package com.evvadex.d9000;

import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;

import evvadex.Netpacket.V3.Programmer;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_ACK_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_OP;

import java.util.ArrayList;
import java.util.Locale;

public class CVManage {
	
	/**
	 * Last mode passed to GetAck; null means no ack since the last reset.
	 */
	public _DXDCNET_PROGRAMMER_ACK_MODE ack_mode = null;
	
	/**
	 * True for the whole of each public operation; while false, GetAck and GetValue ignore
	 * replies, and while true any new operation returns false.
	 */
	public boolean waiting=false;
	/**
	 * One entry per CV completed by ReadCVS or WriteCVS, in list order; cleared when either starts
	 * and when an ack without a usable result ends it.
	 */
	public ArrayList<Integer> readValue = new ArrayList<>();
	/**
	 * 1 after an ACK, 0 after a NOACK, -1 when neither arrived.
	 */
	public int readBitValue = -1;
	
	/**
	 * ReadCVS resets this to T_PROG_NORMAL and may switch it to T_PORG_ACCE, where it stays for
	 * the rest of that list and for later WriteCVS calls.
	 */
	private _DXDCNET_PROGRAMMER_OP cv_op = _DXDCNET_PROGRAMMER_OP.T_PROG_NORMAL;
	
	//Settings
	private int wait_ack = 5;
	
	/**
	 * GetValue only accepts a value reported for this CV.
	 */
	private int wait_address = 0;
	/**
	 * -1 means no matching value has arrived.
	 */
	private int wait_value = 0;
	private boolean get_ack = false;
	
	private int read_delay = 200;
	private int write_delay = 300;
	
	private boolean cv_op_enabled = false;
	private int op_delay = 1000;
	
	/**
	 * Stored as a byte, so ids wrap: SetClientID(300) keeps 44.
	 */
	private byte clientid = 0;
	
	private FragmentEvent listener;
	
	public CVManage(FragmentEvent l) {
		listener = l;
	}
	
	public void SetCompatibility(boolean use){
		cv_op_enabled = use;
	}
	
	public void SetClientID(int id){
		clientid = (byte)id;
	}
	
	public int GetClientID(){
		// Masking undoes the sign of the byte: id 200 is stored as -56 and returned as 200.
		return (clientid & 0xff);
	}
	
	public boolean ReadCVBit(int cv,int bit){
		if(DEBUG_SWITCH.PRINT_PROGRAM_CV_READ){
			TraceLog.Print("CV manage read CV[" + cv +"] bit [" + bit + "]");
		}
		
		if(listener == null){
			return false;
		}
		
		// Only CVs 1 to 1024 and bits 0 to 7 are accepted.
		if(cv > 1024 || cv <=0 || bit > 7 || bit < 0){
			return false;
		}
		
		if(waiting == true){
			return false;
		}
		waiting = true;
		readBitValue = -1;
		
		int re_try = 3;
		boolean ret = true;
		
		// The post-decrement leaves re_try at -1 only when all three tries ran without a break,
		// which the check after the loop uses.
		while(re_try-->0){
			if(ReadBit(cv,bit,true)){
				// A bit check answered with ACK reads as 1, with NOACK as 0.
				if(ack_mode != null && ack_mode == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_ACK){
					readBitValue = 1;
				}else if(ack_mode != null && ack_mode == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_NOACK){
					readBitValue = 0;
				}else{
					readBitValue = -1;
				}
				if(readBitValue>=0){
					ret = true;
					break;
				}
				//Ack with an unexpected mode
				ret = false;
				break;
			}else{
				// ReadBit timed out, but an ack flagged after its last poll ends the retries as a
				// failure.
				if(get_ack == true){
					readValue.clear();
					ret = false;
					break;
				}
			}
		}
		if(re_try < 0){
			ret = false;
		}
		
		
		waiting = false;
		return ret;
	}
	
	public boolean WriteCVBit(int cv,int bit,boolean value){
		if(DEBUG_SWITCH.PRINT_PROGRAM_CV_WRITE){
			TraceLog.Print("CV manage write CV ["+ cv +"] bit [" + bit +"] value [" + value +"]");
		}
		
		if(listener == null){
			return false;
		}
		
		if(cv > 1024 || cv <=0 || bit > 7 || bit < 0){
			return false;
		}
		
		if(waiting == true){
			return false;
		}
		waiting = true;
		readBitValue = -1;
		
		int re_try = 3;
		
		boolean ret = true;
		while(re_try-->0){
			// Both ACK and NOACK count as success here; readBitValue tells them apart.
			if(WriteBit(cv,bit,value)){
				if(ack_mode!= null && ack_mode == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_ACK){
					readBitValue = 1;
				}else if(ack_mode != null && ack_mode == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_NOACK){
					readBitValue = 0;
				}else{
					readBitValue = -1;
				}
				if(readBitValue>=0){
					ret = true;
					break;
				}
				//Ack with an unexpected mode
				ret = false;
				break;
			}else{
				if(get_ack == true){
					readValue.clear();
					ret = false;
					break;
				}
			}
		}
		if(re_try < 0){
			ret = false;
		}
		
		waiting = false;
		return ret;
	}
	
	public boolean ReadCVS(int[] cv_list){
		if(listener == null){
			return false;
		}
		
		if(cv_list == null || cv_list.length<=0){
			return false;
		}
		
		if(waiting == true){
			return false;
		}
		waiting = true;
		
		readValue.clear();
		cv_op = _DXDCNET_PROGRAMMER_OP.T_PROG_NORMAL;
		
		boolean ret = true;
		for(int cv : cv_list){
			int re_try = 3;
			while(re_try -- > 0){
				if(DEBUG_SWITCH.PRINT_PROGRAM_CV_READ){
					TraceLog.Print("CV manage read CV  [" + String.format(Locale.getDefault(), "%04d", cv) + "]");
				}
				int value = ReadCV(cv);
				
				if(value >= 0){
					readValue.add(value);
					break;
				}else{
					// First NOACK with compatibility on switches to the T_PORG_ACCE op, waits
					// op_delay and retries the same CV.
					if(ack_mode != null && ack_mode == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_NOACK && cv_op_enabled == true && get_ack == true && cv_op == _DXDCNET_PROGRAMMER_OP.T_PROG_NORMAL){
						cv_op = _DXDCNET_PROGRAMMER_OP.T_PORG_ACCE;
						listener.Delay(op_delay);
					}else{
						// An ack that came without a value is final; a plain timeout is retried.
						if(get_ack == true){
							if(DEBUG_SWITCH.PRINT_PROGRAM_CV_READ){
								TraceLog.Print("CV manage read ack error exit");
							}
							
							readValue.clear();
							ret = false;
							break;
						}
					}
					if(DEBUG_SWITCH.PRINT_PROGRAM_CV_READ){
						TraceLog.Print("CV manage read No value No Ack try again");
					}
					// The third failed try ends the list; for example a NOACK that switches the op
					// on the last try still fails.
					if(re_try <= 0){
						ret = false;
					}
				}
				
			}
			if(ret == false){
				break;
			}
			// Pause between successive CVs.
			listener.Delay(read_delay);
		}
		
		
		waiting = false;
		return ret;
	}

	
	public boolean WriteCVS(int[] cv_list, int[] value_list){
		if(listener == null){
			return false;
		}
		
		if(cv_list == null || cv_list.length<=0 || value_list == null || value_list.length<=0){
			return false;
		}
		
		if(cv_list.length != value_list.length){
			return false;
		}
		
		if(waiting == true){
			return false;
		}
		waiting = true;
		
		readValue.clear();
		
		boolean ret = true;
		for(int i= 0;i<cv_list.length;i++){
			if(DEBUG_SWITCH.PRINT_PROGRAM_CV_WRITE){
				TraceLog.Print("CV manage write CV [" + String.format(Locale.getDefault(), "%04d", cv_list[i]) + "] value [" + String.format(Locale.getDefault(), "%03d", value_list[i])+ "]");
			}
			int re_try = 3;
			// Reset per pair so a failure on an earlier CV is not carried over.
			ret = true;
			while(re_try -- > 0){
				wait_value = -1;
				get_ack = false;
				ack_mode = null;
				
				if(WriteCV(cv_list[i],value_list[i])){	//Send CV write
					// Only an ACK counts; any other ack mode fails without retrying.
					if(get_ack == true && ack_mode == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_ACK){	//Get ack
						if(DEBUG_SWITCH.PRINT_PROGRAM_CV_WRITE){
							TraceLog.Print("CV manage write get ack/no value break try");
						}
						// Stores the value GetValue reported for this CV, or -1 if none matched.
						readValue.add(wait_value);
						ret = true;
					}else{
						if(DEBUG_SWITCH.PRINT_PROGRAM_CV_WRITE){
							TraceLog.Print("CV manage write get error ack ,failed");
						}
						ret = false;
					}
					break;
				}else{
					if(DEBUG_SWITCH.PRINT_PROGRAM_CV_WRITE){
						TraceLog.Print("CV manage write No value No Ack try again");
					}
					// Timeout with no ack: short pause, then retry.
					listener.Delay(100);
					ret = false;
				}
			}
			if(ret == false){
				break;
			}else{
				listener.Delay(write_delay);
			}
		}
		
		waiting = false;
		return ret;
	}
	
	
	
	public void GetAck(_DXDCNET_PROGRAMMER_ACK_MODE mode){
		if(waiting == false){
			return;
		}
		get_ack = true;
		ack_mode = mode;
		if(DEBUG_SWITCH.PRINT_PROGRAM_CV_ACK){
			TraceLog.Print("CV manage get ack : [" + mode.toString() + "]");
		}
	}
	
	public void GetValue(int cv,int value){
		if(waiting == false){
			return;
		}
		
		if(DEBUG_SWITCH.PRINT_PROGRAM_CV_ACK){
			TraceLog.Print("CV manage get CV   [" + String.format(Locale.getDefault(), "%04d", cv) + "] value : [" + String.format(Locale.getDefault(), "%03d", value)+ "]");
		}
		
		// A report for any other CV clears a value already matched.
		if(wait_address == cv){
			wait_value = value;
		}else{
			wait_value = -1;
		}
		
	}
	
	private int ReadCV(int wait_cv){
		wait_address = wait_cv;
		get_ack = false;
		ack_mode = null;
		wait_value = -1;
		// The command carries the CV number minus one, so CV 1 is sent as 0.
		Programmer command = new Programmer(
				clientid & 0xff,
				_DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE,
				cv_op,
				wait_cv-1,0);
		listener.sendCommand(command);
		// Up to wait_ack*100 = 500 polls of Delay(10); returns -1 when an ack came without a value
		// or nothing came.
		for(int i=0;i<wait_ack * 100;){
			if(wait_value >= 0){
				break;
			}
			if(get_ack == true){
				break;
			}
			listener.Delay(10);
			i++;
		}
		return wait_value;
	}
	
	private boolean WriteCV(int wait_cv,int value){
		wait_address = wait_cv;
		get_ack = false;
		ack_mode = null;
		wait_value = -1;
		Programmer command = new Programmer(
				clientid & 0xff,
				_DXDCNET_PROGRAMMER_MODE.T_DIRECT_WRITE_MODE,
				cv_op,
				wait_cv-1,value);
		listener.sendCommand(command);
		// Up to wait_ack*10 = 50 polls of Delay(100), the same 5000 Delay units as ReadCV; only
		// the ack is awaited.
		for(int i=0;i<wait_ack * 10;){
			if(get_ack == true){
				return true;
			}
			listener.Delay(100);
			i++;
		}
		return false;
	}
	
	private boolean ReadBit(int wait_cv,int bit,boolean value){
		wait_address = wait_cv;
		get_ack = false;
		ack_mode = null;
		wait_value = -1;
		// Same command as WriteBit except the fifth argument, false here and true there.
		Programmer command = new Programmer(
				clientid & 0xff,
				_DXDCNET_PROGRAMMER_BIT_MODE.T_BIT_CHECK_MODE,
				wait_cv-1,
				(byte)bit,
				false,
				value);
		listener.sendCommand(command);
		for(int i=0;i<wait_ack * 10;){
			if(get_ack == true){
				return true;
			}
			listener.Delay(100);
			i++;
		}
		return false;
	}
	
	private boolean WriteBit(int wait_cv,int bit,boolean value){
		wait_address = wait_cv;
		get_ack = false;
		ack_mode = null;
		wait_value = -1;
		Programmer command = new Programmer(
				clientid & 0xff,
				_DXDCNET_PROGRAMMER_BIT_MODE.T_BIT_CHECK_MODE,
				wait_cv-1,
				(byte)bit,
				true,
				value);
		listener.sendCommand(command);
		for(int i=0;i<wait_ack * 10;){
			if(get_ack == true){
				return true;
			}
			listener.Delay(100);
			i++;
		}
		return false;
	}
}
