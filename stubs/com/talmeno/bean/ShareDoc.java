// Stands in for the whiteboard SDK's shared document (not served): the id and name of a document shown on the board.
package com.talmeno.bean;

public class ShareDoc {

    public String fileid;
    public String filename;
}
