/*
 * Holds a single serial-number string, stored in field SN.
 */
package com.allevio.mousi.network.model;

public class SN {
    public String SN;
}
