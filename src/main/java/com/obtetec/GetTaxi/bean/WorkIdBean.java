/*
 * Holds four strings (an id, a history row id, a history work id and a pay method) behind plain
 * getters and setters that neither check nor convert values, so unset fields read as null.
 */
package com.obtetec.GetTaxi.bean;

public class WorkIdBean {
    private String id;
    private String historyRowId;
    private String historyWorkID;
    private String payMethod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHistoryRowId() {
        return historyRowId;
    }

    public void setHistoryRowId(String historyRowId) {
        this.historyRowId = historyRowId;
    }

    public String getHistoryWorkID() {
        return historyWorkID;
    }

    public void setHistoryWorkID(String historyWorkID) {
        this.historyWorkID = historyWorkID;
    }
    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }
}
