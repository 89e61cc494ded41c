/*
 * One packet's text: the ls flag plus its list of word entries.
 */
package com.allevio.mousi.model;

import java.util.List;

public class MsgPacketText {
    public Boolean ls;// : true, //最后一句
    public List<MsgPacketWs> ws;
}
