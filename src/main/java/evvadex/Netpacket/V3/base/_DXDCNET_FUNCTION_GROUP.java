/*
 * Converts between function-group codes and enum constants through getValue and getByType. The
 * first three groups use codes 0, 64 and 128, and the last five use the consecutive codes 152 to
 * 156.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_FUNCTION_GROUP {
    T_FUNCTION_GROUP_1(0),
    T_FUNCTION_GROUP_2(64),
    T_FUNCTION_GROUP_3(128),
    T_FUNCTION_GROUP_4(152),
    T_FUNCTION_GROUP_5(153),
    T_FUNCTION_GROUP_6(154),
    T_FUNCTION_GROUP_7(155),
    T_FUNCTION_GROUP_8(156),;

    public  int getValue() {
        return value;
    }

    /**
     * Unlike the device-type lookup, an unlisted code such as 1 or 157 yields null, so callers
     * must check the result before calling getValue on it.
     */
    public static _DXDCNET_FUNCTION_GROUP getByType(int value){
        _DXDCNET_FUNCTION_GROUP type = null;
        switch (value){
            case 0:
                type =  T_FUNCTION_GROUP_1;
                break;
            case 64:
                type =  T_FUNCTION_GROUP_2;
                break;
            case 128:
                type =  T_FUNCTION_GROUP_3;
                break;
            case 152:
                type =  T_FUNCTION_GROUP_4;
                break;
            case 153:
                type =  T_FUNCTION_GROUP_5;
                break;
            case 154:
                type =  T_FUNCTION_GROUP_6;
                break;
            case 155:
                type =  T_FUNCTION_GROUP_7;
                break;
            case 156:
                type =  T_FUNCTION_GROUP_8;
                break;
            default:
                type =  null;
        }

        return type;
    }
    /**
     * Set once by the constructor, and exactly the code getByType matches, so
     * getByType(c.getValue()) returns c for each constant.
     */
    private final int value;

    private _DXDCNET_FUNCTION_GROUP(int value) {
        this.value = value;
    }
}
