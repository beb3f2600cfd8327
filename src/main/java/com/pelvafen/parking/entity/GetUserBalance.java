/*
 * Maps the user balance reply: a double balance and a string cardsize, each read from the key in
 * its annotation. The overrides give a fixed endpoint address and a cache time of 0.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class GetUserBalance extends BaseJsonEntity<GetUserBalance> {

    @SerializedName("balance")
    private double balance;
    /**
     * The annotation still applies across the blank line, and cardsize is read as a string.
     */
    @SerializedName("cardsize")

    private String cardsize;

    @Override
    public String getUrl() {
        return "http://app.example:8080/ctict/services/AppService/getUserBalance";
    }

    @Override
    public int getCacheTime() {
        return 0;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCardsize() {
        return cardsize;
    }

    public void setCardsize(String cardsize) {
        this.cardsize = cardsize;
    }
}
