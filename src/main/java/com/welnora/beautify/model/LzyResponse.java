/*
 * Generic envelope carrying iRet, sMsg and a payload of type T in data.
 */
package com.welnora.beautify.model;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;

    public int iRet;
    public String sMsg;
    public T data;
}
