/*
 * Static predicates that compare the Core and Main hardware and software version numbers held in
 * Env against fixed thresholds. The Core software checks also pass any version below 10: Core soft
 * 8 passes GET_CORE_SOFT_REQUIRE_V14, 12 fails it and 14 passes it.
 */
package com.evvadex.d9000;

/**
 * 版本检测类
 * 统一管理各个版本的检测条件
 */
public class VersionRequire {
	
	/** Core硬件版本>=12 */
	public static boolean GET_CORE_HARD_REQUIRE_V12() {
		return Env.D9000_VERSION_CORE_HARD >= 12;
	}
	
	/** 获取指定的硬件版本 */
	public static boolean GET_CORE_HARD_REQUIRE_V30() {
		// Exact match, so only hardware 30 passes and 31 fails, unlike the >= checks around it.
		return Env.D9000_VERSION_CORE_HARD == 30;
	}
	
	/** Main硬件版本>=12 */
	public static boolean GET_MAIN_HARD_REQUIRE_V12() {
		return Env.D9000_VERSION_MAIN_HARD >= 12;
	}
	
	/** Core软件版本>=13，或低于10 */
	public static boolean GET_CORE_SOFT_REQUIRE_V13() {
		return Env.D9000_VERSION_CORE_SOFT >= 13 || Env.D9000_VERSION_CORE_SOFT < 10;
	}
	
	/** Core软件版本>=14，或低于10 */
	public static boolean GET_CORE_SOFT_REQUIRE_V14() {
		return Env.D9000_VERSION_CORE_SOFT >= 14 || Env.D9000_VERSION_CORE_SOFT < 10;
	}
	
	/** Core软件版本>=15，或低于10 */
	public static boolean GET_CORE_SOFT_REQUIRE_V15() {
		return Env.D9000_VERSION_CORE_SOFT >= 15 || Env.D9000_VERSION_CORE_SOFT < 10;
	}
	
	/** Core软件版本>=20，或低于10 */
	public static boolean GET_CORE_SOFT_REQUIRE_V20() {
		return Env.D9000_VERSION_CORE_SOFT >= 20 || Env.D9000_VERSION_CORE_SOFT < 10;
	}
	
	/** Core软件版本>=19，或低于10 */
	public static boolean GET_CORE_SOFT_REQUIRE_V19() {
		return Env.D9000_VERSION_CORE_SOFT >= 19 || Env.D9000_VERSION_CORE_SOFT < 10;
	}
	
	/** Main软件版本>=10 */
	public static boolean GET_MAIN_SOFT_REQUIRE_V10() {
		return Env.D9000_VERSION_MAIN_SOFT >= 10;
	}
	
	/** Main软件版本>=9 */
	public static boolean GET_MAIN_SOFT_REQUIRE_V09() {
		return Env.D9000_VERSION_MAIN_SOFT >= 9;
	}
	
	/** Main软件版本>=8 */
	public static boolean GET_MAIN_SOFT_REQUIRE_V08() {
		return Env.D9000_VERSION_MAIN_SOFT >= 8;
	}
	
	/** Main软件版本>=7 */
	public static boolean GET_MAIN_SOFT_REQUIRE_V07() {
		return Env.D9000_VERSION_MAIN_SOFT >= 7;
	}
	
	/** 是否需要通讯兼容性检测（开关打开且满足Core软件V13条件） */
	public static boolean GET_CV_COMPATIBILITY() {
		// True only when the Env.CV_COMPATIBILITY switch is on and the Core software check passes,
		// and that check also accepts versions below 10.
		return Env.CV_COMPATIBILITY && GET_CORE_SOFT_REQUIRE_V13();
	}
	
	/** 是否需要DCC附件功能（Main软件>=9且Core软件>=18） */
	public static boolean GET_ACCESSORY_DCC_NEED() {
		// Unlike the Core soft checks above, a Core version below 10 does not pass here; it needs
		// both Main >= 9 and Core >= 18.
		return Env.D9000_VERSION_MAIN_SOFT>=9 && Env.D9000_VERSION_CORE_SOFT>=18;
	}
}
