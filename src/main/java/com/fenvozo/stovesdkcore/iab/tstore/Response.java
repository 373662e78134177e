package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.List;

/**
 * Gson model of an answer of the OneStore IAP plugin: result.code "0000" is success; a payment
 * carries txid and receipt; a history lists the products asked for.
 */
public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public int validity;
        public double price;
        public String startDate;
        public String endDate;
        public Status status;
    }

    public static class Status {
        public String code;
    }
}
