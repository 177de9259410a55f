/*
 * Holds one advert-list reply as a NetResult plus a list of NetAdvert entries, with plain getters
 * and setters; toString prints both fields, including each advert through its own toString.
 */
package com.jalvatec.business.net.obj;

import java.util.List;

public class GetAdvertList {

    private NetResult result;

    private List<NetAdvert> advertList;

    public List<NetAdvert> getAdvertList() {
        return advertList;
    }

    public void setAdvertList(List<NetAdvert> advertList) {
        this.advertList = advertList;
    }

    public NetResult getResult() {
        return result;
    }

    public void setResult(NetResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The list is printed in full through the List's own toString, and a null list prints as
        // "null".
        return "GetAdvertList{" +
                "result=" + result +
                ", advertList=" + advertList +
                '}';
    }
}
