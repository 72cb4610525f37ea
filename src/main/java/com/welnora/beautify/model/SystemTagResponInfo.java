/*
 * Pairs a title with a tag list that stays null until it is assigned.
 */
package com.welnora.beautify.model;

import java.util.List;

public class SystemTagResponInfo {

    public String title;
    public List<String> tags;

}
