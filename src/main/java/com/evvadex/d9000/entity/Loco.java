/*
 * Models one locomotive or wagon for the current user in two layers: stored fields that
 * LoadFromData and LoadFromDataLoco fill from a dbLocoData record, and that SaveToData converts
 * back and inserts or edits through DBLocoManage before recording a matching change mark; and
 * runtime control state (control flag, speeds, direction and 69 function flags) that is never
 * stored. The function flags are read and written as 13-slot group arrays: G1 carries F0 to F12,
 * and G2 to G8 each carry eight more. Static helpers add a sound loco or delete a record and mark
 * that change too.
 */
package com.evvadex.d9000.entity;

import android.content.ContentValues;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.base.LOCO_PROTOCOL;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.database.DataBase;

import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_SPEED_MODE;
import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Loco {

	/**
	 * function states, index 0 = F0
	 */
	private boolean[] functions = new boolean[69];
	
	//--------------------------------------------------------------
	
	private int _id = 0;
	/**
	 * Second id sent with _id to the edit and delete mark calls; AddSoundLoco starts it at 0.
	 */
	private int _locoID = 0;
	
	//loco info
	private String _locoName = "NewLoco";
	/**
	 * Addresses above 127 count as long addresses in getIsLocoLongAddress, so the default 3 is a
	 * short address.
	 */
	private int _locoAddress = 3; //set default address = 3
	private int _locoType = 0;
	/**
	 * Read from Env.CurrentGroup when the object is built, not when it is saved.
	 */
	private int _locoGroupID = Env.CurrentGroup;
	/**
	 * Kept as a string but read back as an int by getLocoImageUrl, so the default "0" reads as 0.
	 */
	private String _locoImageUrl = "0";
	private byte[] _locoImageData = null;
	private boolean _isActive = true;
	private int _locoSort = 0;
	private Date _locoTime = new Date();
	private boolean _wagon = false;
	private boolean _wagon_motor = false;
	private List<dbLocoFunction> _locoFunctions = new ArrayList<dbLocoFunction>();
	
	//--------------------------------------------------------------
	
	/**
	 * Info Update
	 */
	private boolean autoUpdate;
	/**
	 * In control or release
	 */
	private boolean inControl;
	/**
	 * Current Speed 
	 */
	private int currentSpeed;
	/**
	 * Display Speed 
	 */
	private int displaySpeed;
	/**
	 * Current Direction
	 */
	private _DXDCNET_LOCO_DIRECTION currentDirection;
	
	//--------------------------------------------------------------
	
	public Loco(){
		
		// Seeds five default entries F0 to F4, each with its number as the add byte and icon 0;
		// LoadFromDataLoco replaces this list.
		for(int i = 0; i <= 4; i++){
			dbLocoFunction df = new dbLocoFunction();
			df.add = (byte) i;
			df.name = "F" + String.valueOf(i);
			df.icon = 0;
			_locoFunctions.add(df);
		}
		
		autoUpdate = false;
		
		inControl = false;
		
		currentSpeed = 0;
		displaySpeed = 0;
		
		for(int i = 0; i < 69; i++){
			functions[i] = false;
		}
		
		// Every new loco starts in direction T_LOCO_DIRECTION_F with speed 0 and all flags off.
		currentDirection = _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F;
	}
	
	//load data form db
	public boolean LoadFromData(int request_id){
		
		//------------------------------------------------------
		dbLocoData mDBA = DBLocoManage.GetLocalLocoWagon(Env.UserID, request_id);
		// Looks the record up by Env.UserID and request_id; when none is found the object keeps
		// its current values and false is returned.
		if(mDBA != null){
			LoadFromDataLoco(mDBA);
			return true;
		}
		
		//------------------------------------------------------
		
		return false;
	}
	
	/**
	 * Copies only the stored fields; speed, direction, control flag and function flags keep their
	 * runtime values, and a null record changes nothing.
	 */
	public void LoadFromDataLoco(dbLocoData mDBA){
		
		if(mDBA != null){
			_id = mDBA._id;
			_locoID = mDBA.locoid;
			_locoName = mDBA.loco_name;
			_locoAddress = mDBA.loco_address;
			_locoType = mDBA.loco_type;
			_locoGroupID = mDBA.groupid;
			_locoImageUrl = mDBA.loco_imageurl;
			_locoImageData = mDBA.loco_imagedata;
			_locoTime = mDBA.loco_time;
			_isActive = mDBA.loco_active;
			_locoSort = mDBA.loco_sort;
			_wagon = mDBA.loco_wagon;
			_wagon_motor = mDBA.loco_wagon_motor;
			//functions
			_locoFunctions.clear();
			// The old list is cleared before it is replaced, so a caller still holding it from
			// getLocoFunctions sees it emptied; a null decode result becomes an empty list.
			_locoFunctions = DBLocoManage.GetFunctionDEC(mDBA.loco_function);
			if(_locoFunctions == null)
				_locoFunctions = new ArrayList<dbLocoFunction>();
		}
	}
	
	
	
	/**
	 * Builds a new record from the current fields, encoding the function list to a string with
	 * GetFunctionStringENC for storage.
	 */
	private dbLocoData ConvertData(){
		
		dbLocoData mDBA = new dbLocoData();
		mDBA._id = _id;
		mDBA.locoid = _locoID;
		mDBA.loco_name = _locoName;
		mDBA.loco_time = _locoTime;
		// The loco's own group is saved, so setLocoGroupID changes what is stored.
		mDBA.groupid = _locoGroupID;
		mDBA.loco_active = _isActive;
		mDBA.loco_sort = _locoSort;
		mDBA.loco_address = _locoAddress;
		mDBA.loco_type = _locoType;
		mDBA.loco_wagon = _wagon;
		mDBA.loco_wagon_motor = _wagon_motor;
		mDBA.loco_imageurl = _locoImageUrl;
		mDBA.loco_imagedata = _locoImageData;
		
		//FUNCTIONS
		mDBA.loco_function = DBLocoManage.GetFunctionStringENC(_locoFunctions);
		
		return mDBA;
	}
	
	//保存
	public boolean SaveToData(){

		boolean ret = false;
		
		//
		dbLocoData mDBA = ConvertData();
		
		// An _id of 0 or less means the row was never stored, so it is inserted; otherwise the
		// existing row is edited. The wagon flag picks the wagon or loco calls in both paths.
		if(mDBA._id <= 0){
			
			//insert
			if(!mDBA.loco_wagon){
				//模型
				mDBA._id = (int) DBLocoManage.AddLocalLoco(Env.UserID, mDBA);
			}else{
				//车厢
				mDBA._id = (int) DBLocoManage.AddLocalWagon(Env.UserID, mDBA);
			}
			// _id is stored before the mark call, so even if marking fails the next save edits
			// this row instead of inserting a second one. Example: a new loco with _id 0,
			// AddLocalLoco returns 12, _id becomes 12 and MarkNewLoco(12) gives the result.
			if(mDBA._id > 0){
				_id = mDBA._id;
				//生成日志
				if(!mDBA.loco_wagon){
					//模型
					return DBLocoManage.MarkNewLoco(mDBA._id);
				}else{
					//车厢
					return DBLocoManage.MarkNewWagon(mDBA._id);
				}
			}else{
				return ret;
			}
			
		}else{
			
			//edit
			if(!mDBA.loco_wagon){
				//模型
				if(DBLocoManage.EditLocalLocoWagon(Env.UserID, mDBA) == true){
					//生成日志
					if(DBLocoManage.MarkEditLoco(mDBA._id, mDBA.locoid) == true){
						// True only when both the row edit and the edit mark succeed; a failed
						// edit skips the mark.
						ret = true;
					}else{
						return ret;
					}
				}else{
					return ret;
				}
			}else{
				//车厢
				if(DBLocoManage.EditLocalLocoWagon(Env.UserID, mDBA) == true){
					//生成日志
					if(DBLocoManage.MarkEditWagon(mDBA._id, mDBA.locoid) == true){
						ret = true;
					}else{
						return ret;
					}
				}else{
					return ret;
				}
			}
			
		}
		
		return ret;
	}
	
	//add
	public static boolean AddSoundLoco(String loco_name, int locoType, int kind, int loco_address, String loco_func){
		
		// Builds the record directly without a Loco object; the kind value is saved as the image
		// url string, so getLocoImageUrl returns it after loading, and loco_func is stored as
		// given.
		boolean ret = false;
		
		//
		dbLocoData mDBA = new dbLocoData();
		mDBA._id = 0;
		mDBA.locoid = 0;
		mDBA.loco_name = loco_name;
		mDBA.loco_time = new Date();
		mDBA.groupid = Env.CurrentGroup;
		mDBA.loco_active = true;
		mDBA.loco_sort = 0;
		mDBA.loco_address = loco_address;
		mDBA.loco_type = locoType;
		mDBA.loco_imageurl = String.valueOf(kind);
		mDBA.loco_imagedata = null;
		//FUNCTIONS
		mDBA.loco_function = loco_func;
		
		mDBA._id = (int) DBLocoManage.AddLocalLoco(Env.UserID, mDBA);
		if(mDBA._id > 0){
			//生成日志
			return DBLocoManage.MarkNewLoco(mDBA._id);
		}else{
			return ret;
		}
		
	}
	
	//删除
	public static void DeleteData(int request_id)
	{
		
		//
		dbLocoData mDBA = DBLocoManage.GetLocalLocoWagon(Env.UserID, request_id);
		// The record is read before deletion because its wagon flag and locoid are needed for the
		// mark afterwards; a missing record returns silently.
		if(mDBA == null){
			return;
		}
		
		//模型、车厢
		if(DBLocoManage.DeleteLocalLoco(Env.UserID, request_id) == true){
			// A mark is written only when the delete succeeded, chosen by the stored wagon flag.
			if(mDBA.loco_wagon) DBLocoManage.MarkDeleteWagon(request_id, mDBA.locoid);
			else DBLocoManage.MarkDeleteLoco(request_id, mDBA.locoid);
		}
	}
	
	
	
	/**
	 * Writes the given values to the row of table "locos" whose _id matches; true when at least
	 * one row changed.
	 */
	private boolean Update(ContentValues cv)
	{
		//1. from db
		return DataBase.UpdateData("locos", cv, "_id=?", new String[]{String.valueOf(_id)})>0;
	}
	
	
	//----------------------------------------------------
	//set/get
	
	public String getLocoName() {
		return _locoName;
	}

	public void setLocoName(String _locoName) {
		this._locoName = _locoName;
	}

	public int getLocoAddress() {
		return _locoAddress;
	}

	public void setLocoAddress(int _locoAddress) {
		this._locoAddress = _locoAddress;
	}
	
	public byte[] getLocoImageData() {
		return _locoImageData;
	}

	public void setLocoImageData(byte[] _imageData) {
		this._locoImageData = _imageData;
	}
	
	/**
	 * A string that does not parse as an int, null included, gives 0; for example "5" gives 5 and
	 * "abc" gives 0.
	 */
	public int getLocoImageUrl() {
		int ret = 0;
		try {
			ret = Integer.parseInt(_locoImageUrl);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}

	public void setLocoImageUrl(int _imageUrl) {
		this._locoImageUrl = String.valueOf(_imageUrl);
	}

	public int getLocoGroupID() {
		return _locoGroupID;
	}

	public void setLocoGroupID(int mValue) {
		this._locoGroupID = mValue;
	}
	
	public boolean getIsActive() {
		return _isActive;
	}

	public void setIsActive(boolean _isActive) {
		this._isActive = _isActive;
	}
	
	public boolean getIsWagon() {
		return _wagon;
	}

	public void setIsWagon(boolean _isWagon) {
		this._wagon = _isWagon;
	}
	
	public boolean getWagonMotor() {
		return _wagon_motor;
	}

	public void setWagonMotor(boolean _isWagonMotor) {
		this._wagon_motor = _isWagonMotor;
	}
	

	/**
	 * get loco functions 
	 * @return
	 */
	public List<dbLocoFunction> getLocoFunctions() {
		// Returns the list itself, so changes to it are what ConvertData encodes on the next save.
		return _locoFunctions;
	}
	
	/**
	 * set loco functions 
	 * @param _funs
	 */
	public void setLocoFunctions(List<dbLocoFunction> _funs) {
		this._locoFunctions = _funs;
	}
	
	//----------------------------------
	
	/**
	 * get is long address(>127)
	 * @return
	 */
	public boolean getIsLocoLongAddress(){
		// For example 127 is short and 128 is long.
		return _locoAddress > 127;
	}
	
	/**
	 * get loco dcc type(=128 speed steps)
	 * @return
	 */
	public _DXDCNET_LOCO_SPEED_MODE getLocoDccType(){
		// Fixed at 128 speed steps whatever the loco type.
		return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128;
	}
	
	/**
	 * get loco protocol(=DCC)
	 * @return
	 */
	public LOCO_PROTOCOL getLocoProtocol(){
		return LOCO_PROTOCOL.DCC;
	}
	
	
	//------
	
	public boolean getInControl(){
		return inControl;
	}
	
	public int getCurrentSpeed(){
		return currentSpeed;
	}
	
	public int getDisplaySpeed(){
		return displaySpeed;
	}
	/**
	 * Slots 0 to 7 hold F5 to F12, slots 8 to 11 hold F1 to F4 and slot 12 holds F0;
	 * setCurrentFunctionG1 uses the same layout.
	 */
	public boolean[] getCurrentFunctionG1(){
		boolean[] ret = new boolean[13];
		//f0 & g1
		ret[12] = functions[0];
		ret[8] = functions[1];
		ret[9] = functions[2];
		ret[10] = functions[3];
		ret[11] = functions[4];
		//
		ret[0] = functions[5];
		ret[1] = functions[6];
		ret[2] = functions[7];
		ret[3] = functions[8];
		ret[4] = functions[9];
		ret[5] = functions[10];
		ret[6] = functions[11];
		ret[7] = functions[12];
		return ret;
	}
	
	public boolean[] getCurrentFunctionG2(){
		return getFunctionGroup(2);
	}
	
	public boolean[] getCurrentFunctionG3(){
		return getFunctionGroup(3);
	}
	
	public boolean[] getCurrentFunctionG4(){
		return getFunctionGroup(4);
	}
	
	public boolean[] getCurrentFunctionG5(){
		return getFunctionGroup(5);
	}
	
	public boolean[] getCurrentFunctionG6(){
		return getFunctionGroup(6);
	}
	
	public boolean[] getCurrentFunctionG7(){
		return getFunctionGroup(7);
	}
	
	public boolean[] getCurrentFunctionG8(){
		return getFunctionGroup(8);
	}
	
	/**
	 * Copies eight flags starting at (groupIndex - 1) * 8 + 5 into slots 0 to 7. Example: group 2
	 * starts at 13 for F13 to F20, group 8 starts at 61 for F61 to F68, the last index of the 69.
	 */
	private boolean[] getFunctionGroup(int groupIndex){
		boolean[] ret = new boolean[13];
		
		System.arraycopy(functions, (groupIndex - 1) * 8 + 5, ret, 0, 8);
		//unused slots
		ret[8] = false;
		ret[9] = false;
		ret[10] = false;
		ret[11] = false;
		ret[12] = false;
		return ret;
	}
	
	/**
	 * Returns the internal array itself, so writes through it change this loco's state.
	 */
	public boolean[] getCurrentFunction(){
		return functions;
	}
	
	public _DXDCNET_LOCO_DIRECTION getCurrentDirection(){
		return currentDirection;
	}

	//--------------------------------------------------------

	public void setInControl(boolean contror){
		this.inControl = contror;
	}
	/**
	 * @param currentSpeed the currentSpeed to set
	 */
	public void setCurrentSpeed(int currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public void setDisplaySpeed(int displaySpeed){
		this.displaySpeed = displaySpeed;
	}

	//f0 & g1
	public void setCurrentFunctionG1(boolean[] funcs) {
		// Ignores null or any length other than 13 without error.
		if(funcs == null || funcs.length != 13)
			return;
		//g1
		System.arraycopy(funcs, 0, functions, 5, 8);
		//f0
		functions[0] = funcs[12];
		//g1
		functions[1] = funcs[8];
		functions[2] = funcs[9];
		functions[3] = funcs[10];
		functions[4] = funcs[11];
	}
	
	//g2
	public void setCurrentFunctionG2(boolean[] funcs) {
		// Writes F13 to F20; funcs needs at least 8 entries, or System.arraycopy throws.
		System.arraycopy(funcs, 0, functions, 5 + 1 * 8, 8);
	}

	//g3
	public void setCurrentFunctionG3(boolean[] funcs) {
		System.arraycopy(funcs, 0, functions, 5 + 2 * 8, 8);
	}

	//g4
	public void setCurrentFunctionG4(boolean[] funcs) {
		System.arraycopy(funcs, 0, functions, 5 + 3 * 8, 8);
	}
	
	//g5
	public void setCurrentFunctionG5(boolean[] funcs) {
		System.arraycopy(funcs, 0, functions, 5 + 4 * 8, 8);
	}

	//g6
	public void setCurrentFunctionG6(boolean[] funcs) {
		System.arraycopy(funcs, 0, functions, 5 + 5 * 8, 8);
	}

	//g7
	public void setCurrentFunctionG7(boolean[] funcs) {
		System.arraycopy(funcs, 0, functions, 5 + 6 * 8, 8);
	}
	
	//g8
	public void setCurrentFunctionG8(boolean[] funcs) {
		// Writes F61 to F68, the last eight of the 69 flags.
		System.arraycopy(funcs, 0, functions, 5 + 7 * 8, 8);
	}

	public void setCurrentFunction(boolean[] funcs) {
		// Copies F0 to F28 only; funcs needs at least 29 entries and F29 onward keep their values.
		System.arraycopy(funcs, 0, functions, 0, 29);
	}
	
	public void setCurrentFunctionExt(boolean[] funcs){
		// Replaces the array reference, so the caller's array becomes this loco's state; the group
		// getters read up to index 68, which needs 69 entries.
		functions = funcs;
	}
	
	public void setCurrentDirection(_DXDCNET_LOCO_DIRECTION dire){
		currentDirection = dire;
	}

	/**
	 * @param autoUpdate the autoUpdate to set
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	
	
	/**
	 * Always returns 0 and changes no state.
	 */
	public int CopyNewData(){
		
		int ret = 0;
		
		return ret;
	}
	
}
