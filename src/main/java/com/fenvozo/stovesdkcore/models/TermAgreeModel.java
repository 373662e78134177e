package com.fenvozo.stovesdkcore.models;

/**
 * One term agreement in JoinEntity.terms_list.
 */
public class TermAgreeModel {
}
