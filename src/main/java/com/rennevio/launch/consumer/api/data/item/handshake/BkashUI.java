/*
 * Gson model for the text of a payment screen that offers an offline and an online option. Each
 * option has a title and body text, plus a button title and button text. Each of the eight string
 * fields is filled from the snake_case key on its annotation and stays null when the reply lacks
 * that key. The four button fields keep snake_case Java names, and their accessors mirror those
 * names, such as getPay_offline_button_text.
 */
package com.rennevio.launch.consumer.api.data.item.handshake;

import com.google.gson.annotations.SerializedName;

public class BkashUI {

    /**
     * Title and body text for the offline option; the online pair follows, then the button fields.
     */
    @SerializedName("pay_offline_title")
    private String payOfflineTitle;

    @SerializedName("pay_offline_text")
    private String payOfflineText;

    @SerializedName("pay_online_title")
    private String payOnlineTitle;

    @SerializedName("pay_online_text")
    private String payOnlineText;

    /**
     * Only the SerializedName value picks the JSON key, so renaming a Java field here does not
     * change parsing, but its accessors would have to follow.
     */
    @SerializedName("pay_offline_button_text")
    private String pay_offline_button_text;

    @SerializedName("pay_offline_button_title")
    private String pay_offline_button_title;

    @SerializedName("pay_online_button_title")
    private String pay_online_button_title;

    @SerializedName("pay_online_button_text")
    private String pay_online_button_text;

    public String getPayOfflineTitle() {
        return payOfflineTitle;
    }

    public void setPayOfflineTitle(String payOfflineTitle) {
        this.payOfflineTitle = payOfflineTitle;
    }

    public String getPayOfflineText() {
        return payOfflineText;
    }

    public void setPayOfflineText(String payOfflineText) {
        this.payOfflineText = payOfflineText;
    }

    public String getPayOnlineTitle() {
        return payOnlineTitle;
    }

    public void setPayOnlineTitle(String payOnlineTitle) {
        this.payOnlineTitle = payOnlineTitle;
    }

    public String getPayOnlineText() {
        return payOnlineText;
    }

    public void setPayOnlineText(String payOnlineText) {
        this.payOnlineText = payOnlineText;
    }

    public String getPay_offline_button_text() {
        return pay_offline_button_text;
    }

    public void setPay_offline_button_text(String pay_offline_button_text) {
        this.pay_offline_button_text = pay_offline_button_text;
    }

    public String getPay_online_button_title() {
        return pay_online_button_title;
    }

    public void setPay_online_button_title(String pay_online_button_title) {
        this.pay_online_button_title = pay_online_button_title;
    }

    public String getPay_online_button_text() {
        return pay_online_button_text;
    }

    public void setPay_online_button_text(String pay_online_button_text) {
        this.pay_online_button_text = pay_online_button_text;
    }

    public String getPay_offline_button_title() {
        return pay_offline_button_title;
    }

    public void setPay_offline_button_title(String pay_offline_button_title) {
        this.pay_offline_button_title = pay_offline_button_title;
    }
}
