/*
 * A news item parsed from info/list, shown by InfoListAdapter and InfoDetailAct.
 */
package com.project.electrician.bizentity;

// One news item.
public class InfoPojo {
    public int id;
    public String title;
    public String content;
    public String imageUrl;
    public String url;
}
