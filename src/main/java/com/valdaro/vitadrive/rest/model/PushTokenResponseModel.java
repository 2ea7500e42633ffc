/*
 * Read-only holder of three strings, company_kvkk, company_kvkk_title and company_kvkk_approve,
 * each null until filled from outside this class.
 */
package com.valdaro.vitadrive.rest.model;

public class PushTokenResponseModel {
    private String company_kvkk;
    private String company_kvkk_title;
    private String company_kvkk_approve;

    public String getCompany_kvkk() {
        return company_kvkk;
    }

    public String getCompany_kvkk_title() {
        return company_kvkk_title;
    }

    public String getCompany_kvkk_approve() {
        return company_kvkk_approve;
    }
}
