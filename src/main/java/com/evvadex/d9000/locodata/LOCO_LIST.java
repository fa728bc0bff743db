/*
 * Builds the fixed catalogues of locomotive and wagon pictures. Each entry pairs a numeric id with
 * an image resource and a localized name read from string resources through the given Context. The
 * two lookup methods rebuild their catalogue on every call, scan it for the first entry with the
 * requested id and return that entry's image resource. An id not in the catalogue yields the
 * default picture, so callers always get a usable resource. Locomotive ids cover 0 to 69, each
 * used once, and wagon ids cover 5000 to 5011, so the two ranges never overlap.
 */
package com.evvadex.d9000.locodata;

import android.content.Context;

import com.evvadex.d9000.R;
import com.evvadex.d9000.entity.LocoImage;

import java.util.ArrayList;

public class LOCO_LIST {
    /**
     * Entries are added in the order shown, which is not id order (65 follows 5, and 62 to 64
     * follow 31). Position i in the list holds id i only for ids 0 to 5.
     */
    public static ArrayList<LocoImage> getLocoArray(Context context) {
        // A new list is built on every call, and getString resolves each name at that moment, so
        // the names follow the Context's current locale.
        ArrayList<LocoImage> array = new ArrayList<LocoImage>();

        // Entry 0 is the fallback picture. It comes from drawable resources, while every other
        // locomotive image comes from mipmap resources, and it is the same resource the lookup
        // returns for an unknown id.
        array.add(new LocoImage(0, R.drawable.loco_image_default_00, context.getResources().getString(R.string.loco_name_c00000)));
        array.add(new LocoImage(1, R.mipmap.c00001qj, context.getResources().getString(R.string.loco_name_c00001)));
        array.add(new LocoImage(2, R.mipmap.c00002js, context.getResources().getString(R.string.loco_name_c00002)));
        array.add(new LocoImage(3, R.mipmap.c00003sy, context.getResources().getString(R.string.loco_name_c00003)));
        array.add(new LocoImage(4, R.mipmap.c00004rm, context.getResources().getString(R.string.loco_name_c00004)));
        array.add(new LocoImage(5, R.mipmap.c00005jf, context.getResources().getString(R.string.loco_name_c00005)));
        // Id 65 sits here, between 5 and 6, rather than at the end; moving it changes the list
        // order but not the result of any id lookup.
        array.add(new LocoImage(65, R.mipmap.c00065df3, context.getResources().getString(R.string.loco_name_c00065)));
        array.add(new LocoImage(6, R.mipmap.c00006df4b_1, context.getResources().getString(R.string.loco_name_c00006)));
        array.add(new LocoImage(7, R.mipmap.c00007df4b_2, context.getResources().getString(R.string.loco_name_c00007)));
        array.add(new LocoImage(8, R.mipmap.c00008df4b_3, context.getResources().getString(R.string.loco_name_c00008)));
        array.add(new LocoImage(9, R.mipmap.c00009df4b_4, context.getResources().getString(R.string.loco_name_c00009)));
        array.add(new LocoImage(10, R.mipmap.c00010df4b_5, context.getResources().getString(R.string.loco_name_c00010)));
        array.add(new LocoImage(11, R.mipmap.c00011df4b_6, context.getResources().getString(R.string.loco_name_c00011)));
        array.add(new LocoImage(12, R.mipmap.c00012df4b_7, context.getResources().getString(R.string.loco_name_c00012)));
        array.add(new LocoImage(13, R.mipmap.c00013df4c, context.getResources().getString(R.string.loco_name_c00013)));
        array.add(new LocoImage(14, R.mipmap.c00014df4d_1, context.getResources().getString(R.string.loco_name_c00014)));
        array.add(new LocoImage(15, R.mipmap.c00015df4d_2, context.getResources().getString(R.string.loco_name_c00015)));
        array.add(new LocoImage(16, R.mipmap.c00016df4d_3, context.getResources().getString(R.string.loco_name_c00016)));
        array.add(new LocoImage(17, R.mipmap.c00017df4dh, context.getResources().getString(R.string.loco_name_c00017)));
        array.add(new LocoImage(18, R.mipmap.c00018df7c, context.getResources().getString(R.string.loco_name_c00018)));
        array.add(new LocoImage(19, R.mipmap.c00019df7c_2, context.getResources().getString(R.string.loco_name_c00019)));
        array.add(new LocoImage(20, R.mipmap.c00020df7g, context.getResources().getString(R.string.loco_name_c00020)));
        array.add(new LocoImage(21, R.mipmap.c00021df8b_1, context.getResources().getString(R.string.loco_name_c00021)));
        array.add(new LocoImage(22, R.mipmap.c00022df8b_2, context.getResources().getString(R.string.loco_name_c00022)));
        array.add(new LocoImage(23, R.mipmap.c00023df11_1, context.getResources().getString(R.string.loco_name_c00023)));
        array.add(new LocoImage(24, R.mipmap.c00024df11_2, context.getResources().getString(R.string.loco_name_c00024)));
        array.add(new LocoImage(25, R.mipmap.c00025df11g, context.getResources().getString(R.string.loco_name_c00025)));
        array.add(new LocoImage(26, R.mipmap.c00026df11z, context.getResources().getString(R.string.loco_name_c00026)));
        array.add(new LocoImage(27, R.mipmap.c00027nd2_1, context.getResources().getString(R.string.loco_name_c00027)));
        array.add(new LocoImage(28, R.mipmap.c00028nd2_2, context.getResources().getString(R.string.loco_name_c00028)));
        array.add(new LocoImage(29, R.mipmap.c00029nd4, context.getResources().getString(R.string.loco_name_c00029)));
        array.add(new LocoImage(30, R.mipmap.c00030nd5_1, context.getResources().getString(R.string.loco_name_c00030)));
        array.add(new LocoImage(31, R.mipmap.c00031nd5_2, context.getResources().getString(R.string.loco_name_c00031)));
        // Ids 62, 63 and 64 sit between 31 and 32, so list order and id order diverge from here to
        // the end.
        array.add(new LocoImage(62, R.mipmap.c00062hxn5, context.getResources().getString(R.string.loco_name_c00062)));
        array.add(new LocoImage(63, R.mipmap.c00063ny6, context.getResources().getString(R.string.loco_name_c00063)));
        array.add(new LocoImage(64, R.mipmap.c00064ny7, context.getResources().getString(R.string.loco_name_c00064)));
        array.add(new LocoImage(32, R.mipmap.c00032jy, context.getResources().getString(R.string.loco_name_c00032)));
        array.add(new LocoImage(33, R.mipmap.c00033jw_4, context.getResources().getString(R.string.loco_name_c00033)));
        // Id 66 comes before 34. A new entry can go anywhere in the list as long as its id is
        // unused, because lookups stop at the first match.
        array.add(new LocoImage(66, R.mipmap.c00066dfh3, context.getResources().getString(R.string.loco_name_c00066)));
        array.add(new LocoImage(34, R.mipmap.c00034dfh5, context.getResources().getString(R.string.loco_name_c00034)));
        array.add(new LocoImage(35, R.mipmap.c00035bj, context.getResources().getString(R.string.loco_name_c00035)));
        array.add(new LocoImage(36, R.mipmap.c00036bbj, context.getResources().getString(R.string.loco_name_c00036)));
        array.add(new LocoImage(37, R.mipmap.c00037ss1_1, context.getResources().getString(R.string.loco_name_c00037)));
        array.add(new LocoImage(38, R.mipmap.c00038ss1_2, context.getResources().getString(R.string.loco_name_c00038)));
        array.add(new LocoImage(39, R.mipmap.c00039ss3_1, context.getResources().getString(R.string.loco_name_c00039)));
        array.add(new LocoImage(40, R.mipmap.c00040ss3_2, context.getResources().getString(R.string.loco_name_c00040)));
        array.add(new LocoImage(41, R.mipmap.c00041ss3b, context.getResources().getString(R.string.loco_name_c00041)));
        array.add(new LocoImage(42, R.mipmap.c00042ss4g_1, context.getResources().getString(R.string.loco_name_c00042)));
        array.add(new LocoImage(43, R.mipmap.c00043ss4g_2, context.getResources().getString(R.string.loco_name_c00043)));
        array.add(new LocoImage(44, R.mipmap.c00044ss4g_3, context.getResources().getString(R.string.loco_name_c00044)));
        array.add(new LocoImage(45, R.mipmap.c00045ss6b, context.getResources().getString(R.string.loco_name_c00045)));
        array.add(new LocoImage(46, R.mipmap.c00046ss7c, context.getResources().getString(R.string.loco_name_c00046)));
        array.add(new LocoImage(47, R.mipmap.c00047ss7d, context.getResources().getString(R.string.loco_name_c00047)));
        array.add(new LocoImage(48, R.mipmap.c00048ss7e, context.getResources().getString(R.string.loco_name_c00048)));
        array.add(new LocoImage(49, R.mipmap.c00049ss8, context.getResources().getString(R.string.loco_name_c00049)));
        array.add(new LocoImage(50, R.mipmap.c00050ss9_1, context.getResources().getString(R.string.loco_name_c00050)));
        array.add(new LocoImage(51, R.mipmap.c00051ss9_2, context.getResources().getString(R.string.loco_name_c00051)));
        array.add(new LocoImage(52, R.mipmap.c00052ss9_3, context.getResources().getString(R.string.loco_name_c00052)));
        array.add(new LocoImage(53, R.mipmap.c00053hxd1, context.getResources().getString(R.string.loco_name_c00053)));
        array.add(new LocoImage(68, R.mipmap.c00068hxd1, context.getResources().getString(R.string.loco_name_c00068)));
        array.add(new LocoImage(54, R.mipmap.c00054hxd1b, context.getResources().getString(R.string.loco_name_c00054)));
        array.add(new LocoImage(55, R.mipmap.c00055hxd1c, context.getResources().getString(R.string.loco_name_c00055)));
        array.add(new LocoImage(56, R.mipmap.c00056hxd3, context.getResources().getString(R.string.loco_name_c00056)));
        array.add(new LocoImage(57, R.mipmap.c00057hxd3_1, context.getResources().getString(R.string.loco_name_c00057)));
        array.add(new LocoImage(58, R.mipmap.c00058hxd3c, context.getResources().getString(R.string.loco_name_c00058)));
        array.add(new LocoImage(59, R.mipmap.c00059dj1, context.getResources().getString(R.string.loco_name_c00059)));
        array.add(new LocoImage(60, R.mipmap.c00060_8k, context.getResources().getString(R.string.loco_name_c00060)));
        array.add(new LocoImage(61, R.mipmap.c00061crh3, context.getResources().getString(R.string.loco_name_c00061)));
        // Id 67 comes after 61 and before 69, the highest locomotive id.
        array.add(new LocoImage(67, R.mipmap.c00067cr400, context.getResources().getString(R.string.loco_name_c00067)));
        array.add(new LocoImage(69, R.mipmap.c00069nj2, context.getResources().getString(R.string.loco_name_c00069)));

        // The caller owns the returned list; changing it does not affect later calls, which
        // rebuild it from scratch.
        return array;
    }

    /**
     * Maps a stored locomotive id to its image resource by rebuilding the full list through
     * getLocoArray, so each call costs seventy entries and seventy string lookups. For example, id
     * 65 returns R.mipmap.c00065df3, while id 70 or a wagon id such as 5001 matches nothing and
     * returns the default drawable.
     */
    public static int getLocoImageFromArrayID(Context context, int id) {
        // 0 means "not found yet". It works as a marker because generated Android resource ids are
        // positive.
        int rid = 0;
        ArrayList<LocoImage> array = getLocoArray(context);
        for (LocoImage locoImage : array) {
            // Compares against the id field, not the list position, because the list is not in id
            // order.
            if (locoImage.id == id) {
                rid = locoImage.rid;
                // Stops at the first match, so if an id were listed twice only the earlier entry
                // would count.
                break;
            }
        }
        // A found resource id is returned as is; a miss leaves rid at 0 and falls through to the
        // default picture, the same resource as entry 0.
        if (rid > 0)
            return rid;
        else
            return R.drawable.loco_image_default_00;
    }

    /**
     * Builds the wagon catalogue the same way: ids 5000 to 5011 in ascending order, entry 5000
     * from drawables and the rest from mipmaps, with names from string resources.
     */
    public static ArrayList<LocoImage> getWagonArray(Context context) {
        ArrayList<LocoImage> array = new ArrayList<LocoImage>();

        // Entry 5000 is the fallback wagon picture that getWagonImageFromArrayID returns when an
        // id is unknown.
        array.add(new LocoImage(5000, R.drawable.wagon_image_default_00, context.getResources().getString(R.string.wagon_name_w05000)));
        array.add(new LocoImage(5001, R.mipmap.w05001yw22, context.getResources().getString(R.string.wagon_name_w05001)));
        array.add(new LocoImage(5002, R.mipmap.w05002yz25g, context.getResources().getString(R.string.wagon_name_w05002)));
        array.add(new LocoImage(5003, R.mipmap.w05003yz25k, context.getResources().getString(R.string.wagon_name_w05003)));
        array.add(new LocoImage(5004, R.mipmap.w05004c64k, context.getResources().getString(R.string.wagon_name_w05004)));
        array.add(new LocoImage(5005, R.mipmap.w05005p64a, context.getResources().getString(R.string.wagon_name_w05005)));
        array.add(new LocoImage(5006, R.mipmap.w05006gq70, context.getResources().getString(R.string.wagon_name_w05006)));
        array.add(new LocoImage(5007, R.mipmap.w05007xl22, context.getResources().getString(R.string.wagon_name_w05007)));
        array.add(new LocoImage(5008, R.mipmap.w05008ca22, context.getResources().getString(R.string.wagon_name_w05008)));
        array.add(new LocoImage(5009, R.mipmap.w05009rw25, context.getResources().getString(R.string.wagon_name_w05009)));
        array.add(new LocoImage(5010, R.mipmap.w05010c16a, context.getResources().getString(R.string.wagon_name_w05010)));
        array.add(new LocoImage(5011, R.mipmap.w05011jc, context.getResources().getString(R.string.wagon_name_w05011)));
        return array;
    }

    /**
     * Wagon counterpart of getLocoImageFromArrayID: it rebuilds getWagonArray, takes the first
     * entry whose id equals the argument and otherwise returns the default wagon drawable. For
     * example, id 5003 returns R.mipmap.w05003yz25k, while a locomotive id such as 3 finds nothing
     * and yields R.drawable.wagon_image_default_00.
     */
    public static int getWagonImageFromArrayID(Context context, int id) {
        // Stays 0 when no entry matches, which selects the default below.
        int rid = 0;
        ArrayList<LocoImage> array = getWagonArray(context);
        for (LocoImage locoImage : array) {
            if (locoImage.id == id) {
                rid = locoImage.rid;
                break;
            }
        }
        // A miss here returns the wagon default, not the locomotive one, so an id must be looked
        // up with the method for its own catalogue.
        if (rid > 0)
            return rid;
        else
            return R.drawable.wagon_image_default_00;
    }
}
