/*
 * Mutable record of one request: an integer type, an integer sequence number, a main string
 * parameter and a second string parameter. The constructor fills all four fields, and each is
 * public with its own getter and setter, so callers may change any of them afterwards.
 */
package com.quavero.room.bean;

public class Request {
    public int reqType;
    public int reqSeq;
    public String reqParam;
    public String reqOtherParam;

    public Request(int reqType, int reqSeq, String reqParam, String reqOtherParam) {
        this.reqType = reqType;
        this.reqSeq = reqSeq;
        this.reqParam = reqParam;
        this.reqOtherParam = reqOtherParam;
    }

    public String getReqOtherParam() {
        return reqOtherParam;
    }

    public String getReqParam() {
        return reqParam;
    }

    public int getReqSeq() {
        return reqSeq;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqOtherParam(String reqOtherParam) {
        this.reqOtherParam = reqOtherParam;
    }

    public void setReqParam(String reqParam) {
        this.reqParam = reqParam;
    }

    public void setReqSeq(int reqSeq) {
        this.reqSeq = reqSeq;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }
}
