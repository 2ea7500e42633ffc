package com.valdaro.vitadrive.rest.model;

public class WorkOfferStatusRequestModel {
}
