package com.evvadex.d9000.database;

/**
 * Counters for one train data sync run, all starting at zero; Up_ fields count server-side changes
 * and Down_ fields count local ones, and the two totals are summed separately.
 */
public class TrainDataSyncResult {

	//server sync data
	
	/**
	 * locomotive -- add
	 */
	public int Up_LocomotiveAdd = 0;
	
	/**
	 * locomotive -- edit
	 */
	public int Up_LocomotiveEdit = 0;
	
	/**
	 * locomotive -- delete
	 */
	public int Up_LocomotiveDelete = 0;
	
	/**
	 * wagon -- add
	 */
	public int Up_WagonAdd = 0;
	
	/**
	 * wagon -- edit
	 */
	public int Up_WagonEdit = 0;
	
	/**
	 * wagon -- delete
	 */
	public int Up_WagonDelete = 0;
	
	/**
	 * train -- add
	 */
	public int Up_TrainAdd = 0;
	
	/**
	 * train -- edit
	 */
	public int Up_TrainEdit = 0;
	
	/**
	 * train -- delete
	 */
	public int Up_TrainDelete = 0;
	
	/**
	 * locomotive -- reload
	 */
	public int Reload_Loco = 0;
	
	/**
	 * wagon -- reload
	 */
	public int Reload_Wagon = 0;
	
	//local sync data
	
	/**
	 * locomotive -- add
	 */
	public int Down_LocoAdd = 0;
	
	/**
	 * locomotive -- edit
	 */
	public int Down_LocoEdit = 0;
	
	/**
	 * locomotive -- delete
	 */
	public int Down_LocoDelete = 0;
	
	/**
	 * wagon -- add
	 */
	public int Down_WagonAdd = 0;
	
	/**
	 * wagon -- edit
	 */
	public int Down_WagonEdit = 0;
	
	/**
	 * wagon -- delete
	 */
	public int Down_WagonDelete = 0;
	
	/**
	 * get server sync data :
	 * Up_LocomotiveAdd + Up_LocomotiveEdit + Up_LocomotiveDelete + Up_WagonAdd + Up_WagonEdit + Up_WagonDelete + 
	 * Up_TrainAdd + Up_TrainEdit + Up_TrainDelete + Reload_Loco + Reload_Wagon = Return
	 */
	public int getServerSync(){
		
		int t = 0;
		
		// Plain int sum with no overflow check; each counter is expected to stay small and
		// non-negative.
		t += Up_LocomotiveAdd;
		t += Up_LocomotiveEdit;
		t += Up_LocomotiveDelete;
		
		t += Up_WagonAdd;
		t += Up_WagonEdit;
		t += Up_WagonDelete;
		
		t += Up_TrainAdd;
		t += Up_TrainEdit;
		t += Up_TrainDelete;
		
		// Reload counts are included in the server total, so a run with only reloads still reports
		// a non-zero server sync.
		t += Reload_Loco;
		t += Reload_Wagon;
		
		return t;
	}
	
	/**
	 * get local sync data :
	 * Down_LocoAdd + Down_LocoEdit + Down_LocoDelete + Down_WagonAdd + Down_WagonEdit + Down_WagonDelete = Return
	 */
	public int getLocalSync(){
		
		int t = 0;
		
		// Only locomotives and wagons count here; there are no train or reload counters on the
		// local side.
		t += Down_LocoAdd;
		t += Down_LocoEdit;
		t += Down_LocoDelete;
		t += Down_WagonAdd;
		t += Down_WagonEdit;
		t += Down_WagonDelete;
		
		return t;
	}
	
	/**
	 * get result print data
	 */
	public String getPrintData(){
		
		String log = "";
		
		// Each line starts with a newline so the block can be appended directly after other log
		// text. A, E, D and R stand for add, edit, delete and reload.
		log += "\nLocomotive / wagon / train data sync : ";
		log += "\nLocomotive   - (A " + Up_LocomotiveAdd + ") (E " + Up_LocomotiveEdit + ") (D " + Up_LocomotiveDelete + ")";
		log += "\nWagon        - (A " + Up_WagonAdd + ") (E " + Up_WagonEdit + ") (D " + Up_WagonDelete + ")";
		log += "\nTrain        - (A " + Up_TrainAdd + ") (E " + Up_TrainEdit + ") (D " + Up_TrainDelete + ")";
		log += "\nReload Loco  - (R " + Reload_Loco + ")";
		log += "\nReload Wagon - (R " + Reload_Wagon + ")";
		log += "\nDownload L   - (A " + Down_LocoAdd + ") (E " + Down_LocoEdit + ") (D " + Down_LocoDelete + ")";
		log += "\nDownload W   - (A " + Down_WagonAdd + ") (E " + Down_WagonEdit + ") (D " + Down_WagonDelete + ")";
		log += "\n";
		
		return log;
	}
}
