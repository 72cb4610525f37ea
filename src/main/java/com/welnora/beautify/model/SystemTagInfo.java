/*
 * Pairs a title with a tag list that starts empty, not null.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;
import java.util.List;

public class SystemTagInfo {

    public String title;

    public List<String> tags = new ArrayList<>();
}
