/*
 * Describes a sticker entry: png and zip URLs, category, action, path, download status and adapter
 * parameters.
 */
package com.welnora.beautify.model;

public class StickerItemInfo {

    public String png_url;
    public String zip_url;
    public String category;
    public String action;
    public StickerItemParamInfo adapter_params;
    public String path;
    public int status; // 0:未下载 1:下载中 2: 已下载
    public String tips;
}
