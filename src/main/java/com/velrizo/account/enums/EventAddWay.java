/*
 * Maps the two ways of adding an event, intelligent (0) and detailed (1), to integer codes and
 * back.
 */
package com.velrizo.account.enums;

public enum EventAddWay
{
    /**
     * 智能添加
     */
    INTELLIGENT_ADD(0),
    /**
     * 详细添加
     */
    DETAIL_ADD(1);
    
    private int code;
    
    private EventAddWay(int code)
    {
        this.code = code;
    }
    
    public int getCode()
    {
        return code;
    }
    
    public static EventAddWay fromCode(int code)
    {
        EventAddWay result;
        
        // Only 1 gives DETAIL_ADD; any other code, such as 2, gives INTELLIGENT_ADD.
        switch(code)
        {
            case 1:
                result = DETAIL_ADD;
                break;
            case 0:
            default:
                result = INTELLIGENT_ADD;
        }
        
        return result;
    }
}
