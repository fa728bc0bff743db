/*
 * Maps function group codes 0 to 2 to the three function group constants, and back again through
 * getValue.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_FUNCTION_GROUP {
    T_FUNCTION_GROUP_1 (0),
    T_FUNCTION_GROUP_2 (1),
    T_FUNCTION_GROUP_3 (2);

    private final int value;

    /**Getter for property value*/
    public int getValue(){
        return value;
    }

    public static _DXDCNET_FUNCTION_GROUP getByType(int type){
        // Stays null for codes outside 0 to 2. The constant names count from 1, so code 0 gives
        // T_FUNCTION_GROUP_1 and code 2 gives T_FUNCTION_GROUP_3.
        _DXDCNET_FUNCTION_GROUP FunctionGroup=null;
        switch (type){
            case 0:FunctionGroup =T_FUNCTION_GROUP_1;break;
            case 1:FunctionGroup =T_FUNCTION_GROUP_2;break;
            case 2:FunctionGroup = T_FUNCTION_GROUP_3;break;
        }
        return FunctionGroup;
    }

    _DXDCNET_FUNCTION_GROUP(int value){this.value = value;}
};
