/*
 * A BasePacket carrying two integers, a type and a value, with accessors and a toString that
 * prints both, for example "ActionPacket:[type=1,value=2]".
 */
package com.sina.push.response;

public class ActionPacket extends BasePacket {
    
    private int type;
    private int value;

    public int getType()
    {
        return type;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue( int value )
    {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ActionPacket:[type=" + type + ",value=" + value
        + "]";
    }
}
