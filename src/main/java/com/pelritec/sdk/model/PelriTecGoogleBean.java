/*
 * Data holder for one Google purchase record, with no logic of its own. It holds a Long id, the
 * purchase data and its signature, the gSku product id, a pelritec order string, the purchase
 * token, the developer payload and gOrderId. Callers fill it through one of the three constructors
 * or through the setters, and read it back through the getters. No value is validated, so null is
 * accepted for every field.
 */
package com.pelritec.sdk.model;

/**
 * Google 支付的相关参数的实体类
 * */
public class PelriTecGoogleBean {


    /**
     * 唯一标识
     * */
    private Long id;

    /**
     * googlePay返回的purchaseData
     * */
    private String purchaseData;
    /**
     * googlePay返回的dataSignature
     * */
    private String dataSignature;

    /**
     * ProductId
     * */
    private String gSku;

    /**
     * sdk 自己生成发送给后台的orderId
     * */
    private String pelritec;

    /**
     * 用于重连验证使用的purchaseToken
     * */
    private String purchaseToken;
    /**
     * app传入的透传参数
     * */
    private String developerPayload;

    /**
     * google订单号
     * */
    private String gOrderId;

    /**
     * Full constructor for a record that already has its id. Each argument is assigned to the
     * matching field in the listed order, with no checks.
     */
    public PelriTecGoogleBean(Long id, String purchaseData, String dataSignature, String gSku,
                            String pelritec, String purchaseToken, String developerPayload,
                            String gOrderId) {
        this.id = id;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.gSku = gSku;
        this.pelritec = pelritec;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.gOrderId = gOrderId;
    }

    /**
     * Same as the full constructor, except that id is not taken and stays null until setId is
     * called.
     */
    public PelriTecGoogleBean(String purchaseData, String dataSignature, String gSku, String pelritec,
                            String purchaseToken, String developerPayload,
                            String gOrderId) {
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.gSku = gSku;
        this.pelritec = pelritec;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.gOrderId = gOrderId;
    }

    /**
     * Leaves every field null, so all values must then come from the setters.
     */
    public PelriTecGoogleBean() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public String getGSku() {
        return gSku;
    }

    public void setGSku(String googleSku) {
        this.gSku = googleSku;
    }

    public String getPelritec() {
        return pelritec;
    }

    public void setPelritec(String pelritec) {
        this.pelritec = pelritec;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * Lists all eight fields in declaration order, and null values print as the word null.
     * purchaseData, dataSignature and purchaseToken appear in full, so the output holds the whole
     * purchase.
     */
    @Override
    public String toString() {
        return "PelriTecGoogleBean{" +
                "id=" + id +
                ", purchaseData='" + purchaseData + '\'' +
                ", dataSignature='" + dataSignature + '\'' +
                ", gSku='" + gSku + '\'' +
                ", pelritec='" + pelritec + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", gOrderId='" + gOrderId + '\'' +
                '}';
    }

    /**
     * These gOrderId accessors are placed after toString. Apart from the two argument
     * constructors, gOrderId is set only through setGOrderId.
     */
    public String getGOrderId() {
        return gOrderId;
    }

    public void setGOrderId(String gOrderId) {
        this.gOrderId = gOrderId;
    }
}
