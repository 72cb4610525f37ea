/*
 * Holds a share URL with its title and description.
 */
package com.welnora.beautify.model;

public class ShareVideoInfo {

    public String share_url;
    public String title;
    public String description;
}
