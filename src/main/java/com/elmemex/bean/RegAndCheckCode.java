package com.elmemex.bean;

/** A reply of the account server that carries only its message ("OK" on success). */
public class RegAndCheckCode {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
