/*
 * Holds the product code from a server response's data field.
 */
package com.allevio.mousi.network.model;

public class Device {
    public String product_code;
}
