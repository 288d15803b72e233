/*
 * Parses a dotted five-part insurance code and can rebuild it with or without dots.
 */
package com.alvetix.iranmobileinsurance.model;

public class InsuranceCode {
    public String CodeString;
    public String RawString;
    public String _1Saal;
    public String _2Reshte;
    public String _3Shobe;
    public String _4Sodoor;
    public String _5Shomare;

    /**
     * Splits on a literal dot, since the dot is escaped in the regex. With fewer than five parts
     * every field stays null, and any parts past the fifth are ignored. For example,
     * "98.1.20.3.456" gives RawString "981203456".
     */
    public InsuranceCode(String code){
        String[] parts = code.split("\\.");
        if (parts.length > 4){
            CodeString = code;
            _1Saal = parts[0];
            _2Reshte = parts[1];
            _3Shobe = parts[2];
            _4Sodoor = parts[3];
            _5Shomare = parts[4];
            RawString = _1Saal + _2Reshte + _3Shobe + _4Sodoor + _5Shomare;
        }
    }

    public String getString(){
        return _1Saal + "." + _2Reshte + "." + _3Shobe + "." + _4Sodoor + "." + _5Shomare;
    }

    /**
     * Returns the same value that RawString holds after a successful parse.
     */
    public String getStringWithoutDot(){
        return _1Saal + _2Reshte + _3Shobe + _4Sodoor + _5Shomare;
    }

}
