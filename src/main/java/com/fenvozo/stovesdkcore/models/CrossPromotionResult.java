package com.fenvozo.stovesdkcore.models;

public class CrossPromotionResult extends BaseResult {
}
