package com.zenvilor.exception;

/**
 * 接口返回错误异常
 * Checked exception, so every caller must catch or declare it.
 */
public class InterfaceErrorException extends Exception {
    private static final long serialVersionUID = 2L;

    public InterfaceErrorException(String msg){
        super(msg);
    }

    public InterfaceErrorException(){
        super();
    }
}
