/*
 * Top level of a packet; the field text holds the word lists.
 */
package com.allevio.mousi.model;

public class MsgPacketResult {
    public MsgPacketText text;
    //text 中数据解析，要拼接,判断最后一句时，判断ls是否为true
}
