/*
 * Holds c_watching, inviter_count and a list of inviter image strings that starts empty.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;
import java.util.List;

public class ReportViewIdInfo {

    public int  c_watching;
    public int inviter_count;
    public List<String> inviter_img = new ArrayList<>();
}
