/*
 * Serializable holder for an address response: a Datalist payload plus response code and message
 * strings. Each field has a plain getter and setter with no checks, so any field not set stays
 * null.
 */
package com.obreto.read.readbook.bean;

import java.io.Serializable;

public class Addressinfo implements Serializable {

    private Datalist datalist;
    private String respcode;
    private String respmsg;

    public void setDatalist(Datalist datalist) {
         this.datalist = datalist;
     }
     public Datalist getDatalist() {
         return datalist;
     }

    public void setRespcode(String respcode) {
         this.respcode = respcode;
     }
     public String getRespcode() {
         return respcode;
     }

    public void setRespmsg(String respmsg) {
         this.respmsg = respmsg;
     }
     public String getRespmsg() {
         return respmsg;
     }

}
