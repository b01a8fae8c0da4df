package com.zenvilor.exception;

/**
 * 接口返回错误异常
 *
 */
public class InterfaceErrorException extends Exception {
    /**
     * Checked exception, so every caller must catch or declare it.
     */
    private static final long serialVersionUID = 2L;

    public InterfaceErrorException(String msg){
        super(msg);
    }

    public InterfaceErrorException(){
        super();
    }
}
