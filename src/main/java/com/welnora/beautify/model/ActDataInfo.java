/*
 * Carries one URL string in the field act_url.
 */
package com.welnora.beautify.model;

public class ActDataInfo {
    public String act_url;
}
