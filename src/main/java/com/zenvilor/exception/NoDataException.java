/*
 * Checked exception signalling that the data layer found no data; carries an optional message.
 */
package com.zenvilor.exception;

/**
 * DAO层数据缺失
 *
 */
public class NoDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoDataException(String msg){
        super(msg);
    }

    public NoDataException(){
        super();
    }
}
