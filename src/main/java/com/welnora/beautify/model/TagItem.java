/*
 * Plain holder pairing a tag string with an integer type code.
 */
package com.welnora.beautify.model;

/**
 * 推押给选用的有分类/标签条目
 */
public class TagItem {
    public String tag;
    public int type;
}
