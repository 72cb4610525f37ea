/*
 * Generic response: a result string plus a params payload of type T.
 */
package com.welnora.beautify.model;

import java.io.Serializable;

public class WebRtcResponse<T> implements Serializable {

    public String result;

    public T params;
}
